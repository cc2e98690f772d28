/*
 * Keeps the SDK's settings in one private SharedPreferences file, looked up by name on each call.
 * Typed get and put pairs cover strings, booleans, ints, longs and string sets; get and put are
 * the string pair under shorter names.
 */
package app.util3;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's small key-value store: one SharedPreferences file of the app.
 */
public final class CacheStore {

    private static final String PREFS_NAME = "mpg_sdk_cache";

    private CacheStore() {
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file to this app. Android keeps one instance per file name in the
        // process, so after the first load each lookup reads from memory.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply changes memory at once and writes the file in the background, so a get right after
        // sees the value, but a crash before the write can lose it.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // A key stored under another type makes the typed getter throw ClassCastException, so each
        // key must keep one type.
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * Returns a copy, so the caller may change the set and put it back.
     */
    public static Set<String> getStringSet(Context context, String key, Set<String> defValue) {
        Set<String> stored = prefs(context).getStringSet(key, null);
        // A missing key returns defValue itself, not a copy.
        return stored == null ? defValue : new HashSet<>(stored);
    }

    public static void putStringSet(Context context, String key, Set<String> value) {
        prefs(context).edit().putStringSet(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
