/*
 * Shows one column's videos in a two-column staggered grid, with a horizontal tab bar of sibling
 * categories taken from the fragment arguments. onViewCreated finds the views and builds the tab
 * bar and the grid. onFirstUserVisible, pull-to-refresh, tab taps and load-more then call
 * loadArticles, which posts selectedColumnId and pageNum. Two column values are kept: columnId, a
 * code used only to pick the initially highlighted tab, and selectedColumnId, the id that is
 * requested and that tab taps compare and replace. requestSerial lets only the newest request's
 * callback change the grid, and tapping a video opens its first material in VideoPlayerActivity.
 */
package com.briterel.aa.ui.fragments.raiders;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briterel.aa.entry.ArticleType;
import com.briterel.aa.entry.ClaimArticle;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.BaseFragment;
import com.briterel.aa.ui.activities.VideoPlayerActivity;
import com.briterel.aa.util.CenterLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.InitialLoad;
import unnamed.ThemeDimens;
import com.google.gson.reflect.TypeToken;
import unnamed.SpaceItemDecoration;
import unnamed.BaseRecyclerAdapter;
import unnamed.StringRes;
import unnamed.RecyclerViewHolder;
import unnamed.LayoutIds;
import unnamed.JsonUtils;
import unnamed.LoadingDialog;
import unnamed.ApiConfig;
import unnamed.HttpRequester;
import unnamed.ImageLoader;
import unnamed.IdRes;
import unnamed.DrawableRes;

public class ClassRoomFragment extends BaseFragment {

    public RecyclerView tabRecycler;
    public RecyclerView articleRecycler;
    public SwipeRefreshLayout refreshLayout;
    public ViewGroup loadingContainer;

    /**
     * Next page to request. It is reset to 1 by refresh and tab switches and advanced after each
     * successful response.
     */
    public int pageNum = 1;
    /**
     * True from a pull-to-refresh until its response. While it is true, no loading dialog is shown
     * and failures become toasts.
     */
    public boolean refreshing = false;
    /**
     * Incremented per request. Callbacks holding an older value return without changing any state.
     */
    private int requestSerial = 0;

    public LoadingDialog loadingDialog;

    /**
     * Code read from codeKey and matched against each tab's code to choose the initial highlight.
     */
    public String columnId;
    /**
     * Id read from articleTypeIdKey and sent as the requested column; a tab tap replaces it.
     */
    public String selectedColumnId;

    public ClassRoomTabAdapter tabAdapter;
    public VideoAdapter articleAdapter;
    /**
     * Built on the first setupArticleList call and kept for reuse afterwards.
     */
    public SpaceItemDecoration itemDecoration;
    
    public static class VideoAdapter extends BaseRecyclerAdapter<ClaimArticle, RecyclerViewHolder> {

        public VideoAdapter() {
            super(LayoutIds.video_item_layout);
        }

        @Override
        public void convert(RecyclerViewHolder holder, ClaimArticle item) {
            ImageView imageView = holder.getView(IdRes.iv_cover);
            holder.setText(IdRes.tvTitle, item.getTitle());

            // The label's visibility is set twice, and the second call, based on the parsed tag
            // list, is the one that takes effect. Only a non-empty JSON array shows its first
            // entry.
            holder.setVisibleOrGone(IdRes.tv_label, !TextUtils.isEmpty(item.getTag()));
            List<String> tagsList = JsonUtils.getInstance().fromJson(item.getTag(), new TypeToken<List<String>>(){}.getType());
            holder.setVisibleOrGone(IdRes.tv_label, tagsList!=null && tagsList.size()>0);
            if(tagsList!=null && tagsList.size()>0) {
                holder.setText(IdRes.tv_label, tagsList.get(0));
            }
            
            // Cover and duration are set only when there is at least one material. The duration
            // shows only when non-empty, and any exception while reading it is swallowed.
            if (item.getMaterials() != null && item.getMaterials().size() > 0) {
                ImageLoader.loadWithPlaceholder(imageView.getContext(), item.getMaterials().get(0).getVideoImg(), imageView, DrawableRes.video_placeholder);
                try {
                    holder.setVisibleOrGone(IdRes.tv_duration, !TextUtils.isEmpty(item.getMaterials().get(0).getDuration()));
                    holder.setText(IdRes.tv_duration, item.getMaterials().get(0).getDuration());
                } catch (Exception ignore) {
                    
                }
            }
        }
    }

    public static class ClassRoomTabAdapter extends BaseRecyclerAdapter<ArticleType.ChildrenBean, RecyclerViewHolder> {
        public int selectedPosition = 0;
        public ClassRoomTabAdapter() {
            super(LayoutIds.item_raiders_article_tab);
        }

        @Override
        public void convert(RecyclerViewHolder holder, ArticleType.ChildrenBean item) {
            TextView textView = holder.getView(IdRes.tv_name);
            textView.setText(item.getName());
            textView.setSelected(selectedPosition == holder.getAdapterPosition());
        }

        public void setSelectedAndItems(int position, List<ArticleType.ChildrenBean> items) {
            this.selectedPosition = position;
            setNewData(items);
        }

        public final void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }


    /**
     * Items without materials ignore taps. Otherwise the first material's URL and video image,
     * plus the item title, are passed to VideoPlayerActivity.
     */
    public BaseRecyclerAdapter.OnItemClickListener itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
            ClaimArticle item = articleAdapter.getData().get(position);
            List<ClaimArticle.MaterialsBean> rows = item.getMaterials();
            if (rows == null || rows.size() == 0) {
                return;
            }
            String cover = rows.get(0).getVideoImg();
            VideoPlayerActivity.launchWithOptions(
                    getActivity(),
                    rows.get(0).getMaterialUrl(),
                    cover,
                    null,
                    item.getTitle()
            );
        }
    };
    @InitialLoad
    public void loadArticles() {
        // The loading dialog is shown only for a first page that is not a refresh.
        if (pageNum == 1 && !refreshing) {
            loadingDialog = new LoadingDialog(getActivity(), loadingContainer, this);
            loadingDialog.show(getString(StringRes.loading));
        }
        String articleListUrl = ApiConfig.a + "/api/introduction/read/page";

        Map<String, Object> params = new HashMap<>();
        List<String> ids = new ArrayList<>();
        ids.add(selectedColumnId);

        params.put("columnIds", ids);
        params.put("pageNum", pageNum);
        params.put("pageSize", "20");
        // Captured once the parameters are built; each callback compares it with the current
        // counter.
        final int serial = ++requestSerial;
        HttpRequester.getInstance().postJson(articleListUrl, params, new RequestCallback<ArrayList<ClaimArticle>>(this) {
            @Override
            public void onSuccess(ArrayList<ClaimArticle> result) {
                // Only the latest request may update the list.
                if (serial != requestSerial) {
                    return;
                }

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                refreshing = false;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                // Page 1 replaces the grid and later pages are appended. A page shorter than 20,
                // such as the 7 after a full 20, is reported with loadMoreEnd.
                if (pageNum == 1) {
                    articleAdapter.setNewData(result);
                } else {
                    articleAdapter.addData(result);
                }
                if (result.size() < 20) {
                    articleAdapter.loadMoreEnd();
                } else {
                    articleAdapter.loadMoreComplete();
                }
                // Advances even when the page just loaded was the last.
                pageNum++;
            }

            @Override
            public void onFailure(int bizCode, int httpCode, String msg, String response) {
                super.onFailure(bizCode, httpCode, msg, response);
                if (serial != requestSerial) {
                    return;
                }

                // A refresh failure becomes a toast, and a first-page failure with a dialog shows
                // in that dialog. Every other failure marks load-more as failed.
                if (refreshing) {
                    showToast(msg);
                } else if (pageNum == 1 && loadingDialog != null) {
                    loadingDialog.showError(msg);
                } else {
                    articleAdapter.loadMoreFail();
                }

                refreshing = false;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }

        });
    }

    public final void setupArticleList() {
        if (itemDecoration == null) {
            itemDecoration = new SpaceItemDecoration.Builder(getActivity())
                    .setVerticalSpace(ThemeDimens.space_vertical)
                    .setEndMargin(0)
                    .setStartMargin(0).setHorizontalSpace(ThemeDimens.space_horizontal)
                    .setColor(Color.parseColor("#E8E8E8"))
                    .build();
        }
        // Runs once per view from onViewCreated, so the stored decoration is attached once to each
        // new recycler.
        articleRecycler.addItemDecoration(itemDecoration);

        articleAdapter = new VideoAdapter();
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        // Must follow adapter creation, because setupLoadingHeader attaches the empty view to
        // articleAdapter.
        setupLoadingHeader();
        
        articleRecycler.setLayoutManager(staggeredGridLayoutManager);
        articleRecycler.setAdapter(articleAdapter);
        articleAdapter.setOnItemClickListener(itemClickListener);
        // Load-more calls loadArticles with the pageNum left by the previous success.
        articleAdapter.setOnLoadMoreListener(this::loadArticles, articleRecycler);

    }

    public final void setupLoadingHeader() {
        // The inflated layout becomes the adapter's empty view, stretched to fill the recycler.
        View emptyView = View.inflate(getContext(), LayoutIds.load_container, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(layoutParams);
        articleAdapter.setEmptyView(emptyView);
    }

    public final void  setupTabBar() {
        // Once the bar is visible it is never rebuilt. With no categories the bar is hidden
        // instead.
        if (tabRecycler.getVisibility() == View.VISIBLE) {
            return;
        }
        ArrayList<ArticleType.ChildrenBean> secondTypeList = getArguments().getParcelableArrayList(RaidersFragment.secondTypeListKey);
        if (secondTypeList == null || secondTypeList.size() <=0){
            tabRecycler.setVisibility(View.GONE);
        } else {
            int selectedIndex = 0;
            for (int i = 0; i < secondTypeList.size(); i++) {
                // Matches each tab's code against columnId; when nothing matches, the first tab is
                // highlighted.
                if (TextUtils.equals(secondTypeList.get(i).getCode(), columnId)) {
                    selectedIndex = i;
                    break;
                }
            }
            tabRecycler.setLayoutManager(new CenterLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            tabAdapter = new ClassRoomTabAdapter();
            tabRecycler.setAdapter(tabAdapter);
            tabAdapter.setOnItemClickListener(
                    (adapter, view, position) -> {
                        onTabClick(adapter, view, position);
                    }
            );
            tabAdapter.setSelectedAndItems(selectedIndex, secondTypeList);

            tabRecycler.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_raiders_classroom, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabRecycler = view.findViewById(IdRes.tab_list);
        columnId = getArguments().getString(RaidersFragment.codeKey);
        selectedColumnId = getArguments().getString(RaidersFragment.articleTypeIdKey);
        articleRecycler = view.findViewById(IdRes.article_list);
        refreshLayout = view.findViewById(IdRes.refresh_layout);
        loadingContainer = view.findViewById(IdRes.container);

        refreshLayout.setOnRefreshListener(
                this::onRefresh
        );
        
        // The tab bar is built before the grid, and no request is made until onFirstUserVisible.
        setupTabBar();

        setupArticleList();
        
    }

    private void onTabClick(BaseRecyclerAdapter<?, ?> adapter, View view, int position) {
        ArticleType.ChildrenBean item = tabAdapter.getData().get(position);

        // Taps compare ids against selectedColumnId, unlike the initial highlight, which matches
        // by code. Tapping the current column does nothing.
        if (TextUtils.equals(item.getId(), selectedColumnId)) {
            return;
        }
        selectedColumnId = item.getId();
        tabAdapter.setSelectedPosition(position);
        tabRecycler.smoothScrollToPosition(position);

        // Stops any refresh spinner before the column switch. pageNum 1 then makes loadArticles
        // replace the grid, and the new serial drops responses still pending for the previous
        // column.
        if(refreshLayout!=null) {
            refreshLayout.setRefreshing(false);
        }
        // Reset pagination and load articles
        pageNum = 1;
        loadArticles();
    }

    private void onRefresh() {
        // Reset pagination and post data request
        pageNum = 1;
        // Set before loadArticles so that call skips the dialog and reports a failure as a toast.
        refreshing = true;
        loadArticles();
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        // 第一次可见时请求网络
        loadArticles();
    }
    
}
