package com.briterel.aa.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * First-run guide that SplashActivity may open instead of the home screen. It has no pages of its
 * own: it hands the launch extras on to MainActivity and closes.
 */
public class GuideActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
