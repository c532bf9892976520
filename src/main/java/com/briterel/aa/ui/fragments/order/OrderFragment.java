/*
 * Hosts the order screen: a frame container that, on first visibility, gets a tree of tabs whose
 * leaves are order-list pages, plus a header with a search action and a date-range selector shared
 * by every page. Tabs are built from the index-aligned title and code arrays, and the second and
 * third top-level tabs each hold sub-tabs that add a filter code to the page arguments. A tab path
 * can arrive through onRestorePath before the tab host exists, so it is parked in two fields and
 * replayed when onFirstUserVisible attaches the host. The date selector pushes its range into
 * whichever page is current, and pages push their own range and account index back through
 * setCalendarRange and selectAccountTab when they become visible.
 */
package com.briterel.aa.ui.fragments.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.briterel.aa.ui.BaseFragment;
import com.briterel.aa.ui.activities.SearchActivity2;
import com.briterel.aa.ui.widget.CalendarSelector;
import com.briterel.aa.ui.widget.SelectMenu;
import com.briterel.tab.RootFragment;
import com.briterel.tab.TabProvider;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import com.briterel.aa.entry.BundleBuilder;
import unnamed.DrawableRes;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.TabAdapter;
import unnamed.PathRestorable;
import unnamed.TabItem;

/**
 * Serves as its own tab callback and tab adapter, since getTabListener and getTabAdapter both
 * return this instance, so the tab host asks it for the header and middle views and for each tab
 * item view.
 */
public class OrderFragment extends BaseFragment implements RootFragment.TabCallback, PathRestorable, TabAdapter, TabProvider
{
    /**
     * Both views come from the header view set up for type 0 and stay null until onViewCreated
     * runs for that type.
     */
    public SelectMenu selectMenu;
    public CalendarSelector calendarSelector;
    /**
     * Null until onFirstUserVisible attaches the tabs; onRestorePath checks it to choose between
     * applying a path now and parking it, and the calendar listener reads the current page from
     * it.
     */
    public RootFragment rootFragment;
    /**
     * Set by onRestorePath only while rootFragment is null. It is handed to attachWithState once and
     * then cleared.
     */
    public Bundle pendingBundle;
    /**
     * Tab path indices, kept and cleared under the same rule as pendingBundle.
     */
    public int[] pendingContentTypes;

    /**
     * Four account choices fed to selectMenu; the index passed with them picks the selected entry.
     */
    public static final String[] accountTabs = new String[]{"全部账户", "我的账户", "员工账户", "下级机构账户"};

    public static final String[] statusCodes = new String[]{
            "1",
            "2",
            "3",
            "4"
    };

    /**
     * Top-level tab titles, index-aligned with contentTypes, whose entry at the same index becomes
     * the CONTENT_TYPE argument of that tab's pages.
     */
    public static final String[] statusTitles = new String[]{"全部", "未支付", "已支付", "已退款", "已失效"};
    public static final int[] contentTypes = new int[]{0, 1, 2, 3, 4};

    /**
     * Sub-tabs of the second top-level tab; titles and codes are index-aligned, and the null code
     * of the first entry makes the page send no filter.
     */
    public static final String[] auditStatusTitles = new String[]{"全部", "未支付", "人核中", "核保失败", "已撤单",};
    public static final String[] auditStatusCodes = new String[]{null, "1", "2", "3", "4"};

    /**
     * Sub-tabs of the third top-level tab, paired with their codes the same way.
     */
    public static final String[] policyStatusTitles = new String[]{"全部", "已承保", "已终止"};
    public static final String[] policyStatusCodes = new String[]{null, "5", "6"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A bare container with a fixed id; the tab host is attached into it later, with getView()
        // as its parent.
        FrameLayout frameLayout = new FrameLayout(inflater.getContext());
        frameLayout.setId(IdRes.orderContainer);
        return frameLayout;
    }

    @Override
    public void onViewCreated(int type, View view, Bundle savedInstanceState)
    {
        // Type 0 is the header view supplied by the adapter method onCreateView(int, int, ...);
        // other types need no setup here.
        if (type == 0)
        {
            // The search icon opens the search screen with search_type 2.
            initHeaderWithoutClick(view, "订单", new int[]{
                    DrawableRes.icSearch}, (s, i) ->
            {
                Intent intent = new Intent(view.getContext(), SearchActivity2.class);
                intent.putExtra("search_type", 2);
                startActivity(intent);
            });

            selectMenu = view.findViewById(IdRes.selectMenu);
            selectMenu.setItems(accountTabs, 0);

            // The account menu, its parent and the side anchor are all hidden, yet selectMenu is
            // still kept and updated by selectAccountTab.
            View sideAnchor = view.findViewById(IdRes.sideAnchor);
            selectMenu.setVisibility(View.INVISIBLE);
            ((View) selectMenu.getParent()).setVisibility(View.GONE);
            sideAnchor.setVisibility(View.GONE);

            // Centering relies on the selector's parent being a FrameLayout, since its layout
            // params are cast to that type.
            calendarSelector = view.findViewById(IdRes.calendarSelector);
            ((FrameLayout.LayoutParams) calendarSelector.getLayoutParams()).gravity = Gravity.CENTER;

            calendarSelector.setOnCalendarSelectedListener(new CalendarSelector.OnCalendarSelectedListener()
            {
                @Override
                public void onOpen(long startTime, long endTime)
                {
                    // Opening the calendar closes the account menu.
                    selectMenu.hide(0L);
                }

                @Override
                public void onSelected(long startTime, long endTime)
                {
                    // The chosen range goes only to the page now shown; the cast holds because
                    // every leaf tab built in onFirstUserVisible is an OrderListFragment.
                    OrderListFragment page = (OrderListFragment) rootFragment.getCurrentFragment();
                    page.setTimeRange(startTime, endTime);
                }

                @Override
                public void onDismiss()
                {

                }
            });
        }
    }

    @Override
    public void onFirstUserVisible()
    {
        super.onFirstUserVisible();
        // Builds five top-level tabs; for each index i the pages get CONTENT_TYPE contentTypes[i],
        // which equals i.
        ArrayList<TabItem> tabInfos = new ArrayList<>();
        for (int i = 0; i < statusTitles.length; i++)
        {
            // Index 1 gets five sub-tabs, one per audit code; for example j = 2 gives CONTENT_TYPE
            // 1 and filter "2".
            if (i == 1)
            {
                ArrayList<TabItem> subTabInfos = new ArrayList<>();
                for (int j = 0; j < auditStatusTitles.length; j++)
                {
                    subTabInfos.add(new TabItem(
                            auditStatusTitles[j],
                            OrderListFragment.class,
                            new BundleBuilder().putInt("CONTENT_TYPE", contentTypes[i]).putString("filter", auditStatusCodes[j]).toBundle()));
                }
                tabInfos.add(new TabItem(statusTitles[i], subTabInfos));
            }
            else if (i == 2)
            {
                // Index 2 gets three sub-tabs whose filter is null, "5" or "6".
                ArrayList<TabItem> subTabInfos = new ArrayList<>();
                for (int j = 0; j < policyStatusTitles.length; j++)
                {
                    subTabInfos.add(new TabItem(
                            policyStatusTitles[j],
                            OrderListFragment.class,
                            new BundleBuilder().putInt("CONTENT_TYPE", contentTypes[i]).putString("filter", policyStatusCodes[j]).toBundle()));
                }
                tabInfos.add(new TabItem(statusTitles[i], subTabInfos));
            }
            else if (i == 3)
            {
                // Indexes 0, 3 and 4 become leaf tabs that carry only CONTENT_TYPE.
                tabInfos.add(new TabItem(
                        statusTitles[i],
                        OrderListFragment.class,
                        new BundleBuilder().putInt("CONTENT_TYPE", contentTypes[i]).toBundle()));
            }
            else
                tabInfos.add(new TabItem(
                        statusTitles[i],
                        OrderListFragment.class,
                        new BundleBuilder().putInt("CONTENT_TYPE", contentTypes[i]).toBundle()));
        }

        // Tabs are attached on first visibility rather than in onCreateView, so a path stored
        // earlier by onRestorePath is replayed here.
        rootFragment = RootFragment.attachWithState(
                getChildFragmentManager(), (ViewGroup) getView(),
                tabInfos, pendingBundle, pendingContentTypes);
        // After this, onRestorePath forwards straight to rootFragment, so these are never read again.
        pendingContentTypes = null;
        pendingBundle = null;
    }

    @Override
    public void onUserVisible()
    {
        super.onUserVisible();

        // Reapplied each time this screen becomes visible, not only on the first showing.
        ImmersionBar.with(this).statusBarDarkFont(true)
                .fitsSystemWindows(false).init();
    }

    @Override
    public RootFragment.TabCallback getTabListener()
    {
        return this;
    }

    /**
     * Rebuilds the account menu with tabIndex selected; a page calls this when it becomes visible.
     */
    public void selectAccountTab(int tabIndex)
    {
        selectMenu.setItems(accountTabs, tabIndex);
    }

    /**
     * Lets a page show its own date range in the shared selector.
     */
    public void setCalendarRange(long startTime, long endTime)
    {
        calendarSelector.setRange(startTime, endTime);
    }

    @Override
    public View onCreateView(int type, int position, LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        // Supplies the two fixed views of the tab host: type 0 is the header set up in
        // onViewCreated and type 1 the middle strip; position is unused and other types get null.
        if (type == 0)
        {
            return inflater.inflate(LayoutIds.orderHeader, parent, false);
        }
        else if (type == 1)
        {
            return inflater.inflate(LayoutIds.orderMiddle, parent, false);
        }
        return null;
    }

    /**
     * Always returns true, whether the path is applied now or kept for later; a second call before
     * attachment replaces the first path.
     */
    @Override
    public boolean onRestorePath(Bundle bundle, int... pathIndices)
    {
        // Before the tabs exist, keep the path until they are attached
        if (rootFragment != null)
            rootFragment.applyPath(bundle, pathIndices);
        else
        {
            pendingBundle = bundle;
            pendingContentTypes = pathIndices;
        }
        return true;
    }

    @Override
    public TabAdapter getTabAdapter()
    {
        return this;
    }

    /**
     * Neither clicks nor touches on tab items are handled here; both handlers return false for
     * every item.
     */
    @Override
    public boolean onItemClick(int type, View view, int itemIndex)
    {
        return false;
    }

    @Override
    public boolean onItemTouch(int type, View view, int itemIndex)
    {
        return false;
    }

    @Override
    public View createItemView(int type, LayoutInflater inflater, ViewGroup parent, List<TabItem> tabInfos, int count)
    {
        // Type 0 items are selectable tabs given weight 1, so in a horizontal LinearLayout they
        // share the width equally; type 1 items are plain tabs and other types get null.
        if (type == 0)
        {
            View view = RootFragment.inflateSelectableTab(inflater, parent, tabInfos, count);
            // Copying the existing params into LinearLayout params assumes the item's parent is a
            // LinearLayout.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(view.getLayoutParams());
            lp.weight = 1;
            view.setLayoutParams(lp);
            return view;
        }
        else if (type == 1)
        {
            return RootFragment.inflatePlainTab(inflater, parent, tabInfos, count);
        }
        return null;
    }
}
