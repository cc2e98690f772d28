/*
 * Tells listeners when the app as a whole moves to the foreground or background by counting
 * activities between start and stop. Once register hooks the callbacks into the application, each
 * start raises the count and each stop lowers it. Only the 0 to 1 step fires onForeground and only
 * the 1 to 0 step fires onBackground: A starts (1, foreground), B starts (2), A stops (1), B stops
 * (0, background).
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Function：前后台监听。第一个页面可见时通知进入前台，最后一个页面不可见时通知进入后台。
 */
public class ActivityMonitor {

    public interface ForegroundListener {

        void onForeground();

        void onBackground();
    }

    private Application application;

    /**
     * Activities started and not yet stopped since register; the guard in onActivityStopped keeps
     * it from going below zero.
     */
    private int startedCount;

    /**
     * Copy-on-write, so a listener can add or remove listeners while being notified without
     * disturbing the loop.
     */
    private final List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();

    private final ActivityLifecycleAdapter lifecycleCallbacks = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            if (startedCount == 1) {
                for (ForegroundListener listener : listeners) {
                    listener.onForeground();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedCount == 0) {
                // Started before register; its stop does not change the state.
                return;
            }
            startedCount--;
            if (startedCount == 0) {
                for (ForegroundListener listener : listeners) {
                    listener.onBackground();
                }
            }
        }
    };

    private ActivityMonitor() {
    }

    private static class InstanceHolder {
        private static final ActivityMonitor INSTANCE = new ActivityMonitor();
    }

    public static ActivityMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Starts watching; a second call while registered does nothing.
     */
    public synchronized void register(Application app) {
        // A null app is ignored and leaves the monitor unregistered; once set, later calls keep
        // the first application.
        if (application == null && app != null) {
            application = app;
            app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public void addListener(ForegroundListener listener) {
        // Duplicates are dropped, so each listener hears each transition once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    public boolean isRegistered(ForegroundListener listener) {
        return listeners.contains(listener);
    }
}
