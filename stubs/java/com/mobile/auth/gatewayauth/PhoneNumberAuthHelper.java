/*
 * Stand-in for the one-tap carrier login SDK (com.mobile.auth.gatewayauth, Aliyun phone-number authentication),
 * which is not served and whose carrier gateway cannot be reached here.
 *
 * What it does, as the SDK does: checkEnvAvailable and getLoginToken need the SDK key and a SIM whose number the
 * device knows (TelephonyManager.getLine1Number) on a connected network; without them the listener gets
 * onTokenFailed (600007 no SIM, 600008 no network, 600017 no key) and the app falls back to SMS login.
 * getLoginToken opens the authorization page (LoginAuthActivity: masked number, one-tap button, agreement
 * checkbox, switch-method link, the app's custom layout) and reports 600001 when it is up. A tap on the one-tap
 * button with the agreement ticked reports 600000 with a token for that number; back reports 700000 and the
 * switch link 700001. The token stands for the carrier's answer: "pns:" + Base64(number + ":" + issued millis);
 * the stand-in backend exchanges it for the account of that mobile number.
 */
package com.mobile.auth.gatewayauth;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.mobile.auth.gatewayauth.model.TokenRet;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PhoneNumberAuthHelper {
    static final String CODE_ENV_OK = "600024";
    static final String CODE_PAGE_SHOWN = "600001";
    static final String CODE_TOKEN = "600000";
    static final String CODE_NO_SIM = "600007";
    static final String CODE_NO_NETWORK = "600008";
    static final String CODE_NO_KEY = "600017";
    static final String CODE_CANCEL = "700000";
    static final String CODE_SWITCH = "700001";
    static final String CODE_LOGIN_CLICK = "700002";
    static final String CODE_CHECKBOX_CLICK = "700003";
    static final String CODE_PRIVACY_CLICK = "700004";
    static final String VENDOR = "stand_in";

    private static PhoneNumberAuthHelper instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    Context context;
    AuthUIConfig uiConfig = new AuthUIConfig.Builder().create();
    AuthUIControlClickListener uiClickListener;
    private TokenResultListener listener;
    private String sdkInfo;
    /** The page this helper opened, while it is up. */
    LoginAuthActivity page;
    /** The SIM number the page was opened for. */
    String number;

    private PhoneNumberAuthHelper() {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.context = context.getApplicationContext();
        instance.listener = listener;
        return instance;
    }

    /** The helper the page works with (the last one handed out). */
    static synchronized PhoneNumberAuthHelper current() {
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    /** The SDK's day-light mode only changes how a night theme is handled; the stand-in page has none. */
    public void setAuthPageUseDayLight(boolean useDayLight) {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    /** The stand-in takes custom layouts only as XML configs, so there are no view configs to remove. */
    public void removeAuthRegisterViewConfig() {
    }

    /** Reports whether one-tap login can work here: 600024 through onTokenSuccess, or the reason it cannot. */
    public void checkEnvAvailable(int type) {
        String failure = environmentFailure();
        if (failure != null) {
            deliver(new TokenRet(failure, message(failure), null, VENDOR), false);
        } else {
            deliver(new TokenRet(CODE_ENV_OK, "终端支持认证", null, VENDOR), true);
        }
    }

    /**
     * Opens the authorization page for this SIM's number; the token follows the user's tap on its login button.
     * The timeout bounds the carrier request, which the stand-in answers at once.
     */
    public void getLoginToken(Context context, int timeout) {
        String failure = environmentFailure();
        if (failure != null) {
            deliver(new TokenRet(failure, message(failure), null, VENDOR), false);
            return;
        }
        number = simNumber();
        Intent intent = new Intent(context, LoginAuthActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void hideLoginLoading() {
        if (page != null) {
            page.showLoading(false);
        }
    }

    public void quitLoginPage() {
        if (page != null && !page.isFinishing()) {
            page.finish();
        }
    }

    /** The page's login button was tapped with the agreement ticked: the carrier answers with a token. */
    void requestToken() {
        String failure = environmentFailure();
        if (failure != null) {
            deliver(new TokenRet(failure, message(failure), null, VENDOR), false);
            return;
        }
        String payload = number + ":" + System.currentTimeMillis();
        String token = "pns:" + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        deliver(new TokenRet(CODE_TOKEN, "获取token成功", token, VENDOR), true);
    }

    void uiClick(String code, Context context, String json) {
        if (uiClickListener != null) {
            uiClickListener.onClick(code, context, json);
        }
    }

    /** Results reach the listener on the main thread, after the call that caused them, as the SDK's do. */
    void deliver(TokenRet ret, boolean success) {
        String json = ret.toJsonString();
        reporter.log((success ? "success " : "failed ") + json);
        main.post(() -> {
            TokenResultListener target = listener;
            if (target == null) {
                return;
            }
            if (success) {
                target.onTokenSuccess(json);
            } else {
                target.onTokenFailed(json);
            }
        });
    }

    private String environmentFailure() {
        if (TextUtils.isEmpty(sdkInfo)) {
            return CODE_NO_KEY;
        }
        if (TextUtils.isEmpty(simNumber())) {
            return CODE_NO_SIM;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return CODE_NO_NETWORK;
        }
        return null;
    }

    private String simNumber() {
        if (context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return telephony == null ? null : telephony.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    private static String message(String code) {
        switch (code) {
            case CODE_NO_SIM:
                return "未检测到sim卡";
            case CODE_NO_NETWORK:
                return "蜂窝网络未开启";
            case CODE_NO_KEY:
                return "AppID、Appkey解析失败";
            default:
                return "";
        }
    }
}
