/*
 * Checks, under Robolectric, how the web container handles URLs and downloads. The first test
 * stores the H5 host in CacheStore and checks which URLs WebHosts.resolve rewrites. The other
 * tests sign a user in against the stub backend and open a WebActivity through the app's URL
 * router. They then call the page's WebViewClient and DownloadListener directly and read what
 * followed: an activity start, a dialog, or the page finishing. Each getNextStartedActivity call
 * takes the next started intent, so each check sees only the intent from the step just before it.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briterel.aa.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.CacheStore;
import unnamed.WebHosts;

@RunWith(RobolectricTestRunner.class)
public class WebRulesTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    @Test
    public void theAppsWebHostsGoToTheConfiguredServerAndOthersStay() {
        // Before a host is stored, resolve returns the URL exactly as given.
        CacheStore.getInstance().putString(WebHosts.KEY_H5_HOST, "");
        assertEquals("https://h5.app.example/apps/kefu", WebHosts.resolve("https://h5.app.example/apps/kefu"));
        // Once a host is stored, the scheme, host and port are replaced but the path, query and
        // fragment stay. For example, "/apps/order/index?a=1#x" is kept whole, and the stored
        // trailing slash does not produce a double slash.
        CacheStore.getInstance().putString(WebHosts.KEY_H5_HOST, "http://10.0.2.2:8080/");
        assertEquals("http://10.0.2.2:8080/apps/order/index?a=1#x", WebHosts.resolve("https://h5.app.example/apps/order/index?a=1#x"));
        // The host match ignores case ("H5.service.example" is rewritten), and more than one
        // domain counts as an app host.
        assertEquals("http://10.0.2.2:8080/apps/kefu", WebHosts.resolve("https://H5.service.example/apps/kefu"));
        assertEquals("http://10.0.2.2:8080/apps/my/bankSet", WebHosts.resolve("https://h5.example/apps/my/bankSet"));
        // Hosts outside the app's set, and file URLs, are returned untouched.
        assertEquals("https://weixin.qq.example/a", WebHosts.resolve("https://weixin.qq.example/a"));
        assertEquals("file:///android_asset/www/notfind.html", WebHosts.resolve("file:///android_asset/www/notfind.html"));
    }

    @Test
    public void linksFromAPageOfTheApiHostLeaveThroughTheRouterAndItsOwnLinksStay() throws Exception {
        WebTests.setUp(backend, "1001");
        WebActivity web = WebTests.open("https://h5.app.example/apps/userGuide");
        WebView view = (WebView) WebTests.appView(web).getView();
        WebViewClient client = WebTests.webView(web).getWebViewClient();

        // A link to the API host's own URL returns false, so the WebView loads it in place and no
        // activity starts.
        assertFalse(client.shouldOverrideUrlLoading(view, backend.server.url() + "/apps/kefu"));
        assertNull(shadowOf(web).getNextStartedActivity());

        // A foreign link returns true and opens in a new WebActivity, with the link in the "url"
        // extra.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://other.example/page"));
        Intent page = shadowOf(web).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://other.example/page", page.getStringExtra("url"));

        // A tel: link goes to the system as an ACTION_VIEW intent that carries the link as its
        // data.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:4008001234"));
        Intent call = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());
    }

    @Test
    public void aDownloadOtherThanPdfAsksWithItsSizeAndAPdfPageClosesItself() throws Exception {
        WebTests.setUp(backend, "1001");
        // The page itself is a PDF on the backend, and the same URL is passed to the listener
        // again below.
        String pdf = backend.server.url() + "/files/P2-terms.pdf";
        WebActivity web = WebTests.open(pdf);
        DownloadListener downloads = WebTests.webView(web).getDownloadListener();

        // A download with a null MIME type shows no dialog.
        downloads.onDownloadStart("http://127.0.0.1:9/x.bin", "ua", "", null, 10);
        assertNull("no type, no download", ShadowAlertDialog.getLatestAlertDialog());

        downloads.onDownloadStart("http://127.0.0.1:9/brochure.zip", "ua", "", "application/zip", 2048);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The size is shown in KB with one decimal: 2048 / 1024 gives "2.0KB".
        assertEquals("大小：2.0KB", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.settle(10);
        Intent view = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:9/brochure.zip", view.getDataString());

        // Downloading the URL the page was opened on starts PDFViewActivity and finishes this
        // page.
        downloads.onDownloadStart(pdf, "ua", "", "application/pdf", 587);
        assertEquals(PDFViewActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue("the page was the PDF itself", web.isFinishing());
    }
}
