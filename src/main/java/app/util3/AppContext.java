package app.util3;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import app.lifecycle.ActivityTracker;

/**
 * Holds the application the SDK was started with (set once by the SDK's start) for code that has
 * no context of its own.
 */
public final class AppContext {

    private static volatile Application application;

    private AppContext() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }

    public static Context get() {
        return application;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * The activity now in front, or null when none is.
     */
    public static Activity getTopActivity() {
        return ActivityTracker.getInstance().getTopActivity();
    }
}
