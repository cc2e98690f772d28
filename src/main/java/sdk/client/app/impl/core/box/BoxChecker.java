/*
 * Answers questions about the host app package on the device: whether it is installed, whether its
 * signature passes PackageUtil's check against a fixed list, and which OpenSDK version its
 * manifest meta-data declares. Every check starts from isBoxInstalled. Both version comparisons
 * reduce to getOpenSdkVersion, where 0 means the app is not installed or declares no version.
 */
package sdk.client.app.impl.core.box;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.util2.PackageUtil;

import java.util.Arrays;

public final class BoxChecker {

    private static final String BOX_PACKAGE_NAME = "com.meta.box";

    private static final int OPENSDK_VERSION_V1 = 1;

    private static final int OPENSDK_VERSION_V2 = 2;

    private static final String[] OPEN_SDK_PACKAGE_NAMES = new String[]{
            ""
    };

    /**
     * 获取OpenSDK版本号
     *
     * @param context
     * @return versionCode, 0表示未接入
     */
    public static int getOpenSdkVersion(Context context) {
        if (!isBoxInstalled(context)) {
            // 未安装宿主应用
            return 0;
        }
        // appInfo stays null when context is null or the lookup throws, and the final check then
        // turns that into 0.
        ApplicationInfo appInfo = null;
        if (context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                appInfo = packageManager.getApplicationInfo(
                        BOX_PACKAGE_NAME, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (appInfo != null && appInfo.metaData != null) {
            // Reads the integer meta-data key metaapp_open_sdk_version, with 0 when the key is
            // absent; a value of 2 passes both version checks, while 1 passes only
            // isVersionAtLeast1.
            return appInfo.metaData.getInt("metaapp_open_sdk_version", 0);
        }
        return 0;
    }

    /**
     * 判断宿主应用是否已安装，且签名合法可信
     *
     * @param context Context, 可以传Application级别的Context
     * @return boolean, true表示合法安装了宿主应用; false表示未安装或签名不正确
     */
    public static boolean isBoxAuthorized(Context context) {
        if (!isBoxInstalled(context)) {
            return false;
        }
        // Installation is checked first, so PackageUtil compares signatures only for a package
        // that exists.
        return PackageUtil.checkSignature(context, BOX_PACKAGE_NAME, Arrays.asList(OPEN_SDK_PACKAGE_NAMES));
    }

    /**
     * 判断宿主应用版本是否大于等于OpenSDK版本2
     *
     * @param context Context
     * @return boolean, true表示是版本2及以上，false表示非版本2
     */
    public static boolean isVersionAtLeast2(Context context) {
        return getOpenSdkVersion(context) >= OPENSDK_VERSION_V2;
    }

    /**
     * 判断宿主应用版本是否大于等于OpenSDK版本1
     *
     * @param context Context
     * @return boolean, true表示是版本1及以上，false表示非版本1
     */
    public static boolean isVersionAtLeast1(Context context) {
        return getOpenSdkVersion(context) >= OPENSDK_VERSION_V1;
    }

    /**
     * 判断本机是否安装宿主应用
     *
     * @param context Context, 可以传Application级别的Context
     * @return boolean, true表示已安装
     */
    public static boolean isBoxInstalled(Context context) {
        return PackageUtil.isPackageInstalled(context, BOX_PACKAGE_NAME);
    }
}
