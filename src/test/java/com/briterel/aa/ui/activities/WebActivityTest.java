/*
 * Robolectric tests of WebActivity against the StubServerRule backend. A link on the
 * h5.app.example host opens on the backend URL, carrying the session token as a cookie and a
 * prefetched HTML page. A PDF download starts PDFViewActivity. On a product page, the Cordova
 * WebMenu plugin adds a favourite star, tapping it posts an IsCollect event on the default
 * EventBus, and the share button starts ShareActivity. Page callbacks such as the title and the
 * download are fired by hand on the web view's clients.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.entry.IsCollect;
import com.briterel.aa.entry.Share;
import com.briterel.aa.ui.widget.HeaderLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.StreamUtils;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    public static class Collects {
        public final List<IsCollect> events = new ArrayList<>();

        @Subscribe
        public void on(IsCollect event) {
            events.add(event);
        }
    }

    private static HeaderLayout header(WebActivity web) {
        return web.headerLayout;
    }

    @Test
    public void aLinkOpensThePageOnTheStandInWithTheSessionCookieItsPrefetchTitleAndBack() throws Exception {
        String token = WebTests.setUp(backend, "1001");
        String page = backend.server.url() + "/apps/userGuide";

        WebActivity web = WebTests.open("https://h5.app.example/apps/userGuide");

        // The link's https host is replaced by the backend URL, while the path stays the same.
        assertEquals(page, web.url);
        // The last load is the reload script run on resume, not the page URL itself.
        assertEquals("resuming asks the page to refresh", "javascript:reloadPage()", WebTests.webView(web).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(page).contains("token=" + token));
        Launch.waitFor("the page's prefetch", () -> web.htmlReady);
        // Read only after htmlReady turns true, so the stream holds the complete prefetch.
        String html = StreamUtils.readToString(web.htmlStream, "UTF-8");
        assertTrue(html.contains("<title>使用指南</title>"));
        assertTrue("a page of the API host gets cordova.js", html.contains("https://injection/www/cordova.js"));

        WebView view = (WebView) WebTests.appView(web).getView();
        // The title is delivered through the chrome client by hand, and the header must show it.
        WebTests.webView(web).getWebChromeClient().onReceivedTitle(view, "使用指南");
        Launch.settle(10);
        assertEquals("使用指南", header(web).getToolbar().getTitle().toString());

        header(web).backView.performClick();
        // With no history, the back button finishes the activity instead of going back a page.
        assertTrue("back with no history leaves the page", web.isFinishing());
    }

    @Test
    public void aPdfLinkOpensTheViewer() throws Exception {
        WebTests.setUp(backend, "1001");
        WebActivity web = WebTests.open("https://h5.app.example/apps/product/detail?zyxx=P1");
        String pdf = backend.server.url() + "/files/P1-terms.pdf";

        // The arguments are the URL, user agent, an empty content disposition, the mime type and a
        // length of 587. The application/pdf mime type sends the download to the viewer.
        WebTests.webView(web).getDownloadListener().onDownloadStart(pdf, "ua", "", "application/pdf", 587);

        Intent viewer = Launch.awaitStarted(web);
        assertEquals(PDFViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(pdf, viewer.getStringExtra("url"));
        // The web page stays open underneath the viewer.
        assertFalse(web.isFinishing());
    }

    @Test
    public void aProductPageSharesTheProductAndTogglesItsFavourite() throws Exception {
        WebTests.setUp(backend, "1001");
        Collects subscriber = new Collects();
        List<IsCollect> events = subscriber.events;
        // Unregistering in finally keeps this subscriber off the shared default bus in later
        // tests, even when an assertion fails.
        EventBus.getDefault().register(subscriber);
        try {
            // A gift of the catalogue, through the link its list row hands out.
            WebActivity web = WebTests.open("https://h5.app.example/apps/product/detail?productCode=G1&isShare=1&zyxx=G1");
            Launch.waitFor("the product's detail", () -> web.productDetail != null);
            // Before the plugin call, the header holds a single action.
            assertEquals(1, header(web).actionContainer.getChildCount());

            // The page asks for the favourite star through the app's Cordova plugin.
            WebTests.appView(web).getPluginManager().exec("WebMenu", "setCollectState", "cb1", "[\"G1\",\"0\",\"1\"]");
            Launch.settle(10);
            assertEquals(2, header(web).actionContainer.getChildCount());

            header(web).actionContainer.getChildAt(0).performClick();
            // Tapping the star sets collectFlag to "1", switches the icon to ic_collected and
            // posts an event for product G1.
            Launch.waitFor("the favourite", () -> "1".equals(web.collectFlag));
            ImageButton star = header(web).actionContainer.getChildAt(0).findViewById(R.id.menu_item);
            assertEquals(R.drawable.ic_collected, shadowOf(star.getDrawable()).getCreatedFromResId());
            assertEquals("G1", events.get(0).productCode);
            assertEquals("1", events.get(0).isCollect);

            header(web).actionContainer.getChildAt(1).performClick();
            Intent share = Launch.awaitStarted(web);
            assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
            Share.Webpage card = share.getParcelableExtra("share_data");
            assertEquals("免费意外险", card.title);
            assertEquals("赠送30天出行意外保障", card.description);
            // The share link points at the backend's insure page for the productCode taken from
            // the opened link.
            assertEquals(backend.server.url() + "/apps/product/insure?productCode=G1", card.url);
            assertEquals("APP_PRRODUCTLIBRARY_SHARE", share.getStringExtra("apiPermissionCode"));
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
