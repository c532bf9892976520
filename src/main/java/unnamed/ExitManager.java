package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the activities of the process in the order the user last came to them (WtsApp registers it), so code off
 * the screen can find the current one, finish some by class, or leave the app.
 */
public final class ExitManager implements Application.ActivityLifecycleCallbacks {
    public static ExitManager instance;

    private final List<Activity> activities = new CopyOnWriteArrayList<>();

    public static synchronized ExitManager getInstance() {
        if (instance == null) {
            instance = new ExitManager();
        }
        return instance;
    }

    /** The activity on top that is not finishing, or null. */
    public Activity getCurrentActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) return activity;
        }
        return null;
    }

    /** The class name of the current activity, "" when there is none. */
    public String getCurrentActivityName() {
        Activity activity = getCurrentActivity();
        return activity == null ? "" : activity.getClass().getName();
    }

    public Activity getActivityByName(String className) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass().getName().equals(className)) return activity;
        }
        return null;
    }

    /** Finishes every open activity of the given classes. */
    public void finishActivities(Class<?>... classes) {
        List<Class<?>> targets = Arrays.asList(classes);
        for (Activity activity : activities) {
            if (targets.contains(activity.getClass()) && !activity.isFinishing()) activity.finish();
        }
    }

    public void exitApp() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
