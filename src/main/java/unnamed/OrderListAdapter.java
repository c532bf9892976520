package unnamed;

import android.text.TextUtils;

import com.briterel.aa.entry.OrderInfo;

/**
 * Rows of the order lists (OrderListFragment, SearchOrderFragment): product, status, order and
 * policy numbers, holder, fee, income and the time the order was made.
 */
public class OrderListAdapter extends BaseRecyclerAdapter<OrderInfo, RecyclerViewHolder> {

    public OrderListAdapter() {
        super(LayoutIds.item_order_list);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, OrderInfo item) {
        holder.setText(IdRes.order_product_name, item.productName)
                .setText(IdRes.order_status, item.statusDesc)
                .setText(IdRes.order_no, "订单号：" + item.orderNo)
                .setText(IdRes.order_holder, "投保人：" + (item.holderName == null ? "" : item.holderName))
                .setText(IdRes.order_fee, "保费：" + item.fee + "元")
                .setText(IdRes.order_income, "收入：" + (item.income == null ? "0" : item.income) + "元")
                .setText(IdRes.order_time, item.createTime);
        holder.setVisibleOrGone(IdRes.order_policy_no, !TextUtils.isEmpty(item.policyNo))
                .setText(IdRes.order_policy_no, "保单号：" + item.policyNo);
    }
}
