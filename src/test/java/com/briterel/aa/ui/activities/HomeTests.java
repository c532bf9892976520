package com.briterel.aa.ui.activities;

import android.view.View;

import com.briterel.aa.ui.fragments.home.HomeFragment;
import com.briterel.aa.ui.fragments.product.ProductFragment;
import com.briterel.aa.ui.fragments.user.UserFragment;

import unnamed.CacheStore;

/** What the home and product tests share: a signed-in user, the main screen on a tab (home, products, mine), tapping a row. */
final class HomeTests {

    private HomeTests() {
    }

    /** Starts the app from its launcher and waits for the home tab's categories. */
    static MainActivity openMain() throws InterruptedException {
        CacheStore.getInstance().putBoolean("showPrivacyPolicyDialog", true);
        return Launch.openMain(Launch.awaitStarted(Launch.startSplash().get()));
    }

    static HomeFragment home(MainActivity main) throws InterruptedException {
        Launch.waitFor("the home tab", () -> main.rootFragment.getCurrentFragment() instanceof HomeFragment);
        HomeFragment home = (HomeFragment) main.rootFragment.getCurrentFragment();
        Launch.waitFor("the home content", () -> home.tabFragments.size() > 1 && home.newProducts != null);
        return home;
    }

    /** Opens the Mine tab; returns its view. */
    static View mine(MainActivity main) throws InterruptedException {
        main.rootFragment.tabStrip.getChildAt(4).performClick();
        Launch.waitFor("the Mine tab", () -> main.rootFragment.getCurrentFragment() instanceof UserFragment
                && main.rootFragment.getCurrentFragment().getView() != null);
        return main.rootFragment.getCurrentFragment().getView();
    }

    static ProductFragment products(MainActivity main) throws InterruptedException {
        main.rootFragment.tabStrip.getChildAt(1).performClick();
        Launch.waitFor("the product tab", () -> main.rootFragment.getCurrentFragment() instanceof ProductFragment);
        ProductFragment products = (ProductFragment) main.rootFragment.getCurrentFragment();
        Launch.waitFor("the theme tabs", () -> products.rootFragment != null && products.viewModel.filterTags.getValue() != null);
        return products;
    }

}
