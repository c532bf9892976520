/*
 * Shows a paged list of items from a JSON POST endpoint under a banner, with pull-to-refresh,
 * load-more, and a toolbar that fades in as the content scrolls. pageNo is the page to request and
 * loadedPageNo the last one that arrived. onRefresh resets to page 1 and nextPage advances; both
 * then call loadData. The loadData callback clears the list on page 1, appends results, and
 * decides whether more pages exist. initViews has to run before any load, because loadData and
 * onUserVisible use the adapter and views it sets.
 */
package com.briterel.aa.ui.fragments.home;

import android.animation.ArgbEvaluator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briterel.aa.entry.FN;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.BaseFragment;

import java.util.Map;

import unnamed.ApiConfig;
import unnamed.BaseRecyclerAdapter;
import unnamed.ColorRes;
import unnamed.DensityUtils;
import unnamed.DividerBuilder;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.ImageLoader;
import unnamed.InitialLoad;
import unnamed.IntentDataHelper;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.RecyclerViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import unnamed.StringRes;
import unnamed.ThemeDimens;

public class FNFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public SwipeRefreshLayout refreshLayout;
    public NestedScrollView scrollView;
    public RecyclerView recyclerView;
    public EnergyAdapter adapter;
    /**
     * pageNo is advanced before a request; loadedPageNo keeps the last page that loaded so a
     * failed request can roll back.
     */
    public int pageNo = 1;
    private int loadedPageNo = 1;
    public ViewGroup loadingContainer;
    public View contentView;
    public View emptyView;
    public ImageView bannerView;
    public TextView footerText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.homeFragment, container, false);
    }

    /**
     * A pageSize of 20 matches the check in onSuccess: a page with fewer than 20 items is taken as
     * the last.
     */
    public final Map<String, Object> buildParams() {
        ArrayMap<String, Object> arrayMap = new ArrayMap<String, Object>();
        arrayMap.put("pageSize", 20);
        arrayMap.put("pageNo", pageNo);
        return arrayMap;
    }

    @SuppressLint("RestrictedApi")
    public final void initViews(View view) {
        setHeaderTitle(view, "赋能");

        // Starts in the same state as the top branch of onScrollChanged, with the title and
        // background both set from the headerTop resource.
        getHeaderHelper().getToolbar().setBackgroundResource(ColorRes.headerTop);
        getHeaderHelper().getToolbar().setTitleTextColor(getResources().getColor(ColorRes.headerTop));
        loadingContainer = view.findViewById(IdRes.loadingContainer);
        scrollView = view.findViewById(IdRes.scrollView);
        refreshLayout = view.findViewById(IdRes.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshing(false);
        recyclerView = view.findViewById(IdRes.recyclerView);
        recyclerView.setFocusable(false);

        contentView = view.findViewById(IdRes.contentView);
        emptyView = view.findViewById(IdRes.emptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        RecyclerView.ItemDecoration recyclerDecoration = new DividerBuilder.Builder(getActivity())
                .marginResId(ThemeDimens.pageMargin)
                .colorResId(ColorRes.headerTop)
                .skip(0, 1)
                .build();
        recyclerView.addItemDecoration(recyclerDecoration);
        adapter = new EnergyAdapter();
        recyclerView.setAdapter(adapter);
        // The adapter calls back into nextPage for more items and into onItemClick for taps.
        adapter.setOnLoadMoreListener(this::nextPage, recyclerView);
        adapter.setOnItemClickListener(this::onItemClick);

        // Both sizes scale with screen height. For a 1500 px screen, bannerHeight is 1316 and
        // contentTopHeight is 988.
        int bannerHeight = (int) (DensityUtils.getScreenHeight(getActivity()) * 0.87733334f);
        int contentTopHeight = (int) (DensityUtils.getScreenHeight(getActivity()) * 0.6586667f);

        bannerView = view.findViewById(IdRes.bannerView);
        bannerView.getLayoutParams().height = bannerHeight;

        ViewGroup.MarginLayoutParams headerParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // The content's top margin sets where the list starts, and the same value drives the fade
        // thresholds below.
        headerParams.topMargin = contentTopHeight;

        // The footer is visible only while the list has items; onSuccess toggles it along with the
        // empty view.
        footerText = new TextView(getContext());
        footerText.setText("- 更多赋能 敬请期待 -");
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextColor(Color.parseColor("#B1B5B9"));

        adapter.addFooterView(footerText);

        // The header fades between 5/9 and 6/9 of the content's top offset
        float rate = contentTopHeight / 9.0f;
        // With contentTopHeight 988, rate is about 109.8, so offsetTop is 548 and offsetBottom
        // 658, and the fade runs over 110 px of scroll.
        int offsetTop = (int) (5.0f * rate);
        int offsetBottom = (int) (rate * 6.0f);

        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (c, scrollX, scrollY, oldScrollX, oldScrollY) -> onScrollChanged(offsetTop, offsetBottom, c, scrollX, scrollY, oldScrollX, oldScrollY));
    }

    /**
     * Picks the toolbar look from the vertical scroll: the initial colors above offsetTop, the
     * scrolled colors past offsetBottom, and a blend in between.
     */
    private void onScrollChanged(int offsetTop, int offsetBottom, NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollY < offsetTop) {
            getHeaderHelper().getToolbar().setBackgroundResource(ColorRes.headerTop);
            getHeaderHelper().getToolbar().setTitleTextColor(getResources().getColor(ColorRes.headerTop));
        } else if (scrollY > offsetBottom) {
            getHeaderHelper().getToolbar().setBackgroundResource(ColorRes.headerScrolled);
            getHeaderHelper().getToolbar().setTitleTextColor(getResources().getColor(ColorRes.headerTitleScrolled));
        } else {
            ArgbEvaluator evaluator = ArgbEvaluator.getInstance();
            // offset is the fraction of the way through the band. With the numbers above, scrollY
            // 603 gives (603 - 548) / 110 = 0.5.
            float offset = (float) (scrollY - offsetTop) / (offsetBottom - offsetTop);
            // The background goes from fully transparent white to opaque white, and the title from
            // transparent black (0) to opaque black, so both fade in together; at offset 0.5 each
            // is about half opaque.
            int bgColor = (int) evaluator.evaluate(offset, Color.WHITE & 0x00ffffff, 0xffffffff);
            int textColor = (int) evaluator.evaluate(offset, Color.BLACK & 0x00000000, 0xff000000);
            getHeaderHelper().getToolbar().setBackgroundColor(bgColor);
            getHeaderHelper().getToolbar().setTitleTextColor(textColor);
        }
    }

    /**
     * The item at position is cast to FN.Item, and its url is opened from the activity.
     */
    private void onItemClick(BaseRecyclerAdapter baseQuickAdapter, View view, int position) {
        FN.Item item = (FN.Item) baseQuickAdapter.getItem(position);
        IntentDataHelper.getInstance().openUrl(requireActivity(), item.url);
    }

    @InitialLoad
    public final void loadData() {
        // A loading dialog covers loadingContainer only while the list is empty. Later loads show
        // no dialog, and their failures go through adapter.loadMoreFail instead.
        LoadingDialog loadingDialog = null;
        if (adapter.getData().size() == 0) {
            loadingDialog = new LoadingDialog(getActivity(), loadingContainer, this);
            loadingDialog.show(getString(StringRes.loading));
        }
        // Copied to an effectively final local so the anonymous callback can read it.
        LoadingDialog finalLoadingDialog = loadingDialog;
        HttpRequester.getInstance()
                .postJson(ApiConfig.a + "/plat/energizeMechan/api/queryEnergizeListV2", buildParams(), new RequestCallback<FN>(this) {
                    @Override
                    public void onFailure(int code, int failCode, String msg, String error) {
                        super.onFailure(code, failCode, msg, error);
                        // Returns to the last page loaded so a retry asks for the same page. It
                        // never goes below 1.
                        pageNo = loadedPageNo;
                        if (finalLoadingDialog != null) {
                            finalLoadingDialog.showError(msg);
                        } else {
                            adapter.loadMoreFail();
                        }
                        refreshLayout.setRefreshing(false);
                        showToast(msg);
                    }

                    @Override
                    public void onSuccess(FN fn) {
                        super.onSuccess(fn);
                        // Records the page that arrived, the value onFailure rolls back to.
                        loadedPageNo = pageNo;
                        adapter.loadMoreComplete();
                        refreshLayout.setRefreshing(false);
                        if (fn.banner != null) {
                            bannerView.setVisibility(View.VISIBLE);
                            ImageLoader.loadDefault(getActivity(), fn.banner, bannerView);
                        } else {
                            bannerView.setVisibility(View.INVISIBLE);
                        }
                        if (finalLoadingDialog != null)
                            finalLoadingDialog.dismiss();
                        // Page 1 replaces the list, on a first load or a refresh; later pages
                        // append.
                        if (pageNo == 1)
                            adapter.getData().clear();
                        adapter.addData(fn.energizes);
                        // A full page of 20 keeps load-more on; any shorter page, including an
                        // empty one, ends it.
                        if (fn.energizes.size() >= 20) {
                            adapter.setLoadMoreEnabled(true);
                        } else {
                            adapter.setLoadMoreEnabled(false);
                            adapter.loadMoreEnd();
                        }
                        // Decided from the whole list, not from this page, so an empty later page
                        // still keeps the footer.
                        if (adapter.getData().size() > 0) {
                            footerText.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            footerText.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Resets to the first page; onSuccess then clears the old items before adding the new
        // ones.
        pageNo = 1;
        loadData();
    }

    private void nextPage() {
        // Advances before requesting; onFailure sets pageNo back to loadedPageNo.
        pageNo++;
        loadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // Loads only when nothing is shown yet, so returning to the tab keeps the current list.
        if (adapter.getData().size() == 0) loadData();

        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .init();
    }

    /**
     * Binds each FN.Item to an image whose height is derived from the screen width.
     */
    public class EnergyAdapter extends BaseRecyclerAdapter<FN.Item, RecyclerViewHolder> {

        public int itemWidth;

        public EnergyAdapter() {
            super(LayoutIds.energyItem);
            WindowManager manager = (WindowManager) requireActivity().getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            int width = display.getWidth();
            // Item width is the display width minus the page margin on both sides. The adapter is
            // built in initViews, so requireActivity() has an attached activity here.
            itemWidth = width - requireActivity().getResources().getDimensionPixelOffset(ThemeDimens.pageMargin) * 2;
        }

        @Override
        public void convert(RecyclerViewHolder recyclerViewHolder, FN.Item item) {
            ImageView itemImage = (ImageView) recyclerViewHolder.getView(IdRes.itemImage);
            LinearLayout.LayoutParams params;
            if (itemImage.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                params = (LinearLayout.LayoutParams) itemImage.getLayoutParams();
            } else {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // Height follows width by a fixed ratio. A 1080 px display with 30 px margins gives
            // itemWidth 1020 and a height of 413.
            int itemHeight = (int) (itemWidth * 0.4057971f);
            params.height = itemHeight;
            getData().size();
            recyclerViewHolder.getAdapterPosition();
            itemImage.setLayoutParams(params);
            ImageLoader.loadDefault(context, item.imageUrl, itemImage);
        }
    }
}
