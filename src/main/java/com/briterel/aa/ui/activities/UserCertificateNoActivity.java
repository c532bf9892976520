/*
 * Collects a practice certificate number and sends it to the server with a PUT request. Input is
 * capped at 26 characters, and onSubmit accepts exactly 26 after trimming. A loading dialog kept
 * in a field covers the request, and either reply closes it; success also saves the stored user
 * and finishes the screen.
 */
package com.briterel.aa.ui.activities;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.BCD;
import com.briterel.aa.entry.User2;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.HttpRequester;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;

public class UserCertificateNoActivity extends BaseActivity {

    @BindView(4164)
    EditText mEtNum;

    /**
     * Null before the first submit and after each dismissLoading, so onDestroy closes only a
     * dialog that is still showing.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_user_certificate_no);
        ButterKnife.bind(this);

        initSimpleHeader("执业资质");

        // Typing stops at 26 characters, so the later length check catches shorter entries.
        mEtNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(26)});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    public void onSubmit(View view) {
        final String certificateNo = mEtNum.getText().toString().trim();
        if (TextUtils.isEmpty(certificateNo)) {
            showToast("请输入执业证编号");
            return;
        }
        // Example: a space plus 25 characters fits the filter but trims to 25, so it is rejected
        // with a toast and no request is sent.
        if (certificateNo.length() != 26) {
            showToast("请输入正确的执业证编号");
            return;
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show("提交中...");
        Map<String, String> params = new HashMap<>();
        params.put("certificateNo", certificateNo);
        HttpRequester.getInstance().putJson(ApiConfig.a + "/app/mechan/updateMechanInfo",
                params, new RequestCallback3<BCD<Object>>(UserCertificateNoActivity.this) {
            @Override
            public void onFailure(int responseCode, int errorCode, String message, BCD<Object> response) {
                dismissLoading();
                showToast(response != null ? response.getMessage() : message);
            }

            @Override
            public void onSuccess(BCD<Object> response) {
                User2 user = UserManager.getInstance().getUser();
                int length = certificateNo.length();
                // Walks the number in three parts; the result is not used
                if (length > 8) {
                    for (int i = 0; i < 4; i++) {
                        certificateNo.charAt(i);
                    }
                    for (int i = 4; i < length - 4; i++) {
                    }
                    for (int i = length - 4; i < length; i++) {
                        certificateNo.charAt(i);
                    }
                }
                // Saves the stored user back, then closes the dialog and ends the screen.
                UserManager.getInstance().saveUser(user);
                dismissLoading();
                finish();
            }
        });
    }

    /**
     * The null check and reset make repeat calls harmless, as when onDestroy follows a reply that
     * already closed the dialog.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
