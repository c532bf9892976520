package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.briterel.aa.ui.fragments.order.OrderFragment;
import com.briterel.aa.ui.fragments.order.OrderListFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.IntentDataHelper;

/** What the order tests share: a signed-in agent, waiting on the main looper, and the native orders screen. */
final class OrderTests {

    private OrderTests() {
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
        Launch.waitFor("the first list", () -> loaded(screen) != null);
        Launch.settle(100);
        return screen;
    }

    /** The list page on screen once its orders and totals have arrived, else null. */
    static OrderListFragment loaded(OrderFragment orders) {
        if (orders.rootFragment == null) return null;
        Fragment page = orders.rootFragment.getCurrentFragment();
        return page instanceof OrderListFragment && ((OrderListFragment) page).statistics != null ? (OrderListFragment) page : null;
    }
}
