/*
 * Edits either the password or the mobile number of a sub-account on one screen, chosen by the
 * intent's "type" extra. Only the inputs for the chosen mode are looked up; the others stay null.
 * onSubmit validates those inputs, adds the "id" extra and posts them. On success it publishes the
 * returned StaffDetail on the default EventBus and closes the screen.
 */
package com.briterel.aa.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.briterel.aa.entry.StaffDetail;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import unnamed.ApiConfig;
import org.greenrobot.eventbus.EventBus;
import unnamed.HttpRequester;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.ValidateUtils;
import unnamed.ViewIds;

public class ModifyEmployeeInfoActivity extends BaseActivity {
    public EditText mobileInput;
    public EditText passwordInput;
    public EditText confirmInput;
    public int infoType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 1, password mode; any other value selects mobile mode.
        infoType = getIntent().getIntExtra("type", 1);
        if (infoType == 1) {
            setContentView(LayoutIds.modify_password_activity);
            initSimpleHeader("修改密码");
            passwordInput = (EditText) findViewById(ViewIds.et_password);
            confirmInput = (EditText) findViewById(ViewIds.et_confirm);
        } else {
            setContentView(LayoutIds.activity_phone_update);
            initSimpleHeader("修改手机号");
            mobileInput = (EditText) findViewById(ViewIds.et_mobile);
        }
    }

    /**
     * Checks run in order: empty, then format, then confirmation empty, then match. The first
     * failure shows a toast and returns before any request is built.
     */
    public void onSubmit(View view) {
        Map<String, Object> params = new HashMap<>();
        if (infoType == 1) {
            String newPassword = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(newPassword)) {
                showToast("请输入密码");
                return;
            } else if (!ValidateUtils.isValidPassword(newPassword)) {
                showToast("密码格式不正确，请按要求设置");
                return;
            }
            // Both entries are trimmed before comparison, so surrounding spaces cannot cause a
            // mismatch.
            String confirm = confirmInput.getText().toString().trim();
            if (TextUtils.isEmpty(confirm)) {
                showToast("请输入确认密码");
                return;
            } else if (!TextUtils.equals(newPassword, confirm)) {
                showToast("确认密码与新密码不一致");
                return;
            }
            params.put("password", newPassword);
        } else {
            String mobile = mobileInput.getText().toString().trim();
            if (TextUtils.isEmpty(mobile)) {
                showToast("请输入手机号");
                return;
            }
            // The number must be a 1 followed by exactly ten digits, eleven in all: "12345678901"
            // passes, while "1234567890" (ten digits) and "02345678901" fail.
            if (!Pattern.compile("^1\\d{10}$").matcher(mobile).matches()) {
                showToast("您输入手机号格式有误");
                return;
            }
            params.put("mobile", mobile);
        }
        // Read only here; if the extra is absent, a null id is sent.
        String id = getIntent().getStringExtra("id");
        params.put("id", id);
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show("修改中...");
        HttpRequester.getInstance().post(ApiConfig.a + "/app/subAccount/updateMechanSubAccount", params, new RequestCallback<StaffDetail>(this) {
            @Override
            public void onFailure(int errorType, int apiCode, String apiMsg, String rawMsg) {
                super.onFailure(errorType, apiCode, apiMsg, rawMsg);
                dialog.dismiss();
                ModifyEmployeeInfoActivity.this.showToast(apiMsg);
            }

            @Override
            public void onSuccess(StaffDetail entity) {
                dialog.dismiss();
                // Subscribers receive the updated StaffDetail before this screen finishes.
                EventBus.getDefault().post(entity);
                ModifyEmployeeInfoActivity.this.showToast("修改成功");
                ModifyEmployeeInfoActivity.this.hideSoftInput(passwordInput);
                ModifyEmployeeInfoActivity.this.hideSoftInput(confirmInput);
                ModifyEmployeeInfoActivity.this.finish();
            }
        });
    }
}
