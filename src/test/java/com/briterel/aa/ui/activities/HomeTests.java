package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.StubServerRule;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.User2;
import com.briterel.aa.ui.fragments.home.HomeFragment;
import com.briterel.aa.ui.fragments.product.ProductFragment;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.CacheStore;

/** What the home and product tests share: a signed-in user, the main screen on a tab, tapping a row. */
final class HomeTests {

    private HomeTests() {
    }

    /** Signs a user of data/users.json in (1001 an agent of type "1", 1002 an organisation of type "2"). */
    static void signIn(StubServerRule backend, String userId) {
        User2 user = new Gson().fromJson(backend.server.users.view(backend.server.sessions.issue(userId)), User2.class);
        UserManager.getInstance().saveUser(user);
    }

    /** Starts the app from its launcher and waits for the home tab's categories. */
    static MainActivity openMain() throws InterruptedException {
        CacheStore.getInstance().putBoolean("showPrivacyPolicyDialog", true);
        return Launch.openMain(Launch.awaitStarted(Launch.startSplash().get()));
    }

    static HomeFragment home(MainActivity main) throws InterruptedException {
        waitFor("the home tab", () -> main.rootFragment.getCurrentFragment() instanceof HomeFragment);
        HomeFragment home = (HomeFragment) main.rootFragment.getCurrentFragment();
        waitFor("the home content", () -> home.tabFragments.size() > 1 && home.newProducts != null);
        return home;
    }

    static ProductFragment products(MainActivity main) throws InterruptedException {
        main.rootFragment.tabStrip.getChildAt(1).performClick();
        waitFor("the product tab", () -> main.rootFragment.getCurrentFragment() instanceof ProductFragment);
        ProductFragment products = (ProductFragment) main.rootFragment.getCurrentFragment();
        waitFor("the theme tabs", () -> products.rootFragment != null && products.viewModel.filterTags.getValue() != null);
        return products;
    }

    /** Runs the main looper, 50 ms of its clock at a time, until the condition holds (40 s at most). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 40_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The row view at an adapter position, once laid out. */
    static View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
