/*
 * Adds, updates or removes an activity's window views while catching exceptions from the window
 * manager.
 */
package app.popup;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class WindowUtils {
    /**
     * 安全的移除window
     */
    public static void removeViewSafely(Activity activity, View decorView) {
        try {
            // isAttachedToWindow exists only from KITKAT, so older releases attempt removal
            // directly and rely on the catch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                activity.getWindowManager().removeViewImmediate(decorView);
            } else {
                if (decorView.isAttachedToWindow()) {
                    activity.getWindowManager().removeViewImmediate(decorView);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 安全地添加到窗口上
     */
    public static void addViewSafely(Activity activity, View rootView, WindowManager.LayoutParams lp) {
        try {
            WindowManager wm = activity.getWindowManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // An attached view is updated in place, since adding it again would throw.
                if (rootView.isAttachedToWindow()) {
                    wm.updateViewLayout(rootView, lp);
                } else {
                    wm.addView(rootView, lp);
                }
            } else {
                // Without an attach check, older releases remove first so addView does not meet a
                // view already added.
                removeViewSafely(activity, rootView);
                wm.addView(rootView, lp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
