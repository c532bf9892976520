/*
 * Builds the binding of one share-helper page around a FrameLayout root. bind looks up the refresh
 * layout and the RecyclerView, wraps the included empty view in its own ShareHelperEmptyBinding,
 * and passes all of them to the private constructor. Both inflate overloads end in bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.briterel.aa.R;

/**
 * View binding of res/layout/fragment_share_helper.xml (one page of the share-helper feed).
 */
public final class FragmentShareHelperBinding implements BindingHolder {
    private final FrameLayout rootView;
    public final SwipeRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;
    public final ShareHelperEmptyBinding emptyLayout;

    private FragmentShareHelperBinding(FrameLayout rootView, SwipeRefreshLayout refreshLayout, RecyclerView recyclerView, ShareHelperEmptyBinding emptyLayout) {
        this.rootView = rootView;
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
        this.emptyLayout = emptyLayout;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Uses a null parent with attach false, so no parent supplies layout params and the addView
     * branch is never reached.
     */
    public static FragmentShareHelperBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, the root is added to parent by hand after inflating, which
     * needs a non-null parent.
     */
    public static FragmentShareHelperBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_share_helper, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentShareHelperBinding bind(View root) {
        SwipeRefreshLayout refreshLayout = root.findViewById(R.id.refreshLayout);
        RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
        ShareHelperEmptyBinding emptyLayout = ShareHelperEmptyBinding.bind(root.findViewById(R.id.emptyLayout));
        // The cast needs the layout's root to be a FrameLayout. Any other root type throws
        // ClassCastException here, before the binding exists.
        return new FragmentShareHelperBinding((FrameLayout) root, refreshLayout, recyclerView, emptyLayout);
    }
}
