/*
 * Starts an activity and reports whether it launched: any exception, such as
 * ActivityNotFoundException, is printed and makes the result false.
 */
package app.util2;

import android.app.Activity;
import android.content.Intent;

public abstract class ActivityLauncher {
    
    public static boolean startActivitySafely(Activity activity, Intent intent) {
        boolean sdkInt = true;
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            sdkInt = false;
        }
        return sdkInt;
    }
}
