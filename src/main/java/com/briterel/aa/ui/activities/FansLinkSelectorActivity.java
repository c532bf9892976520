/*
 * Hosts the fans-link selector page in the app's web view and hands the link the page picks back
 * to the calling screen as a RESULT_OK result.
 */
package com.briterel.aa.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.net.URLDecoder;

public class FansLinkSelectorActivity extends WebActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selector page hands the chosen link back through window.FansLinkSelector.returnShareData(...).
        if (appView != null && appView.getView() instanceof WebView) {
            ((WebView) appView.getView()).addJavascriptInterface(this, "FansLinkSelector");
        }
    }

    /**
     * The page calls this from JavaScript, so it runs on the web view's bridge thread, not the UI
     * thread. Each argument is URL-decoded, so "a%20b+c" becomes "a b c". The four values are
     * stored under TITLE, CONTENT, IMAGE and URL before the activity finishes, and the caller's
     * onActivityResult receives them.
     */
    @JavascriptInterface
    public void returnShareData(String title, String content, String image, String url) {
        Intent intent = new Intent();
        intent.putExtra("TITLE", URLDecoder.decode(title));
        intent.putExtra("CONTENT", URLDecoder.decode(content));
        intent.putExtra("IMAGE", URLDecoder.decode(image));
        intent.putExtra("URL", URLDecoder.decode(url));
        setResult(RESULT_OK, intent);
        finish();

    }
}
