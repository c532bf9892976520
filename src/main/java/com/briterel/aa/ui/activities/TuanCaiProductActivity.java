/*
 * Lists products from the product list endpoint, filtered by `queryGroupInsurance` "1", 20 per
 * page, with pull-to-refresh and load-more. `onCreate` wires the views, requests page 1 and
 * registers for `IsCollect` events, each of which reloads from page 1. `pageNo` is shared state:
 * `onLoadMore` increments it before a request, `reload` resets it, and a failure rolls it back. A
 * toggle shows or hides the adapter's buttons, and the collect and search entries route user type
 * "0" to a login screen first.
 */
package com.briterel.aa.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.IsCollect;
import com.briterel.aa.entry.ProductListBean;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.ViewBindingActivity;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityTuanCaiProductBinding;
import unnamed.ApiConfig;
import unnamed.BaseRecyclerAdapter;
import unnamed.DividerBuilder;
import org.greenrobot.eventbus.EventBus;
import unnamed.HttpRequester;
import unnamed.InitialLoad;
import unnamed.IntentDataHelper;
import unnamed.ProductListAdapter;
import com.gyf.immersionbar.ImmersionBar;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ThemeDimens;
import androidx.core.app.ActivityOptionsCompat;

public class TuanCaiProductActivity extends ViewBindingActivity<ActivityTuanCaiProductBinding> {

    public int pageNo = 1;
    public ProductListAdapter adapter;

    /**
     * Any `IsCollect` event on the bus reloads the list from page 1 on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void IsCollect(IsCollect isCollect) {
        reload();
    }


    public final void initData() {
        loadProducts();
    }

    public final void initView() {
        getBinding().back.setOnClickListener(v -> onBackClick(v));
        getBinding().refreshLayout.setOnRefreshListener(() -> reload());
        getBinding().recyclerView.setAdapter(adapter = new ProductListAdapter());
        DividerBuilder.Builder builder = new DividerBuilder.Builder(this);
        builder.showLastDivider().sizeResId(ThemeDimens.divider_size).color(Color.parseColor("#F7F7F7"));
        getBinding().recyclerView.addItemDecoration(builder.build());
        adapter.setOnLoadMoreListener(() -> onLoadMore(), getBinding().recyclerView);
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        getBinding().toggle.setOnClickListener(v -> onFavoriteToggle(v));
        // Starts selected, so the first toggle tap deselects it and hides the adapter's buttons.
        getBinding().toggle.setSelected(true);
        getBinding().collect.setOnClickListener(v -> onOpenCollect(v));
        getBinding().search.setOnClickListener(v -> onSearchClick(v));
        // The toggle is shown only for user type "2".
        getBinding().toggle.setVisibility(UserManager.getInstance().getUser().getUserType().equals("2") ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).init();
        ImmersionBar.setTitleBar(this, getBinding().topBar);
        initView();
        initData();
        // The check keeps a second registration from throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public final void onFavoriteToggle(View view) {
        getBinding().toggle.setSelected(!getBinding().toggle.isSelected());
        adapter.setButtonsVisible(getBinding().toggle.isSelected());
    }

    public final void onOpenCollect(View view) {
        // When `hasValidUser` passes and the user type is "0", the login screen opens instead; in
        // every other case the collection screen opens.
        if (UserManager.getInstance().hasValidUser(this)) {
            if (UserManager.getInstance().getUser().getUserType().equals("0")) {
                startActivity(new Intent(this, LoginProxyActivity.class), ActivityOptionsCompat.makeCustomAnimation(this, 0, 0).toBundle());
                return;
            }
        }
        MyCollectProductActivity.start(this);
    }

    public final void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
        // A row with a URL opens it. Otherwise, source type 2 shows a centred toast; any other row
        // does nothing.
        ProductListBean bean = (ProductListBean) adapter.getData().get(position);
        if (!TextUtils.isEmpty(bean.getUrl())) {
            IntentDataHelper.getInstance().openUrl(this, bean.getUrl());
        } else if (bean.getSourceType() == 2) {
            Toast toast = Toast.makeText(this, "该产品无详情", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public final void onLoadMore() {
        // Incremented before the request; the failure callback steps it back.
        pageNo++;
        loadProducts();
    }

    public final void reload() {
        pageNo = 1;
        loadProducts();
    }

    public final void onBackClick(View view) {
        finish();
    }

    public final void onSearchClick(View view) {
        if (UserManager.getInstance().hasValidUser(this)) {
            if (UserManager.getInstance().getUser().getUserType().equals("0")) {
                startActivity(new Intent(this, LoginProxyActivity.class), ActivityOptionsCompat.makeCustomAnimation(this, 0, 0).toBundle());
                return;
            }
        }
        Intent intent = new Intent(view.getContext(), TuanCaiSearchActivity.class);
        intent.putExtra("search_type", 4);
        startActivity(intent);
    }

    @InitialLoad
    public final void loadProducts() {
        ArrayMap<String, Object> paramsMap = new ArrayMap<>();
        paramsMap.put("pageSize", 20);
        paramsMap.put("pageNo", pageNo);
        paramsMap.put("queryGroupInsurance", "1");
        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/productBase/read/list", paramsMap, new RequestCallback3<ProductListBean.ProductData>(this) {
            @Override
            public void onSuccess(ProductListBean.ProductData data) {
                // Page 1 clears the old rows before the new ones are added.
                if (pageNo == 1) {
                    adapter.getData().clear();
                }
                adapter.addData(data.data);
                getBinding().refreshLayout.setRefreshing(false);
                // A full page of 20 means more may follow, while 13 rows end paging. When the
                // total is an exact multiple of 20, the next request returns 0 rows and ends
                // paging then.
                if (data.data.size() >= 20) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd();
                }
                // The empty view is decided from the merged list, so it appears only when there
                // are no rows at all.
                if (adapter.getData().size() == 0) {
                    getBinding().emptyView.setVisibility(View.VISIBLE);
                    getBinding().recyclerView.setVisibility(View.GONE);
                } else {
                    getBinding().emptyView.setVisibility(View.GONE);
                    getBinding().recyclerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int code, int subCode, String message, ProductListBean.ProductData data) {
                super.onFailure(code, subCode, message, data);
                //把页数改回去
                pageNo = pageNo > 1 ? pageNo - 1 : 1;
                adapter.loadMoreFail();
                getBinding().refreshLayout.setRefreshing(false);
                showToast(message);
            }
        });
    }
}
