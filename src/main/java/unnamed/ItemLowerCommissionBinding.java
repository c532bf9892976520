/*
 * Wraps one lower level's subsidy row. Its three text views are found by id from IdRes once, after
 * inflate builds the item_lower_commission layout. Construction goes only through inflate, which
 * attaches the row to parent when asked, so a caller can inflate and add a row in one call.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * View binding of res/layout/item_lower_commission.xml, one lower level's subsidy row: who, the
 * rates with the total income, and what is left.
 */
public final class ItemLowerCommissionBinding implements BindingHolder {
    private final View rootView;
    public final TextView tvOwnerType;
    public final TextView tvCommission;
    public final TextView tvResidualIncome;

    private ItemLowerCommissionBinding(View rootView) {
        this.rootView = rootView;
        tvOwnerType = rootView.findViewById(IdRes.tvOwnerType);
        tvCommission = rootView.findViewById(IdRes.tvCommission);
        tvResidualIncome = rootView.findViewById(IdRes.tvResidualIncome);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ItemLowerCommissionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.item_lower_commission, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemLowerCommissionBinding(root);
    }
}
