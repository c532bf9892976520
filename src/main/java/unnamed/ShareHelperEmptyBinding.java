/*
 * Wraps an already inflated empty-state view so callers can reach it through getRoot; it looks up
 * no child views, so bind only stores the root it is given.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.briterel.aa.R;

/**
 * View binding of res/layout/share_helper_empty.xml (the empty state of the share-helper lists).
 */
public final class ShareHelperEmptyBinding implements BindingHolder {
    private final View rootView;

    private ShareHelperEmptyBinding(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ShareHelperEmptyBinding bind(View root) {
        return new ShareHelperEmptyBinding(root);
    }
}
