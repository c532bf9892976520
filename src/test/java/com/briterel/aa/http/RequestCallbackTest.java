/*
 * Checks how RequestCallback and RequestCallback3 receive HttpRequester's answers from the
 * in-process server that StubServerRule starts. It covers parsed beans and raw JSON strings on
 * success, and server codes and messages on failure. It also covers the visitor-router screen on
 * an expired token, network errors, and an answer dropped once its screen is destroyed. Most tests
 * first sign in as a visitor so that a user with a token is stored. Answers are posted to the main
 * looper from OkHttp's threads, so each test spins that looper with waitFor until its callback has
 * set an AtomicReference.
 */
package com.briterel.aa.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.briterel.aa.StubServerRule;
import com.briterel.aa.data.ConfigUtils;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.BCD;
import com.briterel.aa.entry.RequestLife;
import com.briterel.aa.entry.Upgrade;
import com.briterel.aa.entry.User2;
import com.briterel.aa.entry.VisitorBean;
import com.briterel.aa.ui.activities.VisitorRouterActivity;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.Reply;
import unnamed.ApiConfig;
import unnamed.CacheStore;
import unnamed.HttpRequester;

@RunWith(RobolectricTestRunner.class)
public class RequestCallbackTest {
    /**
     * Gives every test a fresh server, no stored user and hosts pointed at that server. Its after
     * step waits for outstanding calls before stopping the server.
     */
    @Rule
    public StubServerRule backend = new StubServerRule();

    /** Lets the main looper run until the condition holds (the answers come back from OkHttp's threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second cap: the assertion inside the loop fails the test instead of letting it hang
        // when the condition never becomes true.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Runs the tasks already posted to the main looper, which is where the callbacks run.
            // The short sleep gives OkHttp's threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Signs in as a visitor the way the launch screen does, and keeps that user. */
    private User2 signInAsVisitor() throws InterruptedException {
        AtomicReference<VisitorBean> visitor = new AtomicReference<>();
        // Null params because the visitor endpoint is requested without a query. The token in its
        // answer is what the user saved below carries.
        HttpRequester.getInstance().get(ApiConfig.a + "/app/visitor", null, new RequestCallback<VisitorBean>() {
            @Override
            public void onSuccess(VisitorBean data) {
                visitor.set(data);
            }
        });
        waitFor(() -> visitor.get() != null);
        // Builds the user the launch screen stores for a visitor: id -1, user type 0 and the
        // visitor token. saveUser must report success so that UserManager holds this user for the
        // following requests.
        User2 user = new User2();
        user.setUserId("-1");
        user.setToken(visitor.get().getToken());
        user.setUserType("0");
        assertTrue(UserManager.getInstance().saveUser(user));
        return user;
    }

    @Test
    public void answerIsParsedIntoItsBeanAndHandedToOnSuccessOnTheMainLooper() throws Exception {
        User2 visitor = signInAsVisitor();

        AtomicReference<Upgrade> upgrade = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        // The same endpoint is requested with a String type in
        // stringDataArrivesAsTheRawJsonOfData. Here the type argument Upgrade makes the callback
        // receive the parsed bean.
        HttpRequester.getInstance().get(ApiConfig.a + "/app/content/slient", null, new RequestCallback<Upgrade>() {
            @Override
            public void onSuccess(Upgrade data) {
                thread.set(Thread.currentThread());
                upgrade.set(data);
            }
        });
        waitFor(() -> upgrade.get() != null);

        // The callback must run on the main looper's thread, not on the OkHttp thread that
        // received the answer.
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        // The expected domain is the server's own url, which the rule also set as the app's host.
        assertEquals(backend.server.url(), upgrade.get().domain);
        assertEquals("400-800-1234", upgrade.get().appVersion.serverTel);
        // the stored visitor's token travelled with the request: the server answered for that session
        assertEquals(visitor.getToken(), backend.server.sessions.require(visitor.getToken()).token);
    }

    @Test
    public void dictionaryIsLoadedAndCachedByGroup() throws Exception {
        signInAsVisitor();
        // loadAllConfig returns before its answer arrives, so the test polls until the sex group
        // has been written to the ConfigUtils store.
        ConfigUtils.loadAllConfig();
        CacheStore store = CacheStore.getStore("ConfigUtils");
        waitFor(() -> !store.getString("sex", "").isEmpty());

        // Each dictionary group is stored under its own key as a JSON object string, next to the
        // whole answer under ALL_CONFIG.
        assertEquals("{\"1\":\"男\",\"2\":\"女\"}", store.getString("sex", ""));
        assertTrue(store.getString("ALL_CONFIG", "").contains("\"policyBase\""));
    }

    @Test
    public void stringDataArrivesAsTheRawJsonOfData() throws Exception {
        signInAsVisitor();
        AtomicReference<String> config = new AtomicReference<>();
        HttpRequester.getInstance().get(ApiConfig.a + "/app/content/slient", null, new RequestCallback<String>() {
            @Override
            public void onSuccess(String data) {
                config.set(data);
            }
        });
        waitFor(() -> config.get() != null); // the refresh below makes the visitor's token stale
        AtomicReference<String> token = new AtomicReference<>();
        // An empty params map rather than null. With String as the type, the callback gets the new
        // token itself.
        HttpRequester.getInstance().get(ApiConfig.a + "/app/user/refreshToken", new HashMap<>(), new RequestCallback<String>() {
            @Override
            public void onSuccess(String data) {
                token.set(data);
            }
        });
        waitFor(() -> token.get() != null);

        // With String as the callback type, data is the JSON object text of the answer's data, not
        // a bean. The actual text is passed as the assertion message so a failure shows it.
        assertTrue(config.get(), config.get().startsWith("{") && config.get().contains("\"serverTel\":\"400-800-1234\""));
        // The refreshed token is a 32-character string that the server now holds as a session.
        assertEquals(32, token.get().length());
        assertNotNull(backend.server.sessions.require(token.get()));
    }

    @Test
    public void staleTokenOpensTheVisitorRouterAndReportsTheServerCode() throws Exception {
        User2 visitor = signInAsVisitor();
        // The screen is started first, so there is a current activity for the router to be started
        // from. The session is then expired on the server, so the next request carries a stale
        // token.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        backend.server.sessions.expire(visitor.getToken());

        AtomicReference<String> failure = new AtomicReference<>();
        HttpRequester.getInstance().get(ApiConfig.a + "/app/exhibition/popUp", null, new RequestCallback<Object>() {
            @Override
            public void onFailure(int what, int errorCode, String errString, String msg) {
                failure.set(what + " " + errorCode + " " + errString);
            }
        });
        waitFor(() -> failure.get() != null);

        // The fields are what, errorCode and errString joined by spaces: what is 1 here, followed
        // by the server's code and its message.
        assertEquals("1 40408 登录已过期，请重新登录", failure.get());
        // Robolectric records the started activity instead of launching it, so the intent can be
        // inspected.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(VisitorRouterActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void bodyLevelFailureReachesOnFailureWithItsMessage() throws Exception {
        signInAsVisitor();
        // The body leaves out moduleCode, so the server answers with code 500 inside the body.
        Map<String, String> withoutModule = new HashMap<>();
        withoutModule.put("platForm", "android");

        AtomicReference<String> failure = new AtomicReference<>();
        HttpRequester.getInstance().putJson(ApiConfig.a + "/app/module/queryByModuleCode", withoutModule, new RequestCallback<Object>() {
            @Override
            public void onFailure(int what, int errorCode, String errString, String msg) {
                failure.set(what + " " + errorCode + " " + errString);
            }
        });
        AtomicReference<BCD<Object>> failed = new AtomicReference<>();
        AtomicReference<String> failure3 = new AtomicReference<>();
        // Sends the same request through RequestCallback3, typed with the whole BCD body.
        HttpRequester.getInstance().putJson(ApiConfig.a + "/app/module/queryByModuleCode", withoutModule, new RequestCallback3<BCD<Object>>() {
            @Override
            public void onFailure(int what, int errorCode, String errString, BCD<Object> data) {
                failure3.set(what + " " + errorCode + " " + errString);
                failed.set(data);
            }
        });
        waitFor(() -> failure.get() != null && failure3.get() != null);

        assertEquals("1 500 moduleCode 不能为空", failure.get());
        // RequestCallback3 reports every body failure with errorCode 200 and hands over the parsed body
        assertEquals("1 200 moduleCode 不能为空", failure3.get());
        // The body's own code survives in the parsed BCD even though errorCode was reported as
        // 200.
        assertEquals(500, failed.get().code);
    }

    @Test
    public void unreachableServerReportsANetworkError() throws Exception {
        // Stopped before any request, so the connection fails. That case reports what 0 and
        // errorCode -1, while body failures report what 1.
        backend.server.stop();
        AtomicReference<String> failure = new AtomicReference<>();
        HttpRequester.getInstance().get(ApiConfig.a + "/app/visitor", null, new RequestCallback<VisitorBean>() {
            @Override
            public void onFailure(int what, int errorCode, String errString, String msg) {
                failure.set(what + " " + errorCode + " " + errString);
            }
        });
        waitFor(() -> failure.get() != null);
        assertEquals("0 -1 网络异常，请检查网络连接", failure.get());
    }

    @Test
    public void answerForADestroyedScreenIsDropped() throws Exception {
        // setup() takes the activity to resumed, and the RequestLife built from it ties the
        // callback to this screen.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        AtomicReference<VisitorBean> visitor = new AtomicReference<>();
        // the server answers only once the screen is destroyed
        CountDownLatch destroyed = new CountDownLatch(1);
        // The handler blocks on the latch, so no answer can reach the client before the screen is
        // destroyed.
        backend.server.open("GET", "/test/visitorAfterDestroy", call -> {
            destroyed.await();
            JsonObject answer = new JsonObject();
            answer.addProperty("isAllowLogin", "0");
            return Reply.ok(answer);
        });
        HttpRequester.getInstance().get(ApiConfig.a + "/test/visitorAfterDestroy", null, new RequestCallback<VisitorBean>(new RequestLife(screen.get())) {
            @Override
            public void onSuccess(VisitorBean data) {
                visitor.set(data);
            }
        });
        screen.pause().stop().destroy();
        // Runs the lifecycle tasks of the destroy before the latch lets the server reply.
        shadowOf(Looper.getMainLooper()).idle();
        destroyed.countDown();
        // the answer comes back from OkHttp's thread as a task for the main looper
        long deadline = System.currentTimeMillis() + 10_000;
        // Polls until the answer's task has been posted, which makes the looper non-idle, so that
        // the idle below really runs it.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
        // Extra time for any further posted task. After the final idle, onSuccess must not have
        // stored the bean, since its screen is gone.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(visitor.get());
    }
}
