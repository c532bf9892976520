/*
 * Holds the home list page's views, found once by id in the fragment_home_list layout: the
 * recycler, its empty view, the aptitude button and the content layout. inflate builds the tree
 * detached, adds it to parent only on request, and passes the root to bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.R;

/**
 * View binding of res/layout/fragment_home_list.xml (HomeListFragment).
 */
public final class HomeListBinding implements BindingHolder {
    private final View root;
    public final RecyclerView recyclerView;
    public final View emptyView;
    public final View aptitudeButton;
    public final ViewGroup contentLayout;

    private HomeListBinding(View root) {
        this.root = root;
        recyclerView = root.findViewById(R.id.recyclerView);
        emptyView = root.findViewById(R.id.emptyView);
        aptitudeButton = root.findViewById(R.id.aptitudeButton);
        contentLayout = root.findViewById(R.id.contentLayout);
    }

    public static HomeListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_home_list, parent, false);
        if (attachToParent) {
            // attachToParent true needs a non-null parent, which receives the root as its last
            // child.
            parent.addView(root);
        }
        return bind(root);
    }

    public static HomeListBinding bind(View root) {
        return new HomeListBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
