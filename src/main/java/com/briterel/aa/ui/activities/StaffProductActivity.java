/*
 * Shows a paged, searchable list of sub-account products split into type tabs, and lets each
 * product's switch be flipped on the server. Startup loads the product types first, builds one tab
 * per type, then asks the `Inner` loader for page one. Tab changes, debounced search typing and
 * scrolling to the list end all run the same fetch, which reads `pageNo`, `typeId` and the search
 * box through `buildQueryParams`. The fields `pageNo`, `requestSeq`, `typeId` and the single
 * `loadingDialog` field are shared by every request path. Callers reset `pageNo` to 1 before a
 * fresh query, and each successful non-empty fetch advances it.
 */
package com.briterel.aa.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.briterel.aa.entry.BCD;
import com.briterel.aa.entry.MyProductList;
import com.briterel.aa.entry.ProductType;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.BaseRecyclerAdapter;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.InitialLoad;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.RecyclerViewHolder;
import unnamed.StringHelper;
import unnamed.StringRes;

public class StaffProductActivity extends BaseActivity {
    @BindView(4224)
    public FrameLayout flRoot;
    @BindView(4592)
    public LinearLayout llNoData;
    @BindView(5010)
    public RecyclerView recyclerView;
    @BindView(5235)
    public TabLayout mTabLayout;
    @BindView(4599)
    public LinearLayout llRoot;
    @BindView(4173)
    public EditText etSearch;
    /**
     * Kept so `onDestroy` can release the view bindings made in `onCreate`.
     */
    public Unbinder unbinder;
    public StaffProductAdapter adapter;
    /**
     * One slot shared by the type load, the product fetch and the switch update; each of them
     * dismisses or replaces whatever dialog is in it.
     */
    public LoadingDialog loadingDialog;

    public Inner loader = new Inner();

    /**
     * Holds the product fetch, so every refresh path goes through the single static `refresh`
     * entry.
     */
    public class Inner {
        @InitialLoad
        public final void fetchProducts() {
            // Each call takes a new sequence number, and callbacks whose number no longer equals
            // `requestSeq` are ignored. For example, tab A sends request 1 and tab B then sends
            // request 2; if request 1 answers last, 1 != 2 and its rows never reach the list.
            final int seq = ++requestSeq;
            // Closes any dialog left by an earlier request before a new one may be created.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // Only a first-page load gets a blocking dialog; later pages show progress through the
            // adapter's load-more footer instead.
            if (pageNo == 1 && !loading) {
                loadingDialog = new LoadingDialog(StaffProductActivity.this, flRoot, this);
                loadingDialog.show(getString(StringRes.loading));
            }
            HttpRequester.getInstance().putJson(ApiConfig.a + "/app/subAccount/querySubProduct", buildQueryParams(), new RequestCallback<MyProductList>(StaffProductActivity.this) {
                @Override
                public void onFailure(int code, int subCode, String message, String body) {
                    super.onFailure(code, subCode, message, body);
                    // A stale failure is dropped before it can touch `loading` or the UI of the
                    // newer request.
                    if (seq != requestSeq) {
                        return;
                    }
                    loading = false;
                    // A paging failure is reported to the adapter's footer. A first-page failure
                    // turns the dialog into an error display.
                    if (pageNo != 1) {
                        adapter.loadMoreFail();
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.showError(message);
                        }
                    }
                }

                @Override
                public void onSuccess(MyProductList myProductList) {
                    if (seq != requestSeq) {
                        return;
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // The adapter is created on the first successful answer, so its layout manager
                    // and load-more listener are wired exactly once.
                    ensureAdapter();
                    loading = false;
                    // An empty first page shows the no-data view and returns before `pageNo++`, so
                    // `pageNo` stays 1 for the next query.
                    if (pageNo == 1 && myProductList.getData().getRecords().size() == 0) {
                        llNoData.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        return;
                    } else {
                        llNoData.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    // Page 1 replaces the rows (a new tab or search); any later page appends to
                    // them.
                    if (pageNo == 1) {
                        adapter.setNewData(myProductList.getData().getRecords());
                    } else {
                        adapter.addData(myProductList.getData().getRecords());
                    }

                    // Compares the rows held so far with the server total. With total "45" and
                    // pageSize 20, page 2 leaves 40 < 45, so more can load; page 3 brings 45, and
                    // loading ends.
                    if (adapter.getData().size() < StringHelper.parseInt(myProductList.getData().getTotal())) {
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                    // Advanced only on success, so a failed page is requested again with the same
                    // number.
                    pageNo++;
                }
            });
        }

        public static void refresh(Inner loader) {
            loader.fetchProducts();
        }
    }

    /**
     * The 1-based page the next fetch asks for.
     */
    public int pageNo = 1;
    public int pageSize = 20;
    public boolean loading = false;
    /**
     * Incremented by every fetch; read by callbacks to detect superseded requests.
     */
    private int requestSeq = 0;
    /**
     * Stays empty until the type list arrives, or for good if that list is empty.
     */
    public String typeId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_staff_product);
        // Fills the annotated view fields; the returned `Unbinder` is released in `onDestroy`.
        unbinder = ButterKnife.bind(this);
        initSimpleHeader("员工产品");
        // Products are not requested here; the type callback starts the first product fetch once
        // `typeId` is known.
        loadProductsType();
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Restart the delay so only the last keystroke triggers a search
                handler.removeCallbacks(refreshRunnable);
                // Debounces typing by 400 ms. Typing "ab" within 400 ms posts twice, but the first
                // post is removed, so only one search runs.
                handler.postDelayed(refreshRunnable, 400);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Resets to page 1, so a new search term replaces the list rather than appending to it.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            pageNo = 1;
            Inner.refresh(loader);
        }
    };

    public Handler handler = new Handler();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Drops a pending search so it cannot fetch after the views are unbound.
        handler.removeCallbacks(refreshRunnable);
        unbinder.unbind();
    }


    public final void ensureAdapter() {
        if (adapter == null) {
            adapter = new StaffProductAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
            // Load-more reuses `pageNo`, which the last successful fetch already advanced to the
            // next page.
            adapter.setOnLoadMoreListener(() -> loadNextPage(), recyclerView);
        }
    }

    private void loadNextPage() {
        Inner.refresh(loader);
    }

    /**
     * Binds each product row: its name plus a switch whose selected state mirrors the item's type.
     */
    public class StaffProductAdapter extends
            BaseRecyclerAdapter<MyProductList.DataBean.RecordsBean, RecyclerViewHolder> {
        public StaffProductAdapter() {
            super(LayoutIds.item_staff_product);
        }

        @Override
        public void convert(RecyclerViewHolder holder, MyProductList.DataBean.RecordsBean item) {
            holder.setText(IdRes.tv_product_name, item.getProductName());
            ImageView imageView = holder.getView(IdRes.iv_switch);
            // Type "2" shows the switch as selected; any other value shows it unselected.
            imageView.setSelected(TextUtils.equals(item.getType(), "2"));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingDialog = new LoadingDialog(StaffProductActivity.this);
                    loadingDialog.show("提交中...");
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("productId", item.getProductId());
                    // Sends the opposite of the current state: a selected switch requests type 1,
                    // an unselected one requests type 2.
                    map.put("type", imageView.isSelected() ? 1 : 2);
                    HttpRequester.getInstance().putJson(ApiConfig.a + "/app/subAccount/update/banProduct", map, new RequestCallback3<BCD<Object>>(StaffProductActivity.this) {
                        @Override
                        public void onSuccess(BCD<Object> result) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            // The item changes only after the server confirms. `notifyItemChanged`
                            // then rebinds the row, so `convert` redraws the switch from the new
                            // type.
                            item.setType(imageView.isSelected() ? "1" : "2");
                            // The position is read when the response arrives, not when the row was
                            // bound, so it follows any reordering in between.
                            adapter.notifyItemChanged(holder.getAdapterPosition());
                            showToast("修改成功");
                        }

                        @Override
                        public void onFailure(int code, int subCode, String message, BCD<Object> data) {
                            super.onFailure(code, subCode, message, data);
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            // Prefers the message in the parsed response body, and falls back to
                            // the callback's message when there is no body.
                            showToast(data != null ? data.getMessage() : message);
                        }
                    });
                }
            });

        }
    }

    @InitialLoad
    public final void loadProductsType() {
        loadingDialog = new LoadingDialog(this, llRoot, this);
        loadingDialog.show(getResources().getString(StringRes.loading));
        HttpRequester.getInstance().putJson(ApiConfig.a + "/app/subAccount/countSubProductByType", null, new RequestCallback<ProductType>(StaffProductActivity.this) {
            @Override
            public void onSuccess(ProductType productType) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // Clearing listeners and tabs first keeps repeated loads from stacking listeners
                // or duplicating tabs.
                mTabLayout.clearOnTabSelectedListeners();
                mTabLayout.removeAllTabs();
                final List<ProductType.DataBean> types = productType.getData();
                for (int i = 0; i < types.size(); i++) {
                    TabLayout.Tab tab = mTabLayout.newTab();
                    tab.setTag(i);
                    tab.setText(types.get(i).getName());
                    mTabLayout.addTab(tab);
                }

                // Fewer than 4 types fill the width as fixed tabs; 4 or more scroll.
                if (types.size() < 4) {
                    mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                } else {
                    mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }
                // The first type becomes the default filter. With no types the tab bar is hidden
                // and `typeId` keeps its previous value.
                if (types.size() > 0) {
                    findViewById(IdRes.tab_container).setVisibility(View.VISIBLE);
                    typeId = types.get(0).getTypeId();
                } else {
                    findViewById(IdRes.tab_container).setVisibility(View.GONE);
                }
                // The listener is attached only after the tabs are added, so adding them does not
                // trigger extra fetches.
                mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // The tab position indexes the `types` list captured when these tabs were
                        // built.
                        typeId = types.get(tab.getPosition()).getTypeId();
                        pageNo = 1;
                        Inner.refresh(loader);
                        // Returns to the top, because the list is about to be replaced by page 1
                        // of the new type.
                        recyclerView.scrollToPosition(0);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }
                });

                // Starts the first product fetch now that `typeId` is set.
                Inner.refresh(loader);

            }

            @Override
            public void onFailure(int code, int subCode, String message, String body) {
                super.onFailure(code, subCode, message, body);
                // On failure the dialog shows the error and no product fetch is started.
                if (loadingDialog != null) {
                    loadingDialog.showError(message);
                }
            }
        });
    }

    /**
     * Builds the body for the product query from the current page, type and search text. For
     * example, page 2, type "7" and search " tea " give pageSize 20, typeId "7", pageNo 2 and
     * productName "tea".
     */
    public final Map<String, Object> buildQueryParams() {
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("pageSize", pageSize);
        // Whenever `StringHelper.isEmpty` reports `typeId` empty, an explicit empty string is sent
        // in its place.
        if (StringHelper.isEmpty(typeId)) {
            paramsMap.put("typeId", "");
        } else {
            paramsMap.put("typeId", typeId);
        }
        paramsMap.put("pageNo", pageNo);
        paramsMap.put("productName", etSearch.getText().toString().trim());
        return paramsMap;
    }
}
