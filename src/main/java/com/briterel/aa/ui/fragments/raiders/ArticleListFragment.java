/*
 * Shows a paged list of articles for one column, with a banner header and, when the fragment
 * arguments carry sibling categories, a horizontal tab bar for switching columns. onViewCreated
 * wires the views and the adapter. onFirstUserVisible, pull-to-refresh, tab taps and the adapter's
 * load-more all call loadArticles, which posts the current column and pageNum and also refetches
 * the banners. pageNum, refreshing and loadSeq are shared by these paths: callers reset pageNum to
 * 1 to start over, each successful response advances it, and loadSeq lets only the newest
 * request's callback touch the list. Taps on articles and banners open the item's URL, except for
 * valid users of type "0", who are sent to LoginProxyActivity instead.
 */
package com.briterel.aa.ui.fragments.raiders;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.ArticleBanner;
import com.briterel.aa.entry.ArticleType;
import com.briterel.aa.entry.ClaimArticle;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.BaseFragment;
import com.briterel.aa.ui.activities.LoginProxyActivity;
import com.briterel.aa.util.CenterLayoutManager;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BannerImageLoader;
import unnamed.InitialLoad;
import unnamed.ListUtils;
import unnamed.ThemeDimens;
import com.google.gson.reflect.TypeToken;
import unnamed.SpaceItemDecoration;
import unnamed.BaseRecyclerAdapter;
import unnamed.StringRes;
import unnamed.RecyclerViewHolder;
import unnamed.IntentDataHelper;
import unnamed.LayoutIds;
import unnamed.JsonUtils;
import unnamed.LoadingDialog;
import unnamed.ApiConfig;
import unnamed.HttpRequester;
import unnamed.ImageLoader;
import unnamed.IdRes;
import unnamed.DrawableRes;
import androidx.core.app.ActivityOptionsCompat;

public class ArticleListFragment extends BaseFragment {

    public RecyclerView tabRecycler;
    public RecyclerView articleRecycler;
    public SwipeRefreshLayout refreshLayout;
    public View emptyView;
    public FrameLayout loadingContainer;

    /**
     * Next page to request. It starts at 1, is set back to 1 by refresh and tab switches, and
     * grows by one after each successful response.
     */
    public int pageNum = 1;
    /**
     * True from a pull-to-refresh until its response arrives. While it is set, loadArticles skips
     * the loading dialog and a failure is shown as a toast.
     */
    public boolean refreshing = false;
    public final int scrollThreshold = 400;
    public int firstVisibleItem = 0;
    public int lastVisibleItem = 0;
    public boolean autoLoadEnabled = true;

    /**
     * Set only while a first-page load that is not a refresh is pending; dismiss() closes it and
     * clears the field.
     */
    public LoadingDialog loadingDialog;

    /**
     * Column whose articles are requested. It is read from the arguments in initViews and replaced
     * on a tab tap.
     */
    public String columnId;
    /**
     * Incremented by each loadArticles call. A callback whose captured value no longer matches
     * belongs to an older request and is dropped.
     */
    private int loadSeq = 0;
    public ArticleTabAdapter tabAdapter;
    public ArticleAdapter articleAdapter;
    /**
     * Created the first time non-empty banners arrive and reused for every later update.
     */
    public Banner banner;

    // 内部类ArticleTabAdapter（用于顶部文章分类栏位）
    public static class ArticleTabAdapter extends BaseRecyclerAdapter<ArticleType.ChildrenBean, RecyclerViewHolder> {
        /**
         * Index of the highlighted tab, compared with each holder's adapter position in convert.
         */
        public int selectedPosition = 0;
        public ArticleTabAdapter() {
            super(LayoutIds.item_raiders_article_tab);
        }
        
        @Override
        public void convert(RecyclerViewHolder holder, ArticleType.ChildrenBean item) {
            TextView textView = holder.getView(IdRes.tv_name);
            textView.setText(item.getName());
            // Every other row is explicitly deselected, so a recycled view does not keep an old
            // highlight.
            textView.setSelected(selectedPosition == holder.getAdapterPosition()); // 设置选中状态
        }
        
        // 设置选中项及数据
        public void setSelectedAndItems(int position, List<ArticleType.ChildrenBean> items) {
            // Assigned before setNewData so that the rebind it triggers already uses the new
            // index.
            this.selectedPosition = position;
            setNewData(items);
        }

        public final void setSelectedPosition(int position) {
            selectedPosition = position;
            // Rebinds every row, because both the previously selected row and the newly selected
            // row must redraw.
            notifyDataSetChanged();
        }
    }

    // 内部类 ArticleAdapter
    public static class ArticleAdapter extends BaseRecyclerAdapter<ClaimArticle, RecyclerViewHolder> {
        
        public ArticleAdapter() {
            super(LayoutIds.item_raiders_article);
        }
        
        @Override
        public void convert(RecyclerViewHolder holder, ClaimArticle item) {

            TextView textView = holder.getView(IdRes.tvTitle);
            // The cast assumes the title sits in a ConstraintLayout; any other parent's params
            // would throw ClassCastException here.
            ViewGroup.MarginLayoutParams mlp = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
            // The margin is reassigned on each bind because holders are recycled. The row at
            // layout position 0 gets none, and every other row gets title_margin_top.
            if (holder.getLayoutPosition() == 0) {
                mlp.topMargin = 0;
            } else {
                mlp.topMargin = (int) (textView.getContext().getResources().getDimension(ThemeDimens.title_margin_top));
            }
            textView.setLayoutParams(mlp);
            holder.setText(IdRes.tvTitle, item.getTitle());

            // 处理标签
            TextView tagFirst = holder.getView(IdRes.tag_first);
            TextView tagSecond = holder.getView(IdRes.tag_second);

            // The tag field is parsed as a JSON array of strings. A null result leaves both tag
            // views hidden.
            List<String> tagsList = JsonUtils.getInstance().fromJson(item.getTag(), new TypeToken<List<String>>(){}.getType());
            
            // Both tags are hidden first so a recycled row does not keep labels from its previous
            // item. INVISIBLE keeps their space in the layout.
            tagFirst.setVisibility(View.INVISIBLE);
            tagSecond.setVisibility(View.INVISIBLE);

            if (tagsList != null) {
                // Only the first two tags are shown. For ["a","b","c"], "a" and "b" fill the two
                // views and "c" is ignored.
                for (int i = 0; i < tagsList.size(); i++) {
                    if (i == 0) {
                        tagFirst.setVisibility(View.VISIBLE);
                        tagFirst.setText(tagsList.get(i));
                    } else if (i == 1) {
                        tagSecond.setVisibility(View.VISIBLE);
                        tagSecond.setText(tagsList.get(i));
                    }
                }
            }

            String type = item.getArticleType();
            ImageView ivImg = holder.getView(IdRes.ivIcon);
            // Article type "16" is drawn as a video: the overlay shows, and the thumbnail is the
            // first material's videoImg, or video_placeholder when there are no materials.
            if (TextUtils.equals("16", type)) {
                holder.setVisible(IdRes.ivVideoCover, true);
                if(item.getMaterials()!=null && item.getMaterials().size()>0)
                    ImageLoader.loadWithPlaceholder(ivImg.getContext(), item.getMaterials().get(0).getVideoImg(), ivImg, DrawableRes.video_placeholder);
                else
                    ivImg.setImageResource(DrawableRes.video_placeholder);
            } else {
                // Other types use the cover image or default_cover, and they hide the video
                // overlay that a recycled video row may have left visible.
                String img = item.getCoverImg();
                if (img != null) {
                    ImageLoader.loadWithPlaceholder(ivImg.getContext(), img, ivImg, DrawableRes.default_cover);
                } else {
                    ivImg.setImageResource(DrawableRes.default_cover);
                }
                holder.setVisible(IdRes.ivVideoCover, false);
            }
        }


    }

    /**
     * Clearing the field makes repeated calls no-ops. It also lets the failure path tell whether a
     * first-page dialog is still up.
     */
    public void dismiss() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public final void loadBanners() {
        // Fetched with a GET and no parameters. A failure gets only the base callback's handling
        // and leaves any existing banner as it is.
        String bannerUrl = ApiConfig.a + "/api/introduction/read/banner";
        HttpRequester.getInstance().get(bannerUrl, null, new RequestCallback<ArrayList<ArticleBanner>>(this) {
            @Override
            public void onSuccess(ArrayList<ArticleBanner> result) {
                showBanners(result);
            }

            @Override
            public void onFailure(int bizCode, int httpCode, String msg, String response) {
                super.onFailure(bizCode, httpCode, msg, response);

            }
        });
    }

    /**
     * Shows the banners' mobile images in a banner above the articles (added as the list's header
     * the first time there are any); a tap opens the banner's link as an article tap does.
     */
    public final void showBanners(List<ArticleBanner> banners) {
        if (banners == null || banners.isEmpty()) {
            return;
        }
        List<String> images = new ArrayList<>();
        for (ArticleBanner item : banners) {
            images.add(item.getMobileImg());
        }
        // Creation is gated on the header count, so the Banner is built and added only once.
        if (articleAdapter.getHeaderLayoutCount() == 0) {
            banner = new Banner(getActivity());
            banner.setImageLoader(new BannerImageLoader());
            banner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(ThemeDimens.article_banner_height)));
            articleAdapter.addHeaderView(banner);
        }
        // The listener is replaced on every call, so a tap's position indexes the latest list,
        // which has the same order as images.
        banner.setOnBannerListener(position -> openBanner(banners.get(position)));
        banner.update(images);
    }

    private void openBanner(ArticleBanner item) {
        // Valid users of type "0" get LoginProxyActivity, started with zero animation resources,
        // instead of the banner link.
        if (UserManager.getInstance().hasValidUser(requireContext()) &&
                UserManager.getInstance().getUser().getUserType().equals("0")) {
            startActivity(new Intent(requireContext(), LoginProxyActivity.class), ActivityOptionsCompat.makeCustomAnimation(requireContext(), 0, 0).toBundle());
            return;
        }
        IntentDataHelper.getInstance().openUrl(getActivity(), item.getUrl());
    }

    @InitialLoad
    public void loadArticles() {
        // Closes any dialog left by an earlier load before a new one may be created, so at most
        // one is held.
        dismiss();
        final int seq = ++loadSeq;
        // The blocking dialog appears only for a first page that is not a pull-to-refresh. A
        // refresh relies on the swipe spinner instead.
        if (pageNum == 1 && !refreshing) {
            loadingDialog = new LoadingDialog(getActivity(), loadingContainer, this);
            loadingDialog.show(getString(StringRes.loading));
        }
        String articleListUrl = ApiConfig.a + "/api/introduction/read/page";

        Map<String, Object> params = new HashMap<>();
        List<String> ids = new ArrayList<>();
        ids.add(columnId);

        // The body carries one column id inside a list, the page number as a number, and a page
        // size of 20 sent as a string.
        params.put("columnIds", ids);
        params.put("pageNum", pageNum);
        params.put("pageSize", "20");
        HttpRequester.getInstance().postJson(articleListUrl, params, new RequestCallback<ArrayList<ClaimArticle>>(this) {
            @Override
            public void onSuccess(ArrayList<ClaimArticle> result) {
                // The response can arrive after the fragment has left its activity. Nothing is
                // touched then, and pageNum does not advance. A response superseded by a later
                // request is ignored the same way.
                if (isDetached() || seq != loadSeq) {
                    return;
                }
                dismiss();
                // Builds the tab bar after a successful response. The method returns early once
                // the bar is visible.
                ensureTabBar();
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                refreshing = false;
                // Page 1 replaces the list. Later pages are appended to the list getData returns,
                // and ListUtils.copyOf of that list is passed to setNewData.
                if (pageNum == 1) {
                    articleAdapter.setNewData(result);
                } else {
                    List<ClaimArticle> oldData = articleAdapter.getData();
                    oldData.addAll(result);
                    articleAdapter.setNewData(ListUtils.copyOf(oldData));
                }
                // A page shorter than 20 marks the end. Pages of 20 and 4 give a total of 24, so
                // loadMoreEnd gets false; a single page of 3 gives true, because the total is at
                // most 5.
                if (result.size() < 20) {
                    articleAdapter.loadMoreEnd(articleAdapter.getData().size() <= 5);
                } else {
                    articleAdapter.loadMoreComplete();
                }
                // Advances even after the last page, so a further load-more would ask for the page
                // after it.
                pageNum++;
            }

            @Override
            public void onFailure(int bizCode, int httpCode, String msg, String response) {
                super.onFailure(bizCode, httpCode, msg, response);
                // Failures of superseded requests are ignored once the base handling has run.
                if (seq != loadSeq) {
                    return;
                }

                // A refresh failure goes to a toast, and a first-page failure with a dialog is
                // shown in the dialog. Any other failure marks load-more as failed.
                if (refreshing) {
                    showToast(msg);
                } else if (pageNum == 1 && loadingDialog != null) {
                    loadingDialog.showError(msg);
                } else {
                    articleAdapter.loadMoreFail();
                }
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                refreshing = false;
            }
            
        });
        // Runs on every load, including refreshes, tab switches and later pages, so the banners
        // are refetched each time.
        loadBanners();
    }

    /**
     * Runs only while emptyView is null, so the empty view and the item click listener are
     * attached once per view.
     */
    public final void addEmptyHeader() {
        if (emptyView == null) {
            articleAdapter.setUseEmpty(false);
            emptyView = View.inflate(getContext(), LayoutIds.load_container, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(layoutParams);
            articleAdapter.setEmptyView(emptyView);
            // Article taps are wired here once per view, together with the empty view.
            articleAdapter.setOnItemClickListener(
                    (adapter, view, position) -> {
                        onArticleClick(adapter, view, position);
                    }
            );
        }
    }

    public final void  ensureTabBar() {
        // Setup tab bar
        if (tabRecycler.getVisibility() == View.VISIBLE) {
            return;
        }
        ArrayList<ArticleType.ChildrenBean> secondCategoryList =
                getArguments().getParcelableArrayList(RaidersFragment.secondTypeListKey);
        if (secondCategoryList == null || secondCategoryList.size() <=0){
            tabRecycler.setVisibility(View.GONE);
        } else {
            int selectedIndex = 0;
            // Selects the tab whose id equals columnId; if none matches, the first tab stays
            // selected.
            for (int i = 0; i < secondCategoryList.size(); i++) {
                if (TextUtils.equals(secondCategoryList.get(i).getId() , columnId)) {
                    selectedIndex = i;
                    break;
                }
            }
            tabRecycler.setLayoutManager(new CenterLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            tabAdapter = new ArticleTabAdapter();
            tabRecycler.setAdapter(tabAdapter);
            tabAdapter.setOnItemClickListener(
                    (adapter, view, position) -> {
                        onTabClick(adapter, view, position);
                    }
            );
            tabAdapter.setSelectedAndItems(selectedIndex, secondCategoryList);
            tabRecycler.setVisibility(View.VISIBLE);
        }
    }

    public final void initViews(View contentView) {
        // Find views
        tabRecycler = contentView.findViewById(IdRes.tab_list);
        // The starting column comes from the arguments under articleTypeIdKey.
        columnId = getArguments().getString(RaidersFragment.articleTypeIdKey);

        articleRecycler = contentView.findViewById(IdRes.article_list);
        refreshLayout = contentView.findViewById(IdRes.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(
                this::onRefresh
        );

        loadingContainer = contentView.findViewById(IdRes.container);

        // Setup article recycler view
        articleAdapter = new ArticleAdapter();
        articleRecycler.setAdapter(articleAdapter);
        ((SimpleItemAnimator) articleRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        // Load-more calls loadArticles with whatever pageNum the previous success left.
        articleAdapter.setOnLoadMoreListener(this::loadArticles, articleRecycler);
        articleRecycler.addItemDecoration(new SpaceItemDecoration.Builder(getActivity()).setVerticalSpace(ThemeDimens.space_vertical).setHorizontalSpace(ThemeDimens.space_horizontal).setStartMargin(0).setColor(Color.parseColor("#EDEDED")).build());

    }

    private void onTabClick(BaseRecyclerAdapter<?, ?> adapter, View view, int position) {
        ArticleType.ChildrenBean item = tabAdapter.getData().get(position);

        // Tapping the column that is already selected does nothing.
        if (TextUtils.equals(item.getId(), columnId)) {
            return;
        }
        columnId = item.getId();
        tabAdapter.setSelectedPosition(position);
        tabRecycler.smoothScrollToPosition(position);

        // Reset pagination and load articles
        pageNum = 1;
        // With pageNum 1 and refreshing false, this shows the dialog and replaces the list. The
        // new loadSeq drops any response still pending for the old column.
        loadArticles();
    }

    private void onArticleClick(BaseRecyclerAdapter<?, ?> adapter, View view, int position) {
        if (UserManager.getInstance().hasValidUser(requireContext()) &&
                UserManager.getInstance().getUser().getUserType().equals("0") ) {

            Intent intent = new Intent(requireContext(), LoginProxyActivity.class);
            startActivity(intent, ActivityOptionsCompat.makeCustomAnimation(requireContext(), 0, 0).toBundle());
            return;
        }
        // The tap position is used directly as an index into getData.
        ClaimArticle item = articleAdapter.getData().get(position);

        IntentDataHelper.getInstance().openUrl(getActivity(), item.getUrl());
    }

    private void onRefresh() {
        // Reset pagination and post data request
        refreshing = true;
        pageNum = 1;
        loadArticles();
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        // 第一次可见时请求网络
        loadArticles();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_raiders_list, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismiss();
        // Clearing emptyView lets addEmptyHeader attach a fresh empty view and click listener for
        // the next view.
        emptyView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run first because it creates the adapter that addEmptyHeader configures.
        initViews(view);
        // 添加空数据占位视图
        addEmptyHeader();
    }
}
