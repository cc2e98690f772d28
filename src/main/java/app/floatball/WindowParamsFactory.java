/*
 * Builds WindowManager.LayoutParams for floating windows. The window type depends on the context:
 * an Activity gets an application window inside its own task, while any other context, or null,
 * gets a system overlay type chosen by API level. Every result uses left-top gravity, so x and y
 * are offsets from the screen's top-left corner. createTouchParams builds a zero-size variant with
 * fewer flags.
 */
package app.floatball;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

public class WindowParamsFactory {
    public static WindowManager.LayoutParams createParams(Context context) {
        return createParamsWithFlags(context, false);
    }

    public static WindowManager.LayoutParams createParamsWithFlags(Context context, boolean isFocusable) {
        int apiVersion = Build.VERSION.SDK_INT;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // Default flags leave touches outside the window to the windows behind it and keep the
        // window from taking focus, while letting it lay out over the status and navigation bars.
        params.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;


        // The focusable variant keeps every default flag except FLAG_NOT_FOCUSABLE, so the window
        // can take focus and input.
        if (isFocusable) {
            params.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }

        // An Activity context makes the window a child of that Activity's window; any other
        // context needs an overlay type.
        boolean isActivityParam = context != null && context instanceof Activity;

        if (context == null || !isActivityParam) {
            // Type choice for non-Activity contexts: below API 19 it is TYPE_PHONE; from 19 to 24
            // it is TYPE_TOAST, or TYPE_PHONE for the one manufacturer named below; at 26 and
            // above it is TYPE_APPLICATION_OVERLAY.
            if (apiVersion >= 19) {
                if (apiVersion < 25) {
                    // The device manufacturer string is compared without regard to case, and a
                    // match selects TYPE_PHONE instead of TYPE_TOAST.
                    if (!"Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                        params.type = WindowManager.LayoutParams.TYPE_TOAST;
                    } else {
                        params.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                } else if (apiVersion >= 26) {
                    //8.0及以上使用TYPE_APPLICATION_OVERLAY
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    // Only API 25 reaches this branch; for example, an application context on API
                    // 25 gets TYPE_PHONE.
                    params.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            } else {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        } else {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            // From API 28, the window copies the Activity's display-cutout mode, so the ball can
            // reach the same cutout area the Activity's content does.
            if (apiVersion >= 28 && isActivityParam) {
                params.layoutInDisplayCutoutMode = ((Activity) context).getWindow().getAttributes().layoutInDisplayCutoutMode;
            }
        }
        // RGBA_8888 gives the window an alpha channel, so transparent pixels of the ball stay
        // see-through.
        params.format = PixelFormat.RGBA_8888;
        // 这样写整个悬浮窗的坐标系为屏幕左上角
        params.gravity = Gravity.LEFT | Gravity.TOP;  //调整悬浮窗口至左上角

        // 设置悬浮窗口长宽数据
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }


    /**
     * 空布局参数
     */
    public static WindowManager.LayoutParams createTouchParams(Context context) {
        // Width and height are 0, so the window takes up no screen area.
        WindowManager.LayoutParams mTouchLayoutParams = new WindowManager.LayoutParams();
        mTouchLayoutParams.width = 0;
        mTouchLayoutParams.height = 0;
        mTouchLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mTouchLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;  //调整悬浮窗口至左上角
        // Unlike createParamsWithFlags, the type here does not depend on the device manufacturer.
        if (context != null && context instanceof Activity) {
            mTouchLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            int apiVersion = Build.VERSION.SDK_INT;
            if (apiVersion >= 19) {
                if (apiVersion < 25) {
                    mTouchLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                } else if (apiVersion >= 26) {
                    //8.0及以上使用TYPE_APPLICATION_OVERLAY
                    mTouchLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    mTouchLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            } else {
                mTouchLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }
        return mTouchLayoutParams;
    }

}
