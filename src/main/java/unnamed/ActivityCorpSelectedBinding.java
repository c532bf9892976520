/*
 * Holds the views of layout activity_corp_selected so callers avoid repeated lookups: inflate
 * builds the layout and passes its root to bind, which wraps it in a new holder.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.briterel.aa.R;

/**
 * View binding of res/layout/activity_corp_selected.xml (CorpSelectedActivity).
 */
public final class ActivityCorpSelectedBinding implements BindingHolder {
    private final RecyclerView rootView;
    public final RecyclerView recyclerView;

    private ActivityCorpSelectedBinding(View root) {
        // The cast requires the layout's root to be a RecyclerView; any other root makes bind
        // throw ClassCastException.
        rootView = (RecyclerView) root;
        // findViewById also matches the root itself, so if the root carries this id both fields
        // hold the same view.
        recyclerView = root.findViewById(R.id.recyclerView);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityCorpSelectedBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityCorpSelectedBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches, so the returned root is the layout's own root; when
        // attachToParent is true, parent must be non-null before addView.
        View root = inflater.inflate(R.layout.activity_corp_selected, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityCorpSelectedBinding bind(View root) {
        return new ActivityCorpSelectedBinding(root);
    }
}
