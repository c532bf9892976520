package com.briterel.aa.ui.activities;

import android.content.Intent;

import java.net.URLDecoder;

public class FansLinkSelectorActivity extends WebActivity {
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
