/*
 * Runs a product search screen. Typed names or labels are fetched page by page from a list
 * endpoint into a result list, and an idle panel shows popular products and the locally saved
 * search history. initView wires listeners and adapters, loads the history and focuses the input,
 * and initData then requests popular products. Focusing the input brings the panel back and clears
 * the results, while losing focus hides the panel and shows the result list. pageNo and
 * searchGeneration are shared by every search trigger and the response callback: load-more appends
 * pages, and a newer first-page search discards late responses from an older one.
 */
package com.briterel.aa.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.ProductListBean;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.ViewBindingActivity;
import com.briterel.aa.ui.widget.AutoLineLayoutManagerThree;
import com.briterel.aa.ui.widget.AutoLineLayoutManagerTwo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.core.app.ActivityOptionsCompat;
import unnamed.ActivityTuanCaiSearchBinding;
import unnamed.ApiConfig;
import unnamed.BaseRecyclerAdapter;
import unnamed.CacheStore;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.InitialLoad;
import unnamed.IntentDataHelper;
import unnamed.LayoutIds;
import unnamed.DividerBuilder;
import unnamed.LoadingDialog;
import unnamed.ProductListAdapter;
import unnamed.RecyclerViewHolder;
import unnamed.ThemeDimens;

/**
 * Listens to its own search box: TextWatcher drives the clear button, and OnEditorActionListener
 * handles the keyboard search action.
 */
public class TuanCaiSearchActivity extends ViewBindingActivity<ActivityTuanCaiSearchBinding> implements TextWatcher, TextView.OnEditorActionListener {
    private static final String SEARCH_HISTORY_KEY = "historyTuanCaiSearchData";
    /**
     * Sent as pageSize, and also the threshold for the last page: any page shorter than 20 ends
     * load-more.
     */
    private static final int PAGE_SIZE = 20;
    private static final String DEFAULT_KEYWORD = "";

    public LoadingDialog loadingDialog;
    public ProductListAdapter resultAdapter;
    /**
     * Next page to request. Callers reset it to 1 before a new query, and onSuccess increments it
     * after each page arrives.
     */
    public int pageNo = 1;
    public String keyword;
    public ProductAdapter recommendAdapter;
    public HistoryAdapter historyAdapter;
    public final Handler handler = new Handler();
    /**
     * onEditorAction removes any pending post of this runnable and then runs it directly on the
     * calling thread.
     */
    public final Runnable searchRunnable = () -> search();
    /**
     * Incremented once for each first-page search. A success response whose captured value differs
     * from the current one is ignored.
     */
    private int searchGeneration;

    /**
     * A valid user whose user type is "0" is sent to LoginProxyActivity with no transition
     * animation instead of the product. Everyone else opens the product URL, or sees a toast when
     * the URL is empty.
     */
    private void onRecommendClick(BaseRecyclerAdapter baseRecyclerAdapter, View view, int i) {
        if (UserManager.getInstance().hasValidUser(TuanCaiSearchActivity.this) && UserManager.getInstance().getUser().getUserType().equals("0")) {
            startActivity(new Intent(TuanCaiSearchActivity.this, LoginProxyActivity.class), ActivityOptionsCompat.makeCustomAnimation(TuanCaiSearchActivity.this, 0, 0).toBundle());
            return;
        }

        final ProductListBean bean = recommendAdapter.getData().get(i);
        if (TextUtils.isEmpty(bean.getUrl())) {
            Toast.makeText(this, "该产品无详情", Toast.LENGTH_SHORT).show();
            return;
        }

        IntentDataHelper.getInstance().openUrl(this, bean.getUrl());
    }

    public static class ProductAdapter extends BaseRecyclerAdapter<ProductListBean, RecyclerViewHolder> {
        public ProductAdapter() {
            super(LayoutIds.item_recommend_search_product_tuancai_scene_a);
        }

        @Override
        public void convert(RecyclerViewHolder recyclerViewHolder, ProductListBean item) {
            recyclerViewHolder.setText(IdRes.tv, item.getProductName());
        }
    }

    public static class HistoryAdapter extends BaseRecyclerAdapter<String, RecyclerViewHolder> {
        public HistoryAdapter() {
            super(LayoutIds.item_recommend_search_tuancai_scene_a);
        }

        @Override
        public void convert(RecyclerViewHolder recyclerViewHolder, String item) {
            recyclerViewHolder.setText(IdRes.tvTitle1, item);
        }
    }

    /**
     * Asks for popular products with queryGroupInsurance set to "1". The recommend title and list
     * are shown only when the response holds at least one item, and are hidden on failure.
     */
    @InitialLoad
    public final void loadPopularProducts() {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("queryGroupInsurance", "1");
        HttpRequester.getInstance().get(ApiConfig.a + "/app/productBase/popularProduct", params, new RequestCallback<List<ProductListBean>>(this) {
            @Override
            public void onFailure(int i, int i2, String s, String s1) {
                super.onFailure(i, i2, s, s1);
                TuanCaiSearchActivity.this.getBinding().tvRecommendTitle.setVisibility(View.GONE);
                TuanCaiSearchActivity.this.getBinding().rvRecommend.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(List<ProductListBean> data) {
                TuanCaiSearchActivity.this.getBinding().tvRecommendTitle.setVisibility(data.size() > 0 ? View.VISIBLE : View.GONE);
                TuanCaiSearchActivity.this.getBinding().rvRecommend.setVisibility(data.size() > 0 ? View.VISIBLE : View.GONE);
                recommendAdapter.setNewData(data);
            }
        });
    }

    /**
     * Stores the trimmed input at the front of the history. For example, saved "b,a" plus input
     * "c" becomes the list [c, b, a] and is written back as "c,b,a".
     */
    public final void saveSearchHistory() {
        final String trim = getBinding().etSearch.getText().toString().trim();
        // History is kept as one comma-separated string, newest entry first.
        final String saved = CacheStore.getInstance().getString(SEARCH_HISTORY_KEY, "");
        // Empty input, or a term already anywhere in the history, leaves the store untouched, so a
        // repeated term keeps its old position.
        if (trim.isEmpty() || Arrays.asList(saved.split(",")).contains(trim)) {
            return;
        }

        // Splitting an empty string yields one empty element, so an empty store starts from an
        // empty list instead.
        ArrayList<String> toSave = saved.length() > 0 ? new ArrayList<>(Arrays.asList(saved.split(","))) : new ArrayList<>();
        // Adding to a full list of 20 first drops the last, oldest entry, so the list stays at 20.
        if (toSave.size() == 20) {
            toSave.remove(toSave.size() - 1);
        }
        toSave.add(0, trim);

        // Joins the list with commas. [c, b, a] builds "c", then "c,b", then "c,b,a".
        String pendingVersion = DEFAULT_KEYWORD;
        for (String next : toSave) {
            if (pendingVersion.length() != 0) {
                next = pendingVersion + "," + next;
            }
            pendingVersion = next;
        }

        if (pendingVersion.length() > 0) {
            CacheStore.getInstance().putString(SEARCH_HISTORY_KEY, pendingVersion);
        }
    }

    /**
     * Switches to the result view, fills the input with the clicked term, and starts a fresh
     * first-page search for it. Moving focus to focusHolder also fires onFocusChanged with
     * hasFocus false.
     */
    public final void onHistoryClick(BaseRecyclerAdapter baseRecyclerAdapter, View view, int i) {
        getBinding().layoutSearchPanel.setVisibility(View.GONE);
        getBinding().emptyView.getRoot().setVisibility(View.GONE);
        getBinding().rvResult.setVisibility(View.VISIBLE);
        getBinding().etSearch.clearFocus();
        getBinding().focusHolder.requestFocus();

        final String item = (String) baseRecyclerAdapter.getData().get(i);
        getBinding().etSearch.setText(item);
        pageNo = 1;
        updateSearchState();
        saveSearchHistory();
        search();
    }

    /**
     * A non-empty trimmed input resets paging, shows the loading dialog, records history, moves
     * focus off the input and searches. Otherwise a prompt toast is shown.
     */
    public final void onSearchClick(View view) {
        if (!TextUtils.isEmpty(getBinding().etSearch.getText().toString().trim())) {
            pageNo = 1;
            updateSearchState();
            saveSearchHistory();
            getBinding().etSearch.clearFocus();
            getBinding().focusHolder.requestFocus();
            search();
            return;
        }

        Toast.makeText(this, "请输入产品/标签名称", Toast.LENGTH_SHORT).show();
    }

    /**
     * Empty trimmed input hides the query indicator, dismisses loading and clears keyword.
     * Otherwise the indicator and loading dialog are shown before the request goes out.
     */
    public final void updateSearchState() {
        final String trim = getBinding().etSearch.getText().toString().trim();
        if (trim.equals("")) {
            getBinding().queryIndicator.setVisibility(View.GONE);
            showLoading(false);
            keyword = "";
        } else {
            getBinding().queryIndicator.setVisibility(View.VISIBLE);
            showLoading(true);
        }
    }

    /**
     * Keeps at most one dialog. show only creates one when none exists, and dismiss nulls the
     * field so the next show builds a new one.
     */
    public void showLoading(boolean show) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.show("搜索中...");
            }
        } else {
            LoadingDialog loadingDialog2 = loadingDialog;
            if (loadingDialog2 != null) {
                loadingDialog2.dismiss();
                loadingDialog = null;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Checks the untrimmed text, so input of only spaces still shows the clear button.
        getBinding().ivClearInput.setVisibility(getBinding().etSearch.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    public final void initData() {
        loadPopularProducts();
    }

    /**
     * The adapters must exist before loadHistory and before the popular-products response arrives,
     * because both write into them.
     */
    public final void initView() {
        initSimpleHeader("搜索");
        getBinding().tvSearch.setOnClickListener(view -> onSearchClick(view));
        getBinding().ivClearHistory.setOnClickListener(view -> onClearHistoryClick(view));
        getBinding().etSearch.setOnEditorActionListener(this);
        getBinding().etSearch.setOnFocusChangeListener((view, hasFocus) -> onFocusChanged(view, hasFocus));
        getBinding().etSearch.addTextChangedListener(this);
        getBinding().ivClearInput.setOnClickListener(view -> onCloseSearchClick(view));

        getBinding().rvResult.setLayoutManager(new LinearLayoutManager(this));
        resultAdapter = new ProductListAdapter();
        getBinding().rvResult.setAdapter(resultAdapter);
        // Load-more calls search with the current pageNo, which the previous onSuccess has already
        // advanced to the next page.
        resultAdapter.setOnLoadMoreListener(() -> search(), getBinding().rvResult);
        resultAdapter.setOnItemClickListener((baseRecyclerAdapter, view, i) -> onResultClick(baseRecyclerAdapter, view, i));
        getBinding().rvResult.addItemDecoration(new DividerBuilder.Builder(this).marginResId(ThemeDimens.divider_margin, 0).sizeResId(ThemeDimens.divider_height).color(Color.parseColor("#EDEDED")).build());

        AutoLineLayoutManagerThree linearLayoutManager = new AutoLineLayoutManagerThree(this);
        linearLayoutManager.setAutoMeasureEnabled(true);
        getBinding().rvRecommend.setLayoutManager(linearLayoutManager);
        recommendAdapter = new ProductAdapter();
        getBinding().rvRecommend.setAdapter(recommendAdapter);
        recommendAdapter.setOnItemClickListener((baseRecyclerAdapter, view, i) -> onRecommendClick(baseRecyclerAdapter, view, i));

        AutoLineLayoutManagerTwo linearLayoutManager2 = new AutoLineLayoutManagerTwo(this);
        linearLayoutManager2.setAutoMeasureEnabled(true);
        getBinding().rvHistory.setLayoutManager(linearLayoutManager2);
        historyAdapter = new HistoryAdapter();
        getBinding().rvHistory.setAdapter(historyAdapter);
        historyAdapter.setOnItemClickListener((baseRecyclerAdapter, view, i) -> onHistoryClick(baseRecyclerAdapter, view, i));
        // Scrolling of the history list is left to its parent instead of the list itself.
        getBinding().rvHistory.setNestedScrollingEnabled(false);

        loadHistory();
        // Starts with the cursor in the search box and the keyboard open.
        getBinding().etSearch.requestFocus();
        showSoftInput(getBinding().etSearch);
    }

    /**
     * initView runs before initData so that recommendAdapter is set when loadPopularProducts'
     * callback uses it.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initView();
        initData();
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // 3 is the IME search action, 84 the search key code.
        if (i != 3 && (keyEvent == null || keyEvent.getKeyCode() != 84)) {
            return false;
        }

        // The action is still consumed (true) so the keyboard does nothing further with an empty
        // query.
        if (TextUtils.isEmpty(getBinding().etSearch.getText().toString().trim())) {
            Toast.makeText(this, "请输入产品/标签名称", Toast.LENGTH_SHORT).show();
            return true;
        }

        // Cancels any queued search and resets keyword and paging, then searches at once. Hiding
        // the keyboard and moving focus follow, which hides the panel through onFocusChanged, and
        // history is saved last from the same input text.
        handler.removeCallbacks(searchRunnable);
        keyword = "";
        pageNo = 1;
        updateSearchState();
        searchRunnable.run();
        hideSoftInput(getBinding().etSearch);
        getBinding().etSearch.clearFocus();
        getBinding().focusHolder.requestFocus();
        saveSearchHistory();
        return true;
    }

    /**
     * Writes an empty string, so later loadHistory calls see length 0 and keep the history section
     * hidden.
     */
    public final void onClearHistoryClick(View view) {
        historyAdapter.setNewData(new ArrayList<>());
        CacheStore.getInstance().putString(SEARCH_HISTORY_KEY, DEFAULT_KEYWORD);
        getBinding().tvHistoryTitle.setVisibility(View.GONE);
        getBinding().rvHistory.setVisibility(View.GONE);
        getBinding().ivClearHistory.setVisibility(View.GONE);
    }

    /**
     * Returns to the idle panel and empties results. Clearing the text fires afterTextChanged,
     * which hides the clear button.
     */
    public final void onCloseSearchClick(View view) {
        getBinding().layoutSearchPanel.setVisibility(View.VISIBLE);
        showLoading(false);
        getBinding().emptyView.getRoot().setVisibility(View.GONE);
        getBinding().rvResult.setVisibility(View.GONE);
        resultAdapter.setNewData(new ArrayList<>());
        getBinding().etSearch.setText(DEFAULT_KEYWORD);
        loadHistory();
    }

    /**
     * Gaining focus resets only when the panel was hidden, so refocusing while idle neither
     * reloads history nor clears anything. Losing focus always reveals the result list.
     */
    public final void onFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            if (getBinding().layoutSearchPanel.getVisibility() == View.GONE) {
                getBinding().layoutSearchPanel.setVisibility(View.VISIBLE);
                showLoading(false);
                resultAdapter.setNewData(new ArrayList<>());
                getBinding().rvResult.setVisibility(View.GONE);
                getBinding().emptyView.getRoot().setVisibility(View.GONE);
                loadHistory();
            }
            return;
        }
        getBinding().layoutSearchPanel.setVisibility(View.GONE);
        getBinding().emptyView.getRoot().setVisibility(View.GONE);
        getBinding().rvResult.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the untrimmed input as nameOrLabel and the current pageNo, so the same method serves a
     * fresh search and load-more.
     */
    public void search() {
        final Map<String, Object> params = new HashMap<>();
        params.put("nameOrLabel", getBinding().etSearch.getText().toString());
        params.put("pageNo", pageNo);
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        params.put("queryGroupInsurance", "1");
        // A first page starts a new generation, and later pages reuse it. If search 1 captures
        // generation 1 and a new search captures 2 before 1 replies, the reply for 1 is dropped.
        final int generation = pageNo == 1 ? ++searchGeneration : searchGeneration;
        HttpRequester.getInstance().post(ApiConfig.a + "/app/productBase/read/list", params, new RequestCallback3<ProductListBean.ProductData>(this) {
            @Override
            public void onFailure(int i, int i2, String s, ProductListBean.ProductData data) {
                super.onFailure(i, i2, s, data);
                TuanCaiSearchActivity.this.showLoading(false);
                resultAdapter.loadMoreFail();
                TuanCaiSearchActivity.this.showToast(s);
            }

            @Override
            public void onSuccess(ProductListBean.ProductData productData) {
                if (generation != searchGeneration) {
                    return;
                }
                TuanCaiSearchActivity.this.showLoading(false);
                // pageNo is read when the response arrives. Page 1 replaces the list and scrolls
                // to the top, and any other page is appended to the current data.
                if (pageNo == 1) {
                    resultAdapter.setNewData(productData.data);
                    TuanCaiSearchActivity.this.getBinding().rvResult.scrollToPosition(0);
                } else {
                    List<ProductListBean> current = resultAdapter.getData();
                    current.addAll(productData.data);
                    resultAdapter.setNewData(current);
                }

                // A page of 20 allows more loading, while 7 ends it. noData is true when the
                // combined list holds 5 or fewer items, for example 3 after a short first page,
                // and false for 27.
                if (productData.data.size() < PAGE_SIZE) {
                    final boolean noData = resultAdapter.getData().size() > 5 ? false : true;
                    resultAdapter.loadMoreEnd(noData);
                } else {
                    resultAdapter.loadMoreComplete();
                }
                // Advances even after a short last page, so a later load-more would ask for the
                // following page.
                pageNo++;

                // An empty combined list swaps the result list for the empty view.
                if (resultAdapter.getData().size() == 0) {
                    TuanCaiSearchActivity.this.getBinding().emptyView.getRoot().setVisibility(View.VISIBLE);
                    TuanCaiSearchActivity.this.getBinding().rvResult.setVisibility(View.GONE);
                    resultAdapter.setNewData(new ArrayList<>());
                } else {
                    TuanCaiSearchActivity.this.getBinding().emptyView.getRoot().setVisibility(View.GONE);
                    TuanCaiSearchActivity.this.getBinding().rvResult.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Opens the clicked result's URL through IntentDataHelper.
     */
    private void onResultClick(BaseRecyclerAdapter baseRecyclerAdapter, View view, int i) {
        ProductListBean bean = resultAdapter.getData().get(i);
        IntentDataHelper.getInstance().openUrl(this, bean.getUrl());
    }

    /**
     * Reads the comma-separated store, with the newest entry first. An empty store hides the
     * title, list and clear button. Otherwise each entry becomes one item in the history list.
     */
    public final void loadHistory() {
        final String saved = CacheStore.getInstance().getString(SEARCH_HISTORY_KEY, "");
        if (saved.length() == 0) {
            getBinding().tvHistoryTitle.setVisibility(View.GONE);
            getBinding().rvHistory.setVisibility(View.GONE);
            getBinding().ivClearHistory.setVisibility(View.GONE);
            return;
        }

        String[] split = saved.split(",");
        historyAdapter.setNewData(Arrays.asList(split));
        getBinding().tvHistoryTitle.setVisibility(View.VISIBLE);
        getBinding().rvHistory.setVisibility(View.VISIBLE);
        getBinding().ivClearHistory.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

}
