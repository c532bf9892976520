package com.briterel.aa.ui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.briterel.aa.StubServerRule;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import unnamed.IntentDataHelper;

/** What the web container tests share: the app's web hosts on the stand-in, a signed-in user, the looper. */
final class WebTests {

    private WebTests() {
    }

    /** Signs a user in; returns the user's token (StubServerRule points the app's H5 hosts at the stand-in). */
    static String setUp(StubServerRule backend, String userId) {
        return LoginSupport.signedIn(backend.server, userId).getToken();
    }

    /** The web page a link opens, as the app's URL router starts it. */
    static WebActivity open(String url) {
        Intent intent = IntentDataHelper.getInstance().buildIntent(RuntimeEnvironment.getApplication(), url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /** The page's Cordova web view (CordovaActivity keeps it in a protected field). */
    static CordovaWebView appView(WebActivity activity) {
        try {
            Field field = CordovaActivity.class.getDeclaredField("appView");
            field.setAccessible(true);
            return (CordovaWebView) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static ShadowWebView webView(WebActivity activity) {
        return shadowOf((WebView) appView(activity).getView());
    }
}
