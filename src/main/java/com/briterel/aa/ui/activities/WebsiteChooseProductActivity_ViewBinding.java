/*
 * Binds the view fields of WebsiteChooseProductActivity to views found under a given source view,
 * and releases them again. The constructor looks up each view by id through ButterKnife's Utils,
 * which raises an error naming the field when a view is missing or has the wrong type. unbind then
 * nulls every field. A binding serves one bind-unbind cycle: unbind must follow construction and
 * may run only once.
 */
package com.briterel.aa.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import unnamed.IdRes;

public class WebsiteChooseProductActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields this binding fills. unbind sets it to null, which also marks the
     * binding as used up.
     */
    public WebsiteChooseProductActivity target;

    /**
     * Every lookup is required, so the source layout must contain all seventeen ids. Lookups run
     * in order, and the first failure stops construction with the later fields still unset.
     */
    public WebsiteChooseProductActivity_ViewBinding(WebsiteChooseProductActivity target, View source) {
        this.target = target;

        target.mTabLayout = Utils.findRequiredViewAsType(source, IdRes.tab_layout, "field 'mTabLayout'", TabLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, IdRes.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, IdRes.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        target.llListRoot = Utils.findRequiredViewAsType(source, IdRes.ll_list_root, "field 'llListRoot'", ConstraintLayout.class);
        target.llRoot = Utils.findRequiredViewAsType(source, IdRes.ll_root, "field 'llRoot'", FrameLayout.class);
        target.etSearch = Utils.findRequiredViewAsType(source, IdRes.et_search, "field 'etSearch'", EditText.class);
        target.flNoData = Utils.findRequiredViewAsType(source, IdRes.fl_no_data, "field 'flNoData'", LinearLayout.class);
        target.clContainer = Utils.findRequiredViewAsType(source, IdRes.cl_container, "field 'clContainer'", LinearLayout.class);
        target.secondTypeView = Utils.findRequiredViewAsType(source, IdRes.second_type_view, "field 'secondTypeView'", RecyclerView.class);
        target.reset = Utils.findRequiredViewAsType(source, IdRes.reset, "field 'reset'", TextView.class);
        target.sure = Utils.findRequiredViewAsType(source, IdRes.sure, "field 'sure'", TextView.class);
        target.mContentLayout = Utils.findRequiredViewAsType(source, IdRes.content_layout, "field 'mContentLayout'", LinearLayout.class);
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, IdRes.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        target.add = Utils.findRequiredViewAsType(source, IdRes.add, "field 'add'", TextView.class);
        target.selectedAll = Utils.findRequiredViewAsType(source, IdRes.selected_all, "field 'selectedAll'", TextView.class);
        target.bottomButton = Utils.findRequiredViewAsType(source, IdRes.bottom_button, "field 'bottomButton'", LinearLayout.class);
        // bottomLine is kept as a plain View, so no type check applies to it.
        target.bottomLine = Utils.findRequiredView(source, IdRes.bottom_line, "field 'bottomLine'");
    }

    @Override
    public void unbind() {
        WebsiteChooseProductActivity target = this.target;
        // A second unbind finds target already null and throws, rather than silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the reference first drops this binding's hold on the activity; the local copy
        // is then used to null each field.
        this.target = null;

        // After unbind, any use of these fields sees null while the activity object itself lives
        // on.
        target.mTabLayout = null;
        target.mRecyclerView = null;
        target.mRefreshLayout = null;
        target.llListRoot = null;
        target.llRoot = null;
        target.etSearch = null;
        target.flNoData = null;
        target.clContainer = null;
        target.secondTypeView = null;
        target.reset = null;
        target.sure = null;
        target.mContentLayout = null;
        target.mDrawerLayout = null;
        target.add = null;
        target.selectedAll = null;
        target.bottomButton = null;
        target.bottomLine = null;
    }
}
