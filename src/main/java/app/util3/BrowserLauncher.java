package app.util3;

import android.content.Context;

import app.util2.PackageUtil;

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
        weChatInstalled = PackageUtil.isPackageInstalled(context, WECHAT_PACKAGE);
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
