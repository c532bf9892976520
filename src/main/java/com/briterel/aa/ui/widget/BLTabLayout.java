/*
 * TabLayout that reads its XML attributes through BackgroundFactory to build and set its
 * background; the constructor without attributes skips this step.
 */
package com.briterel.aa.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;
import com.noober.background.BackgroundFactory;

public class BLTabLayout extends TabLayout {

    public BLTabLayout(Context context) {
        super(context);
    }

    public BLTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground(context, attrs);
    }

    public BLTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBackground(context, attrs);
    }

    /**
     * Called after super so the background built from attrs is set on the finished tab layout.
     */
    public final void applyBackground(Context context, AttributeSet attrs) {
        BackgroundFactory.setViewBackground(context, attrs, this);
    }
}
