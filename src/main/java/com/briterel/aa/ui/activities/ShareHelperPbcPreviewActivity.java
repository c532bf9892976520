/*
 * Shows a preview screen. It reads a ShareHelperSettings from the "data" extra and a string from
 * the "url" extra of the launching intent, and passes both, together with the screen width in
 * pixels, to the binding's previewView.
 */
package com.briterel.aa.ui.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.briterel.aa.entry.ShareHelperSettings;
import com.briterel.aa.ui.ViewBindingActivity;

import unnamed.ActivityShareHelperPbcPreviewBinding;

public class ShareHelperPbcPreviewActivity extends ViewBindingActivity<ActivityShareHelperPbcPreviewBinding> {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("预览");
        ShareHelperSettings data = getIntent().getParcelableExtra("data");
        DisplayMetrics dm = getResources().getDisplayMetrics();
        getBinding().previewView.bindSettings(data, getIntent().getStringExtra("url"), dm.widthPixels);
    }
}
