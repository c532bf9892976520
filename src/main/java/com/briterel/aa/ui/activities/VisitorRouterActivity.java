/*
 * Switches the app to a visitor session or to the login screen. The activity calls the visitor
 * endpoint as soon as it is created. On failure it shows the message and closes. On success it
 * clears the logout state and the stored user data and marks its result OK. If isAllowLogin is
 * "1", it saves a visitor user with the returned token and opens MainActivity; otherwise it opens
 * LoginProxyActivity. Both paths pass loginOut and use no animation, and the activity then
 * finishes.
 */
package com.briterel.aa.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.RequestLife;
import com.briterel.aa.entry.User2;
import com.briterel.aa.entry.VisitorBean;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.BaseActivity;

import unnamed.ApiConfig;
import unnamed.HttpRequester;
import unnamed.LoadingDialog;
import unnamed.LogoutHelper;
import androidx.core.app.ActivityOptionsCompat;

public class VisitorRouterActivity extends BaseActivity {

    /**
     * Shown for the length of the request and dismissed in both callbacks.
     */
    public LoadingDialog loadingDialog;


    public static void start(Context context) {
        Intent intent = new Intent(context, VisitorRouterActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestVisitorLogin();
    }

    public final void requestVisitorLogin() {

        loadingDialog = new LoadingDialog(this);
        loadingDialog.show("token失效,退出中...");


        // A GET with no parameters; the callback is tied to this activity through RequestLife.
        HttpRequester.getInstance().get(ApiConfig.a + "/app/visitor",
                null
                , new RequestCallback<VisitorBean>(new RequestLife(this)) {
                    @Override
                    public void onFailure(int httpCode, int requestCode, String failureMessage, String response) {
                        super.onFailure(httpCode, requestCode, failureMessage, response);

                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(VisitorRouterActivity.this, failureMessage, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onSuccess(VisitorBean p) {
                        super.onSuccess(p);


                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // The previous session is cleared before either path decides what comes
                        // next.
                        LogoutHelper.clear(VisitorRouterActivity.this);

                        UserManager.getInstance().clearUserData();


                        // RESULT_OK is set on every success, in both branches; the failure path
                        // sets no result.
                        setResult(RESULT_OK);
                        // Only the exact value "1" enables visitor login; any other value goes to
                        // the login screen.
                        boolean isTarget = p.getIsAllowLogin().equals("1");
                        if (isTarget) {
                            //游客登录
                            User2 user = UserManager.getInstance().getUser();
                            // If clearing has left no stored user, a new User2 is created.
                            if (user == null) {
                                user = new User2();
                            }
                            // The visitor account gets user id "-1", the token from the response
                            // and user type "0".
                            user.setUserId("-1");
                            user.setToken(p.getToken());
                            user.setUserType("0");

                            UserManager.getInstance().clearUserData();

                            UserManager.getInstance().saveUser(user);

                            Intent intent = new Intent(VisitorRouterActivity.this, MainActivity.class);
                            // Custom animation resources of 0 give no enter or exit animation.
                            Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(VisitorRouterActivity.this, 0, 0).toBundle();
                            intent.putExtra("loginOut", true);
                            startActivity(intent, bundle);


                        } else {
                            //登录

                            Intent intent = new Intent(VisitorRouterActivity.this, LoginProxyActivity.class);
                            Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(VisitorRouterActivity.this, 0, 0).toBundle();

                            intent.putExtra("loginOut", true);
                            startActivity(intent, bundle);

                        }
                        // Runs in both branches, so this activity does not stay on the back stack.
                        finish();
                    }
                });
    }


}
