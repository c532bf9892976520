/*
 * Binds the views of a product list screen to fields of ChatProductActivity and clears them again.
 * The constructor looks up each of 14 views by id under the given root and assigns it to the
 * matching field, failing at once if a view is missing or of another type. unbind sets all those
 * fields to null, and a second call throws.
 */
package com.briterel.aa.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import unnamed.IdRes;

public class ChatProductActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null marks the bindings as already cleared.
   */
  public ChatProductActivity target;

  public ChatProductActivity_ViewBinding(ChatProductActivity target, View source) {
    this.target = target;

    // The string names the field in the error message thrown when the view is missing or has the
    // wrong type.
    target.mTabLayout = Utils.findRequiredViewAsType(source, IdRes.tab, "field 'mTabLayout'", TabLayout.class);
    target.mTvNoData = Utils.findRequiredViewAsType(source, IdRes.tv_no_data, "field 'mTvNoData'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, IdRes.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, IdRes.refreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.llListRoot = Utils.findRequiredViewAsType(source, IdRes.ll_list_root, "field 'llListRoot'", LinearLayout.class);
    target.llRoot = Utils.findRequiredViewAsType(source, IdRes.ll_root, "field 'llRoot'", FrameLayout.class);
    target.etSearch = Utils.findRequiredViewAsType(source, IdRes.et_search, "field 'etSearch'", EditText.class);
    target.flNoData = Utils.findRequiredViewAsType(source, IdRes.fl_no_data, "field 'flNoData'", LinearLayout.class);
    target.llContainer = Utils.findRequiredViewAsType(source, IdRes.ll_container, "field 'llContainer'", LinearLayout.class);
    target.secondTypeView = Utils.findRequiredViewAsType(source, IdRes.second_type_view, "field 'secondTypeView'", RecyclerView.class);
    target.reset = Utils.findRequiredViewAsType(source, IdRes.reset, "field 'reset'", TextView.class);
    target.sure = Utils.findRequiredViewAsType(source, IdRes.sure, "field 'sure'", TextView.class);
    target.mContentLayout = Utils.findRequiredViewAsType(source, IdRes.content_layout, "field 'mContentLayout'", LinearLayout.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, IdRes.rightDrawerLayout, "field 'mDrawerLayout'", DrawerLayout.class);
  }

  @Override
  public void unbind() {
    ChatProductActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a repeat call fails at the check above.
    this.target = null;

    // After this the activity's fields are null, and any later use of them sees null rather than
    // views from the old hierarchy.
    target.mTabLayout = null;
    target.mTvNoData = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.llListRoot = null;
    target.llRoot = null;
    target.etSearch = null;
    target.flNoData = null;
    target.llContainer = null;
    target.secondTypeView = null;
    target.reset = null;
    target.sure = null;
    target.mContentLayout = null;
    target.mDrawerLayout = null;
  }
}
