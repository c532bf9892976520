/*
 * Holds a restore call until the given lifecycle reaches ON_RESUME, then calls
 * target.onRestorePath with the saved bundle and positions once. The constructor doesn't register
 * the observer, so the creator must add it to lifecycle. It removes itself on resume, and on
 * destroy without restoring, so a pending restore is dropped if the owner is destroyed first.
 */
package com.briterel.tab;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import unnamed.PathRestorable;

/**
 * 延迟加载
 */
class DeferredRestoreObserver implements LifecycleEventObserver {
    //生命周期
    public final Lifecycle lifecycle;
    //目标
    public final PathRestorable target;
    /**
     * Handed unchanged to onRestorePath when the resume event arrives.
     */
    public final Bundle savedState;
    /**
     * The array is kept as passed, not copied, so later changes by the caller show up when
     * onRestorePath runs.
     */
    public final int[] positions;


    //生命周期
    //=================================================================
    //构造
    public DeferredRestoreObserver(TabFragment source, Lifecycle lifecycle, PathRestorable target, Bundle savedInstanceState, int[] positions) {
        this.lifecycle = lifecycle;
        this.target = target;
        this.savedState = savedInstanceState;
        this.positions = positions;
    }
    //构造
    //=====================================================================================

    //回调
    //=====================================================================================
    //恢复时执行一次后移除自身
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Other events are ignored. A LifecycleRegistry replays events up to the current state to
        // a newly added observer, so adding this while already resumed restores at once.
        if (event == Lifecycle.Event.ON_RESUME) {
            // Removed before the restore call, so events raised during onRestorePath can't run the
            // restore a second time.
            lifecycle.removeObserver(this);
            target.onRestorePath(savedState, positions);
        }
        else if (event == Lifecycle.Event.ON_DESTROY) {
            //移除监听
            lifecycle.removeObserver(this);
        }
    }
    //回调
    //=====================================================================================
}
