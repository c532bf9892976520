/*
 * Shows one order. onCreate wires the benefits and service-fee buttons and calls loadDetails,
 * which requests the order named by the launching extras and passes the answer to showDetails.
 * showDetails stores it in details, fills the labelled rows, rebuilds the product list and sets
 * both buttons' visibility. The click handlers read details, so they rely on a load having
 * succeeded.
 */
package com.briterel.aa.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briterel.aa.entry.OrderDetails;
import com.briterel.aa.entry.OrderInfo;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.BaseActivity;
import com.briterel.aa.ui.widget.LabelValueView;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.InitialLoad;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.StringRes;

/**
 * 订单详情: the order named by the "id" extra (order number) and, when it has one, the "id2" extra
 * (policy number). From here the user opens the order's benefits (InterestActivity) and its
 * service fee per policy year (CommissionActivity).
 */
public class OrderDetailsActivity extends BaseActivity {
    public FrameLayout container;
    /**
     * Null until the first successful load; set only by showDetails.
     */
    public OrderDetails details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_order_details);
        initSimpleHeader("订单详情");
        container = findViewById(IdRes.detail_container);
        findViewById(IdRes.detail_interest).setOnClickListener(this::openInterests);
        findViewById(IdRes.detail_commission).setOnClickListener(this::openCommission);
        loadDetails();
    }

    @InitialLoad
    public void loadDetails() {
        // On failure the dialog is not dismissed; it switches to showing the error text.
        LoadingDialog loadingDialog = new LoadingDialog(this, container, this);
        loadingDialog.show(getString(StringRes.loading));
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", getIntent().getStringExtra("id"));
        // The policy number is sent only when present and non-empty, so an order without a policy
        // is looked up by order number alone.
        String policyNo = getIntent().getStringExtra("id2");
        if (!TextUtils.isEmpty(policyNo)) {
            params.put("policyNo", policyNo);
        }
        HttpRequester.getInstance().get(ApiConfig.a + "/app/order/detail", params, new RequestCallback<OrderDetails>(this) {
            @Override
            public void onSuccess(OrderDetails orderDetails) {
                loadingDialog.dismiss();
                showDetails(orderDetails);
            }

            @Override
            public void onFailure(int what, int errorCode, String errString, String msg) {
                loadingDialog.showError(errString);
            }
        });
    }

    public void showDetails(OrderDetails orderDetails) {
        // Kept for the click handlers, which build their intents from it.
        details = orderDetails;
        ((TextView) findViewById(IdRes.detail_product_name)).setText(orderDetails.productName);
        ((TextView) findViewById(IdRes.detail_status)).setText(orderDetails.statusDesc);
        setValue(IdRes.detail_order_no, orderDetails.orderNo);
        setValue(IdRes.detail_policy_no, orderDetails.policyNo);
        setValue(IdRes.detail_holder, orderDetails.holderName);
        setValue(IdRes.detail_company, orderDetails.insuranceName);
        setValue(IdRes.detail_time, orderDetails.createTime);
        // The unit is appended before setValue's emptiness check, so these two rows are never
        // hidden.
        setValue(IdRes.detail_fee, orderDetails.fee + "元");
        setValue(IdRes.detail_income, orderDetails.income + "元");

        LinearLayout products = findViewById(IdRes.detail_products);
        // Cleared first so a repeated call does not append the products a second time.
        products.removeAllViews();
        if (orderDetails.productItems != null) {
            for (OrderInfo.Product product : orderDetails.productItems) {
                TextView row = new TextView(this);
                // One plain text row per product: name, fee in 元 and policy status, with the
                // status blank when null.
                row.setText(String.format("%s  %s元  %s", product.name, product.fee,
                        product.policyStatusDesc == null ? "" : product.policyStatusDesc));
                products.addView(row);
            }
        }
        // Shown only when there is at least one benefit, since that list is what InterestActivity
        // is given.
        findViewById(IdRes.detail_interest).setVisibility(
                orderDetails.interests != null && !orderDetails.interests.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(IdRes.detail_commission).setVisibility(View.VISIBLE);
    }

    private void setValue(int id, String value) {
        LabelValueView row = findViewById(id);
        // A null or empty value hides the whole row, label included.
        row.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        row.setValueText(value);
    }

    private void openInterests(View view) {
        Intent intent = new Intent(this, InterestActivity.class);
        intent.putParcelableArrayListExtra("data", details.interests);
        startActivity(intent);
    }

    private void openCommission(View view) {
        Intent intent = new Intent(this, CommissionActivity.class);
        // CommissionActivity gets the order number as "id" and, only when there is one, the policy
        // number as "insurance_id".
        intent.putExtra("id", details.orderNo);
        if (!TextUtils.isEmpty(details.policyNo)) {
            intent.putExtra("insurance_id", details.policyNo);
        }
        startActivity(intent);
    }
}
