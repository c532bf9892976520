/*
 * Hosts a Cordova web view in a fragment. onViewCreated builds the view, tunes its settings,
 * attaches custom web and chrome clients, writes a login token cookie and loads the URL passed in
 * the "URL" argument. The nested WebClient lets Cordova handle each navigation first and then asks
 * handleUrlOverride, which subclasses can override. After each page finishes, it passes the
 * current URL on to WebActivity. ChromeClient drives the progress bar and sends pages that open
 * new windows to IntentDataHelper instead of showing them.
 */
package com.briterel.aa.ui.fragments;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.User2;
import com.briterel.aa.ui.activities.WebActivity;
import com.briterel.cordova.CordovaFragment;

import okhttp3.HttpUrl;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

import unnamed.IdRes;
import unnamed.IntentDataHelper;
import unnamed.LayoutIds;
import unnamed.WebHosts;

public class WebFragment extends CordovaFragment {

    public FrameLayout container;
    /**
     * Assigned in onViewCreated and updated by ChromeClient.onProgressChanged as pages load.
     */
    public ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.webFragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = view.findViewById(IdRes.webContainer);
        progressBar = view.findViewById(IdRes.progressBar);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // initWebView() runs before appView is read here; the view it yields is then added so it
        // fills the container.
        initWebView();
        container.addView(appView.getView(), layoutParams);
        // The cast assumes the system WebView engine; the engine is cast the same way below when
        // the two clients are built.
        SystemWebView cordovaWebView = (SystemWebView) appView.getView();

        if (Build.VERSION.SDK_INT < 23) {
            cordovaWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        cordovaWebView.setVerticalScrollBarEnabled(true);

        WebSettings webSettings = cordovaWebView.getSettings();
        String ua = webSettings.getUserAgentString();
        // Keeps the default user agent and appends three space-separated tokens after it.
        webSettings.setUserAgentString(new StringBuilder(ua)
                .append(" ")
                .append("com.example.app")
                .append("/")
                .append("2.0.4")
                .append(" ")
                .append("aaApp").toString());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources; the setting
            // exists only from Lollipop, hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextZoom(100);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // With multiple windows on, a page's request for a new window reaches
        // ChromeClient.onCreateWindow instead of loading in this view.
        webSettings.setSupportMultipleWindows(true);

        // These replace the clients Cordova set up. Both extend Cordova's system clients, and most
        // overrides call super first, so Cordova's handling in those callbacks still runs.
        cordovaWebView.setWebChromeClient(new ChromeClient((SystemWebViewEngine) appView.getEngine()));
        cordovaWebView.setWebViewClient(new WebClient((SystemWebViewEngine) appView.getEngine()));

        // getArguments() must carry a "URL" string, as newWebFragment supplies, and
        // WebHosts.resolve maps it before use. syncCookies runs first so the token cookie is
        // already stored when the first request goes out.
        String url = WebHosts.resolve(getArguments().getString("URL"));
        syncCookies(url);
        loadUrl(url);
    }

    public class WebClient extends SystemWebViewClient {

        public WebClient(SystemWebViewEngine engine) {
            super(engine);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Cordova decides first. Only a URL it doesn't consume goes to handleUrlOverride, and
            // false from there lets the WebView load it itself.
            if (super.shouldOverrideUrlLoading(view, url)) return true;
            return WebFragment.this.handleUrlOverride(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Passes view.getUrl(), the URL the view now shows, rather than the callback's url
            // argument.
            WebFragment.notifyPageFinished(WebFragment.this, view, view.getUrl());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Replaces the failed page with a bundled asset page. The history clear is posted 500
            // ms later, after that load has begun, so back navigation has no earlier entry to
            // return to.
            view.loadUrl("file:///android_asset/www/notfind.html");
            view.postDelayed(view::clearHistory, 500);

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Hook for subclasses: return true to keep the WebView from loading url. The base returns
     * false, so every URL Cordova passes on loads normally.
     */
    public boolean handleUrlOverride(WebView view, String url) {
        return false;
    }

    /**
     * Stores the user's token as a cookie for the host of url, then persists the cookie store.
     * createInstance is called first because the pre-Lollipop branch needs
     * CookieSyncManager.getInstance(). With no user or an empty token, no cookie is written. Any
     * exception is printed and dropped, so the page still loads.
     */
    public final void syncCookies(String url) {
        try {
            CookieSyncManager.createInstance(getActivity());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            HttpUrl httpUrl = HttpUrl.parse(url);
            // HttpUrl.parse returns null for anything that is not an http or https URL, such as a
            // file: asset path; nothing is then written or flushed.
            if ( httpUrl==null) return;
            User2 user = UserManager.getInstance().getUser();
            if (user != null && !TextUtils.isEmpty(user.getToken())) {
                // For token abc the cookie is "token=abc; domain=<host of url>; path=/", so every
                // path on that host receives it.
                cookieManager.setCookie(url, "token=" + user.getToken() + "; domain=" + httpUrl.host() + "; path=/");
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                cookieManager.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static relay used by WebClient.onPageFinished; it only forwards to reportPageUrl on the
     * given fragment.
     */
    public static void notifyPageFinished(WebFragment webFragment, WebView view, String url) {
        webFragment.reportPageUrl(view, url);
    }

    /**
     * Hands the finished page's view and URL to WebActivity.injectCordovaScript.
     */
    public final void reportPageUrl(WebView view, String url) {
        WebActivity.injectCordovaScript(view, url);
    }


    public class ChromeClient extends SystemWebChromeClient {

        public ChromeClient(SystemWebViewEngine engine) {
            super(engine);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The new WebView is never added to the layout; it exists only to catch the first URL
            // the popup navigates to.
            WebView newWebView = new WebView(view.getContext());
            newWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Opens that URL through IntentDataHelper. The throwaway view is destroyed in
                    // a posted task, after this callback returns, and returning true keeps it from
                    // loading anything.
                    IntentDataHelper.getInstance().openUrl(WebFragment.this.getActivity(), url);
                    view.post(view::destroy);
                    return true;
                }
            });
            // resultMsg.obj carries the WebViewTransport. Setting the view and sending the message
            // hands the new window to the opener, and returning true reports that a window was
            // created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
            // Below 100 the bar shows; at 100 it is removed from the layout with GONE.
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }
}
