/*
 * Lists the protection rights passed in the intent extra "data". Each right is a row showing its
 * name and value, and tapping the row expands or collapses its description.
 */
package com.briterel.aa.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briterel.aa.entry.OrderDetails;
import com.briterel.aa.ui.BaseActivity;

import java.util.ArrayList;

import unnamed.IdRes;
import unnamed.LayoutIds;

public class InterestActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_interest);
        initSimpleHeader("保障权益");
        LinearLayout root = findViewById(IdRes.content_container);

        // A missing extra gives null here. The exception from data.size() is then caught below, so
        // the list simply stays empty.
        ArrayList<OrderDetails.Interest> data = getIntent().getParcelableArrayListExtra("data");
        try {
            for (int i = 0; i < data.size(); i++) {
                OrderDetails.Interest interest = data.get(i);
                // Each item is inflated without a parent and only added to the container once its
                // texts and click handler are set.
                View item = getLayoutInflater().inflate(LayoutIds.item_interest, null);
                TextView title = item.findViewById(IdRes.interest_name);
                TextView subtitle = item.findViewById(IdRes.interest_value);
                View indicator = item.findViewById(IdRes.expand_arrow);
                TextView description = item.findViewById(IdRes.interest_describe);
                title.setText(interest.rightName);
                subtitle.setText(interest.rightValue);
                description.setText(interest.describe);
                ((View) indicator.getParent()).setOnClickListener(view -> {
                    if (description.getVisibility() == View.VISIBLE) {
                        description.setVisibility(View.GONE);
                        indicator.setRotation(0);
                    } else {
                        description.setVisibility(View.VISIBLE);
                        indicator.setRotation(180);
                    }
                });
                root.addView(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
