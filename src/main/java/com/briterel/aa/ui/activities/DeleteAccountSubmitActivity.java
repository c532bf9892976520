/*
 * Handles the final step of account deletion: a warning screen where the user either leaves the
 * whole flow or confirms deletion. Confirming sends the delete request, then fetches visitor info,
 * clears local user data and shows a success dialog. Dismissing that dialog routes either to the
 * main screen as a visitor or to the login screen. A 409 failure sends the user back to identity
 * verification with this screen's own extras. One loading dialog field spans both requests and is
 * dismissed on the first request's failure or in the second request's callbacks.
 */
package com.briterel.aa.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.BCD;
import com.briterel.aa.entry.RequestLife;
import com.briterel.aa.entry.User2;
import com.briterel.aa.entry.VisitorBean;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.BaseActivity;

import java.util.HashMap;

import androidx.core.app.ActivityOptionsCompat;
import unnamed.ApiConfig;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.ButtonRes;
import unnamed.ColorRes;
import unnamed.CustomDialog;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.StringRes;
import unnamed.ThemeDimens;

/**
  确认注销账号
 */
public class DeleteAccountSubmitActivity extends BaseActivity implements View.OnClickListener {

    public TextView exitButton;
    public TextView deleteButton;
    /**
     * Shared by requestDeleteAccount and fetchVisitor: created in the former and dismissed by
     * whichever callback ends the chain.
     */
    public LoadingDialog loadingDialog;
    public final Handler handler = new Handler();

    public final void requestDeleteAccount() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show(getString(StringRes.loading));

        HttpRequester.getInstance().get(ApiConfig.a + "/app/user/delUser",
               new HashMap<>(),
                new RequestCallback3<BCD<String>>(this) {
                    @Override
                    public void onFailure(int responseCode, int statusCode, String toastMessage, BCD<String> stringBCD) {
                        super.onFailure(responseCode, statusCode, toastMessage, stringBCD);
                        loadingDialog.dismiss();
                        // 409 时回到身份验证页面
                        if (statusCode == 409) {
                            // Reuses this screen's intent, which carries type and change_type from
                            // DeleteAccountCheckActivity, so the relaunched check screen passes
                            // its extra checks.
                            Intent intent = getIntent();
                            intent.setClass(getApplicationContext(), DeleteAccountCheckActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // Other failures only show a message, preferring the server's text.
                            showToast(stringBCD != null ? stringBCD.getMessage() : toastMessage);
                        }
                    }

                    @Override
                    public void onSuccess(BCD<String> stringBCD) {
                        super.onSuccess(stringBCD);
                        // The loading dialog stays up here; fetchVisitor dismisses it.
                        fetchVisitor();
                    }
                });
    }

    public final void fetchVisitor() {
        HttpRequester.getInstance().get(ApiConfig.a + "/app/visitor",
               null,
                new RequestCallback<VisitorBean>(new RequestLife(this)) {
                    @Override
                    public void onFailure(int responseCode, int statusCode, String toastMessage, String dialogMessage) {
                        super.onFailure(responseCode, statusCode, toastMessage, dialogMessage);
                        loadingDialog.dismiss();
                        showToast(toastMessage);
                    }

                    @Override
                    public void onSuccess(VisitorBean visitorBean) {
                        super.onSuccess(visitorBean);
                        loadingDialog.dismiss();
                        // Local user data is cleared before the dialog appears, so the account is
                        // gone locally however the dialog is closed.
                        UserManager.getInstance().clearUserData();
                        showSuccessDialog(visitorBean);
                    }


                });
    }

    /**
     * Confirm closes the dialog, and closing it by any route runs the dismiss steps once, which lead
     * to the next screen.
     */
    public final void showSuccessDialog(VisitorBean visitorBean) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setTextColor(getResources().getColor(ColorRes.textPrimary));
        textView.setText("您的账号已成功注销");
        int padding = getResources().getDimensionPixelSize(ThemeDimens.padding);
        textView.setPadding(padding, padding, padding, padding);
        builder.setView(textView);
        builder.setPositiveButton(getString(StringRes.confirm), (dialog, which) -> dialog.dismiss());
        builder.setNegativeButton(ButtonRes.cancel, ColorRes.accent);
        Dialog successDialog = builder.create();
        successDialog.setOnDismissListener(dialog -> onSuccessDialogDismiss(visitorBean, dialog));
        successDialog.show();
    }

    private void onSuccessDialogConfirm(VisitorBean visitorBean, DialogInterface dialog, int which) {
        if (visitorBean.getIsAllowLogin().equals("1")) {
            User2 user = UserManager.getInstance().getUser();
            if (user == null) {
                user = new User2();
            }
            user.setUserId("-1");
            user.setToken(visitorBean.getToken());
            user.setUserType("0");
            UserManager.getInstance().clearUserData();
            UserManager.getInstance().saveUser(user);

            Intent intent = new Intent(this, MainActivity.class);
            Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(this, 0, 0).toBundle();
            intent.putExtra("loginOut", true);
            startActivity(intent, bundle);
        } else {
            Intent intent = new Intent(this, LoginProxyActivity.class);
            Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(this, 0, 0).toBundle();
            intent.putExtra("loginOut", true);
            startActivity(intent, bundle);
        }
    }

    /**
     * When the server allows visitor login ("1"), a visitor user is stored with id "-1", the new
     * token and user type "0", replacing any remaining data, and MainActivity opens with the
     * loginOut flag. Otherwise the login screen opens with the same flag. Both routes use zero
     * enter and exit animations.
     */
    private void onSuccessDialogDismiss(VisitorBean visitorBean, DialogInterface dialog) {
        if (visitorBean.getIsAllowLogin().equals("1")) {
            User2 user = UserManager.getInstance().getUser();
            // User data was already cleared in fetchVisitor, so a fresh User2 is used when the
            // store returns null.
            if (user == null) {
                user = new User2();
            }
            user.setUserId("-1");
            user.setToken(visitorBean.getToken());
            user.setUserType("0");
            UserManager.getInstance().clearUserData();
            UserManager.getInstance().saveUser(user);


            Intent intent = new Intent(this, MainActivity.class);
            Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(this, 0, 0).toBundle();
            intent.putExtra("loginOut", true);
            startActivity(intent, bundle);
        } else {
            Intent intent = new Intent(this, LoginProxyActivity.class);
            Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(this, 0, 0).toBundle();
            intent.putExtra("loginOut", true);
            startActivity(intent, bundle);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == exitButton) {
            // Exit abandons deletion. The broadcast finishes DeleteAccountActivity and every open
            // DeleteAccountCheckActivity, and this screen then finishes itself.
            LocalBroadcastManager.getInstance(DeleteAccountSubmitActivity.this).sendBroadcast(new Intent("com.lazhu.fqzl.ACTION_DELETE_ACCOUNT"));
            finish();
        } else if (v == deleteButton) {
            requestDeleteAccount();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_delete_account_submit);
        initSimpleHeader("确认注销重要提醒");
        exitButton = findViewById(IdRes.btn_cancel_delete);
        deleteButton = findViewById(IdRes.btn_confirm_delete);
        exitButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

}
