/*
 * Signs the current user out and replaces them with a visitor session. onCreate either shows a
 * confirm dialog, when the "has_tips" extra is true or absent, whose confirm button calls
 * requestLogout, or posts the logout request at once. After the logout call, requestVisitorLogin
 * fetches a visitor token, clears the stored user and opens MainActivity or LoginProxyActivity
 * depending on the server's isAllowLogin value, each with a "loginOut" extra. The progressDialog
 * field is shared by both requests: requestLogout creates it and each later callback dismisses it
 * when it is set.
 */
package com.briterel.aa.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.BCD;
import com.briterel.aa.entry.RequestLife;
import com.briterel.aa.entry.User2;
import com.briterel.aa.entry.VisitorBean;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.http.RequestCallback3;

import unnamed.ApiConfig;
import unnamed.LogoutHelper;
import androidx.core.app.ActivityOptionsCompat;
import unnamed.ColorRes;
import unnamed.HttpRequester;
import unnamed.LoadingDialog;
import unnamed.LocaleResources;
import unnamed.TipDialog;

public class LogoutActivity extends Activity {
    public final Handler handler = new Handler();
    // ---- 字段 ----
    public TipDialog    tipDialog;
    /**
     * Read from the "has_tips" extra and defaults to true. While it is false (no confirm dialog,
     * the logout runs at once), finish() only clears the transition animation.
     */
    public boolean      finishAllowed;
    /**
     * Only requestLogout creates this, so on the path without the confirm dialog it stays null,
     * which is why every dismiss in requestVisitorLogin is guarded.
     */
    public LoadingDialog progressDialog;

    // ---- 确认框按键 ----
    private boolean onDialogKey(DialogInterface d, int keyCode, KeyEvent event) {
        // Back on the confirm dialog, which is built as not cancelable, closes the activity
        // without sending any request; other keys return false and keep the dialog's normal
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;       // 消费事件
        }
        return false;
    }

    // ---- 发起登出请求 ----
    public final void requestLogout() {
        // The loading dialog is shown before the POST and is not dismissed on success, so it stays
        // up through the visitor request that follows.
        progressDialog = new LoadingDialog(this);
        progressDialog.show("退出中...");
        // POST with no body; a failed logout ends the flow here with a toast and finish(), and
        // only success goes on to the visitor login.
        HttpRequester.getInstance().postJson(
                ApiConfig.a + "/app/user/logout",
                null,
                new RequestCallback3<BCD<String>>(new RequestLife(this)) {
                    @Override
                    public void onFailure(int loading, int status, String msg, BCD<String> bean) {
                        super.onFailure(loading, status, msg, bean);
                        // The try keeps an exception while dismissing or toasting from skipping
                        // the finish() call below.
                        try {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // bean 为空时创建默认对象
                            if (bean == null) {
                                bean = new BCD<>();
                            }
                            // 优先用 bean.data，其次用 msg
                            CharSequence text = bean.data != null ? bean.data : msg;
                            Toast.makeText(LogoutActivity.this, text, Toast.LENGTH_SHORT)
                                    .show();
                        } catch (Exception e) {
                            // 捕获异常，写入日志
                            Log.i("LogoutActivity", "onFailure: " + e.toString());
                        }
                        LogoutActivity.this.finish();
                    }

                    @Override
                    public void onSuccess(BCD<String> bean) {
                        // requestVisitorLogin dismisses the still-visible loading dialog in both
                        // of its callbacks.
                        requestVisitorLogin();
                    }
                }
        );
    }

    // ---- 统一 finish 入口 ----
    @Override
    public void finish() {
        if (finishAllowed) {
            super.finish();
        }
        overridePendingTransition(0, 0);
    }

    // ---- 访客登录逻辑 ----
    public final void requestVisitorLogin() {
        // Both outcomes dismiss any loading dialog and finish this activity; only success clears
        // the signed-in user and opens the next screen.
        HttpRequester.getInstance().get(
                ApiConfig.a + "/app/visitor",
                null,
                new RequestCallback<VisitorBean>(new RequestLife(this)) {
                    @Override
                    public void onFailure(int loading, int status, String msg, String bean) {
                        super.onFailure(loading, status, msg, bean);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(LogoutActivity.this, msg, Toast.LENGTH_SHORT).show();
                        LogoutActivity.this.finish();
                    }

                    @Override
                    public void onSuccess(VisitorBean bean) {
                        super.onSuccess(bean);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // LogoutHelper.clear and clearUserData run before the isAllowLogin branch,
                        // so neither branch keeps the previous user's stored data.
                        LogoutHelper.clear(LogoutActivity.this);
                        Toast.makeText(LogoutActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
                        UserManager.getInstance().clearUserData();
                        // The result reaches the caller only if this screen was started for a
                        // result.
                        LogoutActivity.this.setResult(RESULT_OK);
                        String isAllowLogin = bean.getIsAllowLogin();
                        // "1" stores a visitor user: userId "-1", userType "0" and the token from
                        // the visitor response. MainActivity.updateKefuUserInfo treats id "-1" as
                        // no real user, and a long press on tab 3 with userType "0" opens
                        // LoginProxyActivity.
                        if (isAllowLogin.equals("1")) {
                            User2 user2 = UserManager.getInstance().getUser();
                            // getUser runs after the clearUserData call above, so it can return
                            // null; a new User2 is used then.
                            if (user2 == null) {
                                user2 = new User2();
                            }
                            user2.setUserId("-1");
                            user2.setToken(bean.getToken());
                            user2.setUserType("0");
                            UserManager.getInstance().clearUserData();
                            UserManager.getInstance().saveUser(user2);
                            Intent mainIntent = new Intent(LogoutActivity.this, MainActivity.class);
                            // makeCustomAnimation with 0, 0 opens the next screen without a
                            // transition animation.
                            Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(LogoutActivity.this, 0, 0).toBundle();
                            // When MainActivity gets this extra in onNewIntent it selects tab 0
                            // and refreshes its customer-service user info.
                            mainIntent.putExtra("loginOut", true);
                            LogoutActivity.this.startActivity(mainIntent, bundle);
                        } else {
                            Intent loginProxyIntent = new Intent(LogoutActivity.this, LoginProxyActivity.class);
                            Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(LogoutActivity.this, 0, 0).toBundle();
                            loginProxyIntent.putExtra("loginOut", true);
                            LogoutActivity.this.startActivity(loginProxyIntent, bundle);
                        }
                        LogoutActivity.this.finish();
                    }
                }
        );
    }

    // ---- 资源封装 + 生命周期 ----
    @Override
    public Resources getResources() {
        return LocaleResources.wrap(super.getResources());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absent extra means true, so a caller must pass false explicitly to skip the confirm
        // dialog.
        finishAllowed = getIntent().getBooleanExtra("has_tips", true);
        if (finishAllowed) {
            // Non-cancelable confirm dialog: confirm dismisses it and starts requestLogout, cancel
            // dismisses it and closes the screen.
            tipDialog = new TipDialog.Builder(this)
                    .setMessage("确定退出当前用户?")
                    .setCancelable(false)
                    .setButtonColor(getResources().getColor(ColorRes.colorDialogButton))
                    .setListener(new TipDialog.Listener() {
                        @Override
                        public void onConfirm(Dialog d) {
                            d.dismiss();
                            requestLogout();
                        }

                        @Override
                        public void onCancel(Dialog d) {
                            d.dismiss();
                            LogoutActivity.this.finish();
                            LogoutActivity.this.overridePendingTransition(0, 0);
                        }
                    })
                    .create();
            tipDialog.show();
            // The key listener is attached after show(); because the dialog cannot be cancelled,
            // this is what lets Back close the screen.
            tipDialog.setOnKeyListener((d, keyCode, event) -> onDialogKey(d, keyCode, event));
        } else {
            // Without the confirm dialog, logout runs at once. Visitor login follows whether the
            // logout call succeeds or fails; finish() closes the screen as on the dialog path.
            finishAllowed = true;
            // Unlike requestLogout, nothing is shown while this request runs and progressDialog
            // stays null, and a failed logout neither toasts nor stops the flow.
            HttpRequester.getInstance().postJson(ApiConfig.a + "/app/user/logout", null,
                    new RequestCallback3<BCD<String>>(new RequestLife(this)) {
                        @Override
                        public void onFailure(int loading, int status, String msg, BCD<String> bean) {
                            super.onFailure(loading, status, msg, bean);
                            requestVisitorLogin();
                        }

                        @Override
                        public void onSuccess(BCD<String> bean) {
                            requestVisitorLogin();
                        }
                    });
        }
    }
}
