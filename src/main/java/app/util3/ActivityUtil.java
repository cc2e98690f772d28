package app.util3;

import android.app.Activity;

/**
 * Tells the SDK's own activities (web page, agreement, update, authorisation, capture
 * permission) from the game's: the SDK shows its floating ball and agreement only over the game's.
 */
public final class ActivityUtil {

    private ActivityUtil() {
    }

    public static boolean isExcluded(Activity activity) {
        return activity == null || activity.getClass().getName().startsWith("com.meta.");
    }

    public static boolean isIgnored(Activity activity) {
        return isExcluded(activity);
    }
}
