/*
 * Finds the views of one product's commission card once by id and keeps them in public final
 * fields for whoever fills the card. Ids come from IdRes and the layout from LayoutIds. The only
 * way to build this binding is inflate, which creates the tree detached, attaches it to parent on
 * request and wraps the root. There is no bind for a tree that already exists.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briterel.aa.ui.widget.LabelValueView;

/**
 * View binding of res/layout/item_commission_detail.xml, one product's card on a policy year's
 * page: the year's total (header), the product, its fee, fold and rate rows, the activity block,
 * and the lower levels' subsidies.
 */
public final class ItemCommissionDetailBinding implements BindingHolder {
    private final View rootView;
    public final View llHeader;
    public final TextView tvTotalCommission;
    public final TextView tvProductName;
    public final LabelValueView itemFee;
    public final LabelValueView itemFold;
    public final LabelValueView itemCommission;
    public final View llActivity;
    public final TextView tvActivityName;
    public final TextView tvActivityTime;
    public final LabelValueView itemResidualIncome;
    /**
     * Typed as LinearLayout so rows can be added to it as children; the other blocks are only
     * shown or hidden, so View suffices.
     */
    public final LinearLayout llLowerCommission;

    private ItemCommissionDetailBinding(View rootView) {
        this.rootView = rootView;
        llHeader = rootView.findViewById(IdRes.llHeader);
        tvTotalCommission = rootView.findViewById(IdRes.tvTotalCommission);
        tvProductName = rootView.findViewById(IdRes.tvProductName);
        itemFee = rootView.findViewById(IdRes.itemFee);
        itemFold = rootView.findViewById(IdRes.itemFold);
        itemCommission = rootView.findViewById(IdRes.itemCommission);
        llActivity = rootView.findViewById(IdRes.llActivity);
        tvActivityName = rootView.findViewById(IdRes.tvActivityName);
        tvActivityTime = rootView.findViewById(IdRes.tvActivityTime);
        itemResidualIncome = rootView.findViewById(IdRes.itemResidualIncome);
        llLowerCommission = rootView.findViewById(IdRes.llLowerCommission);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ItemCommissionDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated against parent without attaching, so the root gets parent's layout params while
        // the binding keeps the card's own root.
        View root = inflater.inflate(LayoutIds.item_commission_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemCommissionDetailBinding(root);
    }
}
