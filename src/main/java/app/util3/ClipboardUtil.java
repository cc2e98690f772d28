/*
 * Small helpers on the app context: copying plain text to the system clipboard, and looking up an
 * installed package's version code.
 */
package app.util3;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class ClipboardUtil {

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * This returns -1 for an empty package name and for a package that is not installed.
     */
    public static long getVersionCode(String pkgName) {
        if (StringUtil.isEmpty(pkgName)) {
            return -1;
        }
        PackageManager pm = AppContext.getContext().getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(pkgName, 0);
            // From API 28 the full long version code is returned. Older versions return the int
            // versionCode widened to long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // 使用 getLongVersionCode()，支持 long 类型的 versionCode
                return info.getLongVersionCode();
            } else {
                return info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
