/*
 * Connects ProductRateDetailActivity's view fields to the views of its layout. The constructor
 * looks each one up by id under source and stores it in the target's field. unbind clears target
 * and then every one of those fields. The binding holds the activity only until unbind, which can
 * run once.
 */
package com.briterel.aa.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briterel.aa.R2;

/**
 * Binds the views of ProductRateDetailActivity (its @BindView fields) and nulls them again on unbind.
 */
public class ProductRateDetailActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target is how a second unbind is detected.
   */
  public ProductRateDetailActivity target;

  public ProductRateDetailActivity_ViewBinding(ProductRateDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception quoting the given field description when the
    // id is not found under source or the view is of another type. A layout lacking any of these
    // views therefore fails here rather than later.
    target.productName = Utils.findRequiredViewAsType(source, R2.id.productName, "field 'productName'", TextView.class);
    target.activityName = Utils.findRequiredViewAsType(source, R2.id.activityName, "field 'activityName'", TextView.class);
    target.activeOne = Utils.findRequiredViewAsType(source, R2.id.active_one, "field 'activeOne'", LinearLayout.class);
    target.activeTwo = Utils.findRequiredViewAsType(source, R2.id.active_two, "field 'activeTwo'", LinearLayout.class);
    target.time = Utils.findRequiredViewAsType(source, R2.id.time, "field 'time'", TextView.class);
    target.timeTwo = Utils.findRequiredViewAsType(source, R2.id.time_two, "field 'timeTwo'", TextView.class);
    target.activeNumOne = Utils.findRequiredViewAsType(source, R2.id.active_num_one, "field 'activeNumOne'", TextView.class);
    target.activeNumTwo = Utils.findRequiredViewAsType(source, R2.id.active_num_two, "field 'activeNumTwo'", TextView.class);
    target.mLlRoot = Utils.findRequiredViewAsType(source, R2.id.rootLayout, "field 'mLlRoot'", LinearLayout.class);
    target.mNavLayout = Utils.findRequiredViewAsType(source, R2.id.nav_layout, "field 'mNavLayout'", LinearLayout.class);
    target.mNestedScrollView = Utils.findRequiredViewAsType(source, R2.id.nestedScrollView, "field 'mNestedScrollView'", NestedScrollView.class);
    target.llRootContainer = Utils.findRequiredViewAsType(source, R2.id.ll_root_container, "field 'llRootContainer'", LinearLayout.class);
    target.ivDelete = Utils.findRequiredViewAsType(source, R2.id.ivDelete, "field 'ivDelete'", ImageView.class);
    target.ruleDescription = Utils.findRequiredViewAsType(source, R2.id.ruleDescription, "field 'ruleDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    ProductRateDetailActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding no longer keeps the activity reachable.
    this.target = null;

    // Each field bound in the constructor is cleared here; the two lists must name the same
    // fields.
    target.productName = null;
    target.activityName = null;
    target.activeOne = null;
    target.activeTwo = null;
    target.time = null;
    target.timeTwo = null;
    target.activeNumOne = null;
    target.activeNumTwo = null;
    target.mLlRoot = null;
    target.mNavLayout = null;
    target.mNestedScrollView = null;
    target.llRootContainer = null;
    target.ivDelete = null;
    target.ruleDescription = null;
  }
}
