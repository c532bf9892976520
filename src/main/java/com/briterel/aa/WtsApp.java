package com.briterel.aa;

import android.app.Application;
import android.content.Context;

import com.briterel.aa.services.ForegroundManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;

import unnamed.CacheStore;
import unnamed.ExitManager;
import unnamed.UrlStreamLoader;

/**
 * The application: gives the app's code its context, lets ExitManager follow the activities, installs the
 * cookie store that the URL connections of the process share (UserManager empties it at sign-out), starts
 * ForegroundManager and has Glide load URLs through UrlStreamLoader.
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
        ForegroundManager.getInstance().init(this);
        // Images of http(s) URLs load through the app's loader (its URL cache and timeout option).
        Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class, new UrlStreamLoader.Factory());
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
