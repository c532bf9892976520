/*
 * Lists new products from the server and lets the user urge one onto sale. onCreate wires the list
 * and its click listener, then loadProducts() fills the adapter. A click goes to urge(), which
 * first requires a logged-in user, then posts the product id and, on a true answer, marks that row
 * as urged and redraws only that row. A full-page LoadingDialog covers the container while
 * loading, and urge() uses a separate dialog held in loadingDialog.
 */
package com.briterel.aa.ui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.R;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.NewProductBean;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ApiConfig;
import unnamed.HttpRequester;
import unnamed.InitialLoad;
import unnamed.LoadingDialog;
import unnamed.NewProductAdapter;

/**
 * Every new product not yet on sale (the home page shows the first three), each with its "urge
 * listing" button, which works as on the home page.
 */
public class NewProductPreviewActivity extends BaseActivity {
    public NewProductAdapter adapter;
    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_product_preview);
        initSimpleHeader(getString(R.string.home_new_products));
        RecyclerView list = findViewById(R.id.newProductList);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NewProductAdapter(this, false);
        list.setAdapter(adapter);
        // The click position is the adapter position, and it is used again later to redraw that
        // row.
        adapter.setOnItemClickListener((a, view, position) -> urge(position));
        loadProducts();
    }

    @InitialLoad
    public final void loadProducts() {
        LoadingDialog page = new LoadingDialog(this, findViewById(R.id.newProductContainer), this);
        page.show(getString(R.string.loading));
        // Sent through putJson with no parameters; the answer is the whole list.
        HttpRequester.getInstance().putJson(ApiConfig.a + "/app/product/queryNewProduct", null, new RequestCallback<ArrayList<NewProductBean>>(this) {
            @Override
            public void onSuccess(ArrayList<NewProductBean> data) {
                page.dismiss();
                adapter.setNewData(data);
                // Reads the adapter's own data after setNewData, so the empty view follows what
                // the list actually holds.
                findViewById(R.id.newProductEmpty).setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int code, int status, String message, String extra) {
                super.onFailure(code, status, message, extra);
                page.showError(message);
            }
        });
    }

    private void urge(int position) {
        // Without a valid user, the login flow opens and nothing is sent.
        if (!UserManager.getInstance().hasValidUser(this)) {
            LoginProxyActivity.launch(this);
            return;
        }
        NewProductBean product = adapter.getItem(position);
        // A product that is already urged sends no second request.
        if (product == null || product.isIsUrge()) {
            return;
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show("请求中...");
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", product.getProductId());
        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/product/presellProductUrge", params, new RequestCallback<Boolean>(this) {
            @Override
            public void onSuccess(Boolean data) {
                loadingDialog.dismiss();
                // Only a true answer sets the flag; false just shows the failure toast and leaves
                // the row unchanged.
                if (data) {
                    product.setUrge(true);
                    // Redraws only this row so its button shows the urged state.
                    adapter.notifyItemChanged(position);
                    showToast("催上架成功");
                } else {
                    showToast("催上架失败");
                }
            }

            @Override
            public void onFailure(int code, int status, String message, String extra) {
                super.onFailure(code, status, message, extra);
                // The dialog is dismissed on failure as well as on success, so it does not stay up
                // after a failed request.
                loadingDialog.dismiss();
                showToast(message);
            }
        });
    }
}
