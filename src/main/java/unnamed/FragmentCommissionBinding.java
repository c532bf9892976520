/*
 * Holds the root of fragment_commission and the LinearLayout found in it by id. The constructor is
 * private, so inflate is the only way to get one.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * View binding of res/layout/fragment_commission.xml (CommissionActivity.CommissionFragment): the
 * scrolling column that receives one card per product.
 */
public final class FragmentCommissionBinding implements BindingHolder {
    private final View rootView;
    public final LinearLayout llContainer;

    private FragmentCommissionBinding(View rootView) {
        this.rootView = rootView;
        llContainer = rootView.findViewById(IdRes.llContainer);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * The parent is passed to the inflater only so the root gets its layout params. The root is
     * added by hand only when attachToParent is true, and then parent must not be null.
     */
    public static FragmentCommissionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.fragment_commission, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentCommissionBinding(root);
    }
}
