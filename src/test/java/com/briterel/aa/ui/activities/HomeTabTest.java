/*
 * Checks the main screen's home tab for agent user 1001, reached through HomeTests. The first test
 * checks the modules the server fills in and the entries shown for the user type, then taps
 * through them: customer service, messages, the sign leaflet, urging a new product and the full
 * preview. The second test calls the headline click for index 1 and waits for the product tab on
 * theme position 1. The third taps tool-grid labels by their text: one starts an activity and the
 * other switches the bottom tab. clickable() walks up from a label to the view that handles the
 * tap.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.ui.fragments.home.HomeFragment;
import com.briterel.aa.ui.fragments.product.ProductFragment;
import com.briterel.aa.ui.fragments.raiders.RaidersFragment;
import com.qiyukf.unicorn.api.Unicorn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.CacheStore;

/** The home tab (bottom tab 0): banner, new products and their urging, headline jump, entries by user type. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    @Test
    public void theHomeShowsItsModulesAndAnAgentUrgesANewProduct() throws Exception {
        LoginSupport.signedIn(backend.server, "1001");
        MainActivity main = HomeTests.openMain();
        HomeFragment home = HomeTests.home(main);

        // The server sends two banner modules, and the banner layout shows.
        assertEquals(2, home.bannerModules.size());
        assertEquals(View.VISIBLE, home.headerBinding.bannerLayout.getVisibility());
        // The headline banners arrive after the first content, so the test waits for them before
        // checking their layout.
        Launch.waitFor("the headline banner", () -> home.headlineBanners != null);
        assertEquals(View.VISIBLE, home.headerBinding.headlineLayout.getVisibility());
        // 全部 and the three first-level themes (the gift theme is not a home category).
        assertEquals(4, home.getBinding().tabLayout.getTabCount());
        // Four new products arrive; the home keeps three and offers the rest behind "more".
        assertEquals(3, home.newProductAdapter.getData().size());
        assertEquals(View.VISIBLE, home.headerBinding.newProductMore.getVisibility());
        // The sign leaflet is for agents (type "1"); the commission switch for organisations only.
        assertEquals(View.VISIBLE, home.getBinding().signLeafletView.getVisibility());
        assertEquals(View.GONE, home.getBinding().productSwitch.getVisibility());
        assertEquals("http://127.0.0.1:" + backend.server.port() + "/h5/online-entry",
                CacheStore.getInstance().getString(CacheStore.KEY_SIGN_CONTRACT_URL, ""));

        // The unread badge counts the agent's unread messages.
        Launch.waitFor("the unread badge", () -> home.getBinding().unreadCountText.getVisibility() == View.VISIBLE);
        // The badge text must parse as an integer greater than zero; a non-number would throw
        // here.
        assertTrue(Integer.parseInt(home.getBinding().unreadCountText.getText().toString()) > 0);
        // Customer service (the Qiyu stand-in keeps what it is asked to open), messages, the sign leaflet.
        Launch.waitFor("the service entry", () -> home.getBinding().serviceView.getVisibility() == View.VISIBLE);
        home.getBinding().serviceView.performClick();
        // The Unicorn class used here keeps the title of the last consult request.
        assertEquals("客服咨询", Unicorn.getLastConsultTitle());
        home.getBinding().messageView.performClick();
        // Each awaitStarted takes the next recorded start, so the checks must follow the clicks in
        // order.
        assertEquals(MessageActivity.class.getName(), Launch.awaitStarted(main).getComponent().getClassName());
        home.getBinding().signLeafletView.performClick();
        assertEquals(backend.server.url() + "/h5/sign-leaflet", Launch.awaitStarted(main).getStringExtra("url"));

        // Tapping the new-product row itself urges the product.
        Launch.row(home.headerBinding.newProductList, 0).performClick();
        // The urge is sent to the server, so the test waits for the item's flag to turn true.
        Launch.waitFor("the urge", () -> home.newProductAdapter.getItem(0).isIsUrge());
        TextView urge = Launch.row(home.headerBinding.newProductList, 0).findViewById(R.id.tv_urge);
        // Once urged, the row reads "已催" and its button is disabled.
        assertEquals("已催", urge.getText().toString());
        assertTrue(!urge.isEnabled());

        // The preview lists all four, the urged one included.
        home.headerBinding.newProductMore.performClick();
        Intent preview = Launch.awaitStarted(main);
        assertEquals(NewProductPreviewActivity.class.getName(), preview.getComponent().getClassName());
        NewProductPreviewActivity all = Robolectric.buildActivity(NewProductPreviewActivity.class, preview).setup().get();
        // The preview screen loads all four new products itself, and the first one keeps its urged
        // state.
        Launch.waitFor("all new products", () -> all.adapter.getData().size() == 4);
        assertTrue(all.adapter.getItem(0).isIsUrge());
    }

    @Test
    public void theHeadlineBannerOpensTheProductTabOnItsTheme() throws Exception {
        LoginSupport.signedIn(backend.server, "1001");
        MainActivity main = HomeTests.openMain();
        HomeFragment home = HomeTests.home(main);
        Launch.waitFor("the headline banner", () -> home.headlineBanners != null);

        // onHeadlineClick is called with index 1 directly, without touching the banner view; it
        // switches the bottom tab to products.
        home.onHeadlineClick(1);
        Launch.waitFor("the product tab", () -> main.rootFragment.getCurrentFragment() instanceof ProductFragment);
        ProductFragment products = (ProductFragment) main.rootFragment.getCurrentFragment();
        // Index 1 selects the theme at showingPosition 1 of the product tab.
        Launch.waitFor("the theme 医疗险", () -> products.rootFragment != null && products.rootFragment.showingPosition == 1);
    }

    @Test
    public void theToolGridOpensTheScreensItLinksAndTheArticlesTab() throws Exception {
        LoginSupport.signedIn(backend.server, "1001");
        MainActivity main = HomeTests.openMain();
        HomeFragment home = HomeTests.home(main);
        // The grid fills asynchronously, so the test waits until the label "分享助手" is present.
        Launch.waitFor("the tool grid", () -> Launch.withText(home.headerBinding.toolGrid, "分享助手") != null);

        clickable(Launch.withText(home.headerBinding.toolGrid, "分享助手")).performClick();
        Intent shareHelper = Launch.awaitStarted(main);
        // The started intent is resolved rather than compared by class name, because it need not
        // name a component.
        assertEquals(ShareHelperActivity.class.getName(), main.getPackageManager().resolveActivity(shareHelper, 0).activityInfo.name);
        clickable(Launch.withText(home.headerBinding.toolGrid, "攻略")).performClick();
        // "攻略" starts no activity; it switches the bottom tab to RaidersFragment.
        Launch.waitFor("the articles tab", () -> main.rootFragment.getCurrentFragment() instanceof RaidersFragment);
    }

    /** The view that takes the tap for this view (its nearest clickable ancestor). */
    private static View clickable(View view) {
        // The loop stops at the first clickable view or at a view whose parent is not a View. In
        // the second case that view is returned even though it is not clickable.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }
}
