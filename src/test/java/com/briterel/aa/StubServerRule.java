package com.briterel.aa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briterel.aa.data.UserManager;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import stubserver.StubServer;
import unnamed.ApiConfig;
import unnamed.CacheStore;
import unnamed.HttpRequester;
import unnamed.RequestClient;
import unnamed.WebHosts;

/**
 * Starts the stand-in backend in-process on a free port for one test and points the app at it through its own
 * settings (the cached "HOST", and ApiConfig.a which starts from it; "H5_HOST" for the web pages). Creates the
 * stored user's folder and starts with no stored user. Use it as
 * {@code @Rule public StubServerRule backend = new StubServerRule();}.
 */
public class StubServerRule extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() throws Throwable {
        File userDir = new File(UserManager.dataDir);
        userDir.mkdirs();
        new File(userDir, "user2.dat").delete();
        UserManager.instance = null;
        server = StubServer.start(0);
        CacheStore.getInstance().putString("HOST", server.url());
        CacheStore.getInstance().putString(WebHosts.KEY_H5_HOST, server.url());
        ApiConfig.a = server.url();
    }

    @Override
    protected void after() {
        // Lets the app's last requests finish while the backend still answers, so none is left hanging.
        try {
            Field http = RequestClient.class.getDeclaredField("http");
            http.setAccessible(true);
            RequestClient client = HttpRequester.getInstance().client;
            Dispatcher calls = client == null ? null : ((OkHttpClient) http.get(client)).dispatcher();
            long deadline = System.currentTimeMillis() + 20_000;
            while (calls != null && calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            server.stop();
        }
    }
}
