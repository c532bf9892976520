/*
 * Handles replies parsed straight into a CheckableBean type T, with no BCD wrapper, using a
 * ConverterAdapter over HttpConfig.converter. Exceptions and HTTP errors become onFailure calls
 * with what 0 on the current thread's looper. A reply goes to onSuccess whole when its check()
 * passes; otherwise onFailure gets what 1, errorCode 200 and the reply itself, so the subscriber
 * can read the server's fields. A BaseResponse reply also gets its msg used as the error text, and
 * codes 40400 and 40408 may route to VisitorRouterActivity.
 */
package com.briterel.aa.http;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.mobile.auth.gatewayauth.LoginAuthActivity;
import com.briterel.aa.WtsApp;
import com.briterel.aa.entry.RequestLife;
import com.briterel.aa.ui.activities.LoginActivity;
import com.briterel.aa.ui.activities.LoginProxyActivity;
import com.briterel.aa.ui.activities.LoginSmsActivity;
import com.briterel.aa.ui.activities.VisitorRouterActivity;

import java.net.SocketTimeoutException;
import java.security.cert.CertPathValidatorException;

import me.rongrkang.request.LifecycleResultCallback;

import androidx.lifecycle.LifecycleOwner;
import unnamed.CheckableBean;
import unnamed.ConverterAdapter;
import unnamed.ExitManager;
import unnamed.LooperHolder;
import unnamed.NetworkFailure;
import unnamed.ParseFailure;
import unnamed.BaseResponse;
import unnamed.StringRes;

public abstract class RequestCallback3<T extends CheckableBean> extends LifecycleResultCallback<T> {

    /**
     * HttpConfig.converter is wrapped in a ConverterAdapter, so replies are converted into T
     * itself rather than into a BCD.
     */
    public RequestCallback3() {
        super((LifecycleOwner) null, new ConverterAdapter(HttpConfig.converter));
    }

    /**
     * Binds the callback to the activity that the RequestLife reports.
     */
    public RequestCallback3(RequestLife life) {
        super(life.getActivity(), new ConverterAdapter(HttpConfig.converter));
    }

    public RequestCallback3(LifecycleOwner owner) {
        super(owner, new ConverterAdapter(HttpConfig.converter));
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
    public final void postResult(Looper looper, int id, T response) {
        // The looper argument is replaced by Looper.myLooper(), so delivery stays on the thread
        // calling postResult.
        super.postResult(Looper.myLooper(), id, response);
    }

    @Override
    public final void onException(int id, Throwable t) {
        super.onException(id, t);

        // The first matching type sets the text; for example a CertPathValidatorException gives
        // cert_invalid.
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
        // The data argument is null because no reply object exists.
        postFailure(looper, 0, -1, message, null);
    }

    @Override
    public final void onHttpError(int id, int code, String msg) {
        super.onHttpError(id, code, msg);
        Context context = WtsApp.getContext();
        String message = context.getString(StringRes.request_failed);
        Looper looper = Looper.myLooper();
        // Only the status code and generic text reach the subscriber; the HTTP message is dropped
        // and the data is null.
        postFailure(looper, 0, code, message, null);
    }

    @Override
    public final void onResult(int id, T response) {

        // Found by request id, so the outcomes below run on that request's looper.
        LooperHolder holder = getRequest(id).getLooperHolder();
        Context context = WtsApp.getContext();

        // A reply that parsed to null is reported as data_error, with code 200 and no data.
        if (null == response) {
            String message = context.getString(StringRes.data_error);
            postFailure(holder.getLooper(), 1, 200, message, null);

        } else if (response instanceof BaseResponse) {

            // check() comes from CheckableBean, so a subclass such as UploadFile can add its own
            // conditions.
            if (response.check()) {
                postSuccess(holder.getLooper(), response);
            } else {
                BaseResponse baseResponse = (BaseResponse) response;
                // Only these two codes lead to navigation; any other code goes straight on to the
                // failure below.
                switch (baseResponse.code) {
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
                        break;
                    }
                }

                // Falls back to request_failed when the server message is null or empty.
                String message = baseResponse.msg;
                if (TextUtils.isEmpty(message)) {
                    message = context.getString(StringRes.request_failed);
                }
                // errorCode is fixed at 200 rather than baseResponse.code; the server's code is
                // reachable through the reply object passed as data.
                postFailure(holder.getLooper(), 1, 200, message, response);
            }
        } else if (response.check()) {
            postSuccess(holder.getLooper(), response);
        } else {
            String message = context.getString(StringRes.request_failed);
            postFailure(holder.getLooper(), 1, 200, message, response);
        }
    }

    private void dispatchSuccess(CheckableBean data) {
        // Both casts restore type T, which the value had before it was wrapped in the lambda.
        onSuccess((T) data);
    }

    private void dispatchFailure(int what, int code, String message, CheckableBean data) {
        onFailure(what, code, message, (T) data);
    }

    public void postSuccess(Looper looper, T data) {
        runOnLooper(looper, () -> dispatchSuccess(data));
    }

    /**
     * Defers onFailure through the inherited runOnLooper onto the given looper.
     */
    public void postFailure(Looper looper, final int what, final int errorCode, final String errString, final T data) {
        runOnLooper(looper, () -> dispatchFailure(what, errorCode, errString, data));
    }

    public void onSuccess(T data) {
    }

    /**
     * data is the reply whose check failed, or null for exceptions, HTTP errors and empty replies.
     */
    public void onFailure(int what, int errorCode, String errString, T data) {
    }

}
