/*
 * Opens the Unicorn customer-service chat screen titled 客服咨询 and finishes straight away, so this
 * activity only relays and never stays on the back stack.
 */
package com.briterel.aa.ui.activities;

import android.os.Bundle;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.briterel.aa.ui.BaseActivity;

public class KeFuActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ConsultSource source = new ConsultSource("support.example", "", "custom information string");
        Unicorn.openServiceActivity(this, "客服咨询", source);
        finish();
    }
}
