/*
 * Shows a web page in a Cordova container under a native header bar. onCreate resolves the intent
 * url, removes the share and partner markers, sets up the SystemWebView with PageChromeClient and
 * PageViewClient, and can send the user through login and phone binding before loadPage runs.
 * loadPage starts htmlLoader on its own thread, which reads the start page from a disk cache or
 * the network while the WebView begins loading. PageViewClient.shouldInterceptRequest blocks on
 * lock until htmlReady is true, then returns that prefetched stream once for the start url and
 * serves injection-prefix paths from InjectionAssets. setupMenus rebuilds the header menus
 * whenever the title or menus change, adding share and star items based on the product data
 * fetched over HTTP.
 */
package com.briterel.aa.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.IsCollect;
import com.briterel.aa.entry.RequestLife;
import com.briterel.aa.entry.Share;
import com.briterel.aa.entry.ShareProductDetail;
import com.briterel.aa.entry.WebMenu;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.widget.HeaderLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import okhttp3.HttpUrl;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

import androidx.core.app.ActivityOptionsCompat;
import unnamed.ApiConfig;
import unnamed.AttrRes;
import unnamed.CacheStore;
import unnamed.ColorRes;
import unnamed.DrawableRes;
import org.greenrobot.eventbus.EventBus;
import unnamed.FaceVerifyWhitelist;
import unnamed.FileSizeFormatter;
import unnamed.HashUtils;
import unnamed.HttpRequester;
import unnamed.IconRes;
import unnamed.IdRes;
import unnamed.ImageLoader;
import unnamed.InjectionAssets;
import com.gyf.immersionbar.ImmersionBar;
import unnamed.IntentDataHelper;
import unnamed.LayoutIds;
import unnamed.LocaleResources;
import unnamed.PendingIntentProvider;
import unnamed.PermissionHelper;
import unnamed.StreamUtils;
import unnamed.StringRes;
import unnamed.ThemeDimens;
import unnamed.ToastUtils;
import unnamed.WebHosts;

public class WebActivity extends CordovaActivity implements PendingIntentProvider {
    /**
     * Built once by getWhiteListPattern and then reused, so the cached share list is read only the
     * first time it is needed.
     */
    public static Pattern whiteListPattern;
    /**
     * Holds at most one result: onActivityReenter clears it before storing, and popPendingIntent
     * clears it after reading.
     */
    public final SparseArray<Intent> pendingResults;
    public final DownloadListener downloadListener;
    public final View.OnClickListener backClickListener;
    /**
     * When true, finish loads about:blank instead of closing, and
     * PageChromeClient.onProgressChanged closes the activity once that blank page reaches 100.
     */
    public boolean partnerMode = false;
    /**
     * Last title passed to the header; setupMenus falls back to it when it is given a null title.
     */
    public String title;
    public HeaderLayout.HeaderHelper headerBuilder;
    // 接口跳转 启动活动时的链接
    public String url;
    /**
     * Created for each face-verify camera request in PageChromeClient.onPermissionRequest, and
     * receives the results forwarded by onRequestPermissionsResult.
     */
    public PermissionHelper permissionHelper;
    public ProgressBar progressBar;
    public View wrapperView;
    public HeaderLayout headerLayout;
    /**
     * Built by setupMenus with one view per entry of menus, at the same index, so a header click
     * index also indexes menus.
     */
    public View[] menuViews;
    public WebMenu[] menus;
    /**
     * Starts true so that no request waits before loadPage runs; loadPage sets it to false and
     * htmlLoader sets it back to true under lock.
     */
    public volatile boolean htmlReady = true;
    /**
     * Monitor shared by htmlLoader's thread, which notifies, and the WebView request thread in
     * shouldInterceptRequest, which waits.
     */
    public final Object lock = new Object();

    /**
     * The listeners are bound to this instance through method references; 3 is only the initial
     * capacity of the SparseArray.
     */
    public WebActivity() {
        backClickListener = this::goBackOrFinish;
        downloadListener = this::onDownloadStart;
        pendingResults = new SparseArray<>(3);
    }

    /**
     * Builds one regex as a chain of alternatives. Each fixed alternative requires an http or
     * https scheme, then any text ending in a dot before a listed domain, then either the end of
     * the string or one of : / ? #. Entries from the cached comma list are appended as raw extra
     * alternatives, so each one must itself be valid regex. Callers use matches(), which must
     * match the whole string, so a subdomain origin of a listed domain matches, while the bare
     * domain with nothing before it does not, because of the required dot.
     */
    public static Pattern getWhiteListPattern() {
        // The null check and the build happen together under one monitor, so callers on different
        // threads never see a half-built pattern and the pattern is built only once.
        synchronized ("WebActivity.Log") {
            if (whiteListPattern == null) {
                StringBuilder patterns = new StringBuilder();
                patterns.append("(^((http|https)://).*\\.alphaweb\\.example([:/?#].*)?)|(^((http|https)://).*\\.bravoweb\\.example([:/?#].*)?)|(^((http|https)://).*\\.charlieweb\\.example([:/?#].*)?)|(^((http|https)://).*\\.deltaweb\\.example([:/?#].*)?)|(^((http|https)://).*\\.echoweb\\.example([:/?#].*)?)|(^((http|https)://).*\\.foxtrotweb\\.example([:/?#].*)?)|(^((http|https)://).*\\.alphaweb\\.example([:/?#].*)?)|(^((http|https)://).*\\.golfweb\\.example([:/?#].*)?)");
                // A missing or empty value leaves only the fixed alternatives.
                String shareWhiteList = CacheStore.getInstance().getString("appShareWhileList", "");
                if (!TextUtils.isEmpty(shareWhiteList)) {
                    String[] listItems = shareWhiteList.split(",");
                    for (String listItem : listItems) {
                        patterns.append("|");
                        patterns.append(listItem);
                    }
                }
                String patternStr = patterns.toString();
                whiteListPattern = Pattern.compile(patternStr);
            }
        }
        return whiteListPattern;
    }

    /**
     * Header back action: goes back one step in WebView history if it can, otherwise calls finish,
     * which in partnerMode loads about:blank instead of closing.
     */
    private void goBackOrFinish(View view) {
        if (appView.canGoBack()) {
            appView.backHistory();
        } else {
            finish();
        }
    }

    // 打开下载链接
    private void openDownloadUrl(String url, DialogInterface dialog, int which) {
        // Passes the file url to whichever app handles ACTION_VIEW for it; if starting that fails,
        // a short toast is shown instead.
        try {
            Uri webpage = Uri.parse(url);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, webpage);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "无法下载", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null mime type ends the method with no action. PDFs open in PDFViewActivity, and if the
     * PDF url is the raw url extra this activity started with, this activity also finishes so the
     * viewer takes its place. Any other type shows a dialog with the formatted size, and only the
     * positive button opens the url.
     */
    private void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if (mimeType == null) {
            return;
        }
        if (mimeType.equalsIgnoreCase("application/pdf")) {
            String oldUrl = getIntent().getStringExtra("url");
            Intent intent = new Intent(getApplicationContext(), PDFViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            // Turns off the transition animation for the viewer.
            overridePendingTransition(0, 0);
            if (oldUrl.equalsIgnoreCase(url)) {
                finish();
            }

            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("大小：" + FileSizeFormatter.format(contentLength));
        builder.setTitle("下载提示");
        // Not cancelable, so only the two buttons close it; the negative button has no listener
        // and just dismisses.
        builder.setCancelable(false);
        builder.setNegativeButton(getString(StringRes.cancel), null);
        builder.setPositiveButton(getString(StringRes.confirm), (dialog, which) -> openDownloadUrl(url, dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * All three show methods rebuild the header in the same way through setupMenus with a null
     * title, which keeps the current title.
     */
    private void showMenus(WebMenu[] menus) {
        setupMenus(null, menus);
    }

    private void showUncollectedMenus(WebMenu[] menus) {
        setupMenus(null, menus);
    }

    private void showCollectedMenus(WebMenu[] menus) {
        setupMenus(null, menus);
    }

    /**
     * LOCAL_RESOURCE entries are native actions run by handleMenuAction. Every other type sends
     * its action string back to the page through the entry's plugin callback, with keepCallback
     * set so the same callback can report later clicks.
     */
    private void onMenuClick(WebMenu[] menus, View view, int index) {
        if (menus[index].getType() == WebMenu.TYPE.LOCAL_RESOURCE) {
            handleMenuAction(view, index, menus[index].getAction());
        } else {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, menus[index].getAction());
            pluginResult.setKeepCallback(true);
            menus[index].getCallback().sendPluginResult(pluginResult);
        }
    }

    public static void injectCordovaScript(WebView view, String url) {
        String host;
        try {
            URL uri = new URL(url);
            host = uri.getHost();
            if (url.startsWith("https")) {
                host = "https://" + host;
            } else if (url.startsWith("http")) {
                host = "http://" + host;
            } else if (url.startsWith("file")) {

            } else if (url.startsWith("jar")) {

            } else if (url.startsWith("ftp")) {

            }
        } catch (Exception e) {
            e.printStackTrace();
            host = url;
        }
        var pattern = getWhiteListPattern();
        if (url == null || !pattern.matcher(host.toLowerCase()).matches()) {
            return;
        }
        StringBuilder buffer = new StringBuilder();
        // Looks up the script tag by its id through document.scripts, so if htmlLoader already
        // wrote the tag into the HTML, it is not added a second time.
        buffer.append("if(document.scripts.myWtsCordova != null)").append("return;");
        buffer.append("var script = document.createElement(\"script\");");
        // The src uses the injection prefix, which PageViewClient.shouldInterceptRequest answers
        // from InjectionAssets whenever that path is found there.
        buffer.append("script.src=\"https://injection/www/cordova.js\";");
        buffer.append("script.type=\"text/javascript\";");
        buffer.append("script.id=\"myWtsCordova\";");
        buffer.append("document.head.appendChild(script);");
        var script = buffer.toString();
        // The code is wrapped in an immediately invoked function so its return statement is
        // allowed and its variables stay out of the page's global scope.
        url = "javascript:(function() {" + script + "})()";
        view.loadUrl(url);
    }

    /**
     * Runs off the main thread, started by loadPage after the url is final. A cached copy, if
     * there is one, is published first and waiters are released right away. A fresh http or https
     * fetch then follows. HTML under the API base gets the script tag and is written to the cache,
     * and it is used only if no cached copy was published. Other responses are passed on raw, or
     * closed if the cache already won. htmlReady is set at the end on every path, including errors
     * and non-http urls.
     */
    public final Runnable htmlLoader = new Runnable() {
        @Override
        public void run() {
            // url here is the activity field; the local url declared inside the try only shadows
            // it there.
            var uri = Uri.parse(url);
            int uriType = CordovaResourceApi.getUriType(uri);
            var htmlStream = readCachedStream(url);
            if (htmlStream != null) {
                WebActivity.this.htmlStream = htmlStream;
                WebActivity.this.htmlMimeType = "text/html";
                // Early release: shouldInterceptRequest can serve the cached page while the
                // network request is still running.
                synchronized (lock) {
                    htmlReady = true;
                    lock.notifyAll();
                }
            }
            if (uriType == CordovaResourceApi.URI_TYPE_HTTP || uriType == CordovaResourceApi.URI_TYPE_HTTPS) {
                Log.d("WebActivity.Log", "Request html.");
                try {
                    URL url = new URL(uri.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.addRequestProperty("Accept-Encoding", "gzip");
                    urlConnection.setDoInput(true);
                    // Reading a header opens the connection; only the media type is kept, so
                    // text/html; charset=utf-8 becomes text/html.
                    String mimeType = urlConnection.getHeaderField("Content-Type");
                    if (mimeType != null) {
                        mimeType = mimeType.split(";")[0];
                    }
                    int contentLength = urlConnection.getContentLength();
                    // Stays text/html when the cache was published; otherwise the network content
                    // type is used.
                    if (htmlMimeType == null) {
                        htmlMimeType = mimeType;
                    }
                    var responseCode = urlConnection.getResponseCode();
                    InputStream stream = null;
                    // Any status other than 200 leaves stream null, so nothing is published and
                    // the WebView loads the start url by itself.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String contentEncoding = urlConnection.getContentEncoding();
                        stream = urlConnection.getInputStream();
                        // Since Accept-Encoding was set by hand, a gzip body is not unpacked
                        // automatically and is wrapped here instead.
                        if (contentEncoding != null && contentEncoding.contains("gzip")) {
                            stream = new GZIPInputStream(stream);
                        }
                    }
                    // Only HTML whose start url begins with the API base, compared
                    // case-insensitively, is rewritten and cached; every other response takes the
                    // else branch unchanged.
                    if (stream != null && "text/html".equalsIgnoreCase(mimeType) && (WebActivity.this.url != null && WebActivity.this.url.toLowerCase().startsWith(ApiConfig.a.toLowerCase()))) {
                        var htmlText = StreamUtils.readToString(stream, "UTF-8");
                        var buffer = new StringBuilder(htmlText);
                        var htmlKey = "</html>";
                        int index = buffer.indexOf(htmlKey);
                        // indexOf finds the first, case-sensitive </html>; if it is missing or at
                        // position 0, the page is kept without the tag.
                        if (index > 0) {
                            buffer.insert(index, "\n<script src=\"https://injection/www/cordova.js\" type=\"text/javascript\" id=\"myWtsCordova\"></script>\n");
                        }
                        if (WebActivity.this.htmlStream == null) {
                            // getBytes uses the platform default charset, which on Android is
                            // UTF-8 and matches the UTF-8 given to the WebResourceResponse.
                            WebActivity.this.htmlStream = new ByteArrayInputStream(buffer.toString().getBytes());
                        }
                        // The cache is written even when an older cached copy was already served,
                        // so the next load sees this newer page.
                        saveToCache(WebActivity.this.url, buffer.toString());

                    } else {
                        // If nothing is published yet, the network stream itself is handed over
                        // and the connection stays open while the WebView reads it; otherwise the
                        // unused stream is closed and the connection dropped.
                        if (WebActivity.this.htmlStream == null) {
                            WebActivity.this.htmlStream = stream;
                        } else {
                            if (stream != null) {
                                stream.close();
                            }
                            urlConnection.disconnect();
                        }
                    }
                } catch (Exception e) {
                    Log.w("WebActivity.Log", "Request error: ", e);
                }
            }
            //读取主页完毕 标志更新为true
            synchronized (lock) {
                htmlReady = true;
                lock.notifyAll();
            }
            // startTime is set by loadPage, so this logs the full prefetch time.
            Log.d("WebActivity.Log", "Request html time:" + (System.currentTimeMillis() - startTime));
        }
    };

    /**
     * The cache file is named by the MD5 of the url inside the app cache dir, so saving the same
     * url again overwrites it. Write errors are printed and ignored, and failures in flush or
     * close are swallowed.
     */
    public final void saveToCache(String url, String content) {
        var md5 = HashUtils.md5(url.getBytes());
        var cacheFile = new File(getCacheDir(), md5);
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(cacheFile);
            stream.write(content.getBytes());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Returns null when no file exists for the url's MD5 name; the caller then owns the returned
     * stream.
     */
    public final InputStream readCachedStream(String url) {
        var md5 = HashUtils.md5(url.getBytes());
        var cacheFile = new File(getCacheDir(), md5);
        try {
            return new FileInputStream(cacheFile);
        } catch (Exception ex) {
            return null;
        }
    }

    public String htmlMimeType;
    /**
     * Passed along only once: htmlLoader sets it and shouldInterceptRequest clears it when it
     * returns it as the start page.
     */
    public InputStream htmlStream;
    public long startTime;

    /**
     * Resolves the theme's themeColor attribute with resolveRefs true, so a reference to a color
     * resource is followed through to the color value.
     */
    public final int getThemeColor() {
        var typedValue = new TypedValue();
        getTheme().resolveAttribute(AttrRes.themeColor, typedValue, true);
        return typedValue.data;
    }

    /**
     * Created on first use and reused by showHeader and showHeaderMenu.
     */
    public final HeaderLayout.HeaderHelper getHeaderBuilder() {
        if (headerBuilder == null) {
            headerBuilder = HeaderLayout.HeaderHelper.create(this);
        }
        return headerBuilder;
    }

    /**
     * Colors the status bar with the theme color, lets ImmersionBar pick dark or light icons, and
     * pads the content below the bar. It is called after each content change and after leaving
     * fullscreen video.
     */
    public final void applyStatusBarStyle() {
        int statusBarColor = getThemeColor();

        ImmersionBar.with(this)
                .statusBarColorInt(statusBarColor)
                .autoStatusBarDarkModeEnable(true)
                .fitsSystemWindows(true)
                .init();
    }

    /**
     * Goes around the finish override, so the about:blank page loaded in partnerMode can finally
     * close the activity.
     */
    private void superFinish() {
        super.finish();
    }

    /**
     * Acts only on urls containing isShare=1. The url is split on &, and the value after the first
     * = of the last segment containing zyxx= becomes the product code. The zyxx parameter is then
     * removed in its & or ? form. For example, /p?isShare=1&zyxx=P01 gives the code P01 and
     * becomes /p?isShare=1. With no zyxx parameter, the code stays empty and the detail request is
     * still sent.
     */
    public final void parseShareUrl(String url) {
        if (!url.contains("isShare=1")) return;
        String[] dates = url.split("&");
        String productCode = "";
        for (int i = 0; i < dates.length; i++) {
            if (dates[i].contains("zyxx=")) {
                productCode = dates[i].substring(dates[i].indexOf("=") + 1);
            }
        }
        this.url = url.replace("&zyxx=" + productCode, "");
        this.url = this.url.replace("?zyxx=" + productCode, "");
        fetchProductDetail(productCode);
    }

    public void showHeaderMenu(String title, View[] views, HeaderLayout.OnActionClickListener clickListener) {
        this.title = title;
        var decorView = getWindow().getDecorView();
        getHeaderBuilder().initWithViews(decorView, backClickListener, title, null, true, views, clickListener);
    }

    public void showHeader(String title) {
        this.title = title;
        var decorView = getWindow().getDecorView();
        getHeaderBuilder().init(decorView, backClickListener, title, null, true);
    }

    /**
     * Returns the single stored reentry result and empties the store; returns null if there is
     * none.
     */
    @Override
    public Intent popPendingIntent() {
        if (pendingResults.size() == 0) return null;
        int requestCode = pendingResults.keyAt(0);
        var result = pendingResults.get(requestCode);
        pendingResults.clear();
        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * In partnerMode, every finish call, including the back button and a cancelled login, only
     * navigates to about:blank. onProgressChanged then calls superFinish once that page has
     * loaded.
     */
    @Override
    public void finish() {
        if (partnerMode) {
            loadUrl("about:blank");
        } else {
            super.finish();
        }
    }

    public final void loadPage() {
        // 替换链接中的 $userId$ 占位字符串
        if (url != null && url.contains("$userId$")) {
            // If no user is logged in, the placeholder stays in the url; with user id 42,
            // ?u=$userId$ becomes ?u=42.
            var user = UserManager.getInstance().getUser();
            if (user != null) {
                var userId = user.getUserId();
                url = url.replace("$userId$", userId);
            }
        }
        // Order matters here: htmlReady is set to false before the thread starts and before
        // loadUrl, so the WebView's first request waits for htmlLoader. Both use the substituted
        // url, so the equality check in shouldInterceptRequest can match.
        startTime = System.currentTimeMillis();
        htmlReady = false;
        new Thread(htmlLoader).start();
        // The token cookie must be set before loadUrl so that the first request carries it.
        syncCookies(url);
        loadUrl(url);
    }

    @Override
    public Resources getResources() {
        // Every resource lookup in this activity, including strings and dimensions for the header,
        // goes through LocaleResources.wrap.
        return LocaleResources.wrap(super.getResources());
    }

    /**
     * localShare opens ShareActivity with the product name, feature and cover from productDetail,
     * plus insureUrl, which is the last url seen by shouldOverrideUrlLoading or the detail's
     * insure url. showStar toggles the collect state. Any exception, including productDetail still
     * being null before fetchProductDetail returns, is caught, and the tap then has no effect.
     */
    public void handleMenuAction(View view, int menuIndex, String action) {
        try {
            if (action.equals("localShare")) {
                Intent shareIntent = new Intent(this, ShareActivity.class);
                shareIntent.putExtra("target", ShareActivity.TARGET_SHARE);
                Share.Webpage shareData = new Share.Webpage(productDetail.getProductName(), productDetail.getFeature(), insureUrl, productDetail.getMobileCover());
                shareIntent.putExtra("share_data", shareData);
                shareIntent.putExtra("apiPermissionCode", "APP_PRRODUCTLIBRARY_SHARE");
                ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(getApplicationContext(), 0, 0);
                startActivity(shareIntent, options.toBundle());
            } else if (action.equals("showStar")) {
                toggleCollect(view);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A null or non-numeric input gives 0, so a missing force extra never turns on forced login;
     * the input "1" gives 1.
     */
    public final int parseIntSafe(String content) {
        try {
            return Integer.parseInt(content);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Runs only on share urls. It appends a single localShare entry unless one is already there,
     * so repeated calls to setupMenus never duplicate it. The icon's resource id is stored as a
     * string, and setupMenus parses it back for LOCAL_RESOURCE entries.
     */
    public final void addShareMenu(ArrayList<WebMenu> menus) {
        if (!url.contains("isShare=1")) {
            return;
        }
        boolean shareHasExisted = false;
        for (int i = 0; i < menus.size(); i++) {
            if (menus.get(i).getAction().equals("localShare")) {
                shareHasExisted = true;
                break;
            }
        }
        if (!shareHasExisted) {
            menus.add(new WebMenu(1000, String.valueOf(IconRes.share), "localShare", null));
        }
    }

    /**
     * Set only when fetchProductDetail succeeds; handleMenuAction reads it when sharing.
     */
    public ShareProductDetail productDetail;
    public String productCode = "";
    /**
     * 1 means collected; set by updateCollectState and flipped by toggleCollect.
     */
    public String collectFlag = "";
    public String insureUrl;

    /**
     * Sends productCode to the collect endpoint. The local state is flipped inside onFailure when
     * code is 1: the flag changes between 1 and 0, the star view's icon is swapped, a toast is
     * shown, and an IsCollect event is posted to EventBus for other subscribers. onSuccess only
     * calls the base callback.
     */
    public final void toggleCollect(View collectView) {
        HashMap<String, String> map = new HashMap<>();
        map.put("productCode", productCode);
        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/productBase/collect", map, new RequestCallback<String>(new RequestLife(this)) {
            @Override
            public void onFailure(int statusCode, int code, String msg, String oriMsg) {
                super.onFailure(statusCode, code, msg, oriMsg);
                if (code == 1) {
                    if (collectFlag.equals("1")) {
                        collectFlag = "0";
                        ((ImageButton) collectView.findViewById(IdRes.menu_item)).setImageResource(DrawableRes.ic_uncollected);
                        ToastUtils.showToast(WebActivity.this, "您已从‘我的收藏’移除该产品", false, -1, -1157627904);
                        EventBus.getDefault().post(new IsCollect(productCode, collectFlag));
                        return;
                    }
                    collectFlag = "1";
                    ((ImageButton) collectView.findViewById(IdRes.menu_item)).setImageResource(DrawableRes.ic_collected);
                    ToastUtils.showToast(WebActivity.this, "您已添加该产品至‘我的收藏’", false, -1, -1157627904);
                    EventBus.getDefault().post(new IsCollect(productCode, collectFlag));
                }
            }

            @Override
            public void onSuccess(String o) {
                super.onSuccess(o);
            }
        });
    }

    /**
     * Saves the detail for sharing and sets insureUrl from it; later navigations replace insureUrl
     * in shouldOverrideUrlLoading.
     */
    public final void fetchProductDetail(String productCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("productCode", productCode);
        HttpRequester.getInstance().get(ApiConfig.a + "/app/productBase/detail", map, new RequestCallback<ShareProductDetail>(new RequestLife(this)) {

            @Override
            public void onSuccess(ShareProductDetail result) {
                super.onSuccess(result);
                productDetail = result;
                insureUrl = productDetail.getInsureUrl();
            }
        });
    }

    /**
     * Page-supplied menus replace the current ones. When the new list is not empty, an existing
     * star entry is kept in front. The header is rebuilt on the UI thread, since callers may run
     * on another thread.
     */
    public void addMenus(WebMenu... menus) {
        ArrayList<WebMenu> menuList = new ArrayList<>();
        if (this.menus != null && menus != null && menus.length > 0) {
            for (int i = 0; i < this.menus.length; i++) {
                if (this.menus[i].getAction().equals("showStar")) {
                    menuList.add(this.menus[i]);
                    break;
                }
            }
        }
        menuList.addAll(Arrays.asList(menus));
        WebMenu[] additionalMenus = new WebMenu[menuList.size()];
        menuList.toArray(additionalMenus);
        runOnUiThread(() -> showMenus(additionalMenus));
    }

    /**
     * With starFlag 1 and a star already shown, it returns and keeps the star as it is. With
     * starFlag 0, the star entries are removed and the rest are shown. Otherwise the code and flag
     * are stored and a new star is put at the front, with the collected icon when collectFlag is
     * 1. For example, [A, star] with starFlag 0 becomes [A], and [A] with starFlag 1 becomes
     * [star, A].
     */
    public void updateCollectState(String productCode, String collectFlag, String starFlag) {
        ArrayList<WebMenu> menuList = new ArrayList<>();
        if (menus != null) {
            for (int i = 0; i < menus.length; i++) {
                if (menus[i].getAction().equals("showStar") && starFlag.equals("1")) {
                    return;
                }
                if (menus[i].getAction().equals("showStar") && starFlag.equals("0")) {
                    // 不添加
                } else {
                    menuList.add(menus[i]);
                }
            }
        }
        if (starFlag.equals("0")) {
            // 不显示收藏
            WebMenu[] additionalMenus = new WebMenu[menuList.size()];
            // The header is changed on the UI thread, because callers may be on another thread.
            menuList.toArray(additionalMenus);
            runOnUiThread(() -> showUncollectedMenus(additionalMenus));
            return;
        }
        this.productCode = productCode;
        this.collectFlag = collectFlag;
        String starIcon = String.valueOf(collectFlag.equals("1") ? DrawableRes.ic_collected : DrawableRes.ic_uncollected);
        menuList.add(0, new WebMenu(1000, starIcon, "showStar", null));
        WebMenu[] additionalMenus = new WebMenu[menuList.size()];
        menuList.toArray(additionalMenus);
        runOnUiThread(() -> showCollectedMenus(additionalMenus));

    }

    /**
     * A null title keeps the previous one. After the share entry is added, an empty list clears
     * menus and shows a plain header. Otherwise one view is inflated for each entry: TEXT shows
     * fixed blue text, IMAGE loads the content through ImageLoader with a placeholder, and
     * LOCAL_RESOURCE parses the content as a drawable id. A type that none of the three branches
     * covers leaves its slot null.
     */
    public final void setupMenus(String title, WebMenu... menus) {
        if (title == null) {
            title = this.title;
        }
        ArrayList<WebMenu> menuList = menus == null ? new ArrayList<WebMenu>() : new ArrayList<>(Arrays.asList(menus));
        addShareMenu(menuList);
        WebMenu[] actualMenus = null;
        if (menuList.size() > 0) {
            actualMenus = new WebMenu[menuList.size()];
            for (int i = 0; i < menuList.size(); i++) {
                actualMenus[i] = menuList.get(i);
            }
        }
        this.menus = actualMenus;
        if (this.menus == null || this.menus.length == 0) {
            showHeader(title);
            return;
        }

        int menuPadding = getResources().getDimensionPixelOffset(ThemeDimens.menu_padding_end);
        menuViews = new View[this.menus.length];
        for (int i = 0; i < this.menus.length; i++) {
            var menu = this.menus[i];
            if (menu.getType() == WebMenu.TYPE.TEXT) {
                menuViews[i] = getLayoutInflater().inflate(LayoutIds.item_header_text_menu, null);
                var textView = (TextView) menuViews[i].findViewById(IdRes.menu_item);
                textView.setTextColor(0xff236dff);
                menuViews[i].setPadding(0, 0, menuPadding, 0);
                textView.setText(menu.getContent());
            } else if (menu.getType() == WebMenu.TYPE.IMAGE) {
                menuViews[i] = getLayoutInflater().inflate(LayoutIds.item_header_image_menu, null);
                var imageView = (ImageView) menuViews[i].findViewById(IdRes.menu_item);
                menuViews[i].setPadding(0, 0, menuPadding, 0);
                ImageLoader.loadWithPlaceholder(this, menu.getContent(), imageView, ColorRes.image_placeholder);
            } else if (menu.getType() == WebMenu.TYPE.LOCAL_RESOURCE) {
                menuViews[i] = getLayoutInflater().inflate(LayoutIds.item_header_image_menu, null);
                var imageView = (ImageView) menuViews[i].findViewById(IdRes.menu_item);
                menuViews[i].setPadding(0, 0, menuPadding, 0);
                int resId = 0;
                try {
                    resId = Integer.parseInt(menu.getContent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A content value that fails to parse leaves resId at 0, and the view then gets no
                // image.
                if (resId > 0) {
                    imageView.setImageResource(resId);
                }
            }
        }
        // Captured so a click indexes the array this header was built from, even if this.menus is
        // replaced later.
        WebMenu[] finalMenus = this.menus;
        showHeaderMenu(title, menuViews, (view, index) -> onMenuClick(finalMenus, view, index));
    }

    /**
     * Keeps only the latest reentry result, for popPendingIntent.
     */
    @Override
    public void onActivityReenter(int requestCode, Intent data) {
        super.onActivityReenter(requestCode, data);
        pendingResults.clear();
        pendingResults.put(requestCode, data);
    }

    /**
     * 65537 is the login started in onCreate and 65538 is phone binding. A non-OK result or a
     * missing user finishes the activity. A user with no id after login is sent on to binding. A
     * successful step finally runs loadPage. These early exits return before super, while other
     * request codes reach super for Cordova plugins.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (65537 == requestCode) {
            if (Activity.RESULT_OK != resultCode) {
                finish();
                return;
            }
            var user = UserManager.getInstance().getUser();
            if (user == null) {
                finish();
                return;
            }
            if (TextUtils.isEmpty(user.getUserId())) {
                var bindPhoneIntent = new Intent(this, BindPhoneActivity.class);
                startActivityForResult(bindPhoneIntent, 65538);
                return;
            }
            loadPage();
        } else if (65538 == requestCode) {
            if (Activity.RESULT_OK != resultCode) {
                finish();
                return;
            }
            loadPage();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Applied again after each setContentView, so the wrapper layout also gets the status bar
        // style.
        applyStatusBarStyle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: the share code and the partner marker are removed from url before
        // super.init and loadPage, so the WebView and the prefetch use the cleaned url.
        var intent = getIntent();
        this.url = WebHosts.resolve(intent.getStringExtra("url"));
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        parseShareUrl(url);
        // Only the & form of the marker is recognized and removed.
        if (url.contains("&outerChainType=partner")) {
            partnerMode = true;
            url = url.replace("&outerChainType=partner", "");
        } else {
            partnerMode = false;
        }
        // super.init creates appView, and its web view reaches the setContentView override below,
        // which wraps it with the header.
        super.init();

        if (appView.getView() instanceof SystemWebView) {
            var wb = (SystemWebView)appView.getView();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Before Android M, the web view is drawn with a software layer.
                wb.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }
            wb.setVerticalScrollBarEnabled(true);
            wb.setDownloadListener(downloadListener);
            var settings = wb.getSettings();
            // Fixed app tokens are added to the default user agent of every request from this web
            // view.
            var userAgent = settings.getUserAgentString() + " " + "com.example.webapp" + "/" + "2.0.4" + " aaApp;kyc/h5face;kyc/2.0";
            settings.setUserAgentString(userAgent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets an https page load some http content instead of blocking
                // all of it.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            // Enable  viewport support.
            settings.setUseWideViewPort(true);
            // Together with the wide viewport, this fits the page to the screen width; a text zoom
            // of 100 ignores the system font scale.
            settings.setLoadWithOverviewMode(true);
            settings.setTextZoom(100);
            settings.setAllowFileAccess(true);
            settings.setJavaScriptEnabled(true);

            // Enable file access
            settings.setAllowFileAccess(true);

            // Enable AppCache
            settings.setAppCacheEnabled(true);

            // Enable DOM storage
            settings.setDomStorageEnabled(true);
            // Turns on DOM storage and database storage for page scripts.
            settings.setDatabaseEnabled(true);

            // Multiple windows make window.open and target links go through
            // PageChromeClient.onCreateWindow.
            settings.setSupportMultipleWindows(true);
            wb.setWebChromeClient(new PageChromeClient((SystemWebViewEngine) appView.getEngine()));
            wb.setWebViewClient(new PageViewClient((SystemWebViewEngine) appView.getEngine()));
        }
        // Forced login applies only when the force extra is 1 and the whole url matches the
        // whitelist. The early returns below hold back loadPage until onActivityResult.
        var forceLogin = parseIntSafe(intent.getStringExtra("force"));
        var whiteListPattern = getWhiteListPattern();
        if (1 == forceLogin && url != null && whiteListPattern.matcher(url.toLowerCase()).matches()) {
            var user = UserManager.getInstance().getUser();
            if (user == null) {
                var loginIntent = new Intent(this, LoginActivity.class);
                startActivityForResult(loginIntent, 65537);
                return;
            }
            if (TextUtils.isEmpty(user.getUserId())) {
                var bindPhoneIntent = new Intent(this, BindPhoneActivity.class);
                startActivityForResult(bindPhoneIntent, 65538);
                return;
            }
        }
        loadPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            // Forwards results to the helper created by the last camera request, which may then
            // call grantCameraPermission.
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (appView.getView() instanceof SystemWebView) {
            var view = (SystemWebView) appView.getView();
            // Calls the page's reloadPage function on every resume, including the first one right
            // after onCreate.
            view.loadUrl("javascript:reloadPage()");
        }
    }

    /**
     * A token cookie for the url's host is set only when the user has a token and the url's origin
     * matches the whitelist or its host equals the API host. HttpUrl.parse returns null for
     * non-http urls, which ends the method before the flush. The cookie is scoped to that exact
     * host with path /, and it is then written to storage with sync before Lollipop or flush after
     * it.
     */
    public final void syncCookies(String url) {
        try {
            // createInstance has to run before CookieSyncManager.getInstance can be used in the
            // pre-Lollipop branch below.
            CookieSyncManager.createInstance(this);
            var cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            var httpUrl =HttpUrl.parse(url);
            if(httpUrl==null){
                return;
            }
            var user = UserManager.getInstance().getUser();
            // The token goes only to the whitelisted hosts and the API host.
            var apiUrl = HttpUrl.parse(ApiConfig.a);
            if (user != null && !TextUtils.isEmpty(user.getToken())
                    && (getWhiteListPattern().matcher((httpUrl.scheme() + "://" + httpUrl.host()).toLowerCase()).matches()
                    || apiUrl != null && apiUrl.host().equalsIgnoreCase(httpUrl.host()))) {
                cookieManager.setCookie(url, "token=" + user.getToken() + "; domain=" + httpUrl.host() + "; path=/");
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                cookieManager.flush();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Only appView's view is wrapped in the activity_web layout, which supplies headerLayout and
     * progressBar; PageChromeClient uses both, so they must exist before any page callback.
     * setupMenus("") then draws a header with an empty title until onReceivedTitle supplies one.
     */
    @Override
    public final void setContentView(View view) {
        if (view == appView.getView()) {
            wrapperView = LayoutInflater.from(this).inflate(LayoutIds.activity_web, null);
            headerLayout = wrapperView.findViewById(IdRes.header_layout);
            progressBar = wrapperView.findViewById(IdRes.progress_bar);
            FrameLayout frameLayout = wrapperView.findViewById(IdRes.web_container);
            frameLayout.addView(view, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            super.setContentView(wrapperView);
        } else {
            super.setContentView(view);
        }
        setupMenus("");
    }

    /**
     * mRequest holds the last face-verify permission request until the Android camera permission
     * flow ends.
     */
    public class PageChromeClient extends SystemWebChromeClient {

        public PermissionRequest mRequest;

        public PageChromeClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        /**
         * A popup gets a throwaway WebView. Its first navigation is handed to
         * IntentDataHelper.openUrl, and the view is then destroyed in a posted task, after this
         * callback has returned. Returning true tells the WebView that the transport received a
         * window.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            var newWebView = new WebView(view.getContext());
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    IntentDataHelper.getInstance().openUrl(WebActivity.this, url);
                    view.post(view::destroy);
                    return true;
                }
            });
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        /**
         * Reverses onShowCustomView: transparent backgrounds, header shown, fullscreen flag
         * cleared, status bar style applied again, and portrait orientation.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            wrapperView.setBackgroundColor(Color.TRANSPARENT);
            appView.getView().setBackgroundColor(Color.TRANSPARENT);
            appView.getView().setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            applyStatusBarStyle();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        /**
         * Requests from origins outside FaceVerifyWhitelist go to the default handling. For
         * allowed origins, the request is stored and the Android CAMERA permission is asked for;
         * after the helper's callback, grantCameraPermission grants every resource the request
         * listed.
         */
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            if (request == null ||  request.getOrigin() == null || !FaceVerifyWhitelist.getInstance().isAllowed(request.getOrigin().toString())) {
                super.onPermissionRequest(request);
                return;
            }
            mRequest = request;
            String[] permissions = { Manifest.permission.CAMERA };
            String[] permissionTexts = { getString(StringRes.camera_permission_rationale) };
            permissionHelper = new PermissionHelper(WebActivity.this, permissions, permissionTexts, which -> retryPermission(which));
            permissionHelper.request("相机权限", "以便您人脸识别功能正常使用");
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar stays visible below 100; at 100 it is hidden, and if the page is
            // about:blank, which only finish in partnerMode loads here, the activity closes.
            progressBar.setProgress(newProgress);
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                if (view.getUrl() != null && view.getUrl().equals("about:blank")) {
                    superFinish();
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The header is rebuilt on the UI thread with the new title and the current menus.
            super.onReceivedTitle(view, title);
            runOnUiThread(() -> handleTitle(title));
        }

        /**
         * Fullscreen video: black backgrounds, no header, no content padding, the fullscreen flag
         * set, and landscape orientation that follows the sensor.
         */
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            appView.getView().setVisibility(View.VISIBLE);
            appView.getView().setBackgroundColor(Color.BLACK);
            headerLayout.setVisibility(View.GONE);
            wrapperView.setBackgroundColor(Color.BLACK);
            findViewById(android.R.id.content).setPadding(0, 0, 0, 0);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        private void retryPermission(int which) {
            grantCameraPermission();
        }

        /**
         * Titles that look like urls, meaning they start with http or contain the API base or the
         * fixed h5 host, become null, so setupMenus keeps the previous header title.
         */
        private void handleTitle(String title) {
            String activityTitle = title;
            if (title != null && (title.startsWith("http") || title.contains(ApiConfig.a) || title.contains("https://h5.echoweb.example"))) {
                activityTitle = null;
            }
            setupMenus(activityTitle, menus);
        }

        /**
         * Runs only above API 21. It checks the stored request's origin against the whitelist
         * again before granting. With no stored request, it goes back in WebView history if
         * possible.
         */
        public void grantCameraPermission() {
            if (Build.VERSION.SDK_INT > 21) {
                if (mRequest != null && mRequest.getOrigin() != null) {
                    if (FaceVerifyWhitelist.getInstance().isAllowed(mRequest.getOrigin().toString())) {
                        Log.d("MySystemWebChromeClient", "enterTrtcFaceVerify 授权成功");
                        mRequest.grant(mRequest.getResources());
                        mRequest.getOrigin();
                        return;
                    }
                    Log.d("MySystemWebChromeClient", "enterTrtcFaceVerify 授权成识别");
                    return;
                } else if (mRequest == null) {
                    Log.d("MySystemWebChromeClient", "enterTrtcFaceVerify request==null");
                    if (appView != null) {
                        if (appView.canGoBack()) {
                            appView.backHistory();
                        }
                    }

                }
            }
        }
    }


    /**
     * Serves the prefetched start page and local injection files, and sends links that leave the
     * API base to IntentDataHelper.
     */
    public class PageViewClient extends SystemWebViewClient {

        public PageViewClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        /**
         * Runs on the WebView's request thread, and every request waits until htmlReady is true.
         * An interrupt is printed and the wait continues.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.d("WebActivity.Log", "url:" + url + " Request interval: " + (System.currentTimeMillis() - startTime));
            // 等待主页读取完成
            synchronized (lock) {
                while (!htmlReady) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The url is compared case-insensitively with the activity url. Clearing htmlStream
            // means it is served only once, so a reload of the same url goes to the normal path.
            if (htmlStream != null && url.equalsIgnoreCase(WebActivity.this.url)) {
                Log.d("WebActivity.Log", "wait html time:" + (System.currentTimeMillis() - startTime));
                var stream = htmlStream;
                htmlStream = null;
                return new WebResourceResponse(htmlMimeType, "UTF-8", stream);
            } else if (url.equalsIgnoreCase(WebActivity.this.url)) {
                Log.d("WebActivity.Log", "Html stream empty.");
            }

            // The path is whatever follows the injection prefix, for example www/cordova.js. If
            // InjectionAssets has no file for it, the request falls through to super.
            if (url.contains("https://injection/")) {
                int index = url.indexOf("https://injection/");
                String path = url.substring(index + "https://injection/".length());
                var resource = InjectionAssets.getInstance().find(path);
                if (resource != null) {
                    return new WebResourceResponse(resource.getMimeType(), "UTF8", resource.getData());
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation target is recorded as insureUrl, and the localShare menu shares the
            // latest one.
            insureUrl = url;
            // The url is lower-cased while the API base is used as given. If the page started
            // under the API base and the target is outside it or null, the target is handed to
            // IntentDataHelper.openUrl, and a true result cancels the WebView navigation.
            boolean isImplementAction = WebActivity.this.url.toLowerCase().startsWith(ApiConfig.a);
            boolean isTargetAction = url == null || !url.toLowerCase().startsWith(ApiConfig.a);
            if (isImplementAction && isTargetAction && IntentDataHelper.getInstance().openUrl(WebActivity.this, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The script is injected again after every finished page, and the id check in the
            // script prevents a second tag.
            injectCordovaScript(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On a load error, the bundled not-found page is shown instead.
            String errorUrl = "file:///android_asset/www/notfind.html";
            view.loadUrl(errorUrl);
            // The 500 ms delay lets the error page become the current entry, since clearHistory
            // keeps only the current entry and back then cannot return to the failed url.
            view.postDelayed(() -> {
                view.clearHistory();
            }, 500);
        }
    }
}
