package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.briterel.aa.StubServerRule;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.User2;
import com.google.gson.Gson;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.Sessions;
import unnamed.CacheStore;
import unnamed.IntentDataHelper;
import unnamed.WebHosts;

/** What the web container tests share: the app's web hosts on the stand-in, a signed-in user, the looper. */
final class WebTests {

    private WebTests() {
    }

    /** Points the app's H5 hosts at the stand-in server and signs a user in; returns the user's token. */
    static String setUp(StubServerRule backend, String userId) {
        CacheStore.getInstance().putString(WebHosts.KEY_H5_HOST, backend.server.url());
        Sessions.Session session = backend.server.sessions.issue(userId);
        UserManager.getInstance().saveUser(new Gson().fromJson(backend.server.users.view(session), User2.class));
        return session.token;
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            settle(50);
            Thread.sleep(10);
        }
    }

    static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Intent started(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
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
