/*
 * Shows a website's products under one- or two-level tabs built from the WebsitePreview passed in
 * the intent under "preview". setupTabs copies the preview's tab list and puts an extra "全部"
 * entry, carrying the parent's id, in front of each non-empty child list. It then turns every leaf
 * into a WebsiteProductFragment tab whose arguments carry the tab id, theme, website id and isAll
 * flag. RootFragment hosts the tabs and calls back into this activity, as TabCallback, for
 * touches, clicks and second-level item views. The selected position at each level is kept in
 * selectPositions, saved with the instance state and handed back to RootFragment on recreation.
 */
package com.briterel.aa.ui.activities;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briterel.aa.entry.WebsiteInfo;
import com.briterel.aa.entry.WebsitePreview;
import com.briterel.aa.ui.BaseActivity;
import com.briterel.aa.ui.fragments.website.WebsiteProductFragment;
import com.briterel.tab.RootFragment;
import com.briterel.tab.TabProvider;

import java.util.ArrayList;
import java.util.List;

import unnamed.IdRes;
import unnamed.ColorRes;
import unnamed.LayoutIds;
import unnamed.TabAdapter;
import unnamed.TabItem;
import unnamed.TabViewIds;

public class WebsiteProductActivity extends BaseActivity implements RootFragment.TabCallback, TabProvider {

    public FrameLayout contentContainer;

    /**
     * Index 0 holds the top-level selection and index 1 the second level. Both start at 0, and
     * onItemClick updates them.
     */
    public final int[] selectPositions = new int[2];

    public WebsitePreview preview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved array is restored only if it has exactly two entries; anything else leaves the
        // zero defaults.
        if (savedInstanceState != null) {
            int[] selections = savedInstanceState.getIntArray("mSelectPosition");
            if (selections != null && selections.length == 2) {
                selectPositions[0] = selections[0];
                selectPositions[1] = selections[1];
            }
        }

        setContentView(LayoutIds.activity_website_product);

        initSimpleHeader("产品管理");

        // The extra is required, because its tabs and header are read below without null checks.
        preview = getIntent().getParcelableExtra("preview");

        contentContainer = findViewById(IdRes.container);

        // Passing false builds the nested layout, in which child tabs become second-level tabs.
        setupTabs(preview.tabs, preview.header.theme, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same array that RootFragment reads on attach, so after recreation the tabs
        // reopen at the last clicked positions.
        outState.putIntArray("mSelectPosition", selectPositions);
    }

    /**
     * Each source tab is cloned, and a "全部" child is then inserted at position 0 of its children.
     * Tabs with null or empty children get nothing extra. For example, a tab A with children [x,
     * y] becomes [全部, x, y], where 全部 uses A's id, giving three second-level tabs.
     */
    public final void setupTabs(ArrayList<WebsiteInfo.Tabbar> tabs, WebsiteInfo.Theme theme, boolean hideFirstTab) {
        ArrayList<WebsiteInfo.Tabbar> tabs2 = new ArrayList<>();
        if (tabs != null && tabs.size() > 0) {
            for (int i = 0; i < tabs.size(); i++) {
                WebsiteInfo.Tabbar tabbar = tabs.get(i).clone();
                if (tabbar.children != null && tabbar.children.size() > 0) {
                    tabbar.children.add(0, new WebsiteInfo.Tabbar("全部", tabbar.id));
                }
                tabs2.add(tabbar);
            }
        }

        ArrayList<TabItem> list = new ArrayList<>();
        if (tabs2.size() > 0) {
            // With hideFirstTab set, every top-level tab becomes a single flat tab and its
            // children are ignored.
            if (hideFirstTab) {
                for (int i = 0; i < tabs2.size(); i++) {
                    WebsiteInfo.Tabbar bar = tabs2.get(i);
                    Bundle args = new Bundle();
                    args.putString("id", bar.id);
                    args.putParcelable("Theme", theme);
                    args.putString("WebsiteId", preview.header.id);
                    args.putString("isAll", bar.isAll);
                    list.add(new TabItem(bar.name, WebsiteProductFragment.class, args));
                }
            } else {
                for (int i = 0; i < tabs2.size(); i++) {
                    WebsiteInfo.Tabbar tab = tabs2.get(i);
                    ArrayList<WebsiteInfo.Tabbar> children = tab.children;
                    // A parent with children becomes a group TabItem holding one fragment tab per
                    // child. Each child tab carries its own id but takes the parent's isAll value.
                    if (children != null && children.size() > 0) {
                        ArrayList<TabItem> fragments = new ArrayList<>();
                        for (WebsiteInfo.Tabbar bar : children) {
                            Bundle args = new Bundle();
                            args.putString("id", bar.id);
                            args.putParcelable("Theme", theme);
                            args.putString("WebsiteId", preview.header.id);
                            args.putString("isAll", tab.isAll);
                            fragments.add(new TabItem(bar.name, WebsiteProductFragment.class, args));
                        }
                        list.add(new TabItem(tab.name, fragments));
                    } else {
                        Bundle args = new Bundle();
                        args.putString("id", tab.id);
                        args.putParcelable("Theme", theme);
                        args.putString("WebsiteId", preview.header.id);
                        args.putString("isAll", tab.isAll);
                        list.add(new TabItem(tab.name, WebsiteProductFragment.class, args));
                    }
                }
            }

            // Nothing is attached when the copied list is empty, which includes null tabs, so the
            // container stays blank.
            RootFragment.attachWithState(getSupportFragmentManager(), contentContainer, list, null, selectPositions);
        }
    }

    @Override
    public RootFragment.TabCallback getTabListener() {
        return this;
    }

    @Override
    public TabAdapter getTabAdapter() {
        return null;
    }

    @Override
    public boolean onItemTouch(int level, View view, int position) {
        if (level == 0) {
            ((TextView) view.findViewById(TabViewIds.title)).setTextColor(getResources().getColor(ColorRes.tab_text_normal));
            view.findViewById(TabViewIds.background).setBackgroundResource(ColorRes.tab_indicator_normal);
        } else {
            view.setSelected(false);
        }
        return false;
    }

    @Override
    public boolean onItemClick(int level, View view, int position) {
        selectPositions[level] = position;
        if (level == 0) {
            TextView textView = view.findViewById(TabViewIds.title);
            textView.setTextColor(getResources().getColor(ColorRes.theme_color));
            View line = view.findViewById(TabViewIds.background);
            line.setBackgroundResource(ColorRes.theme_color);
        } else {
            view.setSelected(true);
        }
        return false;
    }

    @Override
    public boolean onItemLongClick(int level, View view, int position) {
        return RootFragment.TabCallback.super.onItemLongClick(level, view, position);
    }

    @Override
    public View createItemView(int level, LayoutInflater inflater, ViewGroup parent, List<TabItem> roots, int position) {
        if (level == 1) {
            View view = RootFragment.inflatePlainTab(inflater, parent, roots, position);
            TextView subTextView = view.findViewById(TabViewIds.title);
            int color = getResources().getColor(ColorRes.theme_color);
            // Entries 0 to 2 of the background's state list are tinted with the theme colour, with
            // entries 1 and 2 at alpha 25 of 255, about a tenth opacity. An entry that is missing,
            // unreadable or not a GradientDrawable is skipped.
            if (subTextView.getBackground() instanceof StateListDrawable) {
                Drawable drawable = getStateDrawableAt((StateListDrawable) subTextView.getBackground(), 0);
                if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setColor(color);
                }
                drawable = getStateDrawableAt((StateListDrawable) subTextView.getBackground(), 1);
                if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setColor(color);
                    drawable.setAlpha(25);
                }
                drawable = getStateDrawableAt((StateListDrawable) subTextView.getBackground(), 2);
                if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setColor(color);
                    drawable.setAlpha(25);
                }
            }
            // The empty state set matches any state, so it must come after the selected entry.
            // Selected text uses -1, which is 0xFFFFFFFF white, and all other text uses the theme
            // colour.
            int[][] states = new int[][]{{android.R.attr.state_selected}, {}};
            int[] colors = new int[]{-1, getResources().getColor(ColorRes.theme_color)};
            subTextView.setTextColor(new ColorStateList(states, colors));
            return view;
        }

        return null;
    }

    // StateListDrawable.getStateDrawable is not public API, so it is called by reflection.
    public final Drawable getStateDrawableAt(StateListDrawable drawable, int index) {
        try {
            // The index is the entry's position in the state list, and the method is looked up on
            // the drawable's runtime class.
            return (Drawable) drawable.getClass().getDeclaredMethod("getStateDrawable", int.class).invoke(drawable, index);
        } catch (Exception e) {
            // Any failure yields null, and the callers' instanceof checks then skip that entry.
            return null;
        }
    }
}
