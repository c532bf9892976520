/*
 * Works out whether the app's activities are in the foreground and tells listeners about it,
 * across processes. As the Application's lifecycle callbacks, it counts resumes and pauses
 * directly in the process named first in mainProcessNames. Any other registered process broadcasts
 * each event to that process, where HandlerReceiver replays it into the same counter with a null
 * activity. When the count leaves or reaches zero, notifyForeground or notifyBackground calls the
 * local listeners and broadcasts the new state. PerformReceiver, registered once a listener is
 * added, passes that state to listeners in other processes. init must run before addListener,
 * which ignores calls until then.
 */
package com.briterel.aa.services;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ForegroundManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Index 0 names the process that owns the counter and HandlerReceiver; init checks the whole
     * array to decide which processes register lifecycle callbacks.
     */
    public static final String[] mainProcessNames = new String[]{"com.lazhu.fqzl"};

    /**
     * Set by init and used as the Context for the state broadcasts in notifyForeground and
     * notifyBackground, so those need init to have run first.
     */
    public Application application;
    public boolean initialized;
    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance. The
     * delayed pause handling and the listener posts from PerformReceiver run on that thread.
     */
    public final Handler handler = new Handler();
    public static ForegroundManager instance;
    /**
     * Non-null only while at least one listener is registered: addListener registers it and
     * removeListener drops it when the list empties.
     */
    public PerformReceiver performReceiver;
    /**
     * Counts resumes not yet matched by a handled pause. The inner callbacks raise it on resume
     * and lower it 600 ms after a pause.
     */
    public int activityCount;

    /**
     * Filled by init and may be null if the pid is not found. It chooses direct counting or
     * broadcasting, and receivers compare it with the sender name to drop a process's own
     * broadcasts.
     */
    public String processName;

    // Counts resumed activities of the main process, including those reported by other processes.
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityPaused(Activity activity) {
            // Delay so that a pause followed by another activity's resume is not seen as going to background.
            ForegroundManager.this.handler.postDelayed(() -> dispatchDelayedBackground(), 600L);
        }

        // With activities A then B: A pauses with the count at 1, B resumes, sees 1 so no
        // foreground call, and raises the count to 2. The delayed decrement then leaves 1, so no
        // background call either. A lone pause with nothing resuming takes the count from 1 to 0
        // and reports background.
        private void dispatchDelayedBackground() {
            ForegroundManager.this.activityCount--;
            if (ForegroundManager.this.activityCount == 0) {
                ForegroundManager.this.notifyBackground();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The check comes before the increment, so only the resume that finds the count at
            // zero reports foreground.
            if (ForegroundManager.this.activityCount == 0) {
                ForegroundManager.this.notifyForeground();
            }
            ForegroundManager.this.activityCount++;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        // Started and stopped events, whether local or replayed from another process, end in these
        // empty bodies and leave the count unchanged; only resume and pause matter.
        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Queries ActivityManager on each call instead of using the cached field, so the senders stamp
     * the name of the process actually sending.
     */
    public static String processNameOf(Context context) {
        return getCurrentProcessName(context);
    }

    /**
     * In the counting process these are called synchronously from notifyForeground and
     * notifyBackground; in other processes PerformReceiver posts them to the handler.
     */
    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }

    /**
     * Registered only in the counting process by init, with the permission so that only senders
     * holding it are delivered. A null scheduler runs onReceive on the main thread.
     */
    public static class HandlerReceiver extends BroadcastReceiver {
        private static final String ACTION_EVENT = "com.lazhu.fqzl.foreground.manager.ACTION_EVENT";

        /**
         * A missing "event" extra reads as 0, which matches no case below, so such a broadcast is
         * ignored.
         */
        private static final int EVENT_STARTED = 2;
        private static final int EVENT_RESUMED = 3;
        private static final int EVENT_PAUSED = 4;
        private static final int EVENT_STOPPED = 5;

        public static void register(Context context) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_EVENT);
            HandlerReceiver instance = new HandlerReceiver();
            context.getApplicationContext().registerReceiver(instance, intentFilter, "com.lazhu.fqzl.permission.FOREGROUND_MANAGER", null);
        }

        /**
         * The four senders differ only in the event code. setPackage limits delivery to that
         * package, and the permission limits it to receivers holding it.
         */
        public static void sendResumed(Context context) {
            Intent intent = new Intent(ACTION_EVENT);
            intent.setPackage("com.lazhu.fqzl");
            intent.putExtra("from", ForegroundManager.processNameOf(context));
            intent.putExtra("event", EVENT_RESUMED);
            context.sendBroadcast(intent, "com.lazhu.fqzl.permission.FOREGROUND_MANAGER");
        }

        public static void sendPaused(Context context) {
            Intent intent = new Intent(ACTION_EVENT);
            intent.setPackage("com.lazhu.fqzl");
            intent.putExtra("from", ForegroundManager.processNameOf(context));
            intent.putExtra("event", EVENT_PAUSED);
            context.sendBroadcast(intent, "com.lazhu.fqzl.permission.FOREGROUND_MANAGER");
        }

        public static void sendStarted(Context context) {
            Intent intent = new Intent(ACTION_EVENT);
            intent.setPackage("com.lazhu.fqzl");
            intent.putExtra("from", ForegroundManager.processNameOf(context));
            intent.putExtra("event", EVENT_STARTED);
            context.sendBroadcast(intent, "com.lazhu.fqzl.permission.FOREGROUND_MANAGER");
        }

        public static void sendStopped(Context context) {
            Intent intent = new Intent(ACTION_EVENT);
            intent.setPackage("com.lazhu.fqzl");
            intent.putExtra("from", ForegroundManager.processNameOf(context));
            intent.putExtra("event", EVENT_STOPPED);
            context.sendBroadcast(intent, "com.lazhu.fqzl.permission.FOREGROUND_MANAGER");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ACTION_EVENT.equals(intent.getAction())) {
                return;
            }
            String from = intent.getStringExtra("from");
            // Drops a broadcast whose sender name equals this process's cached name, so no process
            // counts its own events twice; TextUtils.equals also treats two nulls as equal.
            if (TextUtils.equals(ForegroundManager.getProcessName(ForegroundManager.getInstance()), from)) {
                return;
            }
            int event = intent.getIntExtra("event", 0);
            switch (event) {
                case EVENT_STARTED:
                    // The activity argument is null because the event came from another process;
                    // the inner callbacks never read it.
                    ForegroundManager.getLifecycleCallbacks(ForegroundManager.getInstance()).onActivityStarted(null);
                    break;
                case EVENT_RESUMED:
                    ForegroundManager.getLifecycleCallbacks(ForegroundManager.getInstance()).onActivityResumed(null);
                    break;
                case EVENT_PAUSED:
                    ForegroundManager.getLifecycleCallbacks(ForegroundManager.getInstance()).onActivityPaused(null);
                    break;
                case EVENT_STOPPED:
                    ForegroundManager.getLifecycleCallbacks(ForegroundManager.getInstance()).onActivityStopped(null);
                    break;
            }
        }
    }

    /**
     * Carries the foreground state from the counting process to listeners elsewhere; addListener
     * registers it the first time a listener is added.
     */
    public static class PerformReceiver extends BroadcastReceiver {
        static final String PERFORM_ACTION = "com.lazhu.fqzl.foreground.manager.PERFORM_ACTION";

        public static PerformReceiver register(Context context) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(PERFORM_ACTION);
            PerformReceiver instance = new PerformReceiver();
            context.getApplicationContext().registerReceiver(instance, intentFilter, "com.lazhu.fqzl.permission.FOREGROUND_MANAGER", null);
            return instance;
        }

        public static void unregister(Context context, PerformReceiver instance) {
            context.getApplicationContext().unregisterReceiver(instance);
        }

        public static void sendForegroundState(Context context, boolean isForeground) {
            // Unlike HandlerReceiver's senders, no package is set, so delivery is limited only by
            // the permission; the sender name comes from the cached processName.
            Intent intent = new Intent(PERFORM_ACTION);
            intent.putExtra("from", ForegroundManager.getProcessName(ForegroundManager.getInstance()));
            intent.putExtra("isForeground", isForeground);
            context.sendBroadcast(intent, "com.lazhu.fqzl.permission.FOREGROUND_MANAGER");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!PERFORM_ACTION.equals(intent.getAction())) {
                return;
            }
            String from = intent.getStringExtra("from");
            // The counting process has already called its own listeners inside notify*, so its own
            // broadcast is skipped here.
            if (TextUtils.equals(ForegroundManager.getProcessName(ForegroundManager.getInstance()), from)) {
                return;
            }
            // A missing "isForeground" extra is treated as foreground.
            boolean isForeground = intent.getBooleanExtra("isForeground", true);
            List<ForegroundListener> listeners = ForegroundManager.getListeners(ForegroundManager.getInstance());
            if (isForeground) {
                for (ForegroundListener listener : listeners) {
                    // Each listener gets its own post and runs later on the handler's thread, not
                    // inside onReceive.
                    ForegroundManager.getHandler(ForegroundManager.getInstance()).post(listener::onForeground);
                }
            } else {
                for (ForegroundListener listener : listeners) {
                    ForegroundManager.getHandler(ForegroundManager.getInstance()).post(listener::onBackground);
                }
            }
        }
    }

    /**
     * notifyForeground and notifyBackground loop over a copy, so a listener that removes itself
     * during its callback does not disturb the loop. Duplicates are allowed: adding a listener
     * twice calls it twice, and one remove drops one occurrence.
     */
    public final List<ForegroundListener> listeners = Collections.synchronizedList(new ArrayList<>());

    /**
     * Lazily creates the one shared instance that the receivers and accessors below reach through.
     */
    public static ForegroundManager getInstance() {
        if (instance == null) {
            instance = new ForegroundManager();
        }
        return instance;
    }

    /**
     * Matches this process's pid against the running app processes and returns null when the list
     * is null or has no match.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * These static accessors let the nested receivers reach the shared instance's state.
     */
    public static String getProcessName(ForegroundManager manager) {
        return manager.processName;
    }

    public static Application.ActivityLifecycleCallbacks getLifecycleCallbacks(ForegroundManager manager) {
        return manager.lifecycleCallbacks;
    }

    public static List<ForegroundListener> getListeners(ForegroundManager manager) {
        return manager.listeners;
    }

    public static Handler getHandler(ForegroundManager manager) {
        return manager.handler;
    }

    public static int getActivityCount(ForegroundManager manager) {
        return manager.activityCount;
    }

    // Returns the count before incrementing.
    public static int incrementActivityCount(ForegroundManager manager) {
        return manager.activityCount++;
    }

    // Returns the count before decrementing.
    public static int decrementActivityCount(ForegroundManager manager) {
        return manager.activityCount--;
    }

    /**
     * Returns without adding anything before init has run.
     */
    public void addListener(Context context, ForegroundListener listener) {
        if (!initialized) {
            return;
        }
        synchronized (this) {
            listeners.add(listener);
        }
        // The first listener in a process registers PerformReceiver, so that process then also
        // hears state broadcast by other processes.
        if (performReceiver == null) {
            performReceiver = PerformReceiver.register(context);
        }
    }

    /**
     * processName and application are refreshed on every call, but receivers and callbacks are
     * registered only on the first call.
     */
    public void init(Application application) {
        this.processName = getCurrentProcessName(application);
        this.application = application;
        if (!this.initialized) {
            if (mainProcessNames[0].equals(this.processName)) {
                HandlerReceiver.register(application);
            }
            if (Arrays.asList(mainProcessNames).contains(this.processName)) {
                application.registerActivityLifecycleCallbacks(this);
            }
            this.initialized = true;
        }
    }

    /**
     * Local listeners run first, then the state is broadcast for PerformReceiver in other
     * processes.
     */
    public void notifyBackground() {
        for (ForegroundListener listener : new ArrayList<>(listeners)) {
            listener.onBackground();
        }
        PerformReceiver.sendForegroundState(application, false);
    }

    public void notifyForeground() {
        for (ForegroundListener listener : new ArrayList<>(listeners)) {
            listener.onForeground();
        }
        PerformReceiver.sendForegroundState(application, true);
    }

    /**
     * Once the list is empty, PerformReceiver is unregistered. This also happens when the listener
     * was never in the list but the list is already empty.
     */
    public void removeListener(Context context, ForegroundListener listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
        if (listeners.size() == 0) {
            if (performReceiver != null) {
                PerformReceiver.unregister(context, performReceiver);
                performReceiver = null;
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // An activity that is itself a listener is removed on destroy, so it is not called after
        // it is gone.
        if (activity instanceof ForegroundListener) {
            removeListener(activity, (ForegroundListener) activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The counting process feeds its own counter; every other process sends the event to it.
        // The three methods below follow the same split.
        if (mainProcessNames[0].equals(this.processName)) {
            this.lifecycleCallbacks.onActivityPaused(activity);
        } else {
            HandlerReceiver.sendPaused(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (mainProcessNames[0].equals(this.processName)) {
            this.lifecycleCallbacks.onActivityResumed(activity);
        } else {
            HandlerReceiver.sendResumed(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mainProcessNames[0].equals(this.processName)) {
            this.lifecycleCallbacks.onActivityStarted(activity);
        } else {
            HandlerReceiver.sendStarted(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mainProcessNames[0].equals(this.processName)) {
            this.lifecycleCallbacks.onActivityStopped(activity);
        } else {
            HandlerReceiver.sendStopped(activity);
        }
    }
}
