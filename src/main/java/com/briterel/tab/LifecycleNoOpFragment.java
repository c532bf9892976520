package com.briterel.tab;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Tab
 */
public final class LifecycleNoOpFragment extends TabFragment implements LifecycleEventObserver {
    //生命周期处理回调
    //=====================================================================================
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
    }
    //生命周期处理回调
    //=====================================================================================
}
