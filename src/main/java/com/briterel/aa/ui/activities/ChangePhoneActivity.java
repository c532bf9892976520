/*
 * Runs a screen that changes or binds the user's phone number through an SMS code. Tapping send
 * checks that the number has 11 characters and queries the server. Only a successful query goes on
 * to request a code, which focuses the code field and starts a 60-second RxJava countdown on the
 * send button. onSubmit posts the number and code. On success the cached user's mobile is updated
 * and saved, and the screen finishes with RESULT_OK. The countdown subscription is disposed in
 * onDestroy.
 */
package com.briterel.aa.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.BCD;
import com.briterel.aa.entry.User2;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import unnamed.ApiConfig;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {

    public TextView mTvSend;
    public TextView mEtPhone;
    public TextView mEtCode;

    /**
     * Read from the "type" extra and 1 when absent. 1 gives the change title and any other value
     * the bind title; onClick's direct-send branch acts only for 0.
     */
    public int mType;

    /**
     * Kept so onDestroy can stop the interval before the views go away.
     */
    private Disposable mCountdownDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_change_phone);

        mEtPhone = findViewById(IdRes.et_phone);
        mEtCode = findViewById(IdRes.et_code);
        mTvSend = findViewById(IdRes.btn_send_changePhoneActivity);
        mTvSend.setOnClickListener(this);

        mType = getIntent().getIntExtra("type", 1);
        if (mType == 1)
            initSimpleHeader("修改手机号");
        else
            initSimpleHeader("绑定手机号");
    }

    @Override
    public void onDestroy() {
        // Disposing stops further onNext and onComplete calls, which would otherwise touch views
        // after destruction.
        if (mCountdownDisposable != null) {
            mCountdownDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A click from any other view sends a code directly, without the availability check, and
        // only when mType is 0.
        if (v == mTvSend) {
            checkMobileAvailable();
        } else {
            if (mType == 0) {
                String mobile = mEtPhone.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    showToast("请输入手机号");
                    return;
                }

                sendCode(mobile);
            }
        }
    }

    /**
     * 检测手机号可用性
     */
    public final void checkMobileAvailable() {
        String mobile = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            showToast("请输入手机号");
            return;
        }

        // Only the length is checked here: exactly 11 characters, with no format check.
        if (mobile.length() != 11) {
            showToast("请输入正确的手机号");
            return;
        }

        LoadingDialog loading = new LoadingDialog(this);
        loading.show("验证中...");

        Map<String, Object> params = new HashMap<>(1);
        params.put("mobile", mobile);

        // A successful query chains straight into sendCode; a failure shows the message and sends
        // no code.
        HttpRequester.getInstance().get(ApiConfig.a + "/app/user/query/mobile", params,
                new RequestCallback3<BCD<String>>(this) {
                    @Override
                    public void onSuccess(BCD<String> s) {
                        loading.dismiss();
                        sendCode(mobile);
                    }

                    @Override
                    public void onFailure(int code, int level, String msg, BCD<String> bcd) {
                        super.onFailure(code, level, msg, bcd);
                        loading.dismiss();
                        showToast(bcd != null ? bcd.getMessage() : msg);
                    }
                });
    }

    /**
     * 提交新手机号
     */
    public final void submitNewPhone() {
        // Only the code is checked. The number is read again at submit time, so an edit made after
        // the code was sent is what gets submitted.
        String code = mEtCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
            return;
        }

        LoadingDialog loading = new LoadingDialog(this);
        loading.show("提交中...");

        String newPhone = mEtPhone.getText().toString().trim();
        ArrayMap<String, Object> body = new ArrayMap<>();
        body.put("newMobile", newPhone);
        body.put("code", code);

        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/user/bind/mobile",
                body, new RequestCallback3<BCD<Object>>(this) {
                    @Override
                    public void onSuccess(BCD<Object> o) {
                        // The success path dismisses the dialog through onLoadingDismissed.
                        onLoadingDismissed(loading);
                    }

                    @Override
                    public void onFailure(int code, int level, String msg, BCD<Object> bcd) {
                        super.onFailure(code, level, msg, bcd);
                        loading.dismiss();
                        showToast(bcd != null ? bcd.getMessage() : msg);
                    }
                });
    }

    /**
     * Called on a successful bind. The number is read again from the field, and realMobile copies
     * the value just set. With no cached user, nothing is saved, but the result is still
     * RESULT_OK.
     */
    public final void onLoadingDismissed(LoadingDialog loading) {
        // The number is bound: the stored user takes it and the screen closes.
        loading.dismiss();
        User2 user = UserManager.getInstance().getUser();
        if (user != null) {
            user.setMobile(mEtPhone.getText().toString().trim());
            user.setRealMobile(user.getMobile());
            UserManager.getInstance().saveUser(user);
        }
        showToast("修改成功");
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 发送验证码
     */
    public final void sendCode(String mobile) {
        LoadingDialog loading = new LoadingDialog(this);
        loading.show("发送中...");

        Map<String, Object> params = new HashMap<>(1);
        params.put("mobile", mobile);

        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/user/sendCode",
                params,
                new RequestCallback3<BCD<String>>(this) {
                    @Override
                    public void onSuccess(BCD<String> s) {
                        loading.dismiss();
                        mEtCode.requestFocus();
                        startCountdown();
                    }

                    @Override
                    public void onFailure(int code, int level, String msg, BCD<String> bcd) {
                        super.onFailure(code, level, msg, bcd);
                        loading.dismiss();
                        showToast(bcd != null ? bcd.getMessage() : msg);
                    }
                });
    }

    public void onSubmit(View v) {
        // Both types submit the same way; any other type does nothing.
        if (mType == 1) {
            submitNewPhone();
        } else if (mType == 0) {
            submitNewPhone();
        }
    }

    public void startCountdown() {
        // interval emits 0, 1, 2 … with the first at once. take(61) keeps 61 values, and 60 minus
        // each gives 60 down to 0. So t=0 shows 60, t=59 s shows 1, and at t=60 s the value 0 is
        // skipped and onComplete runs.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(60 + 1)
                .map(aLong -> 60L - aLong)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mTvSend.setEnabled(false))
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCountdownDisposable = d;
                    }

                    @Override
                    public void onNext(Long value) {
                        // The final 0 is not shown; onComplete resets the label instead.
                        if (value != 0) {
                            mTvSend.setText(String.format("剩余%s秒", value));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e.toString());
                    }

                    @Override
                    public void onComplete() {
                        // The button is re-enabled only here, after all 61 values.
                        mTvSend.setEnabled(true);
                        mTvSend.setText("获取验证码");
                    }
                });
    }
}
