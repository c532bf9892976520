/*
 * Stand-in for the one-tap carrier login SDK (com.mobile.auth.gatewayauth), which is not served: its
 * authorization page, drawn from the AuthUIConfig the app set. See PhoneNumberAuthHelper.
 *
 * The SDK ships this page with its own resources merged into the app; here the page is built in code and takes
 * the ids of its one-tap button and agreement checkbox from the app's resources named "login_button" and
 * "fallback_button", and its images from the app's drawables named in AuthUIConfig.
 */
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.auth.gatewayauth.model.TokenRet;

public class LoginAuthActivity extends Activity {
    private PhoneNumberAuthHelper helper;
    private AuthUIConfig config;
    private boolean checked;
    private ImageView checkbox;
    private ProgressBar loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = PhoneNumberAuthHelper.current();
        if (helper == null) {
            finish();
            return;
        }
        helper.page = this;
        config = helper.uiConfig;
        checked = config.privacyState;
        if (config.screenOrientation != -1) {
            setRequestedOrientation(config.screenOrientation);
        }
        if (config.statusBarColor != 0) {
            getWindow().setStatusBarColor(config.statusBarColor);
        }
        setContentView(buildPage());
        helper.deliver(new TokenRet(PhoneNumberAuthHelper.CODE_PAGE_SHOWN, "唤起授权页成功", null,
                PhoneNumberAuthHelper.VENDOR), true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (helper != null && helper.page == this) {
            helper.page = null;
        }
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    void showLoading(boolean show) {
        if (loading != null) {
            loading.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void cancel() {
        helper.uiClick(PhoneNumberAuthHelper.CODE_CANCEL, this, "{}");
        helper.deliver(new TokenRet(PhoneNumberAuthHelper.CODE_CANCEL, "用户取消操作", null, PhoneNumberAuthHelper.VENDOR), false);
        finish();
    }

    private View buildPage() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);
        int top = 0;
        if (!config.navHidden) {
            top = dp(50);
            LinearLayout nav = new LinearLayout(this);
            nav.setGravity(Gravity.CENTER_VERTICAL);
            nav.setBackgroundColor(config.navColor);
            if (!config.navReturnHidden) {
                ImageView back = new ImageView(this);
                setImage(back, config.navReturnImgPath);
                back.setOnClickListener(v -> cancel());
                nav.addView(back, new LinearLayout.LayoutParams(dp(44), dp(44)));
            }
            TextView title = text(config.navText, 17, Color.BLACK);
            nav.addView(title);
            root.addView(nav, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, top));
        }

        if (!config.logoHidden) {
            ImageView logo = new ImageView(this);
            logo.setScaleType(config.logoScaleType);
            setImage(logo, config.logoImgPath);
            place(root, logo, top + dp(config.logoOffsetY), dp(config.logoHeight), 0);
        }
        TextView numberView = text(mask(helper.number), config.numberSizeDp, config.numberColor);
        place(root, numberView, top + dp(config.numFieldOffsetY), ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        TextView slogan = text("本机号码认证服务由运营商提供", config.sloganTextSizeDp, config.sloganTextColor);
        place(root, slogan, top + dp(config.sloganOffsetY), ViewGroup.LayoutParams.WRAP_CONTENT, 0);

        TextView login = text(config.logBtnText, 16, Color.WHITE);
        login.setId(appId("login_button"));
        if (!setBackground(login, config.logBtnBackgroundPath)) {
            login.setBackgroundColor(0xff1e6fd9);
        }
        login.setOnClickListener(this::onLoginClick);
        place(root, login, top + dp(config.logBtnOffsetY), dp(48), dp(32));

        if (!config.switchAccHidden) {
            TextView other = text(config.switchAccText, config.switchAccTextSize, config.switchAccTextColor);
            other.setOnClickListener(v -> {
                helper.uiClick(PhoneNumberAuthHelper.CODE_SWITCH, this, "{}");
                helper.deliver(new TokenRet(PhoneNumberAuthHelper.CODE_SWITCH, "用户切换其他登录方式", null,
                        PhoneNumberAuthHelper.VENDOR), false);
            });
            place(root, other, top + dp(config.switchOffsetY), ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        }

        LinearLayout privacy = new LinearLayout(this);
        privacy.setGravity(Gravity.CENTER_VERTICAL | config.protocolGravity);
        checkbox = new ImageView(this);
        checkbox.setId(appId("fallback_button"));
        checkbox.setOnClickListener(v -> {
            checked = !checked;
            showChecked();
            helper.uiClick(PhoneNumberAuthHelper.CODE_CHECKBOX_CLICK, this, "{\"isChecked\":" + checked + "}");
        });
        showChecked();
        if (!config.checkboxHidden) {
            privacy.addView(checkbox, new LinearLayout.LayoutParams(dp(18), dp(18)));
        }
        TextView terms = text("", 12, config.appPrivacyBaseColor);
        terms.setGravity(config.protocolGravity);
        terms.setText(privacyText());
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        privacy.addView(terms, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (config.privacyOffsetY >= 0) {
            place(root, privacy, top + dp(config.privacyOffsetY), ViewGroup.LayoutParams.WRAP_CONTENT, dp(24));
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.setMargins(dp(24), 0, dp(24), dp(24));
            root.addView(privacy, params);
        }

        for (AuthRegisterXmlConfig xml : helper.xmlConfigs) {
            View custom = LayoutInflater.from(this).inflate(xml.layoutId, root, false);
            root.addView(custom);
            if (xml.delegate != null) {
                xml.delegate.bind(custom);
            }
        }

        loading = new ProgressBar(this);
        loading.setVisibility(View.GONE);
        root.addView(loading, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.CENTER));
        return root;
    }

    /** The SDK's own click handling of the one-tap button: without the agreement ticked it only asks for it. */
    private void onLoginClick(View v) {
        helper.uiClick(PhoneNumberAuthHelper.CODE_LOGIN_CLICK, this, "{\"isChecked\":" + checked + "}");
        if (!checked) {
            Toast.makeText(this, "请先阅读并同意服务条款", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading(true);
        // requestToken builds the token on the device from the SIM number and the current time,
        // and delivers it through the main-thread handler without any network request. In the real
        // SDK, the token comes from the carrier's gateway.
        helper.requestToken();
    }

    private CharSequence privacyText() {
        SpannableStringBuilder text = new SpannableStringBuilder(config.privacyBefore);
        link(text, config.vendorPrivacyPrefix + "运营商认证服务条款" + config.vendorPrivacySuffix, null);
        if (!TextUtils.isEmpty(config.appPrivacyOneName)) {
            link(text, config.appPrivacyOneName, config.appPrivacyOneUrl);
        }
        if (!TextUtils.isEmpty(config.appPrivacyTwoName)) {
            link(text, config.appPrivacyTwoName, config.appPrivacyTwoUrl);
        }
        return text;
    }

    private void link(SpannableStringBuilder text, String name, String url) {
        int start = text.length();
        text.append(name);
        text.setSpan(new ForegroundColorSpan(config.appPrivacyColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (url == null) {
            return;
        }
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                helper.uiClick(PhoneNumberAuthHelper.CODE_PRIVACY_CLICK, LoginAuthActivity.this,
                        "{\"name\":\"" + name + "\",\"url\":\"" + url + "\"}");
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Toast.makeText(LoginAuthActivity.this, url, Toast.LENGTH_SHORT).show();
                }
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void showChecked() {
        setImage(checkbox, checked ? config.checkedImgPath : config.uncheckedImgPath);
        checkbox.setSelected(checked);
    }

    /**
     * The real SDK shows a masked number that the carrier supplies, while this stub masks the
     * device's own line number. For example, "13812345678" becomes "138****5678", and a number
     * shorter than seven characters is shown unmasked.
     */
    private static String mask(String number) {
        if (number == null || number.length() < 7) {
            return number == null ? "" : number;
        }
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    private TextView text(String value, int sizeDp, int color) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private void place(FrameLayout root, View view, int topPx, int height, int sideMarginPx) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                sideMarginPx > 0 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, height,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.setMargins(sideMarginPx, topPx, sideMarginPx, 0);
        root.addView(view, params);
    }

    private void setImage(ImageView view, String drawableName) {
        int id = drawableName == null ? 0 : getResources().getIdentifier(drawableName, "drawable", getPackageName());
        if (id != 0) {
            view.setImageResource(id);
        }
    }

    private boolean setBackground(View view, String drawableName) {
        int id = drawableName == null ? 0 : getResources().getIdentifier(drawableName, "drawable", getPackageName());
        if (id != 0) {
            view.setBackgroundResource(id);
        }
        return id != 0;
    }

    private int appId(String name) {
        int id = getResources().getIdentifier(name, "id", getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
