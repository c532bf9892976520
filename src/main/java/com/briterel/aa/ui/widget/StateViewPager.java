package com.briterel.aa.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import unnamed.StateSavingContainer;

/**
 * A ViewPager marked as StateSavingContainer. It adds no behaviour of its own.
 */
public class StateViewPager extends ViewPager implements StateSavingContainer {

    public StateViewPager(Context context) {
        super(context);
    }

    public StateViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
