package app.util3;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether WeChat, which the WeChat pay channel opens, is installed. init checks again; the
 * other members use the last check.
 */
public final class BrowserLauncher {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static volatile Boolean weChatInstalled;

    private BrowserLauncher() {
    }

    public static void init(Context context) {
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        weChatInstalled = installed;
    }

    public static boolean isWeChatInstalled(Context context) {
        if (weChatInstalled == null) {
            init(context);
        }
        return weChatInstalled;
    }

    public static boolean isAppInstalled(Context context) {
        return isWeChatInstalled(context);
    }
}
