/*
 * Wraps the root of fragment_order_list with its frame, refresh layout and RecyclerView, each
 * looked up once by id in the constructor. The empty view is exposed as a BindingHolder whose
 * getRoot returns that view, so callers use it like a nested binding.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * View binding of res/layout/fragment_order_list.xml (OrderListFragment): the list under a
 * pull-to-refresh, and the empty view (an include, reached through its getRoot()).
 */
public final class FragmentOrderListBinding implements BindingHolder {
    private final View rootView;
    public final FrameLayout contentLayout;
    public final SwipeRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;
    public final BindingHolder emptyLayout;

    private FragmentOrderListBinding(View rootView) {
        this.rootView = rootView;
        contentLayout = rootView.findViewById(IdRes.contentLayout);
        refreshLayout = rootView.findViewById(IdRes.refreshLayout);
        recyclerView = rootView.findViewById(IdRes.recyclerView);
        View empty = rootView.findViewById(IdRes.emptyLayout);
        // The lambda captures the view looked up just above, so every later getRoot call returns
        // that same instance, or null if the layout had no view with that id.
        emptyLayout = () -> empty;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * The root is inflated unattached and then added to parent only when attachToParent is true,
     * which needs a non-null parent. Both paths end in bind.
     */
    public static FragmentOrderListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.fragment_order_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentOrderListBinding bind(View view) {
        return new FragmentOrderListBinding(view);
    }
}
