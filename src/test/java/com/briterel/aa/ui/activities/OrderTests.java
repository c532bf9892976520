package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.briterel.aa.StubServerRule;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.User2;
import com.briterel.aa.ui.fragments.order.OrderFragment;
import com.briterel.aa.ui.fragments.order.OrderListFragment;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.Sessions;
import unnamed.IntentDataHelper;

/** What the order tests share: a signed-in agent, waiting on the main looper, and the native orders screen. */
final class OrderTests {

    private OrderTests() {
    }

    /** Stores agent userId with a fresh token of the stand-in server, as a login leaves it. */
    static void signIn(StubServerRule backend, String userId) {
        Sessions.Session session = backend.server.sessions.issue(userId);
        UserManager.getInstance().saveUser(new Gson().fromJson(backend.server.users.view(session), User2.class));
    }

    /** Runs the main looper, 50 ms of its clock at a time, until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60_000;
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

    /** The native orders screen, opened by the app link that the orders web page carries, with its first list. */
    static OrderFragment openOrders() throws InterruptedException {
        Intent link = IntentDataHelper.getInstance().buildIntent(RuntimeEnvironment.getApplication(), "fqzl://orders");
        assertEquals(OrderActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, link).setup().get();
        OrderFragment orders = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment) orders = (OrderFragment) f;
        }
        OrderFragment screen = orders;
        waitFor("the first list", () -> loaded(screen) != null);
        settle(100);
        return screen;
    }

    /** The list page on screen once its orders and totals have arrived, else null. */
    static OrderListFragment loaded(OrderFragment orders) {
        if (orders.rootFragment == null) return null;
        Fragment page = orders.rootFragment.getCurrentFragment();
        return page instanceof OrderListFragment && ((OrderListFragment) page).statistics != null ? (OrderListFragment) page : null;
    }
}
