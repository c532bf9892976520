/*
 * Runs an identity check with no layout of its own: a loading dialog, then a dialog for real name
 * and ID number. On start it fetches any stored identity and fills the dialog with it, or leaves
 * the fields blank on failure. While loading, any dismissal of the loading dialog finishes the
 * activity; both callbacks clear that listener first so the identity dialog can follow. Confirm
 * posts the trimmed name and ID, then on success sets the cached user's qualification flag to "2",
 * saves it and finishes. Cancel just finishes.
 */
package com.briterel.aa.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.BCD;
import com.briterel.aa.entry.RequestLife;
import com.briterel.aa.entry.User2;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.http.RequestCallback3;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.ColorRes;
import unnamed.DensityUtils;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;

public class CertificationActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoadingDialog loading = new LoadingDialog(this);
        loading.show("");
        // Any dismissal before a response arrives closes the screen.
        loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        HttpRequester.getInstance().get(ApiConfig.a + "/api/userBase/checkQualificationFlag",
                null,
                new RequestCallback<Map<String, String>>(new RequestLife(this)) {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        // Closing the loading dialog here must not close the screen: the identity
                        // dialog follows.
                        loading.setOnDismissListener(null);
                        loading.dismiss();
                        displayIdentityDialog(map.get("realName"), map.get("idNo"));
                    }

                    @Override
                    public void onFailure(int code, int level, String msg, String entry) {
                        super.onFailure(code, level, msg, entry);
                        loading.setOnDismissListener(null);
                        loading.dismiss();
                        // On failure the dialog still opens, with empty fields, so the user can
                        // type the details in.
                        displayIdentityDialog("", "");
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public final void displayIdentityDialog(String realName, String idNo) {
        View dialogView = getLayoutInflater().inflate(LayoutIds.layout_certification_dialog, null);

        TextView txtRealName = dialogView.findViewById(IdRes.txt_realName);
        txtRealName.setText(realName);
        TextView txtIdNo = dialogView.findViewById(IdRes.txt_idNo);
        txtIdNo.setText(idNo);

        // The texts are read at click time, so whatever is in the fields when Confirm is tapped
        // gets submitted.
        dialogView.findViewById(IdRes.tv_commit).setOnClickListener(v -> onDialogConfirm(txtRealName, txtIdNo, v));
        dialogView.findViewById(IdRes.tv_cancel).setOnClickListener(this::onDialogCancel);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(false)
                .create();

        dialog.show();

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(ColorRes.dialog_background);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 80% of the screen width: a 1080 px screen gives 864 px.
        params.width = (int) (DensityUtils.getScreenWidth(this) * 0.8);
        window.setAttributes(params);
    }

    public final void submitIdentity(String realName, String idNo) {
        // The name is checked before the ID number; the first empty one stops with a toast.
        if (TextUtils.isEmpty(realName)) {
            displayToast("请填写姓名");
            return;
        }

        if (TextUtils.isEmpty(idNo)) {
            displayToast("请填写身份证号码");
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("realName", realName);
        map.put("idNo", idNo);

        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show("");

        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/userBase/submitIdentityInfo",
                map, new RequestCallback3<BCD<Object>>(new RequestLife(this)) {
                    @Override
                    public void onSuccess(BCD<Object> o) {
                        dialog.dismiss();

                        User2 u = UserManager.getInstance().getUser();
                        // The cached user is updated and saved, so screens reading UserManager see
                        // the new flag without fetching it again.
                        u.setQualificationFlag("2");
                        UserManager.getInstance().saveUser(u);

                        finish();

                    }

                    @Override
                    public void onFailure(int code, int level, String msg, BCD<Object> bcd) {
                        super.onFailure(code, level, msg, bcd);
                        dialog.dismiss();
                        // The message from the response body wins over msg.
                        displayToast(bcd != null ? bcd.getMessage() : msg);
                    }
                });
    }

    public final void displayToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void onDialogConfirm(TextView txtRealName, TextView txtIdNo, View v) {
        // Both values are trimmed, so whitespace-only input counts as empty.
        submitIdentity(txtRealName.getText().toString().trim(), txtIdNo.getText().toString().trim());
    }

    private void onDialogCancel(View v) {
        finish();
    }
}
