/*
 * Lets the user tick library products and hand their codes back to the caller. onCreate wires
 * every control, then loadTypes fetches the product types and builds one tab per type. Adding the
 * first tab selects it, and that selection runs loadProducts. The filters typeId, secondTypeId and
 * the search text live in fields that every loadProducts call reads. The chosen set is shared by
 * toggle, toggleAll, the row tick boxes and the bottom bar, and no reload clears it.
 */
package com.briterel.aa.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briterel.aa.R;
import com.briterel.aa.entry.ProductListBean;
import com.briterel.aa.entry.WebsiteInfo;
import com.briterel.aa.http.RequestCallback2;
import com.briterel.aa.ui.BaseActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import butterknife.BindView;
import butterknife.ButterKnife;
import unnamed.ApiConfig;
import unnamed.BaseRecyclerAdapter;
import unnamed.DrawableRes;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.ImageLoader;
import unnamed.LayoutIds;
import unnamed.RecyclerViewHolder;
import unnamed.ViewUtils;

/**
 * Picks products from the user's product library for a store category (extras
 * "customProductTypeId" and "title"). Tabs choose the product type, the filter drawer its second
 * level, the search box a keyword; the list leaves out products the category already holds. "添加"
 * returns the codes of the ticked products as the result "ProductBean" (ArrayList of String).
 */
public class WebsiteChooseProductActivity extends BaseActivity {
    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.ll_list_root)
    ConstraintLayout llListRoot;
    @BindView(R.id.ll_root)
    FrameLayout llRoot;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.fl_no_data)
    LinearLayout flNoData;
    @BindView(R.id.cl_container)
    LinearLayout clContainer;
    @BindView(R.id.second_type_view)
    RecyclerView secondTypeView;
    @BindView(R.id.reset)
    TextView reset;
    @BindView(R.id.sure)
    TextView sure;
    @BindView(R.id.content_layout)
    LinearLayout mContentLayout;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.add)
    TextView add;
    @BindView(R.id.selected_all)
    TextView selectedAll;
    @BindView(R.id.bottom_button)
    LinearLayout bottomButton;
    @BindView(R.id.bottom_line)
    View bottomLine;

    /**
     * Store category from the intent, sent with every product query.
     */
    public String customProductTypeId;
    /**
     * Same order as the tabs, so a tab's position indexes this list.
     */
    public List<WebsiteInfo.Tabbar> types = new ArrayList<>();
    /**
     * Applied filters; null means the filter is not set. secondTypeId changes only on the drawer's
     * confirm or on a tab change.
     */
    public String typeId;
    public String secondTypeId;
    /**
     * The codes of the ticked products, in the order they were ticked.
     */
    public final LinkedHashSet<String> chosen = new LinkedHashSet<>();
    /**
     * Rows read chosen to draw their tick boxes, so every change to chosen is followed by a
     * redraw.
     */
    public ProductAdapter productAdapter;
    public SecondTypeAdapter secondTypeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_website_choose_product);
        ButterKnife.bind(this);
        customProductTypeId = getIntent().getStringExtra("customProductTypeId");
        // The header's single text button "筛选" opens the filter drawer from the end side.
        initHeaderWithTexts(getIntent().getStringExtra("title"), new String[]{"筛选"},
                (view, index) -> mDrawerLayout.openDrawer(Gravity.END));

        productAdapter = new ProductAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(productAdapter);
        productAdapter.setOnItemClickListener((adapter, view, position) -> toggle(productAdapter.getItem(position)));
        // Pull-to-refresh repeats the query with whatever filters are currently applied.
        mRefreshLayout.setOnRefreshListener(this::loadProducts);

        secondTypeAdapter = new SecondTypeAdapter();
        secondTypeView.setLayoutManager(new LinearLayoutManager(this));
        secondTypeView.setAdapter(secondTypeAdapter);
        // A tap only marks the type as pending in the adapter; nothing is queried until the
        // confirm button.
        secondTypeAdapter.setOnItemClickListener((adapter, view, position) -> {
            secondTypeAdapter.checkedId = secondTypeAdapter.getItem(position).id;
            secondTypeAdapter.notifyDataSetChanged();
        });
        // Clears only the pending mark. The applied secondTypeId, and so the list, stays as it is
        // until confirm is pressed.
        reset.setOnClickListener(v -> {
            secondTypeAdapter.checkedId = null;
            secondTypeAdapter.notifyDataSetChanged();
        });
        // Applies the pending choice (null after reset, meaning no second-level filter), closes
        // the drawer and reloads.
        sure.setOnClickListener(v -> {
            secondTypeId = secondTypeAdapter.checkedId;
            mDrawerLayout.closeDrawer(Gravity.END);
            loadProducts();
        });

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                WebsiteInfo.Tabbar type = types.get(tab.getPosition());
                typeId = type.id;
                // A new type drops both the applied and the pending second-level filter, and the
                // drawer shows the new type's children (no rows if it has none).
                secondTypeId = null;
                secondTypeAdapter.checkedId = null;
                secondTypeAdapter.setNewData(type.children != null ? new ArrayList<>(type.children) : null);
                loadProducts();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Only the keyboard's search action reloads; typing alone does not. Other actions return
        // false so their default handling goes on.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                ViewUtils.hideKeyboard(this, etSearch);
                loadProducts();
                return true;
            }
            return false;
        });
        selectedAll.setOnClickListener(v -> toggleAll());
        add.setOnClickListener(v -> returnChosen());
        // Before any data arrives the bar reads 全选 and 添加(0).
        updateBottom();
        loadTypes();
    }

    /**
     * The spinner started here is only stopped by loadProducts or by a failure. With an empty type
     * list no tab gets selected, so products are loaded directly with typeId unset.
     */
    public final void loadTypes() {
        mRefreshLayout.setRefreshing(true);
        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/custom/queryProductLibraryType", null,
                new RequestCallback2<List<WebsiteInfo.Tabbar>>(this) {
                    @Override
                    public void onSuccess(List<WebsiteInfo.Tabbar> data) {
                        types = data;
                        mTabLayout.removeAllTabs();
                        // Adding the first tab selects it, which loads its products.
                        for (WebsiteInfo.Tabbar type : data) {
                            mTabLayout.addTab(mTabLayout.newTab().setText(type.name));
                        }
                        if (data.isEmpty()) {
                            loadProducts();
                        }
                    }

                    @Override
                    public void onFailure(int what, int code, String err, String msg) {
                        mRefreshLayout.setRefreshing(false);
                        showToast(err);
                    }
                });
    }

    /**
     * The four values are sent as one query, with an empty keyword sent as "". The result replaces
     * the list, but chosen is kept, so codes ticked under another tab or search stay ticked and
     * counted.
     */
    public final void loadProducts() {
        mRefreshLayout.setRefreshing(true);
        Map<String, Object> params = new HashMap<>();
        params.put("customProductTypeId", customProductTypeId);
        params.put("typeId", typeId);
        params.put("secondTypeId", secondTypeId);
        params.put("keyword", etSearch.getText().toString().trim());
        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/custom/queryProductLibrary", params,
                new RequestCallback2<List<ProductListBean>>(this) {
                    @Override
                    public void onSuccess(List<ProductListBean> data) {
                        mRefreshLayout.setRefreshing(false);
                        productAdapter.setNewData(data);
                        // An empty result shows the no-data view in place of the list.
                        flNoData.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                        updateBottom();
                    }

                    @Override
                    public void onFailure(int what, int code, String err, String msg) {
                        mRefreshLayout.setRefreshing(false);
                        showToast(err);
                    }
                });
    }

    /**
     * remove returns false when the code was not ticked, and only then is it added, so tapping a
     * row twice gets back to where it started.
     */
    public final void toggle(ProductListBean product) {
        if (!chosen.remove(product.getProductCode())) {
            chosen.add(product.getProductCode());
        }
        productAdapter.notifyDataSetChanged();
        updateBottom();
    }

    /**
     * Ticks every listed product, or unticks them all when all are ticked already.
     */
    public final void toggleAll() {
        // Works on the listed rows only; codes ticked in other lists are left alone. Example: 3
        // rows with 2 ticked means all is false, and all 3 get ticked.
        List<ProductListBean> listed = productAdapter.getData();
        if (listed.isEmpty()) {
            return;
        }
        boolean all = allListedChosen();
        for (ProductListBean product : listed) {
            if (all) {
                chosen.remove(product.getProductCode());
            } else {
                chosen.add(product.getProductCode());
            }
        }
        productAdapter.notifyDataSetChanged();
        updateBottom();
    }

    /**
     * Returns false for an empty list, so the button reads 全选 when nothing is listed.
     */
    private boolean allListedChosen() {
        for (ProductListBean product : productAdapter.getData()) {
            if (!chosen.contains(product.getProductCode())) {
                return false;
            }
        }
        return !productAdapter.getData().isEmpty();
    }

    /**
     * The button state depends only on the listed rows, while the count covers every chosen code
     * from any list.
     */
    public final void updateBottom() {
        selectedAll.setSelected(allListedChosen());
        selectedAll.setText(allListedChosen() ? "取消全选" : "全选");
        add.setText(String.format("添加(%s)", chosen.size()));
    }

    /**
     * Nothing is returned while no product is ticked. The LinkedHashSet keeps the result in tick
     * order.
     */
    public final void returnChosen() {
        if (chosen.isEmpty()) {
            showToast("请选择要添加的产品");
            return;
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("ProductBean", new ArrayList<>(chosen));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * A library product with its tick box.
     */
    public class ProductAdapter extends BaseRecyclerAdapter<ProductListBean, RecyclerViewHolder> {
        public ProductAdapter() {
            super(LayoutIds.item_website_choose_product);
        }

        /**
         * The tick is looked up by product code, so a row stays ticked after a reload that lists
         * the same code again.
         */
        @Override
        protected void convert(RecyclerViewHolder helper, ProductListBean item) {
            helper.setText(IdRes.tv_name, item.getProductName())
                    .setText(IdRes.tv_company, item.getCompanyName());
            helper.getView(IdRes.iv_choose).setSelected(chosen.contains(item.getProductCode()));
            ImageLoader.loadWithPlaceholder(WebsiteChooseProductActivity.this, item.getImageUrl(),
                    helper.getView(IdRes.iv_cover), DrawableRes.placeholder);
        }
    }

    /**
     * The second-level types of the selected tab in the filter drawer; the checked one is marked.
     */
    public class SecondTypeAdapter extends BaseRecyclerAdapter<WebsiteInfo.Tabbar, RecyclerViewHolder> {
        /**
         * Pending second-level type id, null when none. It only becomes a filter when copied into
         * secondTypeId on confirm.
         */
        public String checkedId;

        public SecondTypeAdapter() {
            super(LayoutIds.item_website_second_type);
        }

        @Override
        protected void convert(RecyclerViewHolder helper, WebsiteInfo.Tabbar item) {
            helper.setText(IdRes.tv_name, item.name);
            helper.getView(IdRes.tv_name).setSelected(item.id.equals(checkedId));
        }
    }
}
