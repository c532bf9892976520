/*
 * Runs the share assistant's main screen. It requests the category list, builds a two-level
 * RootFragment tab host whose leaf pages are ShareHelperFragment, and separately fetches share
 * totals for the level-0 header. The activity is the host's callback and adapter: it inflates the
 * header and tab views for each level, applies the unselected look on touch and the selected look
 * on click. The totals and the header binding arrive independently, and updateStats only fills the
 * header once both exist. The sort popup stores sortOrder, which getArgs returns, and then tells
 * the visible page its parameters changed.
 */
package com.briterel.aa.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.ShareHelperShare;
import com.briterel.aa.entry.ShareHelperTab;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.ViewBindingActivity;
import com.briterel.aa.ui.fragments.share.ShareHelperFragment;
import com.briterel.tab.RootFragment;
import com.briterel.tab.TabProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityShareHelperBinding;
import unnamed.ApiConfig;
import unnamed.CacheStore;
import unnamed.HttpRequester;
import unnamed.InitialLoad;
import unnamed.IntentDataHelper;
import unnamed.LayoutShareHelperTab2Binding;
import unnamed.LayoutShareHelperTabBinding;
import unnamed.LoadingDialog;
import unnamed.PopupShareHelperMoreBinding;
import unnamed.PopupShareHelperSortBinding;
import com.briterel.aa.R;
import unnamed.ListParamsProvider;
import com.gyf.immersionbar.ImmersionBar;
import unnamed.TabAdapter;
import unnamed.TabItem;
import unnamed.TabViewIds;

/**
 * Implements TabCallback, TabAdapter and TabProvider itself, and both getTabListener and
 * getTabAdapter return this, so the tab host calls back into this activity for header views, tab
 * views and selection changes.
 */
public class ShareHelperActivity extends ViewBindingActivity<ActivityShareHelperBinding> implements RootFragment.TabCallback, TabAdapter, TabProvider, ListParamsProvider, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Stays null until the type list loads with at least one entry; the header icon handler
     * returns early while it is null, and the sort handlers read the visible page from it.
     */
    public RootFragment tabFragment;
    /**
     * Latest totals from the shareTotal request; null until the first successful response.
     */
    public ShareHelperShare share;
    /**
     * Also used as the child index in the sort popup's tabLayout to highlight the current choice,
     * so that popup's children must be ordered hot first, then new.
     */
    public int sortOrder=1; //排序，0-最热，1-最新
    /**
     * Binding of the level-0 header, set in onViewCreated; together with share it gates
     * updateStats.
     */
    public LayoutShareHelperTabBinding statsBinding;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The index passed to the icon handler follows the order of the drawable array, so
        // reordering the icons requires changing the index checks below.
        getHeaderHelper().initWithIcons(getBinding().getRoot(), clickListener, "朋友圈助手", null, false,
                new int[]{R.drawable.ic_share_search, R.drawable.ic_share_favorite, R.drawable.ic_share_more},
                (v, index) -> {
                    if (tabFragment == null) {
                        return;
                    }

                    if (index == 0) {//搜索
                        Intent intent = new Intent(v.getContext(), SearchActivity2.class);
                        intent.putExtra("search_type", 5);
                        // Forwards the tab host's own arguments so the opened screen receives the
                        // same extras the host was created with.
                        intent.putExtras(tabFragment.requireArguments());
                        startActivity(intent);
                    } else if (index == 1) {//我的收藏
                        Intent intent = new Intent(v.getContext(), ShareHelperFavoriteActivity.class);
                        intent.putExtras(tabFragment.requireArguments());
                        startActivity(intent);
                    } else if (index == 2) {//更多
                        showMoreMenu(v);
                    }
                });

        // The header is made transparent and drawn under the status bar, which matches the
        // ImmersionBar setup below that does not fit system windows.
        getHeaderHelper().getHeaderView().setBackgroundColor(Color.TRANSPARENT);
        getHeaderHelper().getHeaderView().setShowStatusBar(true);

        //初始化沉浸式状态栏
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).init();
        // Tabs and totals load in parallel; whichever of the totals response and the level-0
        // header comes last is the one that fills in the stats.
        loadTabs();

        loadShareTotal();
    }

    @Override
    public View onCreateView(int level, int index, LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Level 0 gets the header that holds the stats; any other level gets the sub-tab header
        // that holds the sort button.
        if (level == 0) {
            return inflater.inflate(R.layout.layout_share_helper_tab, parent, false);
        }
        return inflater.inflate(R.layout.layout_share_helper_tab2, parent, false);
    }


    @Override
    public void onViewCreated(int level, View root, Bundle savedInstanceState) {
        // For level 0 the binding is kept before updateStats runs, in case the totals arrived
        // before the header existed.
        if (level == 1) {
            bindSortButton(root);
        } else if (level == 0) {
            this.statsBinding = LayoutShareHelperTabBinding.bind(root);
            updateStats();
        }
    }



    @Override
    public View createItemView(int level, LayoutInflater inflater, ViewGroup parent, List<TabItem> list, int position) {
        // Top tabs use RootFragment's selectable tab view; sub-tabs use a plain TextView, and only
        // the first one gets a left margin so the row starts indented. Both take their label from
        // the ShareHelperTab stored as the item's data.
        if (level == 0) {
            View view = RootFragment.inflateSelectableTab(inflater, parent, list, position);
            TextView text = view.findViewById(TabViewIds.title);
            text.setText(((ShareHelperTab) list.get(position).getData()).name);
            text.setTextColor(Color.parseColor("#3C464F"));
            return view;
        } else if (level == 1) {
            TextView view = (TextView) inflater.inflate(R.layout.layout_tab2, parent, false);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (position == 0) {
                lp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.margin);
            }
            view.setText(((ShareHelperTab) list.get(position).getData()).name);
            view.setTextColor(Color.parseColor("#3C464D"));
            return view;
        }
        // The tabs built in loadTabs have only two levels, so this branch is not reached by them.
        return null;
    }

    @Override
    public boolean onItemTouch(int level, View view, int position) {
        // Applies the unselected look: normal color, medium size, normal weight, transparent
        // background. onItemClick applies the matching selected look.
        if (level == 0) {
            TextView text = view.findViewById(TabViewIds.title);
            text.setTextColor(Color.parseColor("#3C464F"));
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textSizeMd));
            text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            view.setSelected(false);
            view.findViewById(TabViewIds.background).setBackgroundResource(R.color.transparent);
            return true;
        } else if (level == 1) {
            ((TextView) view.findViewById(R.id.text)).setTextColor(Color.parseColor("#3C464F"));
        }
        return false;
    }

    @Override
    public boolean onItemClick(int level, View view, int position) {
        if (level == 0) {
            TextView text = view.findViewById(TabViewIds.title);
            text.setTextColor(Color.parseColor("#FF8B00"));
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textSizeLg));
            text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            view.setSelected(true);
            view.findViewById(TabViewIds.background).setBackgroundResource(R.color.colorPrimary);

            // 选中的标签滚动到居中位置
            ViewParent parent = view.getParent().getParent();
            if (parent instanceof HorizontalScrollView) {
                HorizontalScrollView hs = (HorizontalScrollView) parent;
                int tabWith = view.getWidth();
                int scrollWidth = hs.getWidth();
                // Puts the tab's center at the scroller's center. For a 1080px scroller and a
                // 200px tab at left 900, x = 900 - (540 - 100) = 460, so the tab's center (1000)
                // lands at 1000 - 460 = 540. HorizontalScrollView clamps out-of-range targets, so
                // tabs near either edge scroll only as far as possible.
                hs.smoothScrollTo(view.getLeft() - (scrollWidth / 2 - tabWith / 2), 0);
            }

            return true;
        } else if (level == 1) {
            ((TextView) view.findViewById(R.id.text)).setTextColor(Color.parseColor("#FF8B00"));
        }
        return false;
    }

    @Override
    public boolean onItemLongClick(int level, View view, int position) {
        return RootFragment.TabCallback.super.onItemLongClick(level, view, position);
    }


    @Override
    public void onRefresh() {
        loadShareTotal();
    }

    @Override
    public RootFragment.TabCallback getTabListener() {
        return this;
    }

    @Override
    public TabAdapter getTabAdapter() {
        return this;
    }

    @InitialLoad
    public final void loadTabs() {
        // The loading dialog covers the tab container; on failure it shows the server message
        // instead of being dismissed.
        LoadingDialog loading = new LoadingDialog(this, getBinding().container, this);
        loading.show(getResources().getString(R.string.loading));

        Map<String, String> map = new HashMap<>();
        map.put("platCode", "102");
        HttpRequester.getInstance().postJson(ApiConfig.a + "/api/assistants/typeList", map, new RequestCallback<List<ShareHelperTab>>() {
            @Override
            public void onFailure(int code, int subcode, String message, String detail) {
                super.onFailure(code, subcode, message, detail);
                loading.showError(message);
            }

            @Override
            public void onSuccess(List<ShareHelperTab> data) {
                super.onSuccess(data);
                loading.dismiss();
                // An empty list attaches no tab host and leaves tabFragment null, so the header
                // icons do nothing.
                if (data.size() > 0) {
                    ArrayList<TabItem> tabs = new ArrayList<>();
                    for (ShareHelperTab tab : data) {
                        TabItem item;
                        // A category with children becomes a parent tab. Its first sub-tab carries
                        // the parent's own data renamed to 全部, followed by one sub-tab per child;
                        // for example, a parent with children A and B yields sub-tabs [全部, A, B].
                        if (tab.children != null && tab.children.size() > 0) {
                            ArrayList<TabItem> children = new ArrayList<>();

                            Bundle args1 = new Bundle();
                            // A clone is renamed so that the parent's own top tab keeps its
                            // original name.
                            ShareHelperTab tab1 = tab.clone();
                            tab1.name = "全部";
                            // Each page fragment receives its category under the "tab" key.
                            args1.putParcelable("tab", tab1);
                            children.add(new TabItem(tab1, ShareHelperFragment.class, args1));

                            for (ShareHelperTab child : tab.children) {
                                Bundle args2 = new Bundle();
                                args2.putParcelable("tab", child);
                                children.add(new TabItem(child, ShareHelperFragment.class, args2));
                            }

                            item = new TabItem(tab, children);
                        } else {
                            Bundle args = new Bundle();
                            args.putParcelable("tab", tab);
                            item = new TabItem(tab, ShareHelperFragment.class, args);
                        }
                        tabs.add(item);
                    }

                    // This is the only place tabFragment is set, after the host has been attached
                    // to the container.
                    tabFragment = RootFragment.attach(getSupportFragmentManager(), getBinding().container, tabs);
                }
            }
        });
    }

    public final void loadShareTotal() {
        // Only onSuccess is overridden, so a failed request leaves share and the displayed stats
        // as they were.
        HttpRequester.getInstance().get(ApiConfig.a + "/api/assistants/shareTotal", null, new RequestCallback<ShareHelperShare>() {
            @Override
            public void onSuccess(ShareHelperShare data) {
                super.onSuccess(data);
                share = data;
                updateStats();
            }
        });
    }

    public final void bindSortButton(View header) {
        LayoutShareHelperTab2Binding binding = LayoutShareHelperTab2Binding.bind(header);
        binding.sortButton.setOnClickListener(v -> {
            showSortPopup(binding, v);
        });
    }

    public final void showMoreMenu(View anchor) {
        // Being focusable and outside-touchable with a transparent background lets a tap outside
        // close the popup. The negative y offset pulls the popup up over its anchor by
        // popupOffsetY.
        PopupWindow window = new PopupWindow(this);
        PopupShareHelperMoreBinding binding = PopupShareHelperMoreBinding.inflate(getLayoutInflater());
        binding.settingsItem.setOnClickListener(v -> {
            openSettings(window, v);
        });
        binding.guideItem.setOnClickListener(v -> {
            openUserGuide(window, v);
        });

        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(binding.getRoot());
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.showAsDropDown(anchor, 0, -getResources().getDimensionPixelOffset(R.dimen.popupOffsetY), Gravity.START);
    }

    public final void updateStats() {
        // Both paths that can arrive last call this method, the header creation and the totals
        // response, so the order of arrival does not matter.
        if (statsBinding != null && share != null) {
            statsBinding.sharingDaysText.setText(share.sharingDays);
            statsBinding.shareWeekText.setText(share.shareWeek);
            statsBinding.shareCountText.setText(share.shareCount);
        }
    }

    private void showSortPopup(LayoutShareHelperTab2Binding binding, View sortBtn) {
        PopupShareHelperSortBinding ui = PopupShareHelperSortBinding.inflate(getLayoutInflater());
        // sortOrder picks the child to highlight: 0 is the hot option and 1 is the new option.
        TextView sort = (TextView) ui.tabLayout.getChildAt(sortOrder);
        sort.setTextColor(Color.parseColor("#FF8B00"));
        sort.setBackgroundColor(Color.parseColor("#F3F6FB"));

        PopupWindow window = new PopupWindow(ShareHelperActivity.this);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(ui.getRoot());
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        window.showAsDropDown(binding.sortButton, 0, 0, Gravity.START);

        ui.hotButton.setOnClickListener(v -> {
            selectHotSort(binding, window, v);
        });

        ui.newButton.setOnClickListener(v -> {
            selectNewSort(binding, window, v);
        });
    }

    /**
     * Stores the choice, updates the label and closes the popup. If the visible page implements
     * ListParamsProvider, it is then asked to reload, and it can read the new order through
     * getArgs.
     */
    private void selectHotSort(LayoutShareHelperTab2Binding binding, PopupWindow window, View v) {
        sortOrder = 0;
        binding.sortText.setText("最热");
        window.dismiss();
        if (tabFragment.getCurrentFragment() instanceof ListParamsProvider) {
            ((ListParamsProvider) tabFragment.getCurrentFragment()).onParamsChanged();
        }
    }

    private void selectNewSort(LayoutShareHelperTab2Binding binding, PopupWindow window, View v) {
        sortOrder = 1;
        binding.sortText.setText("最新");
        window.dismiss();
        if (tabFragment.getCurrentFragment() instanceof ListParamsProvider) {
            ((ListParamsProvider) tabFragment.getCurrentFragment()).onParamsChanged();
        }
    }

    private void openSettings(PopupWindow window, View v) {
        // getUser is only reached after hasValidUser passes. Users of type "1" open the URL cached
        // under KEY_SETTINGS_REDIRECT and the popup stays open; all other users get the settings
        // screen and the popup is dismissed.
        if(UserManager.getInstance().hasValidUser(this)&& UserManager.getInstance().getUser().getUserType().equals("1")){
            IntentDataHelper.getInstance().openUrl(v.getContext(), CacheStore.getInstance().getString(CacheStore.KEY_SETTINGS_REDIRECT,""));
        }else{
            Intent intent = new Intent(v.getContext(), ShareHelperSettingsActivity.class);
            startActivity(intent);
            window.dismiss();
        }

    }

    private void openUserGuide(PopupWindow window, View v) {
        Intent intent = new Intent(v.getContext(), WebActivity.class);
        intent.putExtra("url", "https://h5.app.example/apps/userGuide");
        startActivity(intent);
        window.dismiss();
    }

    @Override
    public Object getArgs() {
        // Returns sortOrder followed by an empty string, so a page reads the current sort choice
        // at the moment it asks for its parameters.
        return new Object[]{sortOrder,""};
    }

    /**
     * This and the lifecycle overrides below delegate straight to the interface defaults.
     */
    @Override
    public void onPause(int position) {
        TabAdapter.super.onPause(position);
    }

    @Override
    public void onDestroyView(int position) {
        TabAdapter.super.onDestroyView(position);
    }

    @Override
    public void onCreate(int position, Bundle args) {
        TabAdapter.super.onCreate(position, args);
    }


    @Override
    public void onResume(int position) {
        TabAdapter.super.onResume(position);
    }

    @Override
    public void onDestroy(int position) {
        TabAdapter.super.onDestroy(position);
    }

    @Override
    public void onStop(int position) {
        TabAdapter.super.onStop(position);
    }

    @Override
    public void onStart(int position) {
        TabAdapter.super.onStart(position);
    }

    @Override
    public void onParamsChanged() {
        ListParamsProvider.super.onParamsChanged();
    }
}
