/*
 * Holds layout activity_share_helper_favorite: a LinearLayout root around one FrameLayout
 * container where content is placed. inflate builds it and bind finds the container.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.briterel.aa.R;

/**
 * View binding of res/layout/activity_share_helper_favorite.xml (my share-helper favourites).
 */
public final class ActivityShareHelperFavoriteBinding implements BindingHolder {
    private final LinearLayout rootView;
    public final FrameLayout container;

    private ActivityShareHelperFavoriteBinding(LinearLayout rootView, FrameLayout container) {
        this.rootView = rootView;
        this.container = container;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityShareHelperFavoriteBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is never attached during inflation; it is added by hand when asked, which requires
     * a non-null parent.
     */
    public static ActivityShareHelperFavoriteBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_share_helper_favorite, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Casting requires the layout root to be a LinearLayout; without the container id the field is
     * null.
     */
    public static ActivityShareHelperFavoriteBinding bind(View root) {
        FrameLayout container = root.findViewById(R.id.container);
        return new ActivityShareHelperFavoriteBinding((LinearLayout) root, container);
    }
}
