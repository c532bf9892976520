package com.briterel.aa;

import android.app.Application;
import android.content.Context;

import java.net.CookieHandler;
import java.net.CookieManager;

import unnamed.CacheStore;
import unnamed.ExitManager;

/**
 * The application: gives the app's code its context, lets ExitManager follow the activities, and installs the
 * cookie store that the URL connections of the process share (UserManager empties it at sign-out).
 */
public class WtsApp extends Application {
    private static WtsApp instance;

    public static WtsApp getInstance() {
        return instance;
    }

    public static Application getApp() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ExitManager.instance = new ExitManager();
        registerActivityLifecycleCallbacks(ExitManager.instance);
        CookieHandler.setDefault(new CookieManager());
        if (CacheStore.getInstance().getBoolean("showPrivacyPolicyDialog", false)) {
            onPrivacyPolicyAgreed();
        }
    }

    /**
     * Runs once the user has agreed to the privacy policy (at that moment, and at each later start): the place
     * for set-up that may only run after consent. Nothing in the app needs it yet.
     */
    public void onPrivacyPolicyAgreed() {
    }
}
