/*
 * Works out which package name the app's storage path belongs to and caches it in static fields.
 * resolveChannelPackage reads the cache directory path and takes the first segment after a known
 * data-directory prefix, falling back to the app's own package name when that comes out empty; it
 * also records the insideDataDir flag. getChannelPackage resolves lazily on first use, while
 * isInsideDataDir only reports what the last resolve set, so it reads false until one has run.
 */
package app.gardero;

import android.content.Context;
import android.text.TextUtils;

import app.util3.AppContext;
import app.util3.Logger;
import app.util3.StringUtil;

final class ChannelPackageUtil {

    private static final String TAG = "a4Dgsas";

    private static String channelPackage;
    private static boolean insideDataDir;

    public static String getChannelPackage() {
        if (StringUtil.isEmpty(channelPackage)) {
            Context context = AppContext.getContext();
            channelPackage = resolveChannelPackage(context);
        }
        return channelPackage;
    }

    public static boolean isInsideDataDir() {
        return insideDataDir;
    }

    /**
     * Example: a cache dir of /data/user/0/some.pkg/cache gives some.pkg and logs "inside".
     */
    public static String resolveChannelPackage(Context context) {
        String cacheDir = context.getCacheDir().getAbsolutePath();
        if (cacheDir != null && cacheDir.contains("")) {
            insideDataDir = true;
            if (cacheDir.startsWith("/data/data/"))
                channelPackage = trimDataPath(cacheDir, "/data/data/");
            else if (cacheDir.startsWith("/data/user/0/"))
                channelPackage = trimDataPath(cacheDir, "/data/user/0/");
            // An empty value at this point falls back to the app's own package name and logs
            // "outside".
            if (TextUtils.isEmpty(channelPackage)) {
                channelPackage = context.getPackageName();
                Logger.log(TAG, "outside", "channelPackage", channelPackage);
            } else {
                Logger.log(TAG, "inside", "channelPackage", channelPackage);
            }
        } else {
            insideDataDir = false;
            channelPackage = context.getPackageName();
            Logger.log(TAG, "outside", "channelPackage", channelPackage);
        }
        return channelPackage;
    }

    private static String trimDataPath(String cacheDir, String prefix) {
        // 去掉前缀后取第一段路径，即包名.
        String path = cacheDir.replace(prefix, "");
        Logger.log(TAG, "path", path);
        // Splitting on / leaves the package as element 0 and the cache folder after it. An empty
        // remainder yields an empty string, which triggers the package-name fallback in the
        // caller.
        String[] split = path.split("/");
        return split[0];
    }
}
