/*
 * Runs password login with an image captcha. The login button works only while account, password
 * and captcha all hold text. attemptLogin checks the fields and the agreement consent, then login
 * posts them. A failure may send the user to a second-step screen, and a success may go on to a
 * forced password change before the main screen opens. On create the screen also loads settings
 * that can replace the API host, set the service phone and reveal a help link. Captcha and login
 * requests share one cancelable slot.
 */
package com.briterel.aa.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.URLSpan;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briterel.aa.data.ConfigUtils;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.LoginCheck;
import com.briterel.aa.entry.RequestLife;
import com.briterel.aa.entry.Upgrade;
import com.briterel.aa.entry.User2;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.BaseActivity;
import com.briterel.aa.util.update.CheckUpdate;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import me.rongrkang.request.CancelableCallback;
import unnamed.ApiConfig;
import unnamed.CacheStore;
import unnamed.ColorRes;
import unnamed.ConfirmDialog;
import unnamed.DrawableRes;
import unnamed.ExitManager;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.ImageLoader;
import unnamed.IntentDataHelper;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.PhoneValidator;
import unnamed.StringRes;
import unnamed.UserTracker;
import com.gyf.immersionbar.ImmersionBar;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public EditText accountInput;
    public EditText passwordInput;
    public View loginButton;
    public ImageView eyeToggle;
    public View callView;
    public View registerView;
    public View smsLoginView;
    public ImageView backButton;
    public ImageView captchaImageView;
    public EditText captchaInput;
    public View agreementCheckbox;
    public TextView agreementText;
    /**
     * Holds the latest captcha or login request. Both refreshCaptcha and login cancel whatever is
     * held here before storing their own request, so only the newest one stays live.
     */
    public CancelableCallback captchaRequest;
    /**
     * Filled by loadUpgradeInfo; stays null until the server sends a link, and helpIcon opens it.
     */
    public String registrationLink;

    /**
     * The checkbox state is simply the view's selected flag, which attemptLogin reads.
     */
    private void toggleAgreement(View v) {
        agreementCheckbox.setSelected(!agreementCheckbox.isSelected());
    }

    /**
     * Checks account, password and captcha in that order and stops with a toast at the first empty
     * one. The agreement is checked last, so the consent dialog only appears once all three fields
     * are filled.
     */
    public final void attemptLogin() {
        String userInput = accountInput.getText().toString().trim();
        if (TextUtils.isEmpty(userInput)) {
            makeToast("请输入账号/手机号");
            return;
        }
        String passwordInput = this.passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(passwordInput)) {
            makeToast("请输入密码");
            return;
        }
        String captchaInput = this.captchaInput.getText().toString().trim();
        if (TextUtils.isEmpty(captchaInput)) {
            makeToast("请输入图形验证码");
            return;
        }
        if (!agreementCheckbox.isSelected()) {
            // Confirming the dialog counts as consent: it logs in with the values already read and
            // ticks the checkbox, so the next attempt skips the dialog.
            new ConfirmDialog(this).setMessage(getResources().getString(StringRes.agreement_dialog_message,
                    ConfigUtils.redirectUrlType2, ConfigUtils.redirectUrlType1))
                .show(() -> {
                    login(userInput, passwordInput, captchaInput);
                    agreementCheckbox.setSelected(true);
                });
            return;
        }
        login(userInput, passwordInput, captchaInput);
    }

    public final void login(String userInput, String passwordInput, String captchaInput) {
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show("");
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("account", userInput);
        params.put("password", passwordInput);
        params.put("verifyCode", captchaInput);
        // Cancels a captcha or earlier login request still held in the shared field before this
        // login request takes its place.
        if (null != captchaRequest) {
            captchaRequest.cancel();
        }
        HttpRequester.getInstance().post(ApiConfig.a + "/app/user/login",
            params, captchaRequest = new RequestCallback<String>(this) {

                @Override
                public void onFailure(int code, int subCode, String message, String data) {
                    super.onFailure(code, subCode, message, data);
                    dialog.dismiss();
                    // When the server asks for a second step, that screen opens and the toast and
                    // captcha refresh are skipped. The data string is passed as the fallback
                    // phone.
                    if (openSecondStep(subCode, userInput, passwordInput, data)) {
                        return;
                    }
                    showToastOn(LoginActivity.this, message);
                    // Any other failure shows the message and loads a new captcha image for the
                    // next attempt.
                    triggerCaptchaRefresh(LoginActivity.this);
                }

                @Override
                public void onSuccess(String token) {
                    dialog.dismiss();
                    // If LoginCheck.login rejects the token, the else branch refreshes the captcha
                    // and the user stays on this screen.
                    if (LoginCheck.login(LoginActivity.this, token)) {
                        User2 user = UserManager.getInstance().getUser();
                        if (user != null) {
                            UserTracker.setUserInfo(user.getNickName(), user.getUserId());
                        }
                        // A user whose first-login flag is "1" must change the password first.
                        // That result comes back under REQUEST_CODE_MODIFY_PWD and is handled in
                        // onActivityResult.
                        if (user != null && TextUtils.equals("1", user.getFirstLogin())) {
                            Intent intent = new Intent(getApplicationContext(), ModifyPwdActivity2.class);
                            IntentDataHelper.getInstance().copyExtras(getIntent(), intent);
                            startActivityForResult(intent, REQUEST_CODE_MODIFY_PWD);
                        } else {
                            setResult(Activity.RESULT_OK);
                            // Asks ExitManager to close the login screens of this class before
                            // this one finishes and the main screen starts.
                            ExitManager.getInstance().finishActivities(LoginActivity.class);
                            finish();
                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        }
                    } else {
                        triggerCaptchaRefresh(LoginActivity.this);
                    }
                }
            });
    }

    /**
     * The two request codes must stay distinct, because onActivityResult tells the password-change
     * return and the second-step return apart only by these values.
     */
    private static final int REQUEST_CODE_MODIFY_PWD = 0x0101;
    private static final int REQUEST_CODE_SECOND_STEP = 0x0102;

    /**
     * A password login the server holds back for a second step: code 1003 asks for an SMS check of
     * the login phone (LoginCheckActivity; the typed account, or else the phone the answer carries),
     * code 1002 for binding a phone first (BindPhoneActivity). Both log in with the same account
     * and password and come back with RESULT_OK.
     */
    private boolean openSecondStep(int code, String account, String password, String loginPhone) {
        Intent intent;
        String phone = PhoneValidator.isMobileNumber(account) ? account : loginPhone;
        // A 1003 answer with no usable phone matches neither branch and returns false, so the
        // caller shows the message as an ordinary failure.
        if (code == 1003 && !TextUtils.isEmpty(phone)) {
            intent = new Intent(this, LoginCheckActivity.class).putExtra("phone", phone);
        } else if (code == 1002) {
            intent = new Intent(this, BindPhoneActivity.class);
        } else {
            return false;
        }
        intent.putExtra("account", account).putExtra("password", password);
        startActivityForResult(intent, REQUEST_CODE_SECOND_STEP);
        return true;
    }

    /** After the second step the user is stored: go on as after a direct login. */
    private void onSecondStepDone() {
        User2 user = UserManager.getInstance().getUser();
        if (user != null) {
            UserTracker.setUserInfo(user.getNickName(), user.getUserId());
        }
        if (user != null && TextUtils.equals("1", user.getFirstLogin())) {
            Intent intent = new Intent(getApplicationContext(), ModifyPwdActivity2.class);
            IntentDataHelper.getInstance().copyExtras(getIntent(), intent);
            startActivityForResult(intent, REQUEST_CODE_MODIFY_PWD);
        } else {
            setResult(Activity.RESULT_OK);
            finish();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_login);
        initViews();
        ImmersionBar.with(this).statusBarDarkFont(false).fitsSystemWindows(false).init();
        // A stored valid user whose type is not "0" needs no login, so the screen returns
        // RESULT_OK and closes without checking for updates.
        if (UserManager.getInstance().hasValidUser(this)
            && !UserManager.getInstance().getUser().getUserType().equals("0")) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            CheckUpdate.check(this);
            loadUpgradeInfo();
        }
    }

    public final void loadUpgradeInfo() {
        // Only onSuccess is overridden. When this request fails, the help icon, the host and the
        // cached service phone stay as they were.
        HttpRequester.getInstance().get(ApiConfig.a + "/app/content/slient",
            null, new RequestCallback<Upgrade>(new RequestLife(this)) {
                @Override
                public void onSuccess(Upgrade response) {
                    // helpIcon is made visible only for a non-empty link, which onClick then
                    // opens.
                    registrationLink = response.appVersion != null ? response.appVersion.registrationLink : null;
                    if (!TextUtils.isEmpty(registrationLink)) {
                        helpIcon.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(response.domain)) {
                        // Every URL here is ApiConfig.a followed by a path that starts with "/",
                        // so dropping one trailing slash avoids a doubled slash in the joined URL.
                        if (response.domain.endsWith("/")) {
                            response.domain = response.domain.substring(0, response.domain.length() - 1);
                        }
                        // The domain is saved under HOST first, because overrideApiHost reads it
                        // back from that same key.
                        CacheStore.getInstance().putString("HOST", response.domain);
                        overrideApiHost();
                    }
                    if (response.appVersion != null &&
                        !TextUtils.isEmpty(response.appVersion.serverTel)) {
                        // Caches the service phone so the call button can use it later, even after
                        // this screen is recreated.
                        CacheStore.getInstance().putString(CacheStore.KEY_SERVER_TEL,
                            response.appVersion.serverTel);
                    }
                }
            });
    }

    public ImageView helpIcon;
    /**
     * loginButton gets no click listener here; loginTextWatcher attaches one once all three fields
     * hold text. refreshCaptcha is called during setup, so the first captcha request starts as
     * soon as the screen opens.
     */
    public final void initViews() {
        initSimpleHeader("登录");
        loginButton = findViewById(IdRes.login_button);
        accountInput = findViewById(IdRes.account_input);
        passwordInput = findViewById(IdRes.password_input);
        captchaInput = findViewById(IdRes.captcha_input);
        helpIcon = findViewById(IdRes.help_icon);
        backButton = findViewById(IdRes.back_button);
        captchaImageView = findViewById(IdRes.captcha_image);
        captchaImageView.setOnClickListener(this);
        accountInput.addTextChangedListener(loginTextWatcher);
        passwordInput.addTextChangedListener(loginTextWatcher);
        captchaInput.addTextChangedListener(loginTextWatcher);
        smsLoginView = findViewById(IdRes.sms_login);
        smsLoginView.setOnClickListener(this);
        eyeToggle = findViewById(IdRes.eye_toggle);
        callView = findViewById(IdRes.call_service);
        registerView = findViewById(IdRes.register);
        callView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        helpIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);
        refreshCaptcha();
        agreementCheckbox = findViewById(IdRes.agreement_checkbox);
        agreementText = findViewById(IdRes.agreement_text);
        agreementCheckbox.setOnClickListener(this::toggleAgreement);
        ImmersionBar.setTitleBarMarginTop(this, backButton);
        String agreementTextStr = getResources().getString(StringRes.login_agreement,
            ConfigUtils.redirectUrlType2, ConfigUtils.redirectUrlType1);
        Spanned textSpanned = Html.fromHtml(agreementTextStr);
        // Html.fromHtml returns a SpannableStringBuilder, so the cast lets the spans be edited in
        // place. textStyle and textSpanned are the same object.
        SpannableStringBuilder textStyle = (SpannableStringBuilder) textSpanned;
        // Each link span from the HTML is replaced by a UrlSpan over the same range. Removing
        // spans here is fine because getSpans returns an array copy.
        for (URLSpan span : textSpanned.getSpans(0, textSpanned.length(), URLSpan.class)) {
            textStyle.setSpan(new UrlSpan(span.getURL()), textSpanned.getSpanStart(span),
                textSpanned.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textStyle.removeSpan(span);
        }


        // Without LinkMovementMethod the text view would not pass taps to the link spans.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(textSpanned);

        if (getIntent().getExtras() != null) {
            // The extra is read under the key "ifOnKeyFiled", and onClick passes it on under the
            // same key.
            ifOnKeyField = getIntent().getExtras().getBoolean("ifOnKeyFiled", false);
        }
        // The back button is hidden when the flag is set and there is either no valid user or the
        // user's type is not "0". Otherwise it is shown.
        backButton.setVisibility(ifOnKeyField && (!UserManager.getInstance().hasValidUser(this)
            || !UserManager.getInstance().getUser().getUserType().equals("0")) ? View.GONE : View.VISIBLE);

        if (getIntent().getExtras() != null) {
            // Any intent with extras prefills the account field; an empty string is used when no
            // phone extra is present.
            String phone = getIntent().getExtras().getString("phone","");
            accountInput.setText(phone);
        }
    }

    /**
     * Stays false unless the launching intent sets the flag.
     */
    public boolean ifOnKeyField = false;
    /**
     * Loaded lazily by the call button and then kept for the life of the activity.
     */
    public String serverTel;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a successful second step the stored user is used; if that step is cancelled, a new
        // captcha is loaded.
        if (requestCode == REQUEST_CODE_SECOND_STEP) {
            if (resultCode == RESULT_OK) {
                onSecondStepDone();
            } else {
                refreshCaptcha();
            }
        }
        // The login screen finishes after the password-change screen returns, whatever its result.
        // Only RESULT_OK also starts the main screen, carrying the extras this screen was opened
        // with.
        if (requestCode == REQUEST_CODE_MODIFY_PWD) {
            if (resultCode == RESULT_OK) {
                setResult(Activity.RESULT_OK);
                Intent intent = new Intent(this, MainActivity.class);
                IntentDataHelper.getInstance().copyExtras(getIntent(), intent);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // loginButton only reaches here while loginTextWatcher has its listener attached, that is,
        // while all three fields hold text.
        if (v == loginButton) {
            attemptLogin();
        } else if (v == registerView) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", ApiConfig.a + "/apps/signRegister");
            startActivity(intent);
        } else if (v == callView) {
            try {
                // Looks first in the cache filled by loadUpgradeInfo, then falls back to the
                // string resource.
                if (TextUtils.isEmpty(serverTel)) {
                    serverTel = CacheStore.getInstance().getString(CacheStore.KEY_SERVER_TEL, getResources().getString(StringRes.service_phone));
                }
                // ACTION_DIAL opens the dialer with the number filled in but places no call. A
                // failure, such as having no dialer, is caught and only logged.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + serverTel));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == smsLoginView) {
            Intent intent = new Intent(getApplicationContext(), LoginSmsActivity.class);
            IntentDataHelper.getInstance().copyExtras(getIntent(), intent);
            intent.putExtra("ifOnKeyFiled", ifOnKeyField);
            // The typed account is passed as the phone only when it is a mobile number, so the SMS
            // screen never gets a plain user name.
            if (PhoneValidator.isMobileNumber(accountInput.getText().toString().trim()))
                intent.putExtra("phone", accountInput.getText().toString().trim());
            startActivity(intent);
            // This screen is replaced by the SMS login screen, with no transition animation.
            finish();
            overridePendingTransition(0, 0);
        } else if (v == captchaImageView) {
            refreshCaptcha();
        } else if (v == helpIcon) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", registrationLink);
            startActivity(intent);
        } else if (v == backButton) {
            // With the flag set and a valid user of type "0", back just closes this screen.
            // Otherwise the proxy screen opens first and this one finishes 300 ms later.
            if (ifOnKeyField && UserManager.getInstance().hasValidUser(this)
                && UserManager.getInstance().getUser().getUserType().equals("0")) {
                finish();
            } else {
                startActivity(new Intent(this, LoginProxyActivity.class));
                overridePendingTransition(0, 0);
                new Handler().postDelayed(this::finish, 300);
            }
        }
    }

    /**
     * A link span for the agreement text. Taps go through IntentDataHelper.openUrl instead of
     * URLSpan's default handling.
     */
    public static class UrlSpan extends URLSpan {

        public UrlSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            IntentDataHelper.getInstance().openUrl(widget.getContext(), getURL());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            // Draws the link without an underline, in the same orange that marks the enabled login
            // button.
            ds.setColor(Color.parseColor("#FF8B00"));
        }
    }

    /**
     * Toggles the password between shown and masked and swaps the eye icon to match. The cursor is
     * then moved back to the end of the text.
     */
    public void onEye(View target) {//改变密码显示方式
        if (passwordInput.getTransformationMethod() != HideReturnsTransformationMethod.getInstance()) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            eyeToggle.setImageResource(DrawableRes.ic_eye_open);
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            eyeToggle.setImageResource(DrawableRes.ic_eye_close);
        }
        passwordInput.setSelection(passwordInput.length());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once a stored user of a type other than "0" exists, ExitManager is asked to finish login
        // screens of this class.
        if (UserManager.getInstance().getUser() != null &&
            !UserManager.getInstance().getUser().getUserType().equals("0"))
            ExitManager.getInstance().finishActivities(this.getClass());
    }

    /**
     * Enables the login button by attaching this activity as its click listener and painting it
     * orange only while account, password and captcha are all non-empty. Otherwise the button gets
     * a pale color and no listener, so taps do nothing.
     */
    public final TextWatcher loginTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (getAccountInput(LoginActivity.this).length() > 0 && getPasswordInput(LoginActivity.this).length() > 0
                && getCaptchaInput(LoginActivity.this).length() > 0) {
                Drawable bg = getLoginButton(LoginActivity.this).getBackground();
                // The color is changed only when the background is a GradientDrawable; any other
                // background keeps its look while the listener still changes.
                if (bg instanceof GradientDrawable) {
                    ((GradientDrawable) bg).setColor(Color.parseColor("#FF8B00"));
                }
                getLoginButton(LoginActivity.this).setOnClickListener(LoginActivity.this);

            } else {


                Drawable bg = getLoginButton(LoginActivity.this).getBackground();
                if (bg instanceof GradientDrawable) {
                    ((GradientDrawable) bg).setColor(Color.parseColor("#FEDCB2"));
                }
                getLoginButton(LoginActivity.this).setOnClickListener(null);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Requests a new captcha image, first cancelling the request held in captchaRequest, which may
     * be a login still in flight.
     */
    public final void refreshCaptcha() {
        if (null != captchaRequest) {
            captchaRequest.cancel();
        }

        Map<String, Object> params = new HashMap<>();
        params.put("captchaType", "math");
        params.put("color", "yellow");

        HttpRequester.getInstance().post(ApiConfig.a + "/app/user/captchaImage",
            params, captchaRequest = new RequestCallback<Map<String, Object>>(LoginActivity.this) {
                @Override
                public void onFailure(int code, int subCode, String message, String data) {
                    super.onFailure(code, subCode, message, data);
                    showToastOn(LoginActivity.this, message);
                }

                @Override
                public void onSuccess(Map<String, Object> response) {
                    // The image arrives as a base64 string under "img" and is drawn into
                    // captchaImageView, with a placeholder color while it loads.
                    ImageLoader.loadBase64(LoginActivity.this, response.get("img") + "",
                        getCaptchaImageView(LoginActivity.this), ColorRes.captcha_placeholder);
                }
            });
    }

    /**
     * Replaces ApiConfig.a by reflection with the HOST value cached by loadUpgradeInfo. It returns
     * early when the two already match, and any reflection exception is swallowed, which leaves
     * the value unchanged.
     */
    public final void overrideApiHost() {
        if (Objects.equals(ApiConfig.a,
            CacheStore.getInstance().getString("HOST", "https://api.service.example"))) {
            return;
        }
        try {
            Field host = ApiConfig.class.getDeclaredField("a");
            host.setAccessible(true);
            // For a static field, Field.set ignores its first argument, so passing the class
            // object works.
            host.set(ApiConfig.class,
                CacheStore.getInstance().getString("HOST", "https://api.service.example"));
        } catch (Exception e) {
        }
    }

    private void showToastOn(LoginActivity loginActivity, String message) {
        loginActivity.makeToast(message);
    }

    public final void makeToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private static void triggerCaptchaRefresh(LoginActivity activity) {
        activity.refreshCaptcha();
    }

    /**
     * These accessors let the anonymous watcher read the activity's current views. They return
     * whatever initViews bound, so they give null before it runs.
     */
    private static EditText getAccountInput(LoginActivity activity) {
        return activity.accountInput;
    }

    private static EditText getPasswordInput(LoginActivity activity) {
        return activity.passwordInput;
    }

    private static EditText getCaptchaInput(LoginActivity activity) {
        return activity.captchaInput;
    }

    private static View getLoginButton(LoginActivity activity) {
        return activity.loginButton;
    }

    private static ImageView getCaptchaImageView(LoginActivity activity) {
        return activity.captchaImageView;
    }
}
