package com.briterel.tab;

import androidx.lifecycle.Lifecycle;

import unnamed.LifecycleSource;

/**
 * Tab
 */
public final class LifecycleNoOpFragment extends TabFragment implements androidx.lifecycle.d {
    //生命周期处理回调
    //=====================================================================================
    @Override
    public void a(LifecycleSource source, Lifecycle.Event event) {
    }
    //生命周期处理回调
    //=====================================================================================
}
