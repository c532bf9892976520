/*
 * Stand-in for the one-tap carrier login SDK (com.mobile.auth.gatewayauth), which is not served. See
 * PhoneNumberAuthHelper.
 */
package com.mobile.auth.gatewayauth;

/**
 * The look of the authorization page: what LoginAuthActivity shows (texts, colours, the app's drawables named
 * by *ImgPath / *BackgroundPath, offsets in dp from the top of the page body) and the agreement's start state.
 */
public class AuthUIConfig {
    final boolean navHidden;
    final int navColor;
    final String navText;
    final String navReturnImgPath;
    final boolean navReturnHidden;
    final int statusBarColor;
    final int logoHeight;
    final int logoOffsetY;
    final android.widget.ImageView.ScaleType logoScaleType;
    final String logoImgPath;
    final boolean logoHidden;
    final int sloganTextSizeDp;
    final int sloganTextColor;
    final int sloganOffsetY;
    final boolean switchAccHidden;
    final boolean privacyState;
    final boolean checkboxHidden;
    final boolean lightColor;
    final int webViewStatusBarColor;
    final int webNavColor;
    final int webNavTextSize;
    final int webNavTextColor;
    final int numFieldOffsetY;
    final int numberSizeDp;
    final int numberColor;
    final int logBtnOffsetY;
    final String logBtnText;
    final String logBtnBackgroundPath;
    final int switchAccTextColor;
    final int switchAccTextSize;
    final int switchOffsetY;
    final String switchAccText;
    final int screenOrientation;
    final String vendorPrivacyPrefix;
    final String vendorPrivacySuffix;
    final int protocolGravity;
    final int privacyOffsetY;
    final String privacyBefore;
    final String uncheckedImgPath;
    final String checkedImgPath;
    final String appPrivacyOneName;
    final String appPrivacyOneUrl;
    final String appPrivacyTwoName;
    final String appPrivacyTwoUrl;
    final int appPrivacyBaseColor;
    final int appPrivacyColor;

    private AuthUIConfig(Builder b) {
        navHidden = b.navHidden;
        navColor = b.navColor;
        navText = b.navText;
        navReturnImgPath = b.navReturnImgPath;
        navReturnHidden = b.navReturnHidden;
        statusBarColor = b.statusBarColor;
        logoHeight = b.logoHeight;
        logoOffsetY = b.logoOffsetY;
        logoScaleType = b.logoScaleType;
        logoImgPath = b.logoImgPath;
        logoHidden = b.logoHidden;
        sloganTextSizeDp = b.sloganTextSizeDp;
        sloganTextColor = b.sloganTextColor;
        sloganOffsetY = b.sloganOffsetY;
        switchAccHidden = b.switchAccHidden;
        privacyState = b.privacyState;
        checkboxHidden = b.checkboxHidden;
        lightColor = b.lightColor;
        webViewStatusBarColor = b.webViewStatusBarColor;
        webNavColor = b.webNavColor;
        webNavTextSize = b.webNavTextSize;
        webNavTextColor = b.webNavTextColor;
        numFieldOffsetY = b.numFieldOffsetY;
        numberSizeDp = b.numberSizeDp;
        numberColor = b.numberColor;
        logBtnOffsetY = b.logBtnOffsetY;
        logBtnText = b.logBtnText;
        logBtnBackgroundPath = b.logBtnBackgroundPath;
        switchAccTextColor = b.switchAccTextColor;
        switchAccTextSize = b.switchAccTextSize;
        switchOffsetY = b.switchOffsetY;
        switchAccText = b.switchAccText;
        screenOrientation = b.screenOrientation;
        vendorPrivacyPrefix = b.vendorPrivacyPrefix;
        vendorPrivacySuffix = b.vendorPrivacySuffix;
        protocolGravity = b.protocolGravity;
        privacyOffsetY = b.privacyOffsetY;
        privacyBefore = b.privacyBefore;
        uncheckedImgPath = b.uncheckedImgPath;
        checkedImgPath = b.checkedImgPath;
        appPrivacyOneName = b.appPrivacyOneName;
        appPrivacyOneUrl = b.appPrivacyOneUrl;
        appPrivacyTwoName = b.appPrivacyTwoName;
        appPrivacyTwoUrl = b.appPrivacyTwoUrl;
        appPrivacyBaseColor = b.appPrivacyBaseColor;
        appPrivacyColor = b.appPrivacyColor;
    }

    public static class Builder {
        private boolean navHidden = false;
        private int navColor = 0xff1e6fd9;
        private String navText = "";
        private String navReturnImgPath = null;
        private boolean navReturnHidden = false;
        private int statusBarColor = 0;
        private int logoHeight = 90;
        private int logoOffsetY = 40;
        private android.widget.ImageView.ScaleType logoScaleType = android.widget.ImageView.ScaleType.FIT_CENTER;
        private String logoImgPath = null;
        private boolean logoHidden = false;
        private int sloganTextSizeDp = 12;
        private int sloganTextColor = 0xff999999;
        private int sloganOffsetY = 180;
        private boolean switchAccHidden = false;
        private boolean privacyState = false;
        private boolean checkboxHidden = false;
        private boolean lightColor = false;
        private int webViewStatusBarColor = 0;
        private int webNavColor = 0xffffffff;
        private int webNavTextSize = 18;
        private int webNavTextColor = 0xff000000;
        private int numFieldOffsetY = 140;
        private int numberSizeDp = 24;
        private int numberColor = 0xff000000;
        private int logBtnOffsetY = 240;
        private String logBtnText = "本机号码一键登录";
        private String logBtnBackgroundPath = null;
        private int switchAccTextColor = 0xff666666;
        private int switchAccTextSize = 14;
        private int switchOffsetY = 310;
        private String switchAccText = "切换到其他方式";
        private int screenOrientation = -1;
        private String vendorPrivacyPrefix = "";
        private String vendorPrivacySuffix = "";
        private int protocolGravity = android.view.Gravity.CENTER;
        private int privacyOffsetY = -1;
        private String privacyBefore = "";
        private String uncheckedImgPath = null;
        private String checkedImgPath = null;
        private String appPrivacyOneName;
        private String appPrivacyOneUrl;
        private String appPrivacyTwoName;
        private String appPrivacyTwoUrl;
        private int appPrivacyBaseColor = 0xff999999;
        private int appPrivacyColor = 0xff1e6fd9;

        public Builder setNavHidden(boolean navHidden) {
            this.navHidden = navHidden;
            return this;
        }

        public Builder setNavColor(int navColor) {
            this.navColor = navColor;
            return this;
        }

        public Builder setNavText(String navText) {
            this.navText = navText;
            return this;
        }

        public Builder setNavReturnImgPath(String navReturnImgPath) {
            this.navReturnImgPath = navReturnImgPath;
            return this;
        }

        public Builder setNavReturnHidden(boolean navReturnHidden) {
            this.navReturnHidden = navReturnHidden;
            return this;
        }

        public Builder setStatusBarColor(int statusBarColor) {
            this.statusBarColor = statusBarColor;
            return this;
        }

        public Builder setLogoHeight(int logoHeight) {
            this.logoHeight = logoHeight;
            return this;
        }

        public Builder setLogoOffsetY(int logoOffsetY) {
            this.logoOffsetY = logoOffsetY;
            return this;
        }

        public Builder setLogoScaleType(android.widget.ImageView.ScaleType logoScaleType) {
            this.logoScaleType = logoScaleType;
            return this;
        }

        public Builder setLogoImgPath(String logoImgPath) {
            this.logoImgPath = logoImgPath;
            return this;
        }

        public Builder setLogoHidden(boolean logoHidden) {
            this.logoHidden = logoHidden;
            return this;
        }

        public Builder setSloganTextSizeDp(int sloganTextSizeDp) {
            this.sloganTextSizeDp = sloganTextSizeDp;
            return this;
        }

        public Builder setSloganTextColor(int sloganTextColor) {
            this.sloganTextColor = sloganTextColor;
            return this;
        }

        public Builder setSloganOffsetY(int sloganOffsetY) {
            this.sloganOffsetY = sloganOffsetY;
            return this;
        }

        public Builder setSwitchAccHidden(boolean switchAccHidden) {
            this.switchAccHidden = switchAccHidden;
            return this;
        }

        public Builder setPrivacyState(boolean privacyState) {
            this.privacyState = privacyState;
            return this;
        }

        public Builder setCheckboxHidden(boolean checkboxHidden) {
            this.checkboxHidden = checkboxHidden;
            return this;
        }

        public Builder setLightColor(boolean lightColor) {
            this.lightColor = lightColor;
            return this;
        }

        public Builder setWebViewStatusBarColor(int webViewStatusBarColor) {
            this.webViewStatusBarColor = webViewStatusBarColor;
            return this;
        }

        public Builder setWebNavColor(int webNavColor) {
            this.webNavColor = webNavColor;
            return this;
        }

        public Builder setWebNavTextSize(int webNavTextSize) {
            this.webNavTextSize = webNavTextSize;
            return this;
        }

        public Builder setWebNavTextColor(int webNavTextColor) {
            this.webNavTextColor = webNavTextColor;
            return this;
        }

        public Builder setNumFieldOffsetY(int numFieldOffsetY) {
            this.numFieldOffsetY = numFieldOffsetY;
            return this;
        }

        public Builder setNumberSizeDp(int numberSizeDp) {
            this.numberSizeDp = numberSizeDp;
            return this;
        }

        public Builder setNumberColor(int numberColor) {
            this.numberColor = numberColor;
            return this;
        }

        public Builder setLogBtnOffsetY(int logBtnOffsetY) {
            this.logBtnOffsetY = logBtnOffsetY;
            return this;
        }

        public Builder setLogBtnText(String logBtnText) {
            this.logBtnText = logBtnText;
            return this;
        }

        public Builder setLogBtnBackgroundPath(String logBtnBackgroundPath) {
            this.logBtnBackgroundPath = logBtnBackgroundPath;
            return this;
        }

        public Builder setSwitchAccTextColor(int switchAccTextColor) {
            this.switchAccTextColor = switchAccTextColor;
            return this;
        }

        public Builder setSwitchAccTextSize(int switchAccTextSize) {
            this.switchAccTextSize = switchAccTextSize;
            return this;
        }

        public Builder setSwitchOffsetY(int switchOffsetY) {
            this.switchOffsetY = switchOffsetY;
            return this;
        }

        public Builder setSwitchAccText(String switchAccText) {
            this.switchAccText = switchAccText;
            return this;
        }

        public Builder setScreenOrientation(int screenOrientation) {
            this.screenOrientation = screenOrientation;
            return this;
        }

        public Builder setVendorPrivacyPrefix(String vendorPrivacyPrefix) {
            this.vendorPrivacyPrefix = vendorPrivacyPrefix;
            return this;
        }

        public Builder setVendorPrivacySuffix(String vendorPrivacySuffix) {
            this.vendorPrivacySuffix = vendorPrivacySuffix;
            return this;
        }

        public Builder setProtocolGravity(int protocolGravity) {
            this.protocolGravity = protocolGravity;
            return this;
        }

        public Builder setPrivacyOffsetY(int privacyOffsetY) {
            this.privacyOffsetY = privacyOffsetY;
            return this;
        }

        public Builder setPrivacyBefore(String privacyBefore) {
            this.privacyBefore = privacyBefore;
            return this;
        }

        public Builder setUncheckedImgPath(String uncheckedImgPath) {
            this.uncheckedImgPath = uncheckedImgPath;
            return this;
        }

        public Builder setCheckedImgPath(String checkedImgPath) {
            this.checkedImgPath = checkedImgPath;
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            this.appPrivacyOneName = name;
            this.appPrivacyOneUrl = url;
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            this.appPrivacyTwoName = name;
            this.appPrivacyTwoUrl = url;
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int color) {
            this.appPrivacyBaseColor = baseColor;
            this.appPrivacyColor = color;
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(this);
        }
    }
}
