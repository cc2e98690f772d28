/*
 * Reports whether an active network exists and is available. A missing ConnectivityManager, no
 * active network, or any exception all return false, and exceptions are logged only in debug mode.
 */
package app.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class NetworkUtil {
    
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                return info != null && info.isAvailable();
            }
        } catch (Exception e) {
            AppLog.logInfo("NetworkUtil", "isNetworkAvailable" + e);
        }
        return false;
    }
}
