package com.briterel.aa.ui.activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.briterel.aa.ui.BaseActivity;
import com.briterel.aa.ui.fragments.order.OrderFragment;

import unnamed.IdRes;

/**
 * Hosts the native orders screen (OrderFragment: status tabs, sub-filters, date range, lists). It
 * is reached through the app link fqzl://orders, which the orders web page links to.
 */
public class OrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(IdRes.orderActivityContainer);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), new OrderFragment())
                    .commit();
        }
    }
}
