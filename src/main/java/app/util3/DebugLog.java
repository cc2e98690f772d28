/*
 * Writes the SDK's debug messages to Logcat under one tag, and only after init. Every level goes
 * through write, which hands the pattern and its values to Logger.message and adds the stack trace
 * of any throwable.
 */
package app.util3;

import android.util.Log;

/**
 * Log of the download, event and domain code: messages are format patterns with their values.
 * Nothing is written before the SDK's start calls {@link #init()}.
 */
public final class DebugLog {

    private static final String TAG = "GameSdkDebug";
    /**
     * Volatile, so init on one thread turns logging on for the others.
     */
    private static volatile boolean enabled;

    private DebugLog() {
    }

    public static void init() {
        enabled = true;
    }

    public static void debug(String format, Object... args) {
        write(Log.DEBUG, null, format, args);
    }

    public static void info(String format, Object... args) {
        write(Log.INFO, null, format, args);
    }

    public static void warn(String format, Object... args) {
        write(Log.WARN, null, format, args);
    }

    public static void error(Throwable t) {
        write(Log.ERROR, t, "");
    }

    public static void error(Throwable t, String format, Object... args) {
        write(Log.ERROR, t, format, args);
    }

    public static void logError(Throwable t, String message) {
        write(Log.ERROR, t, message);
    }

    public static void logException(Throwable t, String message) {
        write(Log.ERROR, t, message);
    }

    private static void write(int priority, Throwable t, String format, Object... args) {
        if (!enabled) {
            return;
        }
        // The pattern goes first and the values follow: debug("%s ms", 12) gives {"%s ms", 12}. A
        // null args array gives just the pattern.
        Object[] values = new Object[(args == null ? 0 : args.length) + 1];
        values[0] = format == null ? "" : format;
        if (args != null) {
            System.arraycopy(args, 0, values, 1, args.length);
        }
        String message = Logger.message(values);
        if (t != null) {
            // Log.getStackTraceString adds the trace on its own lines after the message.
            message = message + "\n" + Log.getStackTraceString(t);
        }
        Log.println(priority, TAG, message);
    }
}
