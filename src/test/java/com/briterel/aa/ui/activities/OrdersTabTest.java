/*
 * Opens the main screen through the splash screen, with the cached privacy-dialog flag set first.
 * It then follows the orders tab's web page container: hidden at first, visible while the tab at
 * index 3 is selected, and hidden again once the first tab is chosen. Finally it hands an app link
 * to that page's web view client and checks that the resulting intent resolves to the native
 * orders activity.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.ui.fragments.order.OrderWebFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.CacheStore;

/** The orders tab of the main screen: its web page, shown only while the tab is selected. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTabTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    @Test
    public void ordersTabShowsItsWebPageWhileSelected() throws Exception {
        LoginSupport.signedIn(backend.server, "1001");
        // The flag goes into CacheStore before the splash screen is built, so the splash reads it
        // on launch.
        CacheStore.getInstance().putBoolean("showPrivacyPolicyDialog", true);
        SplashActivity splash = Launch.startSplash().get();
        MainActivity main = Launch.openMain(Launch.awaitStarted(splash));
        View page = main.findViewById(R.id.order_web_container);
        // The web fragment is attached up front while its tab is unselected. Only its container's
        // visibility follows the tab.
        assertEquals(View.INVISIBLE, page.getVisibility());
        Fragment web = main.getSupportFragmentManager().findFragmentById(R.id.order_web_container);
        assertTrue(web instanceof OrderWebFragment.MyWebFragment);
        assertEquals("https://h5.app.example/apps/order/index", web.requireArguments().getString("URL"));

        main.rootFragment.tabStrip.getChildAt(3).performClick();
        Launch.waitFor("the orders page", () -> page.getVisibility() == View.VISIBLE);
        assertTrue(main.rootFragment.getCurrentFragment() instanceof OrderWebFragment);

        main.rootFragment.tabStrip.getChildAt(0).performClick();
        Launch.waitFor("the page to hide", () -> page.getVisibility() == View.INVISIBLE);

        // The page's app link goes through the web view's client to the app's router: the native orders screen.
        WebView view = (WebView) ((OrderWebFragment.MyWebFragment) web).appView.getView();
        // A true return means the client handled the link itself by starting an activity, which
        // the next line reads from the main screen.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "fqzl://orders"));
        Intent next = Launch.awaitStarted(main);
        assertEquals(OrderActivity.class.getName(), main.getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }
}
