/*
 * Network results reach onException, onHttpError or onResult from the LifecycleResultCallback
 * base, and each one ends in a Runnable that runOnLooper sends to onSuccess or onFailure on a
 * chosen looper. Exceptions and HTTP errors are delivered on the looper of the thread making the
 * call, while server replies go to the looper stored in the request's LooperHolder. The what
 * argument tells the subscriber where a failure came from: 0 for transport problems, 1 for a
 * server reply that failed its check. Some server codes also lead to navigation, either to
 * VisitorRouterActivity or to a re-login dialog on the main looper.
 */
package com.briterel.aa.http;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.mobile.auth.gatewayauth.LoginAuthActivity;
import com.briterel.aa.WtsApp;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.RequestLife;
import com.briterel.aa.ui.activities.LoginActivity;
import com.briterel.aa.ui.activities.LoginProxyActivity;
import com.briterel.aa.ui.activities.LoginSmsActivity;
import com.briterel.aa.ui.activities.VisitorRouterActivity;

import java.net.SocketTimeoutException;
import java.security.cert.CertPathValidatorException;

import me.rongrkang.request.LifecycleResultCallback;

import androidx.lifecycle.LifecycleOwner;
import unnamed.ExitManager;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.LooperHolder;
import unnamed.NetworkFailure;
import unnamed.ParseFailure;
import com.briterel.aa.entry.BCD;
import unnamed.StyleRes;
import unnamed.StringRes;

/**
 * Base callback for BCD bodies. It turns exceptions, HTTP errors and failed checks into
 * onFailure with a user-facing message, and passed checks into onSuccess with response.data.
 * Subclasses override only onSuccess and onFailure, because the hooks are final.
 */
public abstract class RequestCallback<T> extends LifecycleResultCallback<BCD<T>> {

    /**
     * With a null owner the callback is bound to no lifecycle; every constructor parses bodies
     * with the shared HttpConfig.responseConverter.
     */
    public RequestCallback() {
        super((LifecycleOwner) null, HttpConfig.responseConverter);
    }


    /**
     * Binds the callback to the activity that the RequestLife reports.
     */
    public RequestCallback(RequestLife requestLife) {
        super(requestLife.getActivity(), HttpConfig.responseConverter);
    }

    public RequestCallback(LifecycleOwner owner) {
        super(owner, HttpConfig.responseConverter);
    }

    @Override
    public final void postException(Looper looper, int id, Throwable t) {
        super.postException(looper, id, t);
    }

    @Override
    public final void postHttpError(Looper looper, int id, int code, String msg) {
        super.postHttpError(looper, id, code, msg);
    }

    @Override
    public final void onFinish(int id) {
        super.onFinish(id);
    }

    /**
     * The looper argument is replaced by Looper.myLooper(), so the base class delivers the result
     * on the thread that is calling postResult.
     */
    @Override
    public final void postResult(Looper looper, int id, BCD<T> response) {
        super.postResult(Looper.myLooper(), id, response);
    }

    @Override
    public final void onException(int id, Throwable t) {
        super.onException(id, t);

        // The tests run in order and the first match wins; for example a SocketTimeoutException
        // maps to request_timeout, and any type not listed maps to network_error.
        String message;
        Context context = WtsApp.getContext();
        if (t instanceof CertPathValidatorException) {
            message = context.getString(StringRes.cert_invalid);
        } else if (t instanceof ClassCastException || t instanceof ParseFailure || t instanceof NetworkFailure || t instanceof HttpConfig.NetworkException) {
            message = context.getString(StringRes.data_error);
        } else if (t instanceof SocketTimeoutException) {
            message = context.getString(StringRes.request_timeout);
        } else {
            message = context.getString(StringRes.network_error);
        }

        Looper looper = Looper.myLooper();
        // errorCode -1 marks a failure with no server or HTTP code, and msg is null because there
        // is no server text.
        postFailure(looper, 0, -1, message, null);
    }

    @Override
    public final void onHttpError(int id, int code, String msg) {
        super.onHttpError(id, code, msg);
        Context context = WtsApp.getContext();
        String message = context.getString(StringRes.request_failed);
        Looper looper = Looper.myLooper();
        // The subscriber receives the generic request_failed text as errString, the HTTP status
        // (for example 500) as errorCode, and the raw HTTP message as msg.
        postFailure(looper, 0, code, message, msg);
    }

    @Override
    public final void onResult(int id, BCD<T> response) {

        // Found by request id, so success and failure run on the looper registered with that
        // request and not on the thread that parsed the reply.
        LooperHolder holder = getRequest(id).getLooperHolder();
        Context context = WtsApp.getContext();

        if (response.check()) {
            // Only the payload in data is passed on, not the BCD wrapper.
            postSuccess(holder.getLooper(), response.data);
        } else {
            String defaultMessage = context.getString(StringRes.default_error);
            // A null or empty server message falls back to default_error; the switch below may
            // still replace it.
            String msg = TextUtils.isEmpty(response.msg) ? defaultMessage : response.msg;
            switch (response.code) {
                case 403: {
                    // With a valid stored user, a 403 only routes to VisitorRouterActivity and
                    // returns, so onFailure is not called; with no valid user it falls through to
                    // a normal failure carrying the server message.
                    if (UserManager.getInstance().hasValidUser(context)) {
                        VisitorRouterActivity.start(context);
                        return;
                    }
                    break;
                }
                case 1: {
                    msg = context.getString(StringRes.request_failed);
                    break;
                }
                case 1001: {
                    // The dialog is built on the main looper; unlike the 403 case, onFailure is
                    // still called afterwards.
                    runOnLooper(Looper.getMainLooper(), RequestCallback::showLoginDialog);
                    break;
                }
                case -2: {
                    msg = context.getString(StringRes.service_error);
                    break;
                }
                case 40400:
                case 40408: {
                    //先获取当前代码位于那个Activity
                    String activityName = ExitManager.getInstance().getCurrentActivityName();
                    //判断当前Activity是不是登录相关的
                    if (activityName.equals(LoginActivity.class.getName())
                            || activityName.equals(LoginSmsActivity.class.getName())
                            || activityName.equals(LoginProxyActivity.class.getName())
                            || activityName.equals(LoginAuthActivity.class.getName())) {
                        //如果是登录相关的则不做任何操作
                    } else {
                        //如果不是在登录相关的Activity,则主动获取一个Activity
                        Activity activity = ExitManager.getInstance().getCurrentActivity();
                        //判断获取的当前Activity的是否为空
                        if (activity != null) {
                            VisitorRouterActivity.start(activity);
                        }
                    }
                    // For both codes, whether or not navigation happened, the failure is still
                    // posted below.
                    break;
                }
            }
            // Every failed check that reaches here uses what = 1 and the server's code as
            // errorCode; data that is text (a login's second step: the login phone) goes last.
            postFailure(holder.getLooper(), 1, response.code, msg, response.data instanceof String ? (String) response.data : null);
        }
    }

    private void dispatchSuccess(Object data) {
        // The value comes from response.data, whose type is T, so the cast only restores the type
        // it had before passing through the lambda.
        onSuccess((T) data);
    }

    private void dispatchFailure(int what, int code, String err, String msg) {
        onFailure(what, code, err, msg);
    }

    public void postSuccess(Looper looper, T data) {
        // Defers onSuccess through the inherited runOnLooper onto the given looper.
        runOnLooper(looper, () -> dispatchSuccess(data));
    }

    public void postFailure(Looper looper, final int what, final int errorCode, final String errString, final String msg) {
        runOnLooper(looper, () -> dispatchFailure(what, errorCode, errString, msg));
    }

    /**
     * Empty by default; subclasses override only the outcomes they handle.
     */
    public void onSuccess(T data) {

    }

    /**
     * what is 0 for exceptions and HTTP errors and 1 for failed server checks; msg carries extra
     * text when there is any, otherwise null.
     */
    public void onFailure(int what, int errorCode, String errString, String msg) {

    }

    public static void showLoginDialog() {
        // With no current activity nothing is shown, so a 1001 code then only leads to the
        // onFailure call.
        Activity activity = ExitManager.getInstance().getCurrentActivity();
        if (activity != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, StyleRes.dialog_style);
            View dialogView = View.inflate(activity, LayoutIds.dialog_relogin, null);
            builder.setView(dialogView);
            // Not cancelable, so the back key and outside taps cannot close it; only the confirm
            // button does.
            builder.setCancelable(false);

            AlertDialog dialog = builder.show();
            // A transparent window background lets the inflated layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            dialogView.findViewById(IdRes.btn_confirm).setOnClickListener(view -> onLoginDialogConfirm(dialog, activity, view));

            Display dis = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值
            // For example, a display 1080 pixels wide gives (int)(1080 * 0.80) = 864 pixels.
            p.width = (int) (dis.getWidth() * 0.80);    //宽度设置为屏幕的0.8
            window.setAttributes(p); //设置生效
        }
    }

    /**
     * Dismisses the dialog and then opens VisitorRouterActivity from the activity it was shown on.
     */
    public static void onLoginDialogConfirm(AlertDialog dialog, Activity activity, View view) {
        dialog.dismiss();
        VisitorRouterActivity.start(activity);
    }
}
