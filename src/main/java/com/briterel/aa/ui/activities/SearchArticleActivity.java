/*
 * Searches articles by title or product name, switching between a suggestion panel (stored history
 * and popular products) while the input has focus and a result panel with a paged article list
 * once it loses focus. Every search path (search button, keyboard search action, history item, hot
 * product item) resets pageNum to 1, shows the loading dialog through updateSearchState, stores
 * the keyword in CacheStore under "historyArticleSearchData" as one comma-joined string, and calls
 * loadArticles. Each successful load advances pageNum, and the list's load-more listener calls
 * loadArticles again for the next page. Clearing the input's focus is what switches the panels,
 * through onSearchFocusChanged.
 */
package com.briterel.aa.ui.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.briterel.aa.entry.ClaimArticle;
import com.briterel.aa.entry.IntroductionResponse;
import com.briterel.aa.entry.ProductListBean;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.ViewBindingActivity;
import com.briterel.aa.ui.fragments.raiders.ArticleListFragment;
import com.briterel.aa.ui.widget.AutoLineLayoutManagerThree;
import com.briterel.aa.ui.widget.AutoLineLayoutManagerTwo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivitySearchArticleBinding;
import unnamed.ApiConfig;
import unnamed.BaseRecyclerAdapter;
import unnamed.CacheStore;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.InitialLoad;
import unnamed.IntentDataHelper;
import unnamed.LayoutIds;
import unnamed.DividerBuilder;
import unnamed.ListUtils;
import unnamed.LoadingDialog;
import unnamed.RecyclerViewHolder;
import unnamed.StringRes;
import unnamed.ThemeDimens;

/**
 * 搜索文章：文章标题、产品名称
 */
public class SearchArticleActivity extends ViewBindingActivity<ActivitySearchArticleBinding>
        implements TextWatcher, TextView.OnEditorActionListener {

    /**
     * Created in initView; refreshHistory fills it from the cached comma-joined string.
     */
    public KeywordAdapter keywordAdapter;
    public ProductListAdapter productAdapter;
    /**
     * Created in initView; loadArticles replaces or appends its data and openArticle reads items
     * from it by position.
     */
    public ArticleListFragment.ArticleAdapter articleAdapter;
    /**
     * Non-null only while the dialog is showing; setLoading uses this to avoid stacking dialogs
     * and to know what to dismiss.
     */
    public LoadingDialog loadingDialog;

    private void openArticle(BaseRecyclerAdapter adapter, View view, int position) {
        // Reads from articleAdapter, not the adapter argument, so the position must index its
        // current data.
        ClaimArticle article = articleAdapter.getData().get(position);
        IntentDataHelper.getInstance().openUrl(this, article.getUrl());
    }

    private void onProductItemClick(BaseRecyclerAdapter adapter, View view, int position) {
        ProductListBean bean = (ProductListBean) adapter.getData().get(position);
        // The input is set first because saveSearchHistory and loadArticles both read the search
        // text from the input.
        getBinding().searchInput.setText(bean.getProductName());
        getBinding().suggestionLayout.setVisibility(View.GONE);
        getBinding().emptyView.getRoot().setVisibility(View.GONE);
        getBinding().resultLayout.setVisibility(View.VISIBLE);

        getBinding().searchInput.clearFocus();
        // Moving focus to focusHolder makes the input lose focus, which fires
        // onSearchFocusChanged(false) and keeps the result panel shown.
        getBinding().focusHolder.requestFocus();

        pageNum = 1;
        updateSearchState();
        saveSearchHistory();
        loadArticles();
    }

    public final Handler handler = new Handler();
    /**
     * onEditorAction removes any pending posting of this runnable and then runs it directly, so
     * the search starts at once.
     */
    public final Runnable searchRunnable = this::searchNow;

    /**
     * Next page to request: reset to 1 for each new search, raised by one after each successful
     * load, left as is on failure so a retry asks for the same page.
     */
    public int pageNum = 1;
    public String searchKeyword;

    private void searchNow() {
        loadArticles();
    }

    public final void onHistoryItemClick(BaseRecyclerAdapter adapter, View view, int position) {
        getBinding().suggestionLayout.setVisibility(View.GONE);
        getBinding().emptyView.getRoot().setVisibility(View.GONE);
        getBinding().resultLayout.setVisibility(View.VISIBLE);
        getBinding().searchInput.clearFocus();
        getBinding().focusHolder.requestFocus();
        // The clicked entry is already in the history, so saveSearchHistory returns early and the
        // stored order does not change.
        getBinding().searchInput.setText((String) adapter.getData().get(position));

        pageNum = 1;
        updateSearchState();
        saveSearchHistory();
        loadArticles();
    }

    @InitialLoad
    public final void loadPopularProducts() {
        // GET with no parameters; the hot product title and list are shown only when the server
        // returns at least one product.
        HttpRequester.getInstance().get(ApiConfig.a + "/app/productBase/popularProduct",
                null, new RequestCallback<List<ProductListBean>>(this) {
                    @Override
                    public void onFailure(int requestId, int statusCode, String code, String message) {
                        super.onFailure(requestId, statusCode, code, message);
                        getBinding().hotProductTitle.setVisibility(View.GONE);
                        getBinding().hotProductList.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(List<ProductListBean> data) {
                        getBinding().hotProductTitle.setVisibility(data.size() > 0 ? View.VISIBLE : View.GONE);
                        getBinding().hotProductList.setVisibility(data.size() > 0 ? View.VISIBLE : View.GONE);
                        productAdapter.setNewData(data);
                    }
                });
    }

    /**
     * 保存搜索内容到缓存
     */
    public final void saveSearchHistory() {
        String keyword = getBinding().searchInput.getText().toString().trim();
        String history = CacheStore.getInstance().getString("historyArticleSearchData", "");
        // The check tests single entries, not the whole joined string. An empty keyword is never
        // stored.
        if (keyword.isEmpty() || Arrays.asList(history.split(",")).contains(keyword)) { //重复数据不存储
            return;
        }

        ArrayList<String> strings;
        // "".split(",") yields one empty string, so empty history starts from an empty list
        // instead of holding a blank entry.
        if (history.length() > 0) {
            strings = new ArrayList<>(Arrays.asList(history.split(",")));
        } else {
            strings = new ArrayList<>();
        }

        // 已满时移除最早的一条记录
        if (strings.size() == 20) {
            // New keywords go to index 0, so the last index holds the oldest; dropping it keeps
            // the list at 20 after the add.
            strings.remove(strings.size() - 1);
        }

        strings.add(0, keyword);
        String ls = "";

        // Example: history "a,b" and keyword "c" give the list [c, a, b], which joins back to
        // "c,a,b".
        for (String element : strings) {
            if (ls.length() != 0) {
                ls = ls + "," + element;
            } else {
                ls = element;
            }
        }

        if (ls.length() > 0) {
            CacheStore.getInstance().putString("historyArticleSearchData", ls);
        }
    }

    public final void onSearchClick(View view) {
        // Blank or whitespace-only input only shows a toast; pageNum, history and the list are
        // left as they were.
        if (TextUtils.isEmpty(getBinding().searchInput.getText().toString().trim())) {
            Toast.makeText(this, "请输入文章标题/产品名称", Toast.LENGTH_SHORT).show();
            return;
        }

        pageNum = 1;
        updateSearchState();
        saveSearchHistory();

        // History is saved before focus moves, and losing focus then switches to the result panel.
        getBinding().searchInput.clearFocus();
        getBinding().focusHolder.requestFocus();
        loadArticles();
    }

    public final void updateSearchState() {
        // Blank input hides the result count and dismisses any dialog; otherwise the dialog stays
        // up until a loadArticles callback calls setLoading(false).
        if (getBinding().searchInput.getText().toString().trim().equals("")) {
            getBinding().resultCountLayout.setVisibility(View.GONE);
            setLoading(false);
            searchKeyword = "";
        } else {
            getBinding().resultCountLayout.setVisibility(View.VISIBLE);
            setLoading(true);
        }
    }

    /**
     * 设置加载状态
     *
     * @param isLoading 是否加载中
     */
    public void setLoading(boolean isLoading) {
        // Repeated true calls keep the one existing dialog; false dismisses it and clears the
        // field so the next true builds a new one.
        if (isLoading) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.show("搜索中...");
            }
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Uses the untrimmed length, so input of only spaces still shows the clear button.
        getBinding().clearInputButton.setVisibility(getBinding().searchInput.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
    }

    public final void initData() {
        loadPopularProducts();
    }

    public final void initView() {

        initSimpleHeader("搜索");

        getBinding().searchButton.setOnClickListener(this::onSearchClick);

        getBinding().clearHistoryButton.setOnClickListener(this::onClearHistoryClick);
        getBinding().searchInput.setOnEditorActionListener(this);
        getBinding().searchInput.setOnFocusChangeListener(this::onSearchFocusChanged);
        getBinding().searchInput.addTextChangedListener(this);
        getBinding().clearInputButton.setOnClickListener(this::onClearSearchClick);

        getBinding().articleList.setLayoutManager(new LinearLayoutManager(this));
        getBinding().articleList.setAdapter(articleAdapter = new ArticleListFragment.ArticleAdapter());
        // Load-more calls loadArticles with the current pageNum, which the previous successful
        // load has already raised.
        articleAdapter.setOnLoadMoreListener(this::loadArticles, getBinding().articleList);//加载更多
        articleAdapter.setOnItemClickListener(this::openArticle);//打开文章

        getBinding().articleList.addItemDecoration(new DividerBuilder.Builder(this).sizeResId(ThemeDimens.dividerHeight)
                .marginResId(ThemeDimens.dividerPadding)
                .skip(0, 1)
                .color(Color.parseColor("#EDEDED"))
                .build()
        );

        // 设置LayoutManager
        AutoLineLayoutManagerThree layoutManager3 = new AutoLineLayoutManagerThree(this);
        layoutManager3.setAutoMeasureEnabled(true);
        getBinding().hotProductList.setLayoutManager(layoutManager3);

        // 设置Adapter
        getBinding().hotProductList.setAdapter(productAdapter = new ProductListAdapter());
        productAdapter.setOnItemClickListener(this::onProductItemClick);

        //创建流式布局
        AutoLineLayoutManagerTwo layoutManager2 = new AutoLineLayoutManagerTwo(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager2.setAutoMeasureEnabled(true);
        getBinding().historyList.setLayoutManager(layoutManager2);

        getBinding().historyList.setAdapter(keywordAdapter = new KeywordAdapter());
        keywordAdapter.setOnItemClickListener(this::onHistoryItemClick);
        getBinding().historyList.setNestedScrollingEnabled(false);
        // Runs after keywordAdapter is set, since refreshHistory writes into it.
        refreshHistory();

        getBinding().searchInput.requestFocus();
        showSoftInput(getBinding().searchInput);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs first so productAdapter exists before loadPopularProducts' callback writes
        // to it.
        initView();
        initData();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // keyEvent may be null when the keyboard sends an action, so it is checked before use;
        // returning true consumes the action, even when the input is blank.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
            if (TextUtils.isEmpty(getBinding().searchInput.getText().toString().trim())) {
                Toast.makeText(this, "请输入文章标题/产品名称", Toast.LENGTH_SHORT).show();
                return true;
            }

            handler.removeCallbacks(searchRunnable);
            searchKeyword = "";
            pageNum = 1;

            updateSearchState();
            // Unlike the button path, the load starts before history is saved, and the keyboard is
            // hidden explicitly.
            searchRunnable.run();
            hideSoftInput(getBinding().searchInput);
            getBinding().searchInput.clearFocus();
            getBinding().focusHolder.requestFocus();
            saveSearchHistory();
            return true;
        }
        return false;
    }

    /**
     * 清空历史记录
     */
    public final void onClearHistoryClick(View view) {
        keywordAdapter.setNewData(new ArrayList<>());
        // An empty stored string is what refreshHistory reads as no history.
        CacheStore.getInstance().putString("historyArticleSearchData", "");

        getBinding().historyTitle.setVisibility(View.GONE);
        getBinding().historyList.setVisibility(View.GONE);
        getBinding().clearHistoryButton.setVisibility(View.GONE);
    }

    public final void onClearSearchClick(View view) {
        getBinding().suggestionLayout.setVisibility(View.VISIBLE);
        setLoading(false);
        getBinding().emptyView.getRoot().setVisibility(View.GONE);
        getBinding().resultLayout.setVisibility(View.GONE);
        articleAdapter.setNewData(new ArrayList<>());
        // Clearing the text fires afterTextChanged, which hides the clear button.
        getBinding().searchInput.setText("");
        getBinding().resultCountText.setText("");
        refreshHistory();
    }

    public final void onSearchFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            // Results are reset only when coming from the result panel (suggestions hidden);
            // refocusing while suggestions show leaves them untouched.
            if (getBinding().suggestionLayout.getVisibility() ==
                    View.GONE) {
                getBinding().suggestionLayout.setVisibility(View.VISIBLE);
                setLoading(false);
                articleAdapter.setNewData(new ArrayList<>());
                getBinding().resultLayout.setVisibility(View.GONE);
                getBinding().emptyView.getRoot().setVisibility(View.GONE);
                getBinding().resultCountText.setText("");
                refreshHistory();
            }
        } else {
            // Losing focus always shows the result panel, even before any search has run.
            getBinding().suggestionLayout.setVisibility(View.GONE);
            getBinding().emptyView.getRoot().setVisibility(View.GONE);
            getBinding().resultLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载文章
     */
    public void loadArticles() {
        Map<String, Object> params = new HashMap<>();
        // The untrimmed input is sent as the search key; pageSize goes as the string "20" and
        // pageNum as a number.
        params.put("searchKey", getBinding().searchInput.getText().toString());
        params.put("pageNum", pageNum);
        params.put("pageSize", "20");
        HttpRequester.getInstance().postJson(ApiConfig.a + "/api/introduction/read/page", params, new RequestCallback3<IntroductionResponse>(this) {
            @Override
            public void onFailure(int requestId, int statusCode, String errCode, IntroductionResponse data) {
                super.onFailure(requestId, statusCode, errCode, data);

                setLoading(false);
                // pageNum is not raised here, so the next load-more asks for the same page again.
                articleAdapter.loadMoreFail();
            }

            @Override
            public void onSuccess(IntroductionResponse data) {
                setLoading(false);

                if (pageNum == 1) {
                    // Page 1 replaces the list and scrolls to the top; later pages append to the
                    // current data and hand the adapter a copy.
                    articleAdapter.setNewData(data.data);
                    getBinding().articleList.scrollToPosition(0);
                } else {
                    List<ClaimArticle> da = articleAdapter.getData();
                    da.addAll(data.data);
                    articleAdapter.setNewData(ListUtils.copyOf(da));
                }

                // Fewer items than the page size of 20 means no more pages. Example: 12 items on
                // page 1 gives loadMoreEnd(false), 3 items gives loadMoreEnd(true), because the
                // list then holds at most 5.
                if (data.data.size() < 20) {
                    articleAdapter.loadMoreEnd(articleAdapter.getData().size() <= 5);
                } else {
                    articleAdapter.loadMoreComplete();
                }

                // The total is formatted into the string resource and parsed as HTML, so markup in
                // the resource styles the count.
                getBinding().resultCountText.setText(Html.fromHtml(getString(StringRes.searchResultCount, "" + data.getTotal())));
                pageNum++;

                // With no items at all, the empty view replaces the result panel.
                if (articleAdapter.getData().size() == 0) {
                    getBinding().emptyView.getRoot().setVisibility(View.VISIBLE);
                    getBinding().resultLayout.setVisibility(View.GONE);
                    articleAdapter.setNewData(new ArrayList<>());
                } else {
                    getBinding().emptyView.getRoot().setVisibility(View.GONE);
                    getBinding().resultLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 刷新历史搜索
     */
    public final void refreshHistory() {
        // Each comma-separated part becomes one history chip, newest first as saveSearchHistory
        // stores them.
        String history = CacheStore.getInstance().getString("historyArticleSearchData", "");
        if (history.length() == 0) {
            getBinding().historyTitle.setVisibility(View.GONE);
            getBinding().historyList.setVisibility(View.GONE);
            getBinding().clearHistoryButton.setVisibility(View.GONE);
        } else {
            String[] arr = history.split(",");
            keywordAdapter.setNewData(Arrays.asList(arr));
            getBinding().historyTitle.setVisibility(View.VISIBLE);
            getBinding().historyList.setVisibility(View.VISIBLE);
            getBinding().clearHistoryButton.setVisibility(View.VISIBLE);
        }
    }

    public static class KeywordAdapter extends BaseRecyclerAdapter<String, RecyclerViewHolder> {
        public KeywordAdapter() {
            super(LayoutIds.itemSearchHistory);
        }

        @Override
        public void convert(RecyclerViewHolder vh, String item) {
            // Each history keyword is bound as-is to the historyKeyword view of the item layout.
            vh.setText(IdRes.historyKeyword, item);
        }
    }

    public static class ProductListAdapter extends BaseRecyclerAdapter<ProductListBean, RecyclerViewHolder> {

        public ProductListAdapter() {
            super(LayoutIds.itemHotProduct);
        }

        @Override
        public void convert(RecyclerViewHolder vh, ProductListBean item) {
            // Only the product name is shown; a click on the item runs the search with that name.
            vh.setText(IdRes.productName, item.getProductName());
        }
    }
}
