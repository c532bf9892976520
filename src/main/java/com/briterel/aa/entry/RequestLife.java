/*
 * Gives callers a LifecycleOwner for an activity. An activity that already is one is returned as
 * is. For any other, a private registry is set to CREATED when the wrapper is built and moved to
 * DESTROYED when the application reports that same activity destroyed. Registering with the
 * application is the only link, so the wrapper must be built before the activity ends, and it
 * unregisters itself once the destroy arrives.
 */
package com.briterel.aa.entry;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * Gives a request callback the lifecycle of the activity that started it, also for a plain android.app.Activity
 * (which has none of its own): the callback drops its results once that activity is destroyed.
 */
public class RequestLife implements LifecycleOwner, Application.ActivityLifecycleCallbacks {
    private final Activity activity;
    private final LifecycleRegistry registry = new LifecycleRegistry(this);

    public RequestLife(Activity activity) {
        this.activity = activity;
        // A LifecycleOwner activity keeps its own lifecycle, so the registry stays unused and no
        // callbacks are registered.
        if (!(activity instanceof LifecycleOwner)) {
            registry.setCurrentState(Lifecycle.State.CREATED);
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    public LifecycleOwner getActivity() {
        // The caller gets either the activity itself or this wrapper with its registry.
        return activity instanceof LifecycleOwner ? (LifecycleOwner) activity : this;
    }

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        // Callbacks arrive for every activity of the application; only this one ends the registry.
        if (destroyed == activity) {
            registry.setCurrentState(Lifecycle.State.DESTROYED);
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity a) {
    }

    @Override
    public void onActivityResumed(Activity a) {
    }

    @Override
    public void onActivityPaused(Activity a) {
    }

    @Override
    public void onActivityStopped(Activity a) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
    }
}
