/*
 * Static shortcuts that show a toast through ToastBuilder, using the short duration unless
 * longShow is true.
 */
package app.util3;

import android.content.Context;
import android.widget.Toast;

import app.toast.ToastBuilder;

public class ToastUtil {

    public static void show(Context context, String message) {
        showToast(context, message, false);
    }

    public static void showToast(Context context, String msg, boolean longShow) {
        ToastBuilder.make(context, msg, longShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * This uses the application context, so no caller context is needed.
     */
    public static void showDefault(String message) {
        showToast(AppContext.getContext(), message, false);
    }
}
