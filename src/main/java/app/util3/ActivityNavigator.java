/*
 * Starts activities outside the SDK: host app pages through one entry activity chosen by a "page"
 * extra, and any app that handles a view URI. Every start goes through start, which reports
 * whether an activity was launched. The two web methods use a false result to open the decoded URL
 * in MpgWebActivity instead, while the other methods give up after the logged warning.
 */
package app.util3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.meta.android.mpg.web.MpgWebActivity;

import java.net.URLDecoder;

/**
 * Opens pages outside the SDK: pages of the host app (through its entry activity), the browser,
 * QQ. When the host app is not installed, a host page that has a web address opens in the SDK's
 * own web page instead; the others are only logged.
 */
public final class ActivityNavigator {

    private static final String HOST_PACKAGE = "com.meta.box";
    private static final String HOST_ENTRY = "com.meta.box.ui.entry.MetaEntryActivity";

    private ActivityNavigator() {
    }

    public static void openGameCircle(Context context) {
        // -1 means a plain start with no result expected.
        startHost(context, hostIntent("game_circle"), -1);
    }

    public static void openGameDetail(Context context, long gameId, String packageName, int source) {
        Intent intent = hostIntent("game_detail");
        intent.putExtra("gameId", gameId);
        intent.putExtra("packageName", packageName);
        intent.putExtra("source", source);
        startHost(context, intent, -1);
    }

    /**
     * Opens the host's web page with an already URL-encoded address.
     */
    public static void openWebPage(Context context, String encodedUrl) {
        Intent intent = hostIntent("web");
        intent.putExtra("url", encodedUrl);
        // Falls back only when the start failed, for example when the host app is missing, and
        // decodes the address since the web activity is given a plain URL.
        if (!startHost(context, intent, -1)) {
            MpgWebActivity.start(context, decode(encodedUrl), "");
        }
    }

    public static void startForResult(Activity activity, String encodedUrl, String title, int requestCode) {
        Intent intent = hostIntent("web");
        intent.putExtra("url", encodedUrl);
        intent.putExtra("title", title);
        // The fallback call is not given requestCode.
        if (!startHost(activity, intent, requestCode)) {
            MpgWebActivity.start(activity, decode(encodedUrl), title);
        }
    }

    public static void openQq(Context context, String qq) {
        openUri(context, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
    }

    public static void openUrl(Context context, String url) {
        openUri(context, Uri.parse(url));
    }

    public static void openUri(Context context, Uri uri) {
        start(context, new Intent(Intent.ACTION_VIEW, uri), -1);
    }

    private static Intent hostIntent(String page) {
        Intent intent = new Intent();
        intent.setClassName(HOST_PACKAGE, HOST_ENTRY);
        intent.putExtra("page", page);
        return intent;
    }

    private static boolean startHost(Context context, Intent intent, int requestCode) {
        if (context != null) {
            // Tells the host which app opened it; skipped for a null context, which start then
            // rejects.
            intent.putExtra("callerPackage", context.getPackageName());
        }
        return start(context, intent, requestCode);
    }

    private static boolean start(Context context, Intent intent, int requestCode) {
        if (context == null) {
            return false;
        }
        try {
            if (context instanceof Activity) {
                // A negative code, such as the -1 most callers pass, gives a plain start; a
                // non-Activity context never starts for a result.
                if (requestCode >= 0) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    context.startActivity(intent);
                }
            } else {
                // Starting an activity from a non-Activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.warn("no app opens", intent, e.getMessage());
            return false;
        }
    }

    private static String decode(String encodedUrl) {
        try {
            // If decoding throws, for example on a malformed percent escape, the still-encoded
            // string is used.
            return URLDecoder.decode(encodedUrl, "UTF-8");
        } catch (Exception e) {
            return encodedUrl;
        }
    }
}
