/*
 * Shows a message center with three tabs, each a MsgFragment whose arguments carry a title and a
 * type of 1, 2 or 3. onCreate builds a bare FrameLayout as content, fills the tab list and only
 * then hands it to RootFragment.attach, so initTabs must run first. RootFragment reaches back into
 * this activity through getTabAdapter and getTabListener to build tab item views and page views,
 * restyle tabs on touch and click, and forward page lifecycle events. The header action opens a
 * confirmation dialog that marks every message in the currently shown fragment as read.
 */
package com.briterel.aa.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briterel.aa.ui.BaseActivity;
import com.briterel.aa.ui.fragments.message.MsgFragment;
import com.briterel.tab.RootFragment;
import com.briterel.tab.TabProvider;

import java.util.ArrayList;
import java.util.List;

import com.briterel.aa.entry.BundleBuilder;
import unnamed.ColorIds;
import unnamed.CustomDialog;
import unnamed.LayoutIds;
import unnamed.TabAdapter;
import unnamed.StringIds;
import unnamed.TabItem;
import unnamed.TabViewIds;
import unnamed.ViewIds;

public class MessageActivity extends BaseActivity implements RootFragment.TabCallback, TabAdapter, TabProvider {

    /**
     * Kept after attach so showMarkAllReadDialog can ask which fragment is current.
     */
    public RootFragment rootFragment;
    public final ArrayList<TabItem> tabs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentView = new FrameLayout(this);
        // A fixed id gives the container a stable identity, since fragments in Android are placed
        // into containers by view id.
        contentView.setId(ViewIds.fl_message);
        setContentView(contentView);
        initTabs();
        rootFragment = RootFragment.attach(getSupportFragmentManager(), contentView, tabs);
    }

    @Override
    public TabAdapter getTabAdapter() {
        return this;
    }

    @Override
    public RootFragment.TabCallback getTabListener() {
        return this;
    }

    /**
     * Clearing first means a repeat call rebuilds the same three tabs instead of adding
     * duplicates; the "title" argument is read back later for the dialog text.
     */
    public final void initTabs() {
        tabs.clear();
        tabs.add(new TabItem("服务提醒", MsgFragment.class, new BundleBuilder().putString("title", "服务提醒").putInt("type", 1).toBundle()));
        tabs.add(new TabItem("商品公告", MsgFragment.class, new BundleBuilder().putString("title", "商品公告").putInt("type", 2).toBundle()));
        tabs.add(new TabItem("系统通知", MsgFragment.class, new BundleBuilder().putString("title", "系统通知").putInt("type", 3).toBundle()));
    }

    @Override
    public View createItemView(int position, LayoutInflater inflater, ViewGroup parent, List<TabItem> list, int tabPosition) {
        View itemView = RootFragment.inflateSelectableTab(inflater, parent, list, tabPosition);
        // Spread the tabs evenly across the row
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemView.getLayoutParams());
        // A width of 0 lets the weight alone set each share, so with three tabs each gets a third
        // of the row. Copying the params into LinearLayout params assumes the tab row is a
        // LinearLayout.
        params.weight = 1;
        params.width = 0;
        itemView.setLayoutParams(params);
        return itemView;
    }

    @Override
    public View onCreateView(int position, int tabPosition, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every tab page inflates the same layout; position and tabPosition are ignored.
        return inflater.inflate(LayoutIds.msg_fragment, container, false);
    }

    @Override
    public boolean onItemTouch(int position, View itemView, int tabPosition) {
        // A touched tab is reset to the normal text and underline colours; onItemClick applies the
        // selected colour to both.
        TextView titleView = (TextView) itemView.findViewById(TabViewIds.title);
        titleView.setTextColor(getResources().getColor(ColorIds.tabNormalText));
        itemView.findViewById(TabViewIds.background).setBackgroundResource(ColorIds.tabNormalLine);
        return false;
    }

    @Override
    public boolean onItemClick(int position, View itemView, int tabPosition) {
        TextView titleView = (TextView) itemView.findViewById(TabViewIds.title);
        titleView.setTextColor(getResources().getColor(ColorIds.tabSelected));
        itemView.findViewById(TabViewIds.background).setBackgroundResource(ColorIds.tabSelected);
        return false;
    }

    @Override
    public void onViewCreated(int position, View pageView, Bundle savedInstanceState) {
        // The header is set up again each time a page view is created, with one action whose tap
        // passes its anchor view and index on to the dialog.
        initHeaderWithTexts("消息中心",
                new String[]{"一键已读"},
                (anchor, index) -> showMarkAllReadDialog(anchor, index)
        );
    }

    private void showMarkAllReadDialog(View anchor, int pos) {
        // The cast relies on every tab being a MsgFragment. When no fragment is current, the
        // message falls back to a generic page name and confirming does nothing except close the
        // dialog.
        MsgFragment currentFragment = (MsgFragment) rootFragment.getCurrentFragment();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(String.format("确定一键已读%s内的全部消息吗？", currentFragment != null ? currentFragment.getArguments().getString("title") : "当前页面"));
        builder.setNegativeButton(StringIds.cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(StringIds.confirm, (dialog, which) -> {
                    dialog.dismiss();
                    if (currentFragment != null) {
                        currentFragment.markAllRead();
                    }
                });
        builder.create().show();
    }

    /**
     * This and the lifecycle overrides that follow only delegate to the interface defaults.
     */
    @Override
    public void onPause(int tabPosition) {
        TabAdapter.super.onPause(tabPosition);
    }

    @Override
    public void onResume(int tabPosition) {
        TabAdapter.super.onResume(tabPosition);
    }

    @Override
    public void onDestroyView(int tabPosition) {
        TabAdapter.super.onDestroyView(tabPosition);
    }

    @Override
    public void onStart(int position) {
        TabAdapter.super.onStart(position);
    }

    @Override
    public void onStop(int position) {
        TabAdapter.super.onStop(position);
    }

    @Override
    public void onCreate(int position, Bundle args) {
        TabAdapter.super.onCreate(position, args);
    }

    @Override
    public void onDestroy(int position) {
        TabAdapter.super.onDestroy(position);
    }

    @Override
    public boolean onItemLongClick(int position, View itemView, int tabPosition) {
        return RootFragment.TabCallback.super.onItemLongClick(position, itemView, tabPosition);
    }
}
