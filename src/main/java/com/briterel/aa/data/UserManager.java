/*
 * Keeps the signed-in User2 in step across every process of the app. A serialized copy lives in
 * user2.dat under a fixed data directory, and each process caches a clone in memory. saveUser and
 * clearUserData change the file, then broadcast ACTION_USER_CHANGED carrying the sender's pid. In
 * other processes, onReceive marks the cache dirty, so their next getUser rereads the file under a
 * shared lock. getUser, saveUser and clearUserData synchronize on the class, and file locks order
 * readers and writers across processes.
 */
package com.briterel.aa.data;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.webkit.CookieManager;

import com.briterel.aa.WtsApp;
import com.briterel.aa.entry.User2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieHandler;
import java.net.CookieStore;
import java.nio.channels.FileLock;

import unnamed.CacheStore;

public final class UserManager extends BroadcastReceiver {
    public static UserManager instance;
    @SuppressLint("SdCardPath")
    public final static String dataDir = Build.VERSION.SDK_INT >= 24 ? "/data/user/0/com.lazhu.fqzl/" :
            "/data/data/com.lazhu.fqzl/";
    public volatile User2 user;
    // Set when another process changed the stored user, forcing a reload from disk
    public volatile boolean dirty;

    /**
     * Starts at zero, so the first getUser call always checks that the file exists.
     */
    public long lastCheckTime;

    private UserManager() {
        Application application = WtsApp.getApp();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lazhu.fqzl.ACTION_USER_CHANGED");
        // Registering in the constructor ties one receiver to the single instance, which
        // getInstance creates lazily under the class lock.
        application.registerReceiver(this, filter);
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null)
                    instance = new UserManager();
            }
        }
        return instance;
    }

    public static int getPid(Context context) {
        return android.os.Process.myPid();
    }

    public void clearUserData() {
        synchronized (UserManager.class) {
            user = null;
            // All steps share one try block, so a failure part-way, such as a null default
            // CookieHandler, skips the later clears; the broadcast below is still sent.
            try {
                File file = new File(dataDir, "user2.dat");
                file.delete();
                CookieStore cookieStore = ((java.net.CookieManager) CookieHandler.getDefault()).getCookieStore();
                cookieStore.removeAll();

                CookieManager instance = CookieManager.getInstance();
                instance.removeAllCookie();

                CacheStore.getInstance().putString("userInfo", "");
                CacheStore.getInstance().putString(CacheStore.SESSION_KEY, "");
                CacheStore.getInstance().putString(CacheStore.LOGIN_KEY, "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            notifyUserChanged();
        }
    }

    public User2 getUser() {
        synchronized (UserManager.class) {
            // At most once a minute, check whether the user file still exists
            if (Math.abs(this.lastCheckTime - System.currentTimeMillis()) > 60_000) {
                File file2 = new File(dataDir, "user2.dat");
                if (!file2.exists()) {
                    user = null;
                    return null;
                } else
                    this.lastCheckTime = System.currentTimeMillis();
            }

            // Returning clones keeps callers from editing the cached object.
            if (user != null && !dirty)
                return user.clone();

            try {
                File file = new File(dataDir, "user2.dat");
                FileInputStream fis = new FileInputStream(file);
                User2 result;
                try {
                    // A shared lock over the whole file waits out a saveUser in another process
                    // that holds the exclusive lock.
                    fis.getChannel().lock(0, Long.MAX_VALUE, true);
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    result = (User2) ois.readObject();
                    ois.close();
                } finally {
                    fis.close();
                }

                // An object that fails check() is not cached; dirty is cleared and null is
                // returned.
                if (result != null && result.check()) {
                    user = result;
                    return user.clone();
                }
            } catch (Exception ex) {
                // Any read failure (a missing or corrupt file, or a changed class) erases all
                // login state and broadcasts the change. The class lock is reentrant, so this
                // nested call does not block.
                clearUserData();
                user = null;
            }
            dirty = false;
            return null;
        }
    }

    /**
     * Reads the cached field without the class lock, and loads from disk only when nothing is
     * cached.
     */
    public boolean hasValidUser(Context context) {
        File modelFile = new File(dataDir, "user2.dat");
        if (!modelFile.exists())
            return false;

        boolean modelReady = false;
        if (user == null)
            getUser();

        if (user != null && user.check())
            modelReady = true;
        return modelReady;
    }

    public boolean saveUser(User2 userData) {
        synchronized (UserManager.class) {
            if (userData == null || !userData.check())
                return false;
            File file = new File(dataDir, "user2.dat");
            try {
                if (!file.exists())
                    file.createNewFile();

                // The file is opened in append mode so the old content stays until the exclusive
                // lock is held; truncate(0) then clears it before writing.
                FileOutputStream fos = new FileOutputStream(file, true);
                try {
                    FileLock lock = fos.getChannel().lock();
                    try {
                        if (lock.isValid()) {
                            fos.getChannel().truncate(0);
                            ObjectOutputStream oos = new ObjectOutputStream(fos);
                            oos.writeObject(userData);
                            oos.flush();
                            oos.close();
                        }
                    } finally {
                        try {
                            lock.release();
                        } catch (Exception e) {
                        }
                    }
                } finally {
                    fos.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Write errors above are only printed. The clone is still cached and broadcast, so
            // true means the object passed check(), not that the file was written.
            user = userData.clone();
            if (user != null && user.check()) {
                notifyUserChanged();
                return true;
            } else
                return false;
        }
    }

    public final void notifyUserChanged() {
        Application app = WtsApp.getApp();
        Intent intent = new Intent();
        // The pid lets onReceive ignore this process's own broadcast, and setPackage keeps
        // delivery inside this app.
        intent.putExtra("fromProcess", getPid(app));
        intent.setAction("com.lazhu.fqzl.ACTION_USER_CHANGED");
        intent.setPackage(app.getPackageName());
        app.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, which never equals a real app pid, so such an intent also
        // marks the cache dirty.
        int fromProcess = intent.getIntExtra("fromProcess", 0);
        if (getPid(context) != fromProcess)
            synchronized (UserManager.class) {
                dirty = true;
            }
    }
}
