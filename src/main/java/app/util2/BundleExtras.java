/*
 * Reads typed extras from a Bundle without throwing. A null bundle, or any exception during the
 * read, gives the default for ints and null for byte arrays and strings. Read errors are logged
 * under a fixed tag.
 */
package app.util2;

import android.os.Bundle;
import android.util.Log;

public abstract class BundleExtras {
    
    public static int getIntExtra(Bundle bundle, String key, int defVal) {
        if (bundle != null) {
            try {
                return bundle.getInt(key, defVal);
            } catch (Exception e) {
                // Goes through AppLog, so this appears only in debug mode.
                AppLog.logError("MetaOpenSdk", "getIntExtra exception:" + e.getMessage());
            }
        }
        return defVal;
    }

    public static byte[] getByteArrayExtra(Bundle bundle, String key) {
        byte[] result = null;
        if (bundle != null) {
            try {
                result = bundle.getByteArray(key);
            } catch (Exception e) {
                // Unlike the other two getters, this calls Log.e directly, so it is logged in
                // every build.
                Log.e("MetaOpenSdk", "getByteArrayExtra exception:" + e.getMessage());
            }
        }
        return result;
    }

    public static String getStringExtra(Bundle bundle, String key) {
        String result = null;
        if (bundle != null) {
            try {
                result = bundle.getString(key);
            } catch (Exception e) {
                AppLog.logError("MetaOpenSdk", "getStringExtra exception:" + e.getMessage());
            }
        }
        return result;
    }
}
