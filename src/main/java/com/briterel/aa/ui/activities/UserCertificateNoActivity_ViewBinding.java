/*
 * Butter Knife view binding for UserCertificateNoActivity. The constructor sets mEtNum to the
 * EditText with IdRes.et_num in the given root, and unbind clears it, throwing if it is called a
 * second time.
 */
package com.briterel.aa.ui.activities;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import unnamed.IdRes;

public class UserCertificateNoActivity_ViewBinding implements Unbinder {

    private UserCertificateNoActivity target;

    public UserCertificateNoActivity_ViewBinding(UserCertificateNoActivity target, View source) {
        this.target = target;

        target.mEtNum = Utils.findRequiredViewAsType(source, IdRes.et_num, "field 'mEtNum'", EditText.class);
    }

    @Override
    public void unbind() {
        UserCertificateNoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEtNum = null;
    }
}
