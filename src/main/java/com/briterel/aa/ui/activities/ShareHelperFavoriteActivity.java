/*
 * Shows the favorites screen as a two-level tab host of ShareHelperFavoriteFragment pages. It
 * first posts for the favorite categories. If any come back, they become tabs the same way the
 * main screen builds them, with a 全部 clone leading each child row. If none come back, it rebuilds
 * the tabs passed in the "tabs" intent extra and points every leaf at the favorites fragment. The
 * activity is its own tab callback and adapter: it styles tabs on touch and click and hides the
 * sort button in the sub-tab header.
 */
package com.briterel.aa.ui.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briterel.aa.entry.ShareHelperTab;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.ViewBindingActivity;
import com.briterel.aa.ui.fragments.share.ShareHelperFavoriteFragment;
import com.briterel.tab.RootFragment;
import com.briterel.tab.TabProvider;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityShareHelperFavoriteBinding;
import unnamed.ApiConfig;
import com.briterel.aa.entry.BundleBuilder;
import unnamed.HttpRequester;
import unnamed.InitialLoad;
import unnamed.LayoutShareHelperTab2Binding;
import unnamed.LoadingDialog;
import com.briterel.aa.R;
import unnamed.TabAdapter;
import unnamed.TabItem;
import unnamed.TabViewIds;

/**
 * The RootFragment returned by attach is not kept, so nothing here reads or notifies the visible
 * page.
 */
public class ShareHelperFavoriteActivity extends ViewBindingActivity<ActivityShareHelperFavoriteBinding> implements RootFragment.TabCallback, TabAdapter, TabProvider {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("我的收藏");
        loadFavoriteTabs();
    }

    @Override
    public View onCreateView(int level, int index, LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Level 0 uses the favorites header layout; deeper levels reuse the main screen's sub-tab
        // header.
        if (level == 0) {
            return inflater.inflate(R.layout.layout_share_helper_favorite_tab, parent, false);
        }
        return inflater.inflate(R.layout.layout_share_helper_tab2, parent, false);
    }

    @Override
    public void onViewCreated(int level, View root, Bundle savedInstanceState) {
        if (level == 1) {
            // This screen has no sort, so the sort button that comes with the shared sub-tab
            // layout is hidden.
            LayoutShareHelperTab2Binding.bind(root).sortButton.setVisibility(View.GONE);
        }
    }

    @Override
    public View createItemView(int level, LayoutInflater inflater, ViewGroup parent, List<TabItem> list, int index) {
        if (level == 0) {
            // Top tabs use the selectable tab view and sub-tabs a plain TextView, and only the
            // first sub-tab is indented. Labels come from the ShareHelperTab stored as each item's
            // data.
            View view = RootFragment.inflateSelectableTab(inflater, parent, list, index);
            TextView text = view.findViewById(TabViewIds.title);
            text.setText(((ShareHelperTab) list.get(index).getData()).name);
            text.setTextColor(Color.parseColor("#3C464F"));
            return view;
        } else if (level == 1) {
            TextView view = (TextView) inflater.inflate(R.layout.layout_tab2, parent, false);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (index == 0) {
                lp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.margin);
            }
            view.setText(((ShareHelperTab) list.get(index).getData()).name);
            view.setTextColor(Color.parseColor("#3C464D"));
            return view;
        }
        // The tabs built here have only two levels, so this branch is not reached by them.
        return null;
    }

    @Override
    public boolean onItemTouch(int level, View view, int position) {
        if (level == 0) {
            // Applies the unselected look, the counterpart of the selected look set in
            // onItemClick.
            TextView text = view.findViewById(TabViewIds.title);
            text.setTextColor(Color.parseColor("#3C464F"));
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textSizeMd));
            text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            view.findViewById(TabViewIds.background).setBackgroundResource(R.color.transparent);
            view.setSelected(false);
            return true;
        } else if (level == 1) {
            ((TextView) view.findViewById(R.id.text)).setTextColor(Color.parseColor("#3C464F"));
        }
        return false;
    }

    @Override
    public boolean onItemClick(int level, View view, int position) {
        if (level == 0) {
            // Applies the selected look: highlight color, large bold text and the primary
            // background. Unlike the main screen, the tab is not scrolled to the center.
            TextView text = view.findViewById(TabViewIds.title);
            text.setTextColor(Color.parseColor("#FF8B00"));
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textSizeLg));
            text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            view.findViewById(TabViewIds.background).setBackgroundResource(R.color.colorPrimary);

            view.setSelected(true);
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
    public RootFragment.TabCallback getTabListener() {
        return this;
    }

    @Override
    public TabAdapter getTabAdapter() {
        return this;
    }

    @Override
    public void onResume(int position) {
        TabAdapter.super.onResume(position);
    }

    @Override
    public void onStart(int position) {
        TabAdapter.super.onStart(position);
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

    @InitialLoad
    public final void loadFavoriteTabs() {
        LoadingDialog loading = new LoadingDialog(this, getBinding().container, this);
        loading.show(getResources().getString(R.string.loading));

        // Sends no body parameters, unlike the main screen's type-list request.
        HttpRequester.getInstance().postJson(ApiConfig.a + "/api/assistants/typeList/collect", null, new RequestCallback<List<ShareHelperTab>>() {
            @Override
            public void onFailure(int code, int subcode, String message, String detail) {
                super.onFailure(code, subcode, message, detail);
                loading.showError(message);
            }

            @Override
            public void onSuccess(List<ShareHelperTab> data) {
                super.onSuccess(data);
                loading.dismiss();
                // An empty result falls back to the categories passed in by the caller.
                if (data.size() > 0) {
                    ArrayList<TabItem> tabs = new ArrayList<>();
                    for (ShareHelperTab tab : data) {
                        TabItem item;
                        if (tab.children != null && tab.children.size() > 0) {
                            ArrayList<TabItem> children = new ArrayList<>();

                            Bundle args1 = new Bundle();
                            // A clone is renamed to 全部 so that the parent's own top tab keeps its
                            // name; for a parent with children A and B the sub-tabs are [全部, A,
                            // B].
                            ShareHelperTab tab1 = tab.clone();
                            tab1.name = "全部";
                            args1.putParcelable("tab", tab1);
                            children.add(new TabItem(tab1, ShareHelperFavoriteFragment.class, args1));

                            for (ShareHelperTab child : tab.children) {
                                Bundle args = new Bundle();
                                args.putParcelable("tab", child);
                                children.add(new TabItem(child, ShareHelperFavoriteFragment.class, args));
                            }

                            item = new TabItem(tab, children);
                        } else {
                            Bundle args = new Bundle();
                            args.putParcelable("tab", tab);
                            item = new TabItem(tab, ShareHelperFavoriteFragment.class, args);
                        }
                        tabs.add(item);
                    }

                    RootFragment.attach(getSupportFragmentManager(), getBinding().container, tabs);
                } else {
                    // 没有收藏分类时，使用传入的分类
                    loadTabsFromIntent();
                }
            }
        });
    }

    public final void loadTabsFromIntent() {
        // Reads the "tabs" list of TabItems from the intent. Each item's data is cast to
        // Parcelable so it can be repackaged under the "tab" key.
        ArrayList<TabItem> tabs = getIntent().getParcelableArrayListExtra("tabs");
        ArrayList<TabItem> tabs2 = new ArrayList<>(tabs.size());
        for (TabItem item : tabs) {
            TabItem item2;
            // Children are copied in their given order and no 全部 entry is added; whatever fragment
            // class the passed items named is replaced with ShareHelperFavoriteFragment.
            if (item.getChildren() != null && item.getChildren().size() > 0) {
                ArrayList<TabItem> children2 = new ArrayList<>();
                for (TabItem child : item.getChildren()) {
                    Bundle args = new BundleBuilder().putParcelable("tab", (Parcelable) child.getData()).toBundle();
                    children2.add(new TabItem(child.getData(), ShareHelperFavoriteFragment.class, args));
                }
                item2 = new TabItem(item.getData(), children2);
            } else {
                Bundle args = new BundleBuilder().putParcelable("tab", (Parcelable) item.getData()).toBundle();
                item2 = new TabItem(item.getData(), ShareHelperFavoriteFragment.class, args);
            }
            tabs2.add(item2);
        }

        RootFragment.attach(getSupportFragmentManager(), getBinding().container, tabs2);
    }
}
