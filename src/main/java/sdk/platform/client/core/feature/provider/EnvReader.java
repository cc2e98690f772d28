package sdk.platform.client.core.feature.provider;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads which server environment the SDK talks to.
 */
public final class EnvReader {

    /** System property holding a server base URL that replaces every environment's URLs. */
    public static final String SERVER_PROPERTY = "mpg.server";

    /** Manifest meta-data naming the environment: "test", "pre", or anything else for production. */
    private static final String ENV_META_DATA = "mpg_env";

    private EnvReader() {
    }

    /**
     * The environment named in the app's manifest meta-data; "" when there is none.
     */
    public static String readEnv(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String env = metaData == null ? null : metaData.getString(ENV_META_DATA);
            return env == null ? "" : env;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The server base set by the mpg.server system property, ending with "/", or null when it is
     * not set.
     */
    public static String readServer() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty()) {
            return null;
        }
        server = server.trim();
        return server.endsWith("/") ? server : server + "/";
    }
}
