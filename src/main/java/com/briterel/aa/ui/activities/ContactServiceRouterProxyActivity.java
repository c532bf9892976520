/*
 * Passes a fixed web address to IntentDataHelper.openUrl and finishes at once, setting no layout
 * of its own.
 */
package com.briterel.aa.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import unnamed.IntentDataHelper;

public class ContactServiceRouterProxyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentDataHelper.getInstance().openUrl(this, "https://h5.service.example/apps/kefu");
        finish();
    }
}
