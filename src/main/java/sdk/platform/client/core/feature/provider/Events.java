package sdk.platform.client.core.feature.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import app.util3.AppContext;
import app.util3.DebugLog;

/**
 * Asks the host app's content provider for values the host keeps: the auth mode, its version
 * code, the region and exchanged domains. Without the host app every query answers null (0 for
 * the code).
 */
public final class Events {

    private static final Uri HOST_PROVIDER = Uri.parse("content://com.meta.box.mpg.provider");
    private static final String KEY_VALUE = "value";

    private Events() {
    }

    public static String queryAuthMode(Context context) {
        return call(context, "queryAuthMode", null);
    }

    public static int queryCode() {
        String code = call(AppContext.get(), "queryCode", null);
        try {
            return code == null ? 0 : Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String queryRegion() {
        return call(AppContext.get(), "queryRegion", null);
    }

    public static String queryDomain(String domain) {
        return call(AppContext.get(), "queryDomain", domain);
    }

    /**
     * Reports a URL that failed, so the host can check it.
     */
    public static void checkOldUrl(String url) {
        call(AppContext.get(), "checkOldUrl", url);
    }

    private static String call(Context context, String method, String arg) {
        if (context == null) {
            return null;
        }
        try {
            Bundle result = context.getContentResolver().call(HOST_PROVIDER, method, arg, null);
            return result == null ? null : result.getString(KEY_VALUE);
        } catch (Exception e) {
            DebugLog.debug("host provider unavailable", method);
            return null;
        }
    }
}
