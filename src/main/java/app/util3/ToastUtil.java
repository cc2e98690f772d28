package app.util3;

import android.content.Context;

import app.toast.ToastBuilder;

public class ToastUtil {

    public static void show(Context context, String message) {
        showToast(context, message, false);
    }

    public static void showToast(Context context, String msg, boolean longShow) {
        ToastBuilder.make(context, msg, longShow ? 1 : 0).show();
    }

    public static void showDefault(String message) {
        showToast(AppContext.getContext(), message, false);
    }
}
