/*
 * Writes error and info messages to the Android log only when the app context reports debug mode;
 * otherwise both methods do nothing.
 */
package app.util2;

import android.util.Log;

import app.meta.response.AppContext;

public abstract class AppLog {
    
    public static void logError(String tag, String msg) {
        if (AppContext.getInstance().isDebug()) {
            Log.e(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (AppContext.getInstance().isDebug()) {
            Log.i(tag, msg);
        }
    }
}
