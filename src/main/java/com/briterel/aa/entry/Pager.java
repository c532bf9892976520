/*
 * Pairs a tab label with the BaseFragment subclass shown for that tab and the Bundle of arguments
 * meant for it.
 */
package com.briterel.aa.entry;

import android.os.Bundle;

import com.briterel.aa.ui.BaseFragment;

public class Pager {

    public String tabText;
    public Class<? extends BaseFragment> fragment;//需要加载的主要Fragment
    public Bundle args;

    /**
     * Stores the three values as given, without copying or null checks.
     */
    public Pager(String tabText, Class<? extends BaseFragment> fragment, Bundle args) {
        this.tabText = tabText;
        this.fragment = fragment;
        this.args = args;
    }
}
