/*
 * Checks the sixth bottom tab of the main screen, which shows a web page loaded from the
 * StubServerRule server. Selecting the tab reveals the page and loads the business home URL. The
 * test then drives the WebView's client by hand: first a finished page on a whitelisted host, then
 * a link the client hands to the app's router. Picking tab 0 hides the page again.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.ui.fragments.feature.FeatureFragment;
import com.briterel.aa.ui.widget.HeaderLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

import unnamed.CacheStore;

@RunWith(RobolectricTestRunner.class)
public class FeatureTabTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    @Test
    public void theFeatureTabShowsItsWebPageAndHandsLinksToTheRouter() throws Exception {
        WebTests.setUp(backend, "1001");
        // Stores the same cached flag that HomeTests.openMain stores before the main screen is
        // built.
        CacheStore.getInstance().putBoolean("showPrivacyPolicyDialog", true);
        MainActivity main = Launch.openMain(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class));
        View page = main.findViewById(R.id.featurePlaceholder);
        FeatureFragment.MyWebFragment web = (FeatureFragment.MyWebFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.featurePlaceholder);
        // Before its tab is picked, the feature placeholder is already laid out but INVISIBLE.
        assertEquals(View.INVISIBLE, page.getVisibility());

        // Child 5 of the tab strip is the feature tab, checked by its title.
        TextView title = main.rootFragment.tabStrip.getChildAt(5).findViewById(R.id.tabTitle);
        assertEquals("展业", title.getText().toString());
        main.rootFragment.tabStrip.getChildAt(5).performClick();
        Launch.waitFor("the feature page", () -> page.getVisibility() == View.VISIBLE);
        assertTrue(main.rootFragment.getCurrentFragment() instanceof FeatureFragment);
        assertEquals("展业", HeaderLayout.find(web.requireView()).getToolbar().getTitle().toString());
        WebView view = (WebView) web.appView.getView();
        ShadowWebView shadow = shadowOf(view);
        // Robolectric's ShadowWebView records loads instead of fetching them, so the page URL is
        // read back from the shadow.
        assertEquals(backend.server.url() + "/apps/business/home", shadow.getLastLoadedUrl());

        // A finished page of a whitelisted host gets cordova.js injected.
        CacheStore.getInstance().putString("appShareWhileList", "(^http://127\\.0\\.0\\.1.*)");
        // The static pattern is cleared before and after the check, so the pattern in use is not
        // one left in the field and this test's pattern does not reach later tests.
        WebActivity.whiteListPattern = null;
        shadow.getWebViewClient().onPageFinished(view, backend.server.url() + "/apps/business/home");
        // The injection shows as a javascript: URL, which replaces the page URL as the last load.
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(shadow.getLastLoadedUrl().contains("https://injection/www/cordova.js"));
        WebActivity.whiteListPattern = null;

        // Links leave the tab through the app's router: the app link fqzl://kefu reaches its screen.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "fqzl://kefu"));
        Intent opened = Launch.awaitStarted(main);
        // The started intent need not name a class, so it is resolved through the package manager.
        assertEquals(KeFuActivity.class.getName(), main.getPackageManager().resolveActivity(opened, 0).activityInfo.name);

        main.rootFragment.tabStrip.getChildAt(0).performClick();
        Launch.waitFor("the home tab", () -> page.getVisibility() == View.INVISIBLE);
    }
}
