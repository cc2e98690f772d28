/*
 * Static helpers behind DefaultSdkHelper: opening a view intent, a version check through
 * BoxChecker, and a package-installed lookup through PackageManager using the context from
 * AppContext.
 */
package app.gardero;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.util3.AppContext;
import app.util3.Logger;

import sdk.client.app.impl.core.box.BoxChecker;

final class SdkUtils {

    public static void openView(Activity activity) {
        Intent intent = new Intent("android.intent.action.VIEW");
        // startActivity throws ActivityNotFoundException when no activity handles the intent, and
        // this method does not catch it.
        intent.setData(Uri.parse(""));
        activity.startActivity(intent);
    }

    public static boolean isSdkReady() {
        return BoxChecker.isVersionAtLeast1(AppContext.getContext());
    }


    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which is logged and
     * answered with false, so reaching the return means the package is installed. A null context
     * also answers false.
     */
    public static boolean isPackageInstalled(Context context) {
        if (context == null) return false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo("com.meta.box", 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log(e);
        }
        return false;
    }


    public static boolean isMetaBoxInstalled() {
        Context context = AppContext.getContext();
        return isPackageInstalled(context);
    }
}
