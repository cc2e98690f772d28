/*
 * Keeps the live activities and the current one, and fans each application activity lifecycle
 * callback out to registered callbacks. register(Application) hooks this object into the
 * application. onActivityCreated and onActivityResumed update the state before forwarding,
 * onActivityDestroyed removes the activity, and the other callbacks only forward. The list and
 * current activity are guarded by this object's monitor, while forwarding runs outside it.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Function：记录存活的页面与当前页面，并把应用的页面生命周期回调转给注册的监听者。
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private Application application;

    /**
     * Activities created and not yet destroyed, oldest first.
     */
    private final List<Activity> activities = new ArrayList<>();

    private Activity currentActivity;

    /**
     * Copy-on-write, so a callback may register or unregister from inside a forwarded call while
     * the loop keeps its snapshot.
     */
    private final List<Application.ActivityLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();

    private ActivityTracker() {
    }

    private static class InstanceHolder {
        private static final ActivityTracker INSTANCE = new ActivityTracker();
    }

    public static ActivityTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Starts tracking; a second call while registered does nothing.
     */
    public synchronized void register(Application app) {
        if (application == null && app != null) {
            application = app;
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Clears the state even when not registered, so getTopActivity and getCurrentActivity return
     * null until activities are created after a new register.
     */
    public synchronized void unregister() {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
            application = null;
        }
        activities.clear();
        currentActivity = null;
    }

    /**
     * Only adds a forwarding target and does not hook into the application, so targets hear
     * nothing until register(Application) has run; null and repeated callbacks are ignored.
     */
    public void register(Application.ActivityLifecycleCallbacks callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregister(Application.ActivityLifecycleCallbacks callback) {
        callbacks.remove(callback);
    }

    /**
     * The most recently created activity that is neither destroyed nor finishing.
     */
    public synchronized Activity getTopActivity() {
        // Walks from newest to oldest, so with [A, B] where B is finishing, A is returned.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * The last resumed (or set) activity, or the top activity when that one is gone.
     */
    public synchronized Activity getCurrentActivity() {
        // Falls back to the list when the remembered activity is null or finishing, for example
        // after its destruction cleared it.
        if (currentActivity != null && !currentActivity.isFinishing()) {
            return currentActivity;
        }
        return getTopActivity();
    }

    public synchronized void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (this) {
            // Removing before adding moves an already listed activity to the end instead of
            // listing it twice.
            activities.remove(activity);
            activities.add(activity);
            currentActivity = activity;
        }
        // Forwarded after leaving the lock, so a callback that calls back into this tracker does
        // not run while this method holds it.
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setCurrentActivity(activity);
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (this) {
            activities.remove(activity);
            // Only the destroyed activity itself is cleared; a different current activity stays.
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityDestroyed(activity);
        }
    }
}
