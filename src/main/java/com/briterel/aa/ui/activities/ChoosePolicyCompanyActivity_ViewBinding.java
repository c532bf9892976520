/*
 * Assigns the four view fields of ChoosePolicyCompanyActivity by id from the given root view.
 * findRequiredViewAsType throws when a view is missing or has the wrong type, and its message
 * names the field. unbind nulls the same fields and can run only once: a second call throws
 * IllegalStateException.
 */
package com.briterel.aa.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import unnamed.IdRes;

public class ChoosePolicyCompanyActivity_ViewBinding implements Unbinder {
    private ChoosePolicyCompanyActivity activity;

    public ChoosePolicyCompanyActivity_ViewBinding(ChoosePolicyCompanyActivity activity, View source) {
        this.activity = activity;
        activity.recyclerView = Utils.findRequiredViewAsType(source, IdRes.rv, "field 'recyclerView'", RecyclerView.class);
        activity.llRoot = Utils.findRequiredViewAsType(source, IdRes.ll_root, "field 'llRoot'", LinearLayout.class);
        activity.etSearch = Utils.findRequiredViewAsType(source, IdRes.et_search, "field 'etSearch'", EditText.class);
        activity.llNoData = Utils.findRequiredViewAsType(source, IdRes.ll_no_data, "field 'llNoData'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ChoosePolicyCompanyActivity target = this.activity;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing activity before the fields makes any later unbind fail at the check above
        // instead of writing the fields again.
        this.activity = null;
        target.recyclerView = null;
        target.llRoot = null;
        target.etSearch = null;
        target.llNoData = null;
    }
}
