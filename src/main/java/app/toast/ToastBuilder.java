package app.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Builds the SDK's toasts; the duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
 */
public final class ToastBuilder {

    private ToastBuilder() {
    }

    public static Toast make(Context context, String message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
