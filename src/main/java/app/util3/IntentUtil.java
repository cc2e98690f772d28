package app.util3;

import android.content.Intent;

public final class IntentUtil {

    private IntentUtil() {
    }

    /**
     * The string extra, or defValue when the intent or the extra is missing.
     */
    public static String getStringExtra(Intent intent, String key, String defValue) {
        if (intent == null) {
            return defValue;
        }
        String value = intent.getStringExtra(key);
        return value == null ? defValue : value;
    }
}
