package app.util3;

import android.util.Log;

/**
 * The SDK's log: every method takes any values and writes them, joined by spaces, to the Android
 * log under one tag. A first value holding a format pattern is formatted with the rest; a
 * Throwable among the values adds its stack trace.
 */
public final class Logger {

    private static final String TAG = "GameSdk";

    private Logger() {
    }

    public static void d(Object... args) {
        print(Log.DEBUG, TAG, args);
    }

    public static void debug(Object... args) {
        print(Log.DEBUG, TAG, args);
    }

    public static void log(Object... args) {
        print(Log.DEBUG, TAG, args);
    }

    public static void logData(Object... args) {
        print(Log.DEBUG, TAG, args);
    }

    public static void logValue(Object... args) {
        print(Log.DEBUG, TAG, args);
    }

    public static void verbose(Object... args) {
        print(Log.VERBOSE, TAG, args);
    }

    public static void i(Object... args) {
        print(Log.INFO, TAG, args);
    }

    public static void info(Object... args) {
        print(Log.INFO, TAG, args);
    }

    public static void warn(Object... args) {
        print(Log.WARN, TAG, args);
    }

    public static void e(Object... args) {
        print(Log.ERROR, TAG, args);
    }

    public static void error(Object... args) {
        print(Log.ERROR, TAG, args);
    }

    public static void logError(Object... args) {
        print(Log.ERROR, TAG, args);
    }

    public static void exception(Object... args) {
        print(Log.ERROR, TAG, args);
    }

    /**
     * The first value is the tag; the rest make the message.
     */
    public static void logTagged(Object tag, Object... args) {
        print(Log.DEBUG, String.valueOf(tag), args);
    }

    public static void logWithTag(Object tag, Object... args) {
        print(Log.DEBUG, String.valueOf(tag), args);
    }

    public static void logTaggedMessage(Object tag, Object... args) {
        print(Log.DEBUG, String.valueOf(tag), args);
    }

    static void print(int priority, String tag, Object... args) {
        Log.println(priority, tag, message(args));
    }

    static String message(Object... args) {
        if (args == null || args.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        if (args.length > 1 && args[0] instanceof String && ((String) args[0]).contains("%")) {
            Object[] rest = new Object[args.length - 1];
            System.arraycopy(args, 1, rest, 0, rest.length);
            try {
                sb.append(String.format((String) args[0], rest));
                from = args.length;
            } catch (RuntimeException ignored) {
                // not a usable pattern: the values are joined as they are
            }
        }
        for (int i = from; i < args.length; i++) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(args[i]);
        }
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                sb.append('\n').append(Log.getStackTraceString((Throwable) arg));
            }
        }
        return sb.toString();
    }
}
