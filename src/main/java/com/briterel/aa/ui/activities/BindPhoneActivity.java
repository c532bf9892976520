/*
 * Runs a phone-binding screen that sends a verification code and then logs in with the code. The
 * account and password come from the launching intent and go with both requests. A text watcher
 * enables Submit only while both fields have text. Sending a code starts a 60-second countdown,
 * kept in a static end time and redrawn by a self-reposting runnable between onStart and onStop.
 * Submitting posts the code to the login path and passes the returned token to LoginCheck. On
 * success the screen finishes with RESULT_OK.
 */
package com.briterel.aa.ui.activities;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briterel.aa.entry.BCD;
import com.briterel.aa.entry.LoginCheck;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.BaseActivity;

import me.rongrkang.request.CancellableRequest;

import unnamed.ApiConfig;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.PhoneValidator;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    public EditText mEtPhone;
    public EditText mEtCode;
    public View mBtnSubmit;
    public TextView mTvSendCode;
    public View mBtnSendCode;

    /**
     * End of the resend countdown on the elapsedRealtime clock, in ms. Being static, it is shared
     * by every instance, so reopening the screen within the 60 s resumes the countdown. While it
     * is 0, the remaining time comes out negative and is clamped to 0, so there is no countdown.
     */
    public static long sCountdownEndElapsedRealtime;

    /**
     * Built without a looper argument, so it posts to the looper of the thread that constructs the
     * activity.
     */
    public final Handler mBgHandler = new Handler();
    public String mMobile;
    /**
     * The last login request, kept so a new submit can cancel it before starting another.
     */
    public CancellableRequest mLoginRequester;
    /**
     * Kept as one instance so the same runnable can be posted again and removed in onStop.
     */
    public final Runnable mCountdownUpdater = this::updateCountdown;
    public final TextWatcher mCheckSubmitTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Either field empty turns the button grey and drops its listener, so taps do nothing.
            // Both fields non-empty turn it orange and route taps to onClick. The watcher is on
            // both fields, so an edit in either re-checks both.
            if (mEtPhone.getText().length() <= 0 || mEtCode.getText().length() <= 0) {
                Drawable drawable = mBtnSubmit.getBackground();
                // Only a GradientDrawable background is recoloured; with any other background,
                // only the click listener changes.
                if (drawable instanceof GradientDrawable)
                    ((GradientDrawable) drawable).setColor(Color.parseColor("#AAC6FF"));
                mBtnSubmit.setOnClickListener(null);
            } else {
                Drawable drawable = mBtnSubmit.getBackground();
                if (drawable instanceof GradientDrawable)
                    ((GradientDrawable) drawable).setColor(Color.parseColor("#FF8B00"));
                mBtnSubmit.setOnClickListener(BindPhoneActivity.this);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void updateCountdown() {
        // Whole seconds left, with integer division truncating: 60000 ms left gives 60, and 59400
        // ms gives 59.
        long unit = (sCountdownEndElapsedRealtime - SystemClock.elapsedRealtime()) / 1000;
        if (unit < 0) unit = 0;

        // While time remains, the label shows the seconds, the send button has no listener, and
        // the runnable reposts itself 1 s later. At 0 the label and listener are restored. This is
        // the only place the send button gets its listener, so it becomes clickable after
        // onStart's first run.
        if (unit > 0) {
            mTvSendCode.setText(String.format("重新发送(%ss)", unit));
            mTvSendCode.setTextColor(Color.parseColor("#727C8E"));
            mBtnSendCode.setOnClickListener(null);
            mBgHandler.postDelayed(mCountdownUpdater, 1000);
        } else {
            mTvSendCode.setText("获取验证码");
            mTvSendCode.setTextColor(Color.parseColor("#FF8B00"));
            mBtnSendCode.setOnClickListener(this);
        }
    }

    /**
     * Requires a non-empty number that PhoneValidator accepts. On success it starts a 60 s
     * countdown, which blocks resending until it expires.
     */
    public final void sendVerifyCode() {
        String mobile = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            showToast("请输手机号");
            return;
        }

        if (!PhoneValidator.isMobileNumber(mobile)) {
            showToast("请输入正确的手机号");
            return;
        }

        // Dismissed in both callbacks.
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show("");

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("account", getIntent().getStringExtra("account"));
        params.put("password", getIntent().getStringExtra("password"));
        params.put("mobile", mobile);

        HttpRequester.getInstance().putJson(ApiConfig.a + "/app/user/sendVerifyCode", params, new RequestCallback3<BCD<String>>(this) {
            @Override
            public void onSuccess(BCD<String> s) {
                dialog.dismiss();

                // The end time is set before the runnable runs, so the first redraw shows 60 and
                // schedules the next tick.
                sCountdownEndElapsedRealtime = SystemClock.elapsedRealtime() + 60 * 1000;
                mCountdownUpdater.run();
                mMobile = mobile;
            }

            @Override
            public void onFailure(int code, int level, String msg, BCD<String> bcd) {
                super.onFailure(code, level, msg, bcd);
                dialog.dismiss();

                // The message from the response body wins; the callback's msg is used only when
                // there is no body.
                showToast(bcd != null ? bcd.getMessage() : msg);
            }
        });
    }

    /**
     * Must run after setContentView. Submit starts grey and without a listener until the watcher
     * sees both fields filled.
     */
    public final void initViews() {
        mEtPhone = findViewById(IdRes.et_phone);
        mEtCode = findViewById(IdRes.et_code);
        mTvSendCode = findViewById(IdRes.tv_vCode_bindPhoneActivity);
        mBtnSubmit = findViewById(IdRes.tv_commit_bindPhoneActivity);
        Drawable drawable = mBtnSubmit.getBackground();
        if (drawable instanceof GradientDrawable)
            ((GradientDrawable) drawable).setColor(Color.parseColor("#AAC6FF"));

        mEtPhone.addTextChangedListener(mCheckSubmitTextWatcher);
        mEtCode.addTextChangedListener(mCheckSubmitTextWatcher);

        mBtnSendCode = findViewById(IdRes.tv_send_bindPhoneActivity);
    }

    public final void bindPhone() {
        String code = mEtCode.getText().toString().trim();
        String mobile = mEtPhone.getText().toString().trim();

        // The phone number is validated first, then the code.
        if (!PhoneValidator.isMobileNumber(mobile)) {
            showToast("请输入正确的手机号");
            return;
        }

        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
            return;
        }

        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show("");

        ArrayMap<String, Object> body = new ArrayMap<>();
        body.put("mobileVerifyCode", code);
        body.put("account", getIntent().getStringExtra("account"));
        body.put("password", getIntent().getStringExtra("password"));
        body.put("mobile", mobile);
        body.put("bindMobile", true);

        // Cancelling the previous request means only the latest submit can finish or toast. The
        // callback is stored as the new request in the same call.
        if (mLoginRequester != null)
            mLoginRequester.cancel();

        HttpRequester.getInstance().postJson(ApiConfig.a + ApiConfig.LOGIN_PATH, body, mLoginRequester = new RequestCallback<String>(this) {
            @Override
            public void onSuccess(String token) {
                dialog.dismiss();

                // A true result ends the screen with RESULT_OK; false leaves it open with a toast.
                if (LoginCheck.login(BindPhoneActivity.this, token)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast("登录失败");
                }

            }

            @Override
            public void onFailure(int code, int level, String msg, String entry) {
                super.onFailure(code, level, msg, entry);
                dialog.dismiss();

                showToast(msg);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_bind_phone);

        initSimpleHeader("安全验证");
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes a running countdown from the static end time, or wires the send button if none
        // is running.
        mCountdownUpdater.run();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnSendCode) {
            sendVerifyCode();
        } else if (v == mBtnSubmit) {
            bindPhone();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the ticks while the screen is not visible. onStart recomputes from the end time,
        // so nothing drifts.
        mBgHandler.removeCallbacks(mCountdownUpdater);
    }
}
