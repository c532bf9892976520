package unnamed;

import android.view.View;
import android.widget.TextView;

/**
 * View binding of res/layout/order_list_header.xml, the totals above an order list: the order
 * count, the fee line, and the amount block (total fee and income).
 */
public final class OrderListHeaderBinding implements BindingHolder {
    private final View rootView;
    public final TextView orderCountText;
    public final TextView totalFeeText;
    public final View amountLayout;
    public final TextView totalAmountText;
    public final TextView incomeText;

    private OrderListHeaderBinding(View rootView) {
        this.rootView = rootView;
        orderCountText = rootView.findViewById(IdRes.orderCountText);
        totalFeeText = rootView.findViewById(IdRes.totalFeeText);
        amountLayout = rootView.findViewById(IdRes.amountLayout);
        totalAmountText = rootView.findViewById(IdRes.totalAmountText);
        incomeText = rootView.findViewById(IdRes.incomeText);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static OrderListHeaderBinding bind(View view) {
        return new OrderListHeaderBinding(view);
    }
}
