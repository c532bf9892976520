/*
 * Runs a search screen with a product tab and an article tab. Typed or picked keywords go out as
 * paged POST requests, and the results fill one shared result list whose adapter is swapped to
 * match the active tab. Focus on the input switches between a suggestion area (popular products
 * plus a comma-joined search history held in CacheStore) and the result area. Tab selection,
 * search and load-more all share pageNo and searchType, which each request reads when it is sent
 * and which failure callbacks roll back. One loading dialog is opened when a search starts and is
 * dismissed by whichever response arrives.
 */
package com.briterel.aa.ui.fragments.product;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.ClaimArticle;
import com.briterel.aa.entry.IntroductionResponse;
import com.briterel.aa.entry.ProductListBean;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.ViewBindingFragment;
import com.briterel.aa.ui.activities.LoginProxyActivity;
import com.briterel.aa.ui.fragments.raiders.ArticleListFragment;
import com.briterel.aa.ui.widget.AutoLineLayoutManagerThree;
import com.briterel.aa.ui.widget.AutoLineLayoutManagerTwo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.BaseRecyclerAdapter;
import unnamed.CacheStore;
import unnamed.ListUtils;
import unnamed.ColorRes;
import unnamed.DividerBuilder;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.InitialLoad;
import unnamed.IntentDataHelper;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.ProductListAdapter;
import unnamed.ProductSearchBinding;
import unnamed.RecyclerViewHolder;
import unnamed.StringRes;
import unnamed.TabSelectedAdapter;
import unnamed.ThemeDimens;
import androidx.core.app.ActivityOptionsCompat;

public class ProductSearchFragment extends ViewBindingFragment<ProductSearchBinding> implements TextWatcher, TextView.OnEditorActionListener {

    /**
     * Non-null only while the searching dialog is on screen; showLoading creates it and clears it
     * back to null.
     */
    public LoadingDialog loadingDialog;
    private static final int PAGE_SIZE = 20;

    /**
     * One-based page of the result list last requested; reset to 1 for a new search or tab switch,
     * incremented by load-more, and stepped back by one when a request fails.
     */
    public int pageNo = 1;

    /**
     * Holds either a ProductResultAdapter or an ArticleListFragment.ArticleAdapter, and the
     * response callbacks replace it when the other type is needed; onItemClick uses its runtime
     * type to decide how to cast the clicked item.
     */
    public BaseRecyclerAdapter adapter;
    public PopularProductAdapter popularAdapter;
    public HistoryAdapter historyAdapter;
    public String keyword;

    public final Handler handler = new Handler();
    /**
     * Runs a fresh search through runSearch; onEditorAction first removes any pending post of this
     * runnable from handler and then runs it directly.
     */
    public final Runnable searchRunnable = this::runSearch;
    public int searchType = 1;// 1=产品 2=文章

    /**
     * Styles tabs on selection change and starts a search for the newly chosen type; it is
     * registered only after the initial tab is selected, so opening the screen does not trigger a
     * search from here.
     */
    public final TabSelectedAdapter tabListener = new TabSelectedAdapter() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            TextView tabTextView = (TextView) tab.view.getChildAt(1);
            tabTextView.getPaint().setFakeBoldText(true);
            tabTextView.setTextColor(Color.parseColor("#333333"));
            tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(ThemeDimens.TAB_TEXT_SELECTED));
            // Position 0 maps to products (1) and any other position to articles (2); pageNo is
            // reset so the new type starts from its first page.
            searchType = tab.getPosition() == 0 ? 1 : 2;

            pageNo = 1;

            if (searchType == 1) {
                loadProductList();
            } else {
                loadIntroductions();
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            super.onTabUnselected(tab);
            // Reads the second child of the tab's view as its label TextView, the same way
            // setupTabs and onTabSelected do.
            TextView tabTextView = (TextView) tab.view.getChildAt(1);
            tabTextView.getPaint().setFakeBoldText(false);
            tabTextView.setTextColor(Color.parseColor("#666666"));
            tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(ThemeDimens.TAB_TEXT_NORMAL));
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Builds the two tabs, pre-selects the one matching searchType, and only then attaches
     * tabListener.
     */
    public final void setupTabs() {
        String[] titles = {"产品", "文章"};
        for (int i = 0; i < 2; i++) {
            TabLayout.Tab tab = getBinding().tabLayout.newTab();
            tab.setText(titles[i]);
            // Disabling long click and, from API 26 up, clearing the tooltip keeps a long press
            // from popping up the tab title.
            tab.view.setLongClickable(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                tab.view.setTooltipText(null);
            }

            TextView tabTextView = (TextView) tab.view.getChildAt(1);
            getBinding().tabLayout.addTab(tab);

            // searchType is 1 or 2, so subtracting one gives the tab index; for example,
            // searchType 2 pre-selects the second tab.
            if (i == searchType - 1) {
                tab.select();
                tabTextView.setTextSize(30);
                tabTextView.getPaint().setFakeBoldText(true);
            } else {
                tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(ThemeDimens.TAB_TEXT_NORMAL));
            }
        }
        // Added after the loop so that tab.select() above does not call onTabSelected and fire a
        // request before the views are ready.
        getBinding().tabLayout.addOnTabSelectedListener(tabListener);
        // The int 0xFFFFFF has a zero alpha byte, so the tab ripple is fully transparent.
        getBinding().tabLayout.setTabRippleColor(ColorStateList.valueOf(0xFFFFFF));
    }

    /**
     * Wires every view and adapter, then shows the keyboard and requests popular products;
     * searchType must be read from the arguments before setupTabs, which uses it to pick the
     * initial tab.
     */
    public final void initViews(View view) {
        initSimpleHeader(view, "搜索");
        if (getArguments() != null) {
            // A missing argument or an absent key leaves the product search (1) as the default.
            searchType = getArguments().getInt("searchType", 1);
        }

        setupTabs();

        //清除历史记录
        getBinding().clearHistory.setOnClickListener(this::onClearHistoryClick);
        getBinding().searchInput.setOnEditorActionListener(this);
        getBinding().searchInput.setOnFocusChangeListener(this::onSearchFocusChange);
        getBinding().searchInput.addTextChangedListener(this);
        getBinding().clearInput.setOnClickListener(this::onClearSearchClick);

        // 产品列表
        getBinding().resultList.setLayoutManager(new LinearLayoutManager(requireContext()));
        DividerBuilder.Builder builder = new DividerBuilder.Builder(requireContext());
        builder.skip(0, 1).sizeResId(ThemeDimens.DIVIDER_HEIGHT).colorResId(ColorRes.DIVIDER_COLOR);
        getBinding().resultList.addItemDecoration(builder.build());
        // Starts as a product adapter no matter which tab is selected; loadIntroductions swaps it
        // for an article adapter on its first successful response.
        adapter = new ProductResultAdapter();
        getBinding().resultList.setAdapter(adapter);
        // Load-more on the result list calls loadNextPage, which advances pageNo and repeats the
        // current search type.
        adapter.setOnLoadMoreListener(this::loadNextPage, getBinding().resultList);

        // 热门产品
        RecyclerView.LayoutManager popularLayoutManager = new AutoLineLayoutManagerThree(requireContext());
        popularLayoutManager.setAutoMeasureEnabled(true);
        getBinding().popularList.setLayoutManager(popularLayoutManager);
        popularAdapter = new PopularProductAdapter();
        getBinding().popularList.setAdapter(popularAdapter);
        popularAdapter.setOnItemClickListener(this::onPopularItemClick);

        // 搜索历史
        RecyclerView.LayoutManager historyLayoutManager = new AutoLineLayoutManagerTwo(requireContext()) {
            // Turning off vertical scrolling, together with disabled nested scrolling below, keeps
            // the history list from scrolling by itself.
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        historyLayoutManager.setAutoMeasureEnabled(true);
        getBinding().historyList.setLayoutManager(historyLayoutManager);
        historyAdapter = new HistoryAdapter();
        getBinding().historyList.setAdapter(historyAdapter);
        historyAdapter.setOnItemClickListener(this::onHistoryItemClick);
        getBinding().historyList.setNestedScrollingEnabled(false);

        // Fills the history section from the stored string, or hides it when nothing is stored.
        refreshHistoryView();
        adapter.setOnItemClickListener(this::onItemClick);

        TextView tvAdviserName = getBinding().emptyLayout.getRoot().findViewById(IdRes.SERVICE_ENTRY);
        TextView tvAdviserNameHide = getBinding().emptyLayout.getRoot().findViewById(IdRes.SERVICE_TIP);
        tvAdviserName.setOnClickListener(this::onServiceClick);
        // Both service views are shown only when the stored config value is "1", and a missing
        // value defaults to "1", so they appear unless another value has been stored.
        tvAdviserName.setVisibility(CacheStore.getInstance().getString(CacheStore.CONFIG_KEY, "1").equals("1") ? View.VISIBLE : View.GONE);
        tvAdviserNameHide.setVisibility(CacheStore.getInstance().getString(CacheStore.CONFIG_KEY, "1").equals("1") ? View.VISIBLE : View.GONE);

        //获取焦点，再显示软键盘
        getBinding().searchInput.requestFocus();
        showSoftInput(getBinding().searchInput);
        getBinding().searchButton.setOnClickListener(this::onSearchClick);

        loadPopularProducts();
    }

    /**
     * A logged-in user whose type is "0" is sent to LoginProxyActivity with no transition
     * animation instead of opening the product; otherwise the clicked popular product's URL opens,
     * or a toast appears when it has none.
     */
    private void onPopularItemClick(BaseRecyclerAdapter BaseRecyclerAdapter, View view, int i) {
        if (UserManager.getInstance().hasValidUser(requireContext()) && UserManager.getInstance().getUser().getUserType().equals("0")) {
            startActivity(new Intent(requireContext(), LoginProxyActivity.class), ActivityOptionsCompat.makeCustomAnimation(requireContext(), 0, 0).toBundle());
            return;
        }

        ProductListBean productListBean = (ProductListBean) BaseRecyclerAdapter.getData().get(i);
        if (TextUtils.isEmpty(productListBean.getUrl())) {
            Toast.makeText(requireContext(), "该产品无详情", Toast.LENGTH_SHORT).show();
            return;
        }
        IntentDataHelper.getInstance().openUrl(getActivity(), productListBean.getUrl());
    }

    /**
     * Clears the adapter, the stored history string and the three history views together, so the
     * next refreshHistoryView also finds nothing to show.
     */
    public final void onClearHistoryClick(View view) {
        // 清空历史记录
        historyAdapter.setNewData(new ArrayList<>());
        CacheStore.getInstance().putString("historyProductSearchData", "");
        getBinding().historyTitle.setVisibility(View.GONE);
        getBinding().historyList.setVisibility(View.GONE);
        getBinding().clearHistory.setVisibility(View.GONE);
    }

    /**
     * 输入框搜索
     *
     * @param v          输入框
     * @param hasFocus   是否有焦点
     */
    public final void onSearchFocusChange(View v, boolean hasFocus) {
        // On gaining focus, the results are reset only if the suggestion area is currently hidden,
        // so focus returning while suggestions are already visible does not wipe anything.
        if (hasFocus) {
            if (getBinding().suggestLayout.getVisibility() == View.GONE) {
                // 显示全部
                getBinding().suggestLayout.setVisibility(View.VISIBLE);
                showLoading(false);
                adapter.setNewData(new ArrayList<>());
                getBinding().resultLayout.setVisibility(View.GONE);
                getBinding().resultCount.setText("");
                refreshHistoryView();
            }
        } else {
            //失去焦点时，隐藏全部
            getBinding().suggestLayout.setVisibility(View.GONE);
            // Losing focus, which the search paths trigger through clearFocus, hides suggestions
            // and reveals the result area.
            getBinding().resultLayout.setVisibility(View.VISIBLE);
        }
    }

    private void runSearch() {
        resetAndSearch();
    }

    /**
     * Resets the same state as regaining focus and also empties the input; setText("") fires
     * afterTextChanged, which hides the clear button.
     */
    public final void onClearSearchClick(View view) {
        // 清除输入框
        getBinding().suggestLayout.setVisibility(View.VISIBLE);
        showLoading(false);
        adapter.setNewData(new ArrayList<>());
        getBinding().resultLayout.setVisibility(View.GONE);
        getBinding().resultCount.setText("");
        getBinding().searchInput.setText("");
        refreshHistoryView();
    }

    /**
     * 构建查询参数
     */
    public final Map<String, Object> buildProductParams() {
        // 构建基本查询参数
        ArrayMap<String, Object> params = new ArrayMap<>();
        // 固定每页大小为 20
        params.put("pageSize", PAGE_SIZE);
        params.put("pageNo", pageNo);
        params.put("nameOrLabel", getBinding().searchInput.getText().toString());

        return params;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear button shows for any non-empty text, including text that is only spaces.
        getBinding().clearInput.setVisibility(getBinding().searchInput.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 重置并搜索
     */
    public final void resetAndSearch() {
        // Starts from page 1 of the active search type; updateClearButton runs before the request
        // so the loading dialog is already open when the callback dismisses it.
        pageNo = 1;

        updateClearButton();
        if (searchType == 1) {
            loadProductList();
        } else {
            loadIntroductions();
        }

    }

    /**
     * 根据输入内容更新结果区域和加载状态
     */
    public final void updateClearButton() {
        // Whitespace-only input counts as empty, which hides the result header and closes any
        // loading dialog; any other input shows the header and opens the dialog.
        if (getBinding().searchInput.getText().toString().trim().equals("")) {
            getBinding().resultHeader.setVisibility(View.GONE);
            showLoading(false);
            keyword = "";
        } else {
            getBinding().resultHeader.setVisibility(View.VISIBLE);
            showLoading(true);
        }
    }

    /**
     * 加载下一页数据
     */
    public final void loadNextPage() {
        // Advances before requesting; if that request fails, the failure callback steps pageNo
        // back, so the next load-more asks for the same page again.
        pageNo++;
        if (searchType == 1) {
            loadProductList();
        } else {
            loadIntroductions();
        }
    }

    /**
     * 查询热门产品
     */
    @InitialLoad
    public final void loadPopularProducts() {
        // Sends a GET with no parameters; on failure or an empty list both popular views are
        // hidden, and the title and list only appear when at least one product arrives.
        HttpRequester.getInstance().get(ApiConfig.a + "/app/productBase/popularProduct", null,
                new RequestCallback<List<ProductListBean>>(this) {
                    @Override
                    public void onFailure(int code, int statusCode, String message,
                                          String errorBody) {
                        super.onFailure(code, statusCode, message, errorBody);
                        ProductSearchFragment.this.getBinding().popularTitle.setVisibility(View.GONE);
                        ProductSearchFragment.this.getBinding().popularList.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(List<ProductListBean> data) {
                        ProductSearchFragment.this.getBinding().popularTitle.setVisibility(data.size() > 0 ? View.VISIBLE : View.GONE);
                        ProductSearchFragment.this.getBinding().popularList.setVisibility(data.size() > 0 ? View.VISIBLE : View.GONE);
                        popularAdapter.setNewData(data);
                    }
                });
    }

    public final void refreshHistoryView() {
        // History is stored as one comma-joined string with the newest entry first, and an empty
        // string means no history.
        String historyProductSearchData = CacheStore.getInstance().getString("historyProductSearchData", "");

        if (historyProductSearchData.length() == 0) {
            getBinding().historyTitle.setVisibility(View.GONE);
            getBinding().historyList.setVisibility(View.GONE);
            getBinding().clearHistory.setVisibility(View.GONE);
        } else {
            String[] historyProductSearchDataArray = historyProductSearchData.split(",");
            historyAdapter.setNewData(Arrays.asList(historyProductSearchDataArray));
            getBinding().historyTitle.setVisibility(View.VISIBLE);
            getBinding().historyList.setVisibility(View.VISIBLE);
            getBinding().clearHistory.setVisibility(View.VISIBLE);
        }
    }

    public final void onHistoryItemClick(BaseRecyclerAdapter BaseRecyclerAdapter, View view, int i) {
        // Setting the text fires afterTextChanged so the clear button appears; clearing focus then
        // triggers onSearchFocusChange(false) to switch to the result area.
        getBinding().searchInput.setText((CharSequence) BaseRecyclerAdapter.getData().get(i));
        getBinding().suggestLayout.setVisibility(View.GONE);
        getBinding().resultLayout.setVisibility(View.VISIBLE);
        getBinding().searchInput.clearFocus();
        getBinding().focusAnchor.requestFocus();
        resetAndSearch();
        // The chosen entry already exists in history, so this returns early and the order of
        // entries stays the same.
        saveSearchHistory();
        updateClearButton();
    }

    /**
     * 保存搜索历史（去重并限制大小）
     */
    public final void saveSearchHistory() {
        // Trims the input, skips keywords already stored, drops the last (oldest) entry when 20
        // are held, puts the new keyword first and writes the list back comma-joined.
        String keyword = getBinding().searchInput.getText().toString().trim();
        String historyData = CacheStore.getInstance().getString("historyProductSearchData", "");

        // 如果当前关键字已存在于历史记录中，则直接返回，不进行保存操作
        if (Arrays.asList(historyData.split(",")).contains(keyword)) {
            return;
        }

        ArrayList<String> list = new ArrayList<>();
        // Checking the length keeps an empty stored string from becoming a single blank entry; for
        // example, with nothing stored and keyword "abc", the list is empty and the saved string
        // becomes "abc".
        if (historyData.length() > 0) {
            list = new ArrayList<>(Arrays.asList(historyData.split(",")));
        }

        // 如果列表已满20条，删除最早的一条
        if (list.size() == 20) {
            // The list is only trimmed at exactly 20 entries, and each save adds at most one, so
            // the stored history never grows past 20.
            list.remove(list.size() - 1);
        }

        // 将新关键字插入到列表开头
        list.add(0, keyword);

        String processedString = "";
        // 重新拼接字符串
        for (String str : list) {
            if (processedString.length() == 0) {
                processedString = str;
            } else {
                processedString += "," + str;
            }
        }

        // Nothing is written if the joined result is empty.
        if (processedString.length() > 0) {
            CacheStore.getInstance().putString("historyProductSearchData", processedString);
        }
    }

    /**
     * Rejects blank input with a toast; otherwise it moves focus to focusAnchor, which closes the
     * suggestions, then searches and records the keyword.
     */
    public void onSearchClick(View view) {
        if (TextUtils.isEmpty(getBinding().searchInput.getText().toString().trim())) {
            Toast.makeText(requireContext(), "请输入产品/标签名称", Toast.LENGTH_SHORT).show();
            return;
        }

        // Moving focus onto focusAnchor right after clearFocus leaves the input unfocused, so it
        // does not take focus back and reopen the suggestion area.
        getBinding().searchInput.clearFocus();
        getBinding().focusAnchor.requestFocus();
        resetAndSearch();
        saveSearchHistory();
        // Runs again after the request has started; showLoading(true) does nothing while a dialog
        // exists, so no second dialog is stacked.
        updateClearButton();
    }

    /**
     * Requests one page of articles; the body uses "pageNum", "searchKey" and a string page size,
     * unlike the product request.
     */
    public void loadIntroductions() {
        Map<String, Object> params = new HashMap<>();
        params.put("searchKey", getBinding().searchInput.getText().toString());
        params.put("pageNum", pageNo);
        params.put("pageSize", "20");

        HttpRequester.getInstance().postJson(ApiConfig.a + "/api/introduction/read/page", params, new RequestCallback3<IntroductionResponse>(this) {
            @Override
            public void onSuccess(IntroductionResponse data) {
                // The first article response after products replaces the adapter and re-binds
                // click and load-more handlers, and it forces pageNo to 1 so the response fills
                // the list from the start.
                if (adapter == null || !(adapter instanceof ArticleListFragment.ArticleAdapter)) {
                    adapter = new ArticleListFragment.ArticleAdapter();
                    getBinding().resultList.setAdapter(adapter);
                    adapter.setOnItemClickListener(ProductSearchFragment.this::onItemClick);
                    adapter.setOnLoadMoreListener(ProductSearchFragment.this::loadNextPage, getBinding().resultList);
                    pageNo = 1;
                }
                showLoading(false);
                // Page 1 replaces the list and scrolls to the top; later pages append to the
                // current items and hand the adapter a new list built by ListUtils.copyOf.
                if (pageNo == 1) {
                    adapter.setNewData(data.data);
                    getBinding().resultList.scrollToPosition(0);
                } else {
                    List<ClaimArticle> tempChat = adapter.getData();
                    tempChat.addAll(data.data);
                    adapter.setNewData(ListUtils.copyOf(tempChat));
                }

                // 处理总加载完成或是否还有数据
                if (data.data.size() < PAGE_SIZE) {
                    adapter.loadMoreEnd(adapter.getData().size() <= 5);
                } else {
                    adapter.setLoadMoreEnabled(true);
                }

                getBinding().resultCount.setText(Html.fromHtml(getString(StringRes.ARTICLE_SEARCH_TOTAL, (data.getTotal() + ""))));

                // With no items at all, the empty layout is shown in place of the list.
                if (adapter.getData().size() == 0) {
                    getBinding().emptyLayout.getRoot().setVisibility(View.VISIBLE);
                    adapter.setNewData(new ArrayList<>());
                } else {
                    getBinding().emptyLayout.getRoot().setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int code, int statusCode, String message, IntroductionResponse data) {
                super.onFailure(code, statusCode, message, data);
                showLoading(false);
                // Rolls back the increment made by loadNextPage but never drops below 1; for
                // example, a failed request for page 3 leaves pageNo at 2.
                pageNo = pageNo > 1 ? pageNo - 1 : 1;
                adapter.loadMoreFail();
            }
        });
    }

    /**
     * 加载产品列表
     */
    @InitialLoad
    public final void loadProductList() {
        // Like loadIntroductions, it swaps in the product adapter when needed and resets paging;
        // page 1 clears the current items before the new ones are added, and later pages are
        // appended.
        Map<String, Object> queryParams = buildProductParams();
        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/productBase/read/list", queryParams,
                new RequestCallback3<ProductListBean.ProductData>(this) {
                    @Override
                    public void onSuccess(ProductListBean.ProductData data) {
                        showLoading(false);
                        if (adapter == null || !(adapter instanceof ProductResultAdapter)) {
                            adapter = new ProductResultAdapter();
                            getBinding().resultList.setAdapter(adapter);
                            adapter.setOnItemClickListener(ProductSearchFragment.this::onItemClick);
                            adapter.setOnLoadMoreListener(ProductSearchFragment.this::loadNextPage, getBinding().resultList);
                            pageNo = 1;
                        }
                        if (pageNo == 1) {
                            adapter.getData().clear();
                        }
                        adapter.addData(data.data);

                        // 处理总加载完成或是否还有数据
                        if (data.data.size() >= PAGE_SIZE) {
                            adapter.setLoadMoreEnabled(true);
                        } else {
                            adapter.setLoadMoreEnabled(false);
                        }

                        getBinding().resultCount.setText(Html.fromHtml(getString(StringRes.PRODUCT_SEARCH_TOTAL, (data.total + ""))));

                        if (adapter.getData().size() == 0) {
                            getBinding().emptyLayout.getRoot().setVisibility(View.VISIBLE);
                            adapter.setNewData(new ArrayList<>());
                        } else {
                            getBinding().emptyLayout.getRoot().setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(int code, int statusCode, String message, ProductListBean.ProductData data) {
                        super.onFailure(code, statusCode, message, data);
                        showLoading(false);
                        // Uses the same page rollback as the article failure path, and also shows
                        // the server's message.
                        pageNo = pageNo > 1 ? pageNo - 1 : 1;
                        adapter.loadMoreFail();
                        showToast(message);
                    }
                });
    }

    /**
     * Opens at most one dialog at a time and forgets it once dismissed, so paired show and hide
     * calls from a search and its callback stay balanced.
     */
    public void showLoading(boolean show) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(requireActivity());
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
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles both the keyboard's search action and a hardware search key; returning false for
        // anything else leaves other editor actions to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
            if (TextUtils.isEmpty(getBinding().searchInput.getText().toString().trim())) {
                Toast.makeText(requireContext(), "请输入产品/标签名称", Toast.LENGTH_SHORT).show();
                return true;
            }
            //取消
            handler.removeCallbacks(searchRunnable);
            //立即执行
            keyword = "";
            // Opens the loading dialog before the search runs, so the response callback has a
            // dialog to dismiss.
            updateClearButton();
            searchRunnable.run();
            hideSoftInput(getBinding().searchInput);
            getBinding().searchInput.clearFocus();
            getBinding().focusAnchor.requestFocus();
            saveSearchHistory();
            return true;
        }
        return false;
    }

    public final void onServiceClick(View view) {
        // Opens the customer-service chat through the Unicorn API, passing a fixed consult source
        // and a fixed window title.
        ConsultSource source = new ConsultSource("support.example", "", "custom information string");
        Unicorn.openServiceActivity(/*上下文*/requireContext(), /*会话窗口的标题*/"客服咨询", /*访客来源信息*/source);
    }

    /**
     * Applies the same user-type check as onPopularItemClick, then reads the clicked item with the
     * type that matches the adapter currently attached.
     */
    public final void onItemClick(BaseRecyclerAdapter BaseRecyclerAdapter, View view, int i) {
        if (UserManager.getInstance().hasValidUser(requireContext()) && UserManager.getInstance().getUser().getUserType().equals("0")) {
            startActivity(new Intent(requireContext(), LoginProxyActivity.class), ActivityOptionsCompat.makeCustomAnimation(requireContext(), 0, 0).toBundle());
            return;
        }

        if (adapter instanceof ProductResultAdapter) {
            ProductListBean productListBean = (ProductListBean) adapter.getData().get(i);
            String url = productListBean.getUrl();
            String insureProfileUrl = productListBean.getInsureProfileUrl();
            // A product's url takes priority; insureProfileUrl is used only when url is empty, and
            // a product with neither gets a toast only if its source type is 2, otherwise the
            // click does nothing.
            if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(insureProfileUrl)) {
                IntentDataHelper.getInstance().openUrl(getActivity(), insureProfileUrl);
            } else if (!TextUtils.isEmpty(url)) {
                IntentDataHelper.getInstance().openUrl(getActivity(), url);
            } else if (productListBean.getSourceType() == 2) {
                Toast.makeText(requireContext(), "该产品无详情", Toast.LENGTH_SHORT).show();
            }
        }
        if (adapter instanceof ArticleListFragment.ArticleAdapter) {
            ClaimArticle item = (ClaimArticle) adapter.getData().get(i);
            // Articles open their URL without any empty check.
            IntentDataHelper.getInstance().openUrl(requireContext(), item.getUrl());
        }
    }

    /**
     * 热门产品适配器
     */
    public static class PopularProductAdapter extends BaseRecyclerAdapter<ProductListBean, RecyclerViewHolder> {

        public PopularProductAdapter() {
            super(LayoutIds.POPULAR_ITEM);
        }

        @Override
        public void convert(RecyclerViewHolder holder, ProductListBean item) {
            holder.setText(IdRes.PRODUCT_NAME, item.getProductName());
        }
    }

    /**
     * 搜索历史适配器
     */
    public static class HistoryAdapter extends BaseRecyclerAdapter<String, RecyclerViewHolder> {

        public HistoryAdapter() {
            super(LayoutIds.HISTORY_ITEM);
        }

        @Override
        public void convert(RecyclerViewHolder holder, String item) {
            holder.setText(IdRes.HISTORY_TEXT, item);
        }
    }

    /**
     * A distinct subclass so the instanceof checks can tell the product adapter apart from the
     * article adapter.
     */
    public static class ProductResultAdapter extends ProductListAdapter {}
}
