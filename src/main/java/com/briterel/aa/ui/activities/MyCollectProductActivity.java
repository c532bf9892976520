/*
 * Lists the products the user has collected, one page of 20 at a time, with pull-to-refresh,
 * load-more and an empty view. pageNo is shared state: reload sets it to 1, onLoadMore increments
 * it, and the request callback rolls it back on failure. The activity is registered on EventBus
 * from onCreate to onDestroy, and any IsCollect event reloads the list from the first page. A
 * filter toggle, shown only to one user type, switches the visibility of the adapter's item
 * buttons.
 */
package com.briterel.aa.ui.activities;

import android.content.Context;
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

import unnamed.ActivityMyCollectProductBinding;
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

/**
 * 我的收藏 - 产品收藏
 */
public class MyCollectProductActivity extends ViewBindingActivity<ActivityMyCollectProductBinding> {

	/**
	 * pageNo is a 1-based page index, read by loadProducts when it builds the request.
	 */
	private int pageNo = 1;
	private ProductListAdapter adapter;

	public static void start(Context context) {
		context.startActivity(new Intent(context, MyCollectProductActivity.class));
	}
	/**
	 * Runs on the main thread. The event's contents are not read; every IsCollect event simply
	 * triggers a full reload.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void IsCollect(IsCollect event) {
		reload();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImmersionBar.with(this)
				.statusBarDarkFont(true)
				.fitsSystemWindows(false)
				.init();
		ImmersionBar.setTitleBar(this, getBinding().titleBar);
		initView();
		initData();
		//注册订阅事件
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		//取消订阅事件
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}

	private void initData() {
		loadProducts();
	}

	private void initView() {
		getBinding().btnBack.setOnClickListener(this::onBackClick);
		getBinding().refreshLayout.setOnRefreshListener(this::reload);
		getBinding().recyclerView.setAdapter(adapter = new ProductListAdapter());
		DividerBuilder.Builder dividerBuilder = new DividerBuilder.Builder(this);
		dividerBuilder.sizeResId(ThemeDimens.divider_size).color(Color.parseColor("#F7F7F7"));
		getBinding().recyclerView.addItemDecoration(dividerBuilder.build());
		adapter.setOnLoadMoreListener(this::onLoadMore, getBinding().recyclerView);
		adapter.setOnItemClickListener(this::onProductClick);
		getBinding().btnFilter.setOnClickListener(this::onCollectFilterClick);
		// The filter starts selected. The visibility set below only decides whether the user can
		// toggle it.
		getBinding().btnFilter.setSelected(true);
		// The filter is visible only when userType equals "2". INVISIBLE rather than GONE keeps
		// its layout space.
		getBinding().btnFilter.setVisibility(UserManager.getInstance().getUser().getUserType().equals("2") ? View.VISIBLE : View.INVISIBLE);
	}

	private void onCollectFilterClick(View view) {
		// Flips the selected state and passes the new state to the adapter as button visibility.
		getBinding().btnFilter.setSelected(!getBinding().btnFilter.isSelected());
		adapter.setButtonsVisible(getBinding().btnFilter.isSelected());
	}

	private void onProductClick(BaseRecyclerAdapter adapter, View view, int position) {
		ProductListBean productListBean = (ProductListBean) adapter.getData().get(position);

		// A non-empty URL is opened. With no URL, only sourceType 2 shows a centered toast, and
		// any other type does nothing.
		if (!TextUtils.isEmpty(productListBean.getUrl())) {
			IntentDataHelper.getInstance().openUrl(this, productListBean.getUrl());
		} else {
			Toast toast;
			if (productListBean.getSourceType() == 2) {
				toast = Toast.makeText(this, "该产品无详情", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	/**
	 * Advances the page before loading. If the load fails, onFailure steps it back.
	 */
	private void onLoadMore() {
		pageNo++;
		loadProducts();
	}

	private void onBackClick(View view) {
		finish();
	}


	@InitialLoad
	private void loadProducts() {
		// The page size of 20 must match the short-page test in onSuccess.
		ArrayMap<String, Object> map = new ArrayMap<>();
		map.put("pageSize", 20);
		map.put("pageNo", pageNo);
		map.put("isQueryMyCollect", "1");

		HttpRequester.getInstance().postJson(ApiConfig.a + "/app/productBase/read/list", map, new RequestCallback3<ProductListBean.ProductData>(this) {
			@Override
			public void onFailure(int bizCode, int code, String msg, ProductListBean.ProductData xx) {
				super.onFailure(bizCode, code, msg, xx);
				// Undoes the load-more increment. For example, a failed load of page 3 leaves
				// pageNo at 2, while a failed page 1 stays at 1.
				pageNo = pageNo > 1 ? pageNo - 1 : 1;
				adapter.loadMoreFail();
				getBinding().refreshLayout.setRefreshing(false);
				MyCollectProductActivity.this.showToast(msg);
			}

			@Override
			public void onSuccess(ProductListBean.ProductData data) {
				// Page 1 replaces the data instead of appending, so both reload and the first load
				// start from an empty list.
				if (pageNo == 1) {
					adapter.getData().clear();
				}
				adapter.addData(data.data);
				getBinding().refreshLayout.setRefreshing(false);
				// A page with fewer than 20 items, for example 7, ends load-more. A full page of
				// 20 keeps it open for the next page.
				if (data.data.size() < 20) {
					adapter.loadMoreEnd();
				} else {
					adapter.loadMoreComplete();
				}
				// Switches to the empty view only when the whole list is empty after this page has
				// been applied.
				if (adapter.getData().size() == 0) {
					getBinding().emptyView.setVisibility(View.VISIBLE);
					getBinding().recyclerView.setVisibility(View.GONE);
				} else {
					getBinding().emptyView.setVisibility(View.GONE);
					getBinding().recyclerView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Resets to the first page. onSuccess then clears the old data before adding the new page.
	 */
	private void reload() {
		pageNo = 1;
		loadProducts();
	}


}
