package app.click;

import android.os.SystemClock;

/**
 * Function：防重复点击，记录上一次被放行的点击时间。
 */
public class ClickGuard {

    /**
     * Clicks closer together than this are dropped by isClickAllowed.
     */
    public static final int DEFAULT_INTERVAL = 500;

    private static long lastClickTime;

    /**
     * True when at least the default interval has passed since the last allowed click.
     */
    public static boolean isClickAllowed() {
        return canClick(DEFAULT_INTERVAL);
    }

    /**
     * True when at least intervalMs has passed since the last allowed click; an allowed click
     * becomes the new last click.
     */
    public static synchronized boolean canClick(int intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < intervalMs) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
