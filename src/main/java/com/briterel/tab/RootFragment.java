/*
 * Root layer of a tab hierarchy: a fragment held under the tag tabRoot, whose arguments store the
 * tab list, layer 0 and position -1. attach and attachWithState find or create it, apply a path
 * with optional saved state, and commit it shown into a host container. The two static inflaters
 * build item views, one with a selectable pill background and one plain. TabCallback is how a host
 * creates item views and reacts to clicks, long presses and touches.
 */
package com.briterel.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

import unnamed.TabColors;
import unnamed.TabDimens;
import unnamed.TabItem;
import unnamed.TabLayouts;
import unnamed.TabViewIds;

/**
 * Root Tab
 */
public final class RootFragment extends TabFragment implements LifecycleEventObserver {
    //接口
    //=====================================================================================
    //Tab回调
    public interface TabCallback {
        //创建Item
        View createItemView(int position, LayoutInflater inflater, ViewGroup parent, List<TabItem> items, int index);

        //Item被点击
        boolean onItemClick(int position, View item, int index);

        //Item被长按 (used as a veto: true refuses to select the item)
        default boolean onItemLongClick(int position, View item, int index) {
            // By default a long press doesn't block selection; an implementation opts in by
            // overriding this.
            return false;
        }

        //Item被触碰
        boolean onItemTouch(int position, View item, int index);
    }
    //接口
    //=====================================================================================


    //生命周期
    //=====================================================================================
    //依附
    @Override
    public void onAttach(Context context) {
        // This and every other lifecycle override in this class only forward to TabFragment and
        // add no behavior of their own.
        super.onAttach(context);
    }

    //创建
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //开始
    @Override
    public void onStart() {
        super.onStart();
    }

    //恢复
    @Override
    public void onResume() {
        super.onResume();
    }

    //暂停
    @Override
    public void onPause() {
        super.onPause();
    }

    //停止
    @Override
    public void onStop() {
        super.onStop();
    }

    //销毁
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //脱离
    @Override
    public void onDetach() {
        super.onDetach();
    }
    //生命周期
    //=====================================================================================

    //生命周期处理回调
    //=====================================================================================
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
    }
    //生命周期处理回调
    //=====================================================================================


    //创建、绑定Fragment
    //=====================================================================================
    //构造Fragment
    public static RootFragment newInstance2(ArrayList<TabItem> tabItems) {
        //创建
        RootFragment fragment = new RootFragment();

        //参数
        Bundle arguments = new Bundle();
        // Arguments are restored by the framework when it recreates the fragment.
        // putParcelableArrayList requires TabItem to be Parcelable.
        arguments.putParcelableArrayList("tabs", tabItems);
        arguments.putInt("layer", 0);
        arguments.putInt("position", -1);
        fragment.setArguments(arguments);

        //返回
        return fragment;
    }


    //构造Fragment
    public static RootFragment findOrCreate(FragmentManager fragmentManager, ArrayList<TabItem> tabItems) {
        //查找
        Fragment fragment = fragmentManager.findFragmentByTag("tabRoot");
        //检查
        if (!(fragment instanceof RootFragment)) {
            // Any other fragment holding the tabRoot tag is removed with commitNow, which runs
            // synchronously, so the tag is free before a new root is added under it.
            if (fragment != null) {
                fragmentManager.beginTransaction()
                        .remove(fragment)
                        .commitNow();
            }
            fragment = null;
        }

        // tabItems are used only when a new instance is made; a found root keeps its original
        // arguments. A new instance isn't added to the manager here; attachWithState does that.
        return fragment == null
                ? RootFragment.newInstance2(tabItems)
                : (RootFragment) fragment;
    }
    //创建、绑定Fragment
    //=====================================================================================


    //创建/替换itemView视图
    //=====================================================================================
    //选中Item
    public static View inflateSelectableTab(LayoutInflater inflater, ViewGroup parent, List<TabItem> items, int index) {
        //item
        TabItem item = items.get(index);

        //创建
        View itemView = inflater.inflate(TabLayouts.selectable_tab, parent, false);
        Context context = inflater.getContext();

        //赋值
        TextView titleTv = itemView.findViewById(TabViewIds.title);
        View backgroundView = itemView.findViewById(TabViewIds.background);
        // Only String titles are set. Any other title type leaves the layout's default text.
        Object title = item.getTitle();
        if (title instanceof String) {
            titleTv.setText((String) title);
        }

        //颜色
        int textSelectedColor = context.getResources().getColor(TabColors.selected);
        // Opaque dark gray used for every unselected title.
        int textUnSelectedColor = 0xFF333333;
        // 绑定文字状态
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
                },
                new int[]{
                        textSelectedColor,
                        textUnSelectedColor,
                });
        // ColorStateList takes the first spec that matches, and the empty spec matches every
        // state. It must stay last, or selected titles would never get textSelectedColor.
        titleTv.setTextColor(colorStateList);


        //背景
        StateListDrawable selector = new StateListDrawable();

        // selected
        GradientDrawable roundDrawable = new GradientDrawable();
        roundDrawable.setColor(context.getResources().getColor(TabColors.selected));
        roundDrawable.setCornerRadius(context.getResources().getDimensionPixelOffset(TabDimens.selected_corner_radius));
        selector.addState(new int[]{android.R.attr.state_selected}, roundDrawable);


        // default background
        Drawable defaultDrawable = ContextCompat.getDrawable(context, TabColors.unselected_background);
        // StateListDrawable also picks the first matching state in insertion order, so this
        // catch-all is added after the selected pill.
        selector.addState(new int[]{}, defaultDrawable);
        // The selector is set on the background child, not on itemView itself.
        backgroundView.setBackground(selector);


        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, height);

        // Only horizontal padding is replaced; top and bottom keep the values from the layout.
        itemView.setPadding(
                context.getResources().getDimensionPixelOffset(TabDimens.selectable_tab_padding),
                itemView.getPaddingTop(),
                context.getResources().getDimensionPixelOffset(TabDimens.selectable_tab_padding),
                itemView.getPaddingBottom()
        );


        // Every item gets a left margin, but only the last also gets a right one, so gaps aren't
        // doubled. With 3 items and margin m, the row reads m, tab, m, tab, m, tab, m.
        params.leftMargin =
                context.getResources().getDimensionPixelOffset(TabDimens.selectable_tab_margin);
        if (items.size() - 1 == index) {
            params.rightMargin =
                    context.getResources().getDimensionPixelOffset(TabDimens.selectable_tab_margin);
        }
        // These params replace those from inflation; the margins take effect only in a parent that
        // reads MarginLayoutParams.
        itemView.setLayoutParams(params);

        //返回
        return itemView;
    }


    //普通Item
    public static View inflatePlainTab(LayoutInflater inflater, ViewGroup parent, List<TabItem> items, int index) {
        //item
        TabItem item = items.get(index);

        //创建
        View itemView = inflater.inflate(TabLayouts.plain_tab, parent, false);
        Context context = inflater.getContext();

        //赋值
        TextView titleTv = itemView.findViewById(TabViewIds.title);
        Object title = item.getTitle();
        if (title instanceof String) {
            titleTv.setText((String) title);
        }

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, height);

        // Plain tabs get start padding only, with the right side zeroed, so neighbouring tabs are
        // separated by the next tab's start padding.
        itemView.setPadding(
                context.getResources().getDimensionPixelOffset(TabDimens.plain_tab_padding_start),
                itemView.getPaddingTop(),
                0,
                itemView.getPaddingBottom()
        );

        // Only the outer edges get margins: index 0 on the left, the last index on the right. A
        // one-tab list gets both, since index 0 is also the last.
        if (index == 0) {
            params.leftMargin =
                    context.getResources().getDimensionPixelOffset(TabDimens.plain_tab_edge_margin);
        }
        if (items.size() - 1 == index) {
            params.rightMargin =
                    context.getResources().getDimensionPixelOffset(TabDimens.plain_tab_edge_margin);
        }
        itemView.setLayoutParams(params);


        //返回
        return itemView;
    }
    //创建/替换itemView视图
    //=====================================================================================


    //打开Tab: selects the tab at position on this root layer, its content fragment getting args
    public void openTab(Bundle args, int position) {
        // Delegates to applyPath with the given bundle and this single position.
        applyPath(args, position);
    }

    //绑定Fragment
    //=====================================================================================
    //绑定
    public static RootFragment attach(FragmentManager fragmentManager, ViewGroup hostContainer, ArrayList<TabItem> tabItems) {
        // Passes null state and, through varargs, an empty path array.
        return attachWithState(fragmentManager, hostContainer, tabItems, null);
    }

    //绑定
    public static RootFragment attachWithState(FragmentManager fragmentManager, ViewGroup hostContainer, ArrayList<TabItem> tabItems, Bundle savedState, int... path) {
        RootFragment fragment = RootFragment.findOrCreate(fragmentManager, tabItems);
        // applyPath runs before the add or show transaction below is committed.
        fragment.applyPath(savedState, path);
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                ;
        // A found root is already added, so only a new one is added, under tabRoot, the tag
        // findOrCreate looks up on later calls.
        if (!fragment.isAdded()) {
            transaction.add(hostContainer.getId(), fragment, "tabRoot");
        }
        // commitNowAllowingStateLoss runs the transaction immediately and doesn't throw after the
        // activity has saved its state, at the cost of this change being absent from that saved
        // state.
        transaction.show(fragment)
                .commitNowAllowingStateLoss();
        return fragment;
    }
    //绑定Fragment
    //=====================================================================================
}
