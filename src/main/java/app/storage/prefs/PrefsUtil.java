/*
 * Thin helpers over SharedPreferences opened with mode 0 (private). One reads a string, falling
 * back to the given default. The other writes every entry of a map as strings in one editor and
 * commits synchronously.
 */
package app.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public final class PrefsUtil {

    public static String getString(Context context, String prefsName, String key, String value) {
        return context.getSharedPreferences(prefsName, 0).getString(key, value);
    }

    public static void putAll(Context context, String prefsName, Map<String, String> prefsMap) {
        SharedPreferences.Editor edit = context.getSharedPreferences(prefsName, 0).edit();
        if (edit != null) {
            for (String next : prefsMap.keySet()) {
                edit.putString(next, prefsMap.get(next));
            }
            edit.commit();
        }
    }
}
