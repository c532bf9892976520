/*
 * Handles login by SMS code: the user enters a phone number, requests a code, and logs in with the
 * phone and the code. Before sending a code, the screen asks the server whether an image captcha
 * must be solved first. A static deadline drives a once-per-second resend countdown, which runs
 * only between onStart and onStop. After login, first-time users are sent to change their
 * password, and the result comes back through onActivityResult; other users go straight to
 * MainActivity. Views are bound in initViews, and most clicks pass through one onClick dispatcher;
 * the login button is wired only while both fields have text.
 */
package com.briterel.aa.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briterel.aa.data.ConfigUtils;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.BCD;
import com.briterel.aa.entry.LoginCheck;
import com.briterel.aa.entry.RequestLife;
import com.briterel.aa.entry.Upgrade;
import com.briterel.aa.entry.User2;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import me.rongrkang.request.CancelableRequest;
import unnamed.ApiConfig;
import unnamed.CacheStore;
import unnamed.CaptchaDialog;
import unnamed.ConfirmDialog;
import unnamed.ExitManager;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.IntentDataHelper;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.UserTracker;
import unnamed.PhoneValidator;
import com.gyf.immersionbar.ImmersionBar;
import unnamed.StringRes;

/**
 * Acts as the click listener for most of its views; onClick picks the action by comparing the
 * clicked view with the stored fields.
 */
public class LoginSmsActivity extends BaseActivity implements View.OnClickListener {

    public EditText phoneInput;
    public EditText codeInput;
    public View passwordLoginButton;
    public View loginButton;
    public View registerLink;
    public View agreeCheckBox;
    public String registrationLink;
    public ImageView registrationImage;
    public ImageView closeButton;
    public TextView sendCodeButton;
    public TextView agreementText;
    public View serviceCallButton;
    /**
     * Holds whichever login or captcha-image request was started last; loginByCode and
     * fetchCaptcha each cancel it before starting their own.
     */
    public CancelableRequest captchaRequest;
    /**
     * Text the user last confirmed in the captcha dialog; it is sent as verifyCode with both the
     * SMS request and the login, and stays null until a captcha has been confirmed.
     */
    public String captchaCode;
    public CaptchaDialog captchaDialog;
    public String captchaImageUrl;
    public String serviceTel;
    public final Handler handler = new Handler();
    /**
     * Copied from the ifOnKeyFiled extra in initViews; it decides whether the close button is
     * shown and what it does, and it is passed on to the password login screen.
     */
    public boolean keyFieldFlag = false;

    /**
     * Elapsed-realtime deadline of the resend countdown. Because it is static it outlives this
     * instance, so a reopened screen resumes the remaining seconds; a successful login sets it to
     * 0.
     */
    public static long countdownEndTime;
    /**
     * Each run updates the button and, while time remains, re-posts itself through handler; see
     * updateCountdown.
     */
    public final Runnable countdownRunnable = () -> updateCountdown();

    /**
     * The selected flag of this view is the only record of consent, and validateAndLogin checks
     * it.
     */
    private void onAgreeToggle(View v) {
        agreeCheckBox.setSelected(!agreeCheckBox.isSelected());
    }

    /**
     * Called after the user accepts the agreement in the confirm dialog; ticking the box means a
     * later attempt will not ask again.
     */
    private void loginAfterAgreement(String phone, String code) {
        loginByCode(phone, code, captchaCode);
        agreeCheckBox.setSelected(true);
    }

    private void updateCountdown() {
        // Integer division truncates: with 47,500 ms left this gives 47, and with 999 ms left it
        // gives 0, so the button is re-enabled up to a second before the deadline.
        long second = (countdownEndTime - SystemClock.elapsedRealtime()) / 1000L;
        // The value is negative once the deadline has passed or has been reset to 0; clamping
        // sends both cases to the enabled branch.
        if (second < 0) {
            second = 0;
        }

        if (second > 0) {
            sendCodeButton.setText(String.format("重新发送(%ss)", second));
            sendCodeButton.setTextColor(Color.parseColor("#727C8E"));
            // With the listener removed, taps do nothing during the countdown; the else branch
            // attaches it again.
            sendCodeButton.setOnClickListener(null);
            // Schedules the next tick one second later; onStop removes pending ticks so none run
            // while the screen is hidden.
            handler.postDelayed(countdownRunnable, 1000);
        } else {
            sendCodeButton.setText("获取验证码");
            sendCodeButton.setTextColor(Color.parseColor("#FF8B00"));
            sendCodeButton.setOnClickListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x100 is the request code loginByCode uses when it opens ModifyPwdActivity2 for
        // first-time users.
        if (requestCode == 0x100) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                Intent intent = new Intent(LoginSmsActivity.this, MainActivity.class);
                IntentDataHelper.getInstance().copyExtras(getIntent(), intent);
                startActivity(intent);
            }
            // The screen finishes whether or not the password change succeeded; only RESULT_OK
            // opens MainActivity, carrying this screen's extras.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // loginButton has this listener only while both inputs have text (see textWatcher).
        if (v == loginButton) {
            validateAndLogin();
        } else if (v == registerLink) {
            Intent registerIntent = new Intent(this, WebActivity.class);
            registerIntent.putExtra("url", ApiConfig.a + "/apps/signRegister");
            startActivity(registerIntent);
        } else if (v == serviceCallButton) {
            try {
                // Looks the number up on first use: first the server value that fetchUpgradeInfo
                // cached, otherwise the bundled resource string. The field then keeps it for later
                // taps.
                if (TextUtils.isEmpty(serviceTel)) {
                    serviceTel = CacheStore.getInstance().getString(CacheStore.KEY_SERVER_TEL,
                            getResources().getString(StringRes.service_tel));
                }
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call; any failure to start it is only logged.
                Intent myIntentDial = new Intent(Intent.ACTION_DIAL);
                String phoneNumberUri = "tel:" + serviceTel;
                Uri uri = Uri.parse(phoneNumberUri);
                myIntentDial.setData(uri);
                startActivity(myIntentDial);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == sendCodeButton) {
            validatePhoneAndSend();
        } else if (v == passwordLoginButton) {
            // Switches to password login and passes the flag on. The phone is forwarded only if it
            // passes the mobile-number check, and this screen closes without a transition
            // animation.
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.putExtra("ifOnKeyFiled", keyFieldFlag);
            if (PhoneValidator.isMobileNumber(phoneInput.getText().toString().trim())) {
                intent.putExtra("phone", phoneInput.getText().toString().trim());
            }
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        } else if (v == registrationImage) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", registrationLink);
            startActivity(intent);
        } else if (v == closeButton) {
            // Closes directly only in flag mode with a valid user of type "0". Otherwise it opens
            // LoginProxyActivity and finishes 300 ms later through a new Handler.
            if (keyFieldFlag && UserManager.getInstance().hasValidUser(LoginSmsActivity.this) && UserManager.getInstance().getUser().getUserType().equals("0")) {
                finish();
            } else {
                Intent intent = new Intent(this, LoginProxyActivity.class);
                startActivity(intent);
                new Handler().postDelayed(this::finish, 300);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_login_sms);
        initViews();
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .keyboardEnable(false)
                .init();

        // A valid user whose type is not "0" has nothing to log in for here: the screen reports
        // success and leaves before the upgrade request is sent.
        if (UserManager.getInstance().hasValidUser(this) && !UserManager.getInstance().getUser().getUserType().equals("0")) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        fetchUpgradeInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes or clears the countdown from the static deadline each time the screen becomes
        // visible.
        countdownRunnable.run();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops ticking while the screen is not visible; onStart starts it again from the same
        // deadline.
        handler.removeCallbacks(countdownRunnable);
    }

    /**
     * verifyCode is the confirmed captcha text, or null if none was asked for. The loading dialog
     * stays up until a response arrives.
     */
    public final void loginByCode(String phone, String code, String verifyCode) {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show("");

        Map<String, String> params = new ArrayMap<>();
        params.put("code", code);
        params.put("username", phone);
        params.put("verifyCode", verifyCode);

        // Cancels a pending captcha or earlier login request; this login callback then takes its
        // place in captchaRequest.
        if (captchaRequest != null) {
            captchaRequest.cancel();
        }

        String url = ApiConfig.a + "/app/user/loginByCode";
        RequestCallback<String> callback = new RequestCallback<String>(this) {

            @Override
            public void onFailure(int code, int subCode, String message, String extra) {
                super.onFailure(code, subCode, message, extra);
                dialog.dismiss();
                showToast(message);
            }

            @Override
            public void onSuccess(String response) {
                dialog.dismiss();
                // LoginCheck.login decides from the raw response whether the login succeeded; on
                // false the screen simply stays open.
                if (LoginCheck.login(LoginSmsActivity.this, response)) {
                    User2 user = UserManager.getInstance().getUser();
                    if (user != null) {
                        UserTracker.setUserInfo(user.getNickName(), user.getUserId());
                    }

                    if (user != null && TextUtils.equals("1", user.getFirstLogin())) {//首次登陆需改密码
                        Intent intent = new Intent(getApplicationContext(), ModifyPwdActivity2.class);
                        // The answer arrives in onActivityResult, which opens MainActivity on
                        // RESULT_OK.
                        startActivityForResult(intent, 0x100);
                    } else {//不用改密码,直接走正常流
                        setResult(RESULT_OK);
                        ExitManager.getInstance().finishActivities(LoginSmsActivity.class);
                        LoginSmsActivity.this.finish();
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        // Clearing the static deadline lets the next login screen start with the
                        // send button enabled.
                        countdownEndTime = 0;
                    }
                }
            }
        };
        captchaRequest = callback;
        HttpRequester.getInstance().post(url, params, callback);
    }

    /**
     * Runs the same phone checks as validateAndLogin; if they pass, the captcha check and the SMS
     * send continue asynchronously in fetchNeedImageCode.
     */
    public final void validatePhoneAndSend() {
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }
        if (!PhoneValidator.isMobileNumber(phone)) {
            showToast("请输入正确的手机号");
            return;
        }

        fetchNeedImageCode();
    }

    public final void fetchUpgradeInfo() {
        // Only appVersion's registrationLink and serverTel are read from the reply.
        String url = ApiConfig.a + "/app/content/slient";
        HttpRequester.getInstance().get(url, null, new RequestCallback<Upgrade>(new RequestLife(this)) {
            @Override
            public void onSuccess(Upgrade upgrade) {
                registrationLink = upgrade.appVersion != null ? upgrade.appVersion.registrationLink : null;
                // The registration image is shown only when a link arrives and is never hidden
                // again here; tapping it opens this link in WebActivity.
                if (!TextUtils.isEmpty(registrationLink)) {
                    registrationImage.setVisibility(View.VISIBLE);
                }
                if (upgrade.appVersion != null && !TextUtils.isEmpty(upgrade.appVersion.serverTel)) {
                    // The cached number is what the service-call button reads before falling back
                    // to the resource default.
                    CacheStore.getInstance().putString(CacheStore.KEY_SERVER_TEL, upgrade.appVersion.serverTel);
                }
            }
        });
    }

    public final void initViews() {
        setHeaderTitle("登录");
        loginButton = findViewById(IdRes.login_button);
        phoneInput = (EditText) findViewById(IdRes.phone_input);
        codeInput = (EditText) findViewById(IdRes.code_input);
        registrationImage = (ImageView) findViewById(IdRes.registration_image);
        closeButton = (ImageView) findViewById(IdRes.close_button);

        // Both fields share one watcher that enables or disables login. No click listener is set
        // on loginButton here, so it stays inert until the text first changes.
        phoneInput.addTextChangedListener(textWatcher);
        codeInput.addTextChangedListener(textWatcher);

        passwordLoginButton = findViewById(IdRes.password_login);
        passwordLoginButton.setOnClickListener(this);
        sendCodeButton = (TextView) findViewById(IdRes.send_code);
        serviceCallButton = findViewById(IdRes.service_call);
        registerLink = findViewById(IdRes.register_link);

        serviceCallButton.setOnClickListener(this);
        registerLink.setOnClickListener(this);
        registrationImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        ImmersionBar.setTitleBarMarginTop(this, closeButton);
        // Gives the button its disabled tint until the watcher first runs; the tint is applied
        // only when the background is a GradientDrawable.
        Drawable loginButtonDrawable = loginButton.getBackground();
        if (loginButtonDrawable instanceof GradientDrawable) {
            ((GradientDrawable) loginButtonDrawable).setColor(Color.parseColor("#AAC6FF"));
        }

        agreeCheckBox = findViewById(IdRes.agree_check);
        agreementText = (TextView) findViewById(IdRes.agreement_text);
        agreeCheckBox.setOnClickListener(v -> onAgreeToggle(v));
        // Fills the agreement resource with the two ConfigUtils URLs, type2 first and type1
        // second, then parses the result as HTML.
        Spanned agreement = Html.fromHtml(getResources().getString(StringRes.login_agreement,
                ConfigUtils.redirectUrlType2, ConfigUtils.redirectUrlType1));
        // Html.fromHtml builds a SpannableStringBuilder, which is why the cast works and spans can
        // be edited in place.
        SpannableStringBuilder spannable = (SpannableStringBuilder) agreement;
        URLSpan[] spans = agreement.getSpans(0, agreement.length(), URLSpan.class);
        for (URLSpan span : spans) {
            // Each URLSpan is replaced over the same range by an OpenUrlSpan, so taps go through
            // IntentDataHelper. The original span is removed so only one span handles the click.
            spannable.setSpan(new OpenUrlSpan(span.getURL()), agreement.getSpanStart(span), agreement.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.removeSpan(span);
        }
        // LinkMovementMethod passes taps on the text to the spans' onClick.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(agreement);

        if (getIntent().getExtras() != null) {
            keyFieldFlag = getIntent().getExtras().getBoolean("ifOnKeyFiled", false);
        }
        // Hidden when the flag is set, unless there is a valid user of type "0"; that is the same
        // case in which onClick just finishes the screen.
        closeButton.setVisibility(keyFieldFlag && (!UserManager.getInstance().hasValidUser(LoginSmsActivity.this) || !UserManager.getInstance().getUser().getUserType().equals("0")) ? View.GONE : View.VISIBLE);
        if (getIntent().getExtras() != null) {
            // Fills in the phone passed in the extras, for example from password login. setText
            // fires the watcher, which keeps login disabled while the code is still empty.
            String phone = getIntent().getExtras().getString("phone", "");
            phoneInput.setText(phone);
        }
    }

    public final void validateAndLogin() {
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }
        if (!PhoneValidator.isMobileNumber(phone)) {
            showToast("请输入正确的手机号");
            return;
        }

        // Phone and code are trimmed before they are checked and sent, but the watcher tests
        // untrimmed length. Text made only of spaces therefore enables the button and is rejected
        // here.
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
            return;
        }

        // Without consent, login waits for the confirm dialog; accepting it logs in and ticks the
        // box.
        if (!agreeCheckBox.isSelected()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setMessage(getResources().getString(StringRes.login_agreement_confirm,
                    ConfigUtils.redirectUrlType2, ConfigUtils.redirectUrlType1))
                    .show(() -> loginAfterAgreement(phone, code));
            return;
        }

        loginByCode(phone, code, captchaCode);
    }

    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Login is enabled only when both fields hold at least one character. Both the tint
            // and the click listener change together, so the button's look and behavior match.
            if (codeInput.getText().toString().length() <= 0 || phoneInput.getText().toString().length() <= 0) {
                Drawable loginButtonDrawable = loginButton.getBackground();
                if (loginButtonDrawable instanceof GradientDrawable) {
                    ((GradientDrawable) loginButtonDrawable).setColor(Color.parseColor("#FEDCB2"));
                }
                loginButton.setOnClickListener(null);
            } else {
                Drawable loginButtonDrawable = loginButton.getBackground();
                if (loginButtonDrawable instanceof GradientDrawable) {
                    ((GradientDrawable) loginButtonDrawable).setColor(Color.parseColor("#FF8B00"));
                }
                loginButton.setOnClickListener(LoginSmsActivity.this);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * First step of sending a code: ask the server whether an image captcha is needed.
     */
    public final void fetchNeedImageCode() {
        final LoadingDialog dialog = new LoadingDialog(LoginSmsActivity.this);
        dialog.show("获取中...");
        Map<String, String> params = new HashMap<>();

        String url = ApiConfig.a + "/api/user/needImageCode";
        HttpRequester.getInstance().get(url, params, new RequestCallback<Boolean>(LoginSmsActivity.this) {
            @Override
            public void onFailure(int code, int subCode, String message, String extra) {
                super.onFailure(code, subCode, message, extra);
                dialog.dismiss();
            }

            @Override
            public void onSuccess(Boolean response) {
                // When true, control passes to fetchCaptcha, and the captcha dialog's confirm
                // sends the SMS. When false, the SMS is sent at once with the current captchaCode,
                // which may be null or left from an earlier captcha.
                if (response) {
                    dialog.dismiss();
                    fetchCaptcha(true);
                } else {
                    Map<String, String> params2 = new ArrayMap<>();
                    params2.put("mobile", phoneInput.getText().toString().trim());
                    params2.put("verifyCode", captchaCode);

                    String url2 = ApiConfig.a + "/app/user/sendCodeV2";
                    HttpRequester.getInstance().get(url2, params2, new RequestCallback3<BCD<String>>(LoginSmsActivity.this) {

                        @Override
                        public void onFailure(int code, int subCode, String message, BCD<String> data) {
                            super.onFailure(code, subCode, message, data);
                            dialog.dismiss();
                            // Shows the message carried in the BCD payload when there is one,
                            // otherwise the generic message.
                            showToast(data != null ? data.getMessage() : message);

                        }

                        @Override
                        public void onSuccess(BCD<String> response) {
                            dialog.dismiss();
                            if (captchaDialog != null) {
                                captchaDialog.dismiss();
                            }
                            // Starts a 60-second countdown: 12.5 s later the button reads 47 s,
                            // and it becomes clickable again once the deadline passes.
                            countdownEndTime = SystemClock.elapsedRealtime() + 60000;
                            countdownRunnable.run();
                        }
                    });
                }
            }
        });
    }

    /**
     * isShowDialog is true for the first load and false for refreshes and retries, which run
     * without a loading dialog.
     */
    public final void fetchCaptcha(boolean isShowDialog) {
        if (captchaRequest != null) {
            captchaRequest.cancel();
        }

        final LoadingDialog dialog = isShowDialog ? new LoadingDialog(this) : null;
        if (dialog != null) {
            dialog.show("获取中...");
        }

        Map<String, String> params = new HashMap<>();
        // Asks for a math-type captcha with the yellow color; the img entry of the reply is what
        // the dialog displays.
        params.put("captchaType", "math");
        params.put("color", "yellow");

        String url = ApiConfig.a + "/app/user/captchaImage";
        RequestCallback<Map<String, Object>> callback = new RequestCallback<Map<String, Object>>(this) {

            @Override
            public void onFailure(int code, int subCode, String message, String extra) {
                super.onFailure(code, subCode, message, extra);
                if (dialog != null) {
                    dialog.dismiss();
                }
                showToast(message);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                captchaImageUrl = (String) result.get("img");

                // The dialog is built once and reused: later fetches only swap the image and show
                // it again, keeping the listeners attached when it was created.
                if (captchaDialog != null) {
                    captchaDialog.setImage(captchaImageUrl);
                    if (!captchaDialog.isShowing()) {
                        captchaDialog.show(captchaImageUrl);
                    }
                } else {
                    captchaDialog = new CaptchaDialog(LoginSmsActivity.this)
                            .show(captchaImageUrl)
                            .setOnRefreshListener(() -> fetchCaptcha(false))
                            .setOnConfirmListener(captchaCode -> {
                                LoginSmsActivity.this.captchaCode = captchaCode;
                                final LoadingDialog dialog2 = new LoadingDialog(LoginSmsActivity.this);
                                dialog2.show("");

                                Map<String, String> params2 = new ArrayMap<>();
                                params2.put("mobile", phoneInput.getText().toString().trim());
                                params2.put("verifyCode", captchaCode);

                                String url = ApiConfig.a + "/app/user/sendCodeV2";
                                HttpRequester.getInstance().get(url, params2, new RequestCallback3<BCD<String>>(LoginSmsActivity.this) {

                                    @Override
                                    public void onFailure(int code, int subCode, String message, BCD<String> data) {
                                        super.onFailure(code, subCode, message, data);
                                        dialog2.dismiss();
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        // A failed send loads a new captcha image, so the user
                                        // retries with a fresh one.
                                        fetchCaptcha(false);
                                        showToast(data != null ? data.getMessage() : message);
                                    }

                                    @Override
                                    public void onSuccess(BCD<String> response) {
                                        dialog2.dismiss();
                                        if (captchaDialog != null) {
                                            captchaDialog.dismiss();
                                        }
                                        // Same 60-second countdown as the send without a captcha.
                                        countdownEndTime = SystemClock.elapsedRealtime() + 60000;
                                        countdownRunnable.run();
                                    }
                                });
                            });
                }
            }
        };
        captchaRequest = callback;
        HttpRequester.getInstance().post(url, params, callback);
    }

    /**
     * Replaces the agreement's link spans. It opens the link through IntentDataHelper instead of
     * the default URL handling and draws it without an underline, in the same color the send
     * button uses when enabled.
     */
    public static class OpenUrlSpan extends URLSpan {

        public OpenUrlSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            IntentDataHelper.getInstance().openUrl(widget.getContext(), getURL());
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(false);
            textPaint.setColor(Color.parseColor("#FF8B00"));
        }
    }

}
