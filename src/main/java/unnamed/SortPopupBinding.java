/*
 * Inflates or binds the sort menu. Its root LinearLayout also serves as optionGroup, and the two
 * option texts are looked up by id beneath it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.briterel.aa.R;

/**
 * View binding of res/layout/sort_popup.xml (the sort menu of the search).
 */
public final class SortPopupBinding implements BindingHolder {
    private final LinearLayout rootView;
    public final LinearLayout optionGroup;
    public final TextView optionHot;
    public final TextView optionLatest;

    private SortPopupBinding(LinearLayout rootView, LinearLayout optionGroup, TextView optionHot, TextView optionLatest) {
        this.rootView = rootView;
        this.optionGroup = optionGroup;
        this.optionHot = optionHot;
        this.optionLatest = optionLatest;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static SortPopupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SortPopupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false still applies the parent's layout params, and it
        // returns the layout's own root rather than the parent, so bind gets the right view;
        // attachToParent then adds it by hand.
        View root = inflater.inflate(R.layout.sort_popup, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must not be null, or this call throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    public static SortPopupBinding bind(View root) {
        LinearLayout optionGroup = (LinearLayout) root;
        TextView optionHot = root.findViewById(R.id.optionHot);
        TextView optionLatest = root.findViewById(R.id.optionLatest);
        return new SortPopupBinding((LinearLayout) root, optionGroup, optionHot, optionLatest);
    }
}
