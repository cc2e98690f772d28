package app.util3;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class ApkChecker {

    private ApkChecker() {
    }

    /**
     * True when the file is an APK the package manager can read.
     */
    public static boolean isApkValid(Context context, String apkPath) {
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
            return info != null;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
