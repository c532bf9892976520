/*
 * Runs a second login step that checks an SMS verification code. It reads account, password and
 * phone from the launching intent, lets the user request a code and then submit it. A static
 * deadline, a Handler and a self-reposting runnable drive a once-a-second resend countdown that
 * runs only between onStart and onStop. A text watcher makes the submit button clickable only
 * while the code field has text, and onClick sends the resend and submit views to the two network
 * calls. A successful login returns RESULT_OK to the caller and closes the screen.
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

import unnamed.ApiConfig;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;

public class LoginCheckActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Elapsed-realtime instant, in milliseconds, until which resending is blocked. Being static,
     * it outlives this activity instance, so a reopened screen resumes the same countdown; its
     * default of 0 means resend starts out enabled.
     */
    public static long resendDeadline;
    /**
     * Last login request sent; it is cancelled before a new one is posted.
     */
    public me.rongrkang.request.RequestTask pendingRequest;
    public EditText codeInput;
    public View submitButton;
    public TextView resendText;
    public TextView phoneHint;
    public View resendButton;

    public final Handler handler = new Handler();
    public final Runnable countdownTask = this::updateResendCountdown;
    /**
     * True between onStart and onStop; it keeps a code-send success from starting the countdown
     * loop while the screen is not visible.
     */
    private boolean started;

    public final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Adding or clearing the click listener, not just the recolor, is what makes submit
            // unclickable while the field is empty.
            if (codeInput.length() > 0) {
                Drawable background = submitButton.getBackground();
                if (background instanceof GradientDrawable) {
                    ((GradientDrawable) background).setColor(Color.parseColor("#FF8B00"));
                }
                submitButton.setOnClickListener(LoginCheckActivity.this);
            } else {
                Drawable background = submitButton.getBackground();
                if (background instanceof GradientDrawable) {
                    ((GradientDrawable) background).setColor(Color.parseColor("#AAC6FF"));
                }
                submitButton.setOnClickListener(null);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void updateResendCountdown() {
        // Whole seconds left, truncated. For example, 15.4 s after a send the deadline is 44,600
        // ms away, so the label shows 44s. With under one second left the value truncates to 0 and
        // resend is re-enabled.
        long remain = (resendDeadline - SystemClock.elapsedRealtime()) / 1000;
        if (remain < 0)
            remain = 0;
        if (remain > 0) {
            resendText.setText("重新发送(" + remain + "s)");
            resendText.setTextColor(Color.parseColor("#727C8E"));
            resendButton.setOnClickListener(null);
            // Reposts itself every second until remain reaches 0 or onStop removes it.
            handler.postDelayed(countdownTask, 1000);
        } else {
            resendText.setText("获取验证码");
            resendText.setTextColor(Color.parseColor("#FF8B00"));
            // Resend becomes clickable only here, so it stays inert for the whole countdown.
            resendButton.setOnClickListener(this);
        }
    }

    /**
     * Requests an SMS code using the intent's credentials. On success it sets a 60 s deadline and
     * starts the countdown if the screen is visible. On failure it shows the body's message when a
     * body exists, and the error text otherwise.
     */
    public final void sendVerifyCode() {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show("");
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("account", getIntent().getStringExtra("account"));
        map.put("password", getIntent().getStringExtra("password"));
        map.put("mobile", getIntent().getStringExtra("phone"));
        HttpRequester.getInstance().putJson(ApiConfig.a + "/app/user/sendVerifyCode", map,
                new RequestCallback3<BCD<String>>(this) {
                    @Override
                    public void onFailure(int code, int errCode, String errMsg, BCD<String> body) {
                        super.onFailure(code, errCode, errMsg, body);
                        loadingDialog.dismiss();
                        showToast(body != null ? body.getMessage() : errMsg);
                    }

                    @Override
                    public void onSuccess(BCD<String> body) {
                        loadingDialog.dismiss();
                        // Block resending for 60 seconds
                        resendDeadline = SystemClock.elapsedRealtime() + 60 * 1000;
                        if (started) {
                            countdownTask.run();
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both requests need all three extras. If any is missing, the screen finishes before
        // setContentView, so initViews never runs and the view fields stay null.
        if (TextUtils.isEmpty(getIntent().getStringExtra("phone"))
                || TextUtils.isEmpty(getIntent().getStringExtra("account"))
                || TextUtils.isEmpty(getIntent().getStringExtra("password"))) {
            showToast("参数异常");
            finish();
            return;
        }

        setContentView(LayoutIds.activity_login_check);
        initSimpleHeader("安全验证");
        initViews();
    }

    public final void initViews() {
        codeInput = findViewById(IdRes.code_input);
        resendText = findViewById(IdRes.resend_text);
        phoneHint = findViewById(IdRes.phone_hint);
        submitButton = findViewById(IdRes.submit_button);
        Drawable background = submitButton.getBackground();
        // Starts submit in the disabled color; the watcher only changes it on later text changes.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(Color.parseColor("#AAC6FF"));
        }

        codeInput.addTextChangedListener(inputWatcher);
        resendButton = findViewById(IdRes.resend_button);

        phoneHint.setText(String.format("登录⼿机号：%s", getIntent().getStringExtra("phone")));
    }

    /**
     * Sends the code plus the intent credentials with bindMobile false. Despite the watcher's
     * gating, a code of only spaces trims to empty and is rejected here.
     */
    public final void submitVerifyCode() {
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
            return;
        }

        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show("");
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("mobileVerifyCode", code);
        map.put("account", getIntent().getStringExtra("account"));
        map.put("password", getIntent().getStringExtra("password"));
        map.put("mobile", getIntent().getStringExtra("phone"));
        map.put("bindMobile", false);
        // Calls cancel on any earlier login request so that a previous response does not also
        // reach the callbacks.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        HttpRequester.getInstance().postJson(ApiConfig.a + ApiConfig.LOGIN_PATH, map,
                pendingRequest = new RequestCallback<String>(this) {
                    @Override
                    public void onFailure(int code, int errCode, String errMsg, String body) {
                        super.onFailure(code, errCode, errMsg, body);
                        loadingDialog.dismiss();
                        showToast(errMsg);
                    }

                    @Override
                    public void onSuccess(String data) {
                        loadingDialog.dismiss();
                        // Only when LoginCheck.login accepts the response data is OK returned and
                        // the screen closed; otherwise the screen stays open.
                        if (LoginCheck.login(LoginCheckActivity.this, data)) {
                            setResult(android.app.Activity.RESULT_OK);
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v == resendButton) {
            sendVerifyCode();
        } else if (v == submitButton) {
            submitVerifyCode();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        // Runs once right away so the label and the resend listener match the current deadline,
        // which an earlier instance may have set.
        countdownTask.run();
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
        // Ends the repost loop; onStart restarts it.
        handler.removeCallbacks(countdownTask);
    }
}
