/*
 * Binds one page of favourites: bind finds the RecyclerView, wraps the included empty view in a
 * ShareHelperEmptyBinding, and casts the root to FrameLayout for the private constructor. Both
 * inflate overloads, the one-argument form and the one with a parent, end in bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.briterel.aa.R;

/**
 * View binding of res/layout/fragment_share_helper_favorite.xml (one page of my favourites).
 */
public final class FragmentShareHelperFavoriteBinding implements BindingHolder {
    private final FrameLayout rootView;
    public final RecyclerView recyclerView;
    public final ShareHelperEmptyBinding emptyLayout;

    private FragmentShareHelperFavoriteBinding(FrameLayout rootView, RecyclerView recyclerView, ShareHelperEmptyBinding emptyLayout) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.emptyLayout = emptyLayout;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * A null parent with attach false yields a detached root with no layout params from a parent.
     */
    public static FragmentShareHelperFavoriteBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is added to parent only when attachToParent is true, and parent must then be
     * non-null.
     */
    public static FragmentShareHelperFavoriteBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_share_helper_favorite, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentShareHelperFavoriteBinding bind(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
        ShareHelperEmptyBinding emptyLayout = ShareHelperEmptyBinding.bind(root.findViewById(R.id.emptyLayout));
        // This throws ClassCastException if the layout's root is not a FrameLayout.
        return new FragmentShareHelperFavoriteBinding((FrameLayout) root, recyclerView, emptyLayout);
    }
}
