/*
 * Handles replies whose BCD body wraps its payload in a DataWrapper, and passes only the inner
 * data to onSuccess. Exceptions and HTTP errors are mapped to messages and delivered with what 0
 * on the current thread's looper; replies that fail their check are delivered with what 1 and the
 * server code on the looper saved for the request. Some server codes also route to
 * VisitorRouterActivity or open a re-login dialog on the main looper. The lifecycle hooks are
 * final, so subclasses change behaviour only through onSuccess and onFailure.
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
import unnamed.DataWrapper;
import unnamed.StringRes;

public abstract class RequestCallback2<T> extends LifecycleResultCallback<BCD<DataWrapper<T>>> {

    /**
     * With a null owner no lifecycle is bound; both constructors use HttpConfig.responseConverter
     * to parse the BCD body.
     */
    public RequestCallback2() {
        super((LifecycleOwner) null, HttpConfig.responseConverter);
    }

    public RequestCallback2(LifecycleOwner owner) {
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
     * The looper argument is replaced by Looper.myLooper(), so delivery happens on the thread that
     * calls postResult.
     */
    @Override
    public final void postResult(Looper looper, int id, BCD<DataWrapper<T>> response) {
        super.postResult(Looper.myLooper(), id, response);
    }

    @Override
    public final void onException(int id, Throwable t) {
        super.onException(id, t);

        // The first matching type decides the text; for example a ParseFailure gives data_error,
        // and any type not listed gives network_error.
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
        // errorCode -1 means neither the server nor HTTP supplied a code.
        postFailure(looper, 0, -1, message, null);
    }

    @Override
    public final void onHttpError(int id, int code, String msg) {
        super.onHttpError(id, code, msg);
        Context context = WtsApp.getContext();
        String message = context.getString(StringRes.request_failed);
        Looper looper = Looper.myLooper();
        // The HTTP status becomes errorCode and the raw HTTP message is passed as msg beside the
        // generic text.
        postFailure(looper, 0, code, message, msg);
    }

    @Override
    public final void onResult(int id, BCD<DataWrapper<T>> response) {

        // Found by request id, so the outcome runs on the looper registered with that request.
        LooperHolder holder = getRequest(id).getLooperHolder();
        Context context = WtsApp.getContext();

        if (response.check()) {
            // Unwraps twice: BCD.data is the DataWrapper and its own data is the value handed on,
            // so response.data must be non-null whenever check() passes.
            postSuccess(holder.getLooper(), response.data.data);
        } else {
            String defaultMessage = context.getString(StringRes.default_error);
            // A null or empty server message is replaced by default_error before the switch may
            // change it again.
            String msg = TextUtils.isEmpty(response.msg) ? defaultMessage : response.msg;
            switch (response.code) {
                case 403: {
                    // A logged-in user getting 403 is routed to VisitorRouterActivity and
                    // onFailure is not called; otherwise the failure goes through with the server
                    // message.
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
                    // Runs on the main looper because it builds a dialog; the failure is still
                    // posted afterwards.
                    runOnLooper(Looper.getMainLooper(), RequestCallback2::showLoginDialog);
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
                    // Both codes still go on to the failure call below.
                    break;
                }
            }
            // msg is always null here, so the subscriber sees only what 1, the server code and the
            // chosen message.
            postFailure(holder.getLooper(), 1, response.code, msg, null);
        }
    }

    private void dispatchSuccess(Object data) {
        // The value was typed T at postSuccess, so the cast only restores that type after the
        // lambda.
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
     * Empty by default; subclasses override the outcomes they need.
     */
    public void onSuccess(T data) {

    }

    /**
     * what is 0 for transport failures and 1 for server replies that failed their check.
     */
    public void onFailure(int what, int errorCode, String errString, String msg) {

    }

    public static void showLoginDialog() {
        // Shows nothing when no activity is current.
        Activity activity = ExitManager.getInstance().getCurrentActivity();
        if (activity != null) {

            // Uses the builder's default theme, with no style argument.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View dialogView = View.inflate(activity, LayoutIds.dialog_relogin, null);
            builder.setView(dialogView);
            // Only the confirm button can close the dialog, since back and outside taps are
            // disabled.
            builder.setCancelable(false);

            AlertDialog dialog = builder.show();
            // The transparent background leaves only the inflated layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            dialogView.findViewById(IdRes.btn_confirm).setOnClickListener(view -> onLoginDialogConfirm(dialog, activity, view));

            Display dis = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值
            // For example, a 720-pixel-wide display gives (int)(720 * 0.80) = 576 pixels.
            p.width = (int) (dis.getWidth() * 0.80);    //宽度设置为屏幕的0.8
            window.setAttributes(p); //设置生效
        }
    }

    /**
     * Closes the dialog, then routes from the same activity to VisitorRouterActivity.
     */
    public static void onLoginDialogConfirm(AlertDialog dialog, Activity activity, View view) {
        dialog.dismiss();
        VisitorRouterActivity.start(activity);
    }
}
