/*
 * Runs one-tap phone-number login through PhoneNumberAuthHelper and falls back to SMS login when
 * it fails. onCreate builds a token listener, styles the SDK's authorization page and asks for a
 * token. Code 600001 means the page is on screen, 600000 carries a token that is posted to the
 * backend, and other failures open LoginSmsActivity. A LifecycleHook registered on the Application
 * waits for the SDK's LoginAuthActivity, captures its login button's click listener by reflection
 * and puts autoClickListener in its place, which shows an agreement dialog before passing the
 * click on.
 */
package com.briterel.aa.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.luck.picture.lib.tools.ToastUtils;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.LoginAuthActivity;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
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
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.UserTracker;
import unnamed.CacheStore;
import unnamed.ConfirmDialog;
import unnamed.ColorRes;
import unnamed.ApiConfig;
import unnamed.ExitManager;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.IntentDataHelper;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.StringRes;
import unnamed.ViewHelper;
import androidx.core.view.WindowCompat;

public class LoginProxyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stays null if PhoneNumberAuthHelper.getInstance throws, which is why finish() checks it
     * before calling quitLoginPage.
     */
    public PhoneNumberAuthHelper authHelper;
    public AuthUIConfig authUiConfig;
    public LoadingDialog loadingDialog;
    public LifecycleHook lifecycleHook;
    /**
     * Filled by fetchUpgradeInfo and null until that request succeeds; passed to WebActivity as
     * its "url" extra.
     */
    public String registrationUrl;
    /**
     * Shared 500 ms debounce stamp for the relay and auto listeners, so a single tap cannot fire
     * both.
     */
    public long lastClickTime = 0;
    /**
     * Static, so it is shared by every instance: true once the expired-session toast has shown,
     * which keeps a relaunch from showing it again; cleared on token success, code 700000, SMS
     * fallback and auto clicks.
     */
    public static AtomicBoolean pendingLogin = new AtomicBoolean(false);
    /**
     * Both buttons are looked up in the SDK's LoginAuthActivity by LifecycleHook and stay null
     * until that activity starts.
     */
    public View loginButton;
    public View fallbackButton;
    /**
     * Set on code 600001 and read only by onTokenFailed, which shows the fallback toast only if
     * the auth page had appeared.
     */
    public boolean authPageShown = false;
    /**
     * The SDK's own login-button listener, captured by reflection; null until then, and capture is
     * attempted only while it is still null.
     */
    public View.OnClickListener userClickListener = null;


    /**
     * Adds FLAG_ACTIVITY_NEW_TASK only for non-Activity contexts and sets NO_LOG to "1", which
     * makes onTokenSuccess show the expired-account toast once.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, LoginProxyActivity.class);
        // 如果是在服务或非 Activity 环境启动，避免 "Calling startActivity() from outside of an Activity context" 错误
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("NO_LOG", "1");
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hook must be in place before the SDK's LoginAuthActivity starts; onDestroy removes
        // it, because the Application keeps a reference to it.
        initOneKeyLogin();
        getApplication().registerActivityLifecycleCallbacks(lifecycleHook = new LifecycleHook());
    }

    /**
     * Forwards to the captured SDK listener after the 500 ms debounce; does nothing while no
     * listener has been captured.
     */
    private void onHeaderBack(View v) {
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (userClickListener != null) userClickListener.onClick(v);
    }

    public View.OnClickListener relayClickListener = (v) -> onHeaderBack(v);

    /**
     * Ignores taps within 500 ms of the last one, then shows a ConfirmDialog whose message is
     * formatted with the two agreement URLs; confirming runs switchAndLogin.
     */
    public View.OnClickListener autoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (System.currentTimeMillis() - lastClickTime < 500) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            pendingLogin.set(false);

            ConfirmDialog confirmDialog = new ConfirmDialog(loginButton.getContext());
            confirmDialog.setMessage(getResources().getString(StringRes.AGREEMENT_TIP, ConfigUtils.redirectUrlType2, ConfigUtils.redirectUrlType1)).show(() -> {
                switchAndLogin();
            });
        }

        // The relay goes on first so that performLogin's click reaches the SDK listener instead of
        // reopening this dialog. Posting with delay 0 lets the fallback button's click finish
        // first. The relay uses the same debounce stamp, so a confirm within 500 ms of the
        // original tap is dropped there.
        private void switchAndLogin() { //切换监听并触发登录按钮点击
            loginButton.setOnClickListener(relayClickListener);
            fallbackButton.performClick();
            loginButton.postDelayed(() -> performLogin(), 0);
        }

        private void performLogin() { //原生登录按钮点击，免隐私协议弹窗
            loginButton.performClick();
        }

    };

    private void applyLoginButtonListener(String s, Context context, String json) {
        // Only UI event "700003" swaps listeners, and only once the SDK's listener was captured.
        // A json containing "true" anywhere sends clicks straight through the relay; anything
        // else routes them to autoClickListener.
        if (s.equals("700003") && userClickListener != null) {
            if (json.contains("true")) loginButton.setOnClickListener(relayClickListener);
            else loginButton.setOnClickListener(autoClickListener);
        }
    }

    /**
     * Only onActivityStarted does any work; it picks out the SDK activity by comparing its class
     * name string.
     */
    public class LifecycleHook implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            if (activity.getClass().getName().equals("com.mobile.auth.gatewayauth.LoginAuthActivity")) {
                // Passing false turns off dark status-bar icons on the SDK page, so the icons draw
                // light.
                WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView()).setAppearanceLightStatusBars(false);
                // Looked up again on every start, so the fields point at the current SDK activity
                // instance.
                loginButton = activity.findViewById(IdRes.LOGIN_BUTTON);
                fallbackButton = activity.findViewById(IdRes.FALLBACK_BUTTON);
                try {
                    if (userClickListener == null) {
                        // getListenerInfo is declared on android.view.View, so the lookup walks up
                        // to that class first; ListenerInfo.mOnClickListener holds whatever
                        // setOnClickListener installed. If any step throws, the exception is only
                        // logged and userClickListener stays null, so applyLoginButtonListener
                        // never swaps listeners.
                        Method getListenerInfoMethod = findViewBaseClass(loginButton.getClass()).getDeclaredMethod("getListenerInfo");
                        getListenerInfoMethod.setAccessible(true);
                        Object listenerInfo = getListenerInfoMethod.invoke(loginButton);

                        Field onClickListenerField = listenerInfo.getClass().getDeclaredField("mOnClickListener");
                        onClickListenerField.setAccessible(true);
                        userClickListener = (View.OnClickListener) onClickListenerField.get(listenerInfo);
                        // A null field value makes this line throw after the assignment, which
                        // leaves userClickListener null.
                        Log.i("LoginProxyActivity", "loginListener: " + userClickListener.getClass().getName());

                        // Runs on the main thread's looper 300 ms later and replaces the SDK
                        // listener with autoClickListener.
                        new Handler().postDelayed(LifecycleHook.this::restoreAutoClickListener, 300);
                    }
                } catch (Exception e) {
                    Log.w("LoginProxyActivity", "onActivityStarted: ", e);
                }
            }
        }

        /**
         * Recurses through superclasses until it reaches android.view.View. For a class that is
         * not a View, getSuperclass eventually returns null and the recursion throws; the catch in
         * onActivityStarted absorbs that.
         */
        public final Class findViewBaseClass(Class viewClass) {
            if (viewClass.getName().equals("android.view.View")) return viewClass;
            return findViewBaseClass(viewClass.getSuperclass());

        }

        private void restoreAutoClickListener() {  //恢复自定义监听按钮
            loginButton.setOnClickListener(autoClickListener);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        getApplication().unregisterActivityLifecycleCallbacks(lifecycleHook);
    }

    /**
     * POSTs the SDK token as JSON to ApiConfig.a plus the login path. On failure it hides the SDK
     * spinner and toasts msg. On success LoginCheck.login decides whether the login holds, and the
     * SDK page is closed either way. If that check fails, this activity stays open.
     */
    public final void loginWithPhoneToken(String phoneToken, PhoneNumberAuthHelper authHelper) {
        ArrayMap<String, String> param = new ArrayMap();
        param.put("phoneToken", phoneToken);
        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/user/loginByMyPhone", param, new RequestCallback<String>(this) {
            @Override
            public void onFailure(int code, int code2, String msg, String tip) {
                super.onFailure(code, code2, msg, tip);
                authHelper.hideLoginLoading();
                showToast(msg);
            }

            @Override
            public void onSuccess(String data) {
                boolean isLogin = LoginCheck.login(LoginProxyActivity.this, data);
                authHelper.quitLoginPage();
                if (isLogin) {
                    User2 accountInfo = UserManager.getInstance().getUser();
                    if (accountInfo != null)
                        UserTracker.setUserInfo(accountInfo.getNickName(), accountInfo.getUserId());
                    // A first login ("1") must change its password in ModifyPwdActivity2, and
                    // request 0x101 brings the flow back through onActivityResult. Any other user
                    // closes the SMS screen and goes to MainActivity.
                    if (accountInfo != null && TextUtils.equals("1", accountInfo.getFirstLogin())) {
                        Intent intent = new Intent(getApplicationContext(), ModifyPwdActivity2.class);
                        IntentDataHelper.getInstance().copyExtras(getIntent(), intent);
                        startActivityForResult(intent, 0x101);
                    } else {
                        ExitManager.getInstance().finishActivities(LoginSmsActivity.class);
                        setResult(RESULT_OK);
                        finish();
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    }
                }
            }
        });
    }

    /**
     * Returns false when there is no active network as well as when the active one is not
     * connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Sets up the listener, SDK options and page UI, then requests a token. Every SDK outcome
     * lands in one of the two listener callbacks below.
     */
    public final void initOneKeyLogin() {
        TokenResultListener mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                dismissLoading();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    // 600001 is logged as the auth page having been raised: it starts the upgrade
                    // fetch and the update check and marks the page as shown.
                    if ("600001".equals(tokenRet.getCode())) {
                        Log.i("TAG", "唤起授权页成功："+ret);
                        fetchUpgradeInfo();
                        authPageShown = true;
                        // With the loginOut extra, ExitManager is asked to close the activities of
                        // both classes.
                        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("loginOut", false)) {
                            ExitManager.getInstance().finishActivities(LoginProxyActivity.class, LoginAuthActivity.class);
                        }
                        // The toast shows only when launch() set NO_LOG and no earlier instance
                        // has shown it since pendingLogin was last cleared.
                        if (getIntent().getExtras() != null && getIntent().getExtras().getString("NO_LOG", "0").equals("1") && !pendingLogin.get()) {
                            pendingLogin.set(true);
                            Toast.makeText(LoginProxyActivity.this, "您的账户信息已失效,请重新登录", Toast.LENGTH_SHORT).show();
                        }
                        CheckUpdate.check(LoginProxyActivity.this);
                    }
                    // 600000 carries the token. Without a network, a failure JSON with code 600008
                    // goes to onTokenFailed, so being offline ends in its else branch: SMS login
                    // with ifOnKeyFiled true.
                    if ("600000".equals(tokenRet.getCode())) { // Get the token successfully
                        pendingLogin.set(false);
                        if (isNetworkAvailable(LoginProxyActivity.this))
                            loginWithPhoneToken(tokenRet.getToken(), authHelper);
                        else {
                            String errMsg = "{\"carrierFailedResultData\":\"{\\\"result\\\":80003,\\\"msg\\\":\\\"网络无连接\\\"}\",\"code\":\"600008\",\"msg\":\"网络无连接\",\"requestCode\":0,\"requestId\":\"aac4fbdc-d035-4aef-b642-c480fa624cc0\",\"vendorName\":\"ct_sjl\"}";
                            onTokenFailed(errMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String ret) {
                dismissLoading();
                authHelper.hideLoginLoading();
                if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("loginOut", false)) {
                    ExitManager.getInstance().finishActivities(LoginProxyActivity.class, LoginAuthActivity.class);
                }
                try {
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    // 700000 just finishes; 700001 opens SMS login with false; every other code
                    // opens it with true and toasts only if authPageShown. An unparseable ret
                    // throws, is printed, and none of these branches run.
                    if ("700000".equals(tokenRet.getCode())) {
                        pendingLogin.set(false);
                        finish();
                    } else if ("700001".equals(tokenRet.getCode())) {
                        // 切换至其他登录方式
                        showSmsLogin(false);
                        authHelper.quitLoginPage();
                    } else {
                        if (authPageShown) {
                            ToastUtils.s(LoginProxyActivity.this, "一键登录失败，跳转至普通登录");
                        }
                        showSmsLogin(true);
                        authHelper.quitLoginPage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing the listener after any failure keeps later SDK callbacks from reaching
                // this instance.
                authHelper.setAuthListener(null);
            }
        };

        try {
            // If the SDK cannot be created, SMS login opens straight away under request 4096 and
            // nothing else is configured.
            authHelper = PhoneNumberAuthHelper.getInstance(this, mTokenResultListener);
        } catch (Exception e) {
            startActivityForResult(new Intent(this, LoginSmsActivity.class), 4096);
            e.printStackTrace();
            return;
        }
        authHelper.getReporter().setLoggerEnable(true);
        authHelper.setAuthSDKInfo("AUTH_SDK_SECRET_PLACEHOLDER");
        authHelper.checkEnvAvailable(2);
        configureAuthUi();
        authHelper.setAuthPageUseDayLight(true);
        // Every SDK UI event goes through applyLoginButtonListener, which acts only on 700003.
        authHelper.setUIClickListener((code, context, json) -> applyLoginButtonListener(code, context, json));
        // Timeout in milliseconds for fetching the token.
        requestLoginToken(5000);
    }

    public void requestLoginToken(int timeout) {
        authHelper.getLoginToken(this, timeout);
    }

    /**
     * The extra key is spelled "ifOnKeyFiled", unlike the parameter, and is sent as written.
     * CLEAR_TOP plus SINGLE_TOP reuses an SMS screen already in the stack.
     */
    public final void showSmsLogin(boolean ifOnKeyField) {
        pendingLogin.set(false);
        Intent intent = new Intent(this, LoginSmsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("ifOnKeyFiled", ifOnKeyField);
        startActivityForResult(intent, 4096);
        // 100 ms later, SplashActivity instances are closed through ExitManager.
        new android.os.Handler().postDelayed(LoginProxyActivity::goToSplash, 100);
    }

    //关闭SPLASH
    public static void goToSplash() {
        ExitManager.getInstance().finishActivities(SplashActivity.class);
    }

    /**
     * Drops the exit animation and closes the SDK page too. Because onActivityResult and several
     * listener paths call finish, quitLoginPage can run more than once.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
        if (authHelper != null) authHelper.quitLoginPage();
        dismissLoading();
    }

    public void dismissLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Every result ends this activity. A 4096 OK result is passed up as RESULT_OK. A 0x101 OK
     * result also closes the other instances of this class and opens MainActivity with this
     * intent's extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (4096 == requestCode && RESULT_OK == resultCode) {
            setResult(RESULT_OK);
        }
        if (requestCode == 0x101 && RESULT_OK == resultCode) {
            ExitManager.getInstance().finishActivities(getClass());
            setResult(RESULT_OK);
            Intent intent = new Intent(this, MainActivity.class);
            IntentDataHelper.getInstance().copyExtras(getIntent(), intent);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // Dials the cached KEY_SERVER_TEL number, or the SERVICE_TEL string resource when nothing
        // is cached; ACTION_DIAL only opens the dialer.
        if (v.getId() == IdRes.SERVICE_CALL) {
            try {
                String number = CacheStore.getInstance().getString(CacheStore.KEY_SERVER_TEL, getResources().getString(StringRes.SERVICE_TEL));
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + number));
                // 启动意图
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == IdRes.REGISTER_LINK) {
            Intent intent2 = new Intent(this, WebActivity.class);
            intent2.putExtra("url", registrationUrl);
            startActivity(intent2);
        }
    }

    /**
     * Removes earlier registrations first, so repeated calls do not stack custom layouts on the
     * SDK page.
     */
    public void configureAuthUi() {
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        // On Android 8.0 (API 26) the page uses SCREEN_ORIENTATION_BEHIND, on every other level
        // sensor portrait. This value goes last in the builder chain, after the earlier
        // setScreenOrientation(PORTRAIT).
        int screenOrientation = Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder().setLayout(LayoutIds.CUSTOM_LOGIN, new AbstractPnsViewDelegate() {
            @Override
            public void onViewCreated(View view) {
                findViewById(IdRes.SERVICE_CALL).setOnClickListener(LoginProxyActivity.this);
                findViewById(IdRes.REGISTER_LINK).setOnClickListener(LoginProxyActivity.this);
                // The register tip shows only when a valid stored user has user type "0"; in every
                // other case it is hidden.
                if (UserManager.getInstance().hasValidUser(LoginProxyActivity.this) && UserManager.getInstance().getUser().getUserType().equals("0")) {
                    findViewById(IdRes.REGISTER_TIP).setVisibility(View.VISIBLE);
                } else {
                    findViewById(IdRes.REGISTER_TIP).setVisibility(View.GONE);
                }
                ViewHelper.applyTheme(view.getContext(), findViewById(IdRes.REGISTER_TIP));
                findViewById(IdRes.REGISTER_TIP).setOnClickListener(this::onRegisterTipClick);
            }

            private void onRegisterTipClick(View v) {
                // Closes the SDK page together with this activity, with no SMS fallback.
                authHelper.quitLoginPage();//关闭授权页
                finish();//结束此展示页面
            }
        }).build());
        // The Y offsets place logo, number, slogan, privacy text, login button and switch link
        // down the page. setPrivacyState(false) leaves the agreement box unchecked, and the two
        // app privacy links point at the same redirect URLs that the confirm dialog shows.
        authUiConfig = new AuthUIConfig.Builder().setNavHidden(false).setNavColor(0xffffff).setNavText("").setNavReturnImgPath("icon_phone_auth_login_back").setNavReturnHidden(true).setStatusBarColor(getResources().getColor(ColorRes.STATUS_BAR)).setLogoHeight(103).setLogoOffsetY(84).setLogoScaleType(ImageView.ScaleType.CENTER_INSIDE).setLogoImgPath("icon_one_key_login").setLogoHidden(false).setSloganTextSizeDp(12).setSloganTextColor(0xff939aa8).setSloganOffsetY(279).setSwitchAccHidden(false).setPrivacyState(false).setCheckboxHidden(false).setLightColor(true).setWebViewStatusBarColor(getResources().getColor(ColorRes.WEB_STATUS_BAR)).setWebNavColor(0xffffffff).setWebNavTextSize(18).setWebNavTextColor(0xff000000).setNumFieldOffsetY(237).setNumberSizeDp(28).setNumberColor(Color.parseColor("#17233D")).setLogBtnOffsetY(403).setLogBtnText("手机号一键登录").setLogBtnBackgroundPath("bg_phone_auth_login").setSwitchAccTextColor(Color.parseColor("#515A6E")).setSwitchAccTextSize(16).setSwitchOffsetY(473).setSwitchAccText("切换登录方式").setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).setVendorPrivacyPrefix("《").setVendorPrivacySuffix("》").setAppPrivacyOne("《用户服务协议》", ConfigUtils.redirectUrlType2).setAppPrivacyTwo("《隐私政策》", ConfigUtils.redirectUrlType1).setAppPrivacyColor(Color.parseColor("#939AA8"), getResources().getColor(ColorRes.PRIVACY_LINK)).setProtocolGravity(Gravity.START).setPrivacyOffsetY(336).setPrivacyBefore("我已阅读并同意").setUncheckedImgPath("check_box_normal").setCheckedImgPath("check_box_selected").setScreenOrientation(screenOrientation).create();
        authHelper.setAuthUIConfig(authUiConfig);
    }

    /**
     * Runs on each 600001 callback. It stores the registration link, shows REGISTER_LINK on the
     * live SDK activity found through ExitManager, and caches the domain under "HOST" and the
     * service number under KEY_SERVER_TEL.
     */
    public final void fetchUpgradeInfo() {
        HttpRequester.getInstance().get(ApiConfig.a + "/app/content/slient", null, new RequestCallback<Upgrade>(new RequestLife(this)) {
            @Override
            public void onSuccess(Upgrade data) {
                // A missing appVersion clears registrationUrl, and the link then stays as it was.
                registrationUrl = data.appVersion != null ? data.appVersion.registrationLink : null;
                if (!TextUtils.isEmpty(registrationUrl) && ExitManager.getInstance().getActivityByName("com.mobile.auth.gatewayauth.LoginAuthActivity") != null)
                    ExitManager.getInstance().getActivityByName("com.mobile.auth.gatewayauth.LoginAuthActivity").findViewById(IdRes.REGISTER_LINK).setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(data.domain))
                    CacheStore.getInstance().putString("HOST", data.domain);
                if (null != data.appVersion && !TextUtils.isEmpty(data.appVersion.serverTel))
                    CacheStore.getInstance().putString(CacheStore.KEY_SERVER_TEL, data.appVersion.serverTel);
            }
        });
    }

}
