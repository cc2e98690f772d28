/*
 * Asks the package manager about other packages: whether one is installed, what signatures it is
 * signed with, and whether any of them is on a whitelist. All three methods return false or null
 * for a null context or an empty package name before doing any lookup.
 */
package app.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.util.List;

public abstract class PackageUtil {
    
    /**
     * The whitelist must hold lowercase signature strings, because each signature's toCharsString
     * is lowercased before the lookup; an empty whitelist fails at once, and a null one throws
     * NullPointerException.
     */
    public static boolean checkSignature(Context context, String pkg, List whiteList) {
        if (context == null || TextUtils.isEmpty(pkg) || whiteList.isEmpty()) {
            return false;
        }
        Signature[] signatures = getPackageSignatures(context, pkg);
        if (signatures == null || signatures.length == 0) {
            AppLog.logError("AppUtil", "Get signature failed");
            return false;
        }
        // A single matching signature is enough to pass.
        for (int i = 0; i < signatures.length; i++) {
            String sig = signatures[i].toCharsString();
            if (whiteList.contains(sig.toLowerCase())) {
                return true;
            }
        }
        AppLog.logError("AppUtil", "Signature check failed.");
        return false;
    }

    public static Signature[] getPackageSignatures(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            // GET_SIGNATURES fills pkgInfo.signatures; a package that is not installed throws
            // NameNotFoundException, which is logged and gives null.
            pkgInfo = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.logError("AppUtil", "getPackageSignature exception: " + e.getMessage());
            return null;
        }
        return pkgInfo == null ? null : pkgInfo.signatures;
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        boolean installed = false;
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            // Flag 0 asks only for basic package info; NameNotFoundException means the package is
            // not installed and is ignored.
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
            if (info != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {}
        
        return installed;
    }
}
