package app.util3;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main looper, shared by the SDK.
 */
public final class MainThreadHandler {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainThreadHandler() {
    }

    public static Handler getHandler() {
        return HANDLER;
    }

    public static Handler getInstance() {
        return HANDLER;
    }

    public static Handler get() {
        return HANDLER;
    }

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    /**
     * Runs at once when called on the main thread, otherwise posts.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }
}
