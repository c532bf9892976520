/*
 * Looks up the six views of `StaffProductActivity` in the source view and assigns them to its
 * fields; `unbind` clears those fields again. `Utils.findRequiredViewAsType` fails with the quoted
 * field description when a view is absent or of the wrong type.
 */
package com.briterel.aa.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import unnamed.IdRes;

public class StaffProductActivity_ViewBinding implements Unbinder {
  public StaffProductActivity target;

  public StaffProductActivity_ViewBinding(StaffProductActivity target, View source) {
    this.target = target;

    target.etSearch = Utils.findRequiredViewAsType(source, IdRes.et_search, "field 'etSearch'", EditText.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, IdRes.tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, IdRes.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.llNoData = Utils.findRequiredViewAsType(source, IdRes.ll_no_data, "field 'llNoData'", LinearLayout.class);
    target.flRoot = Utils.findRequiredViewAsType(source, IdRes.fl_root, "field 'flRoot'", FrameLayout.class);
    target.llRoot = Utils.findRequiredViewAsType(source, IdRes.ll_root, "field 'llRoot'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    StaffProductActivity target = this.target;
    // A second `unbind` throws, because `target` is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSearch = null;
    target.mTabLayout = null;
    target.recyclerView = null;
    target.llNoData = null;
    target.flRoot = null;
    target.llRoot = null;
  }
}
