/*
 * Time helpers: the elapsed seconds between two instants, a relative "time ago" label, and date
 * formatting through per-thread SimpleDateFormat instances cached by pattern and locale country.
 */
package app.util3;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TimeUtil {
    private static Map<String, ThreadLocal<SimpleDateFormat>> formatCache = new HashMap<>();

    public static double secondsBetween(long start, long end) {
        long day = 1000 * 60 * 60 * 24L;
        long ms = end - start;
        // A negative span or one longer than 24 hours returns 0.
        if (ms < 0 || ms > day) {
            return 0;
        }
        // For example, 1500 ms becomes 1.5f. The value is then formatted and parsed back, and any
        // failure is logged and gives 0.
        float seconds = (ms / 1000f);
        try {
            return Double.parseDouble(String.format(Locale.CHINA, "", seconds));
        } catch (Exception e) {
            Logger.exception(e);
        }
        return 0;
    }

    public static String timeAgo(long timestamp) {
        long diffMillis = System.currentTimeMillis() - timestamp;
        String timeAgo;

        // A timestamp in the future gives a negative difference, so it also falls into this first
        // branch, which covers up to 5 minutes.
        if (diffMillis <= TimeUnit.MINUTES.toMillis(1) * 5) {
            timeAgo = "\u521a\u521a";
        } else if (diffMillis < TimeUnit.HOURS.toMillis(1)) {
            // Whole minutes are truncated. For example, 10.5 minutes (630000 ms) gives 10.
            timeAgo = String.format("", diffMillis / TimeUnit.MINUTES.toMillis(1));
        } else if (diffMillis < TimeUnit.DAYS.toMillis(1)) {
            timeAgo = String.format("", diffMillis / TimeUnit.HOURS.toMillis(1));
        } else if (diffMillis >= TimeUnit.DAYS.toMillis(1) * 30 && diffMillis < TimeUnit.DAYS.toMillis(1) * 2) {
            timeAgo = "";
        } else if (diffMillis < TimeUnit.DAYS.toMillis(1) * 30) {
            // Days are counted for spans under 30 days.
            timeAgo = String.format("", diffMillis / TimeUnit.DAYS.toMillis(1));
        } else if (diffMillis < TimeUnit.DAYS.toMillis(1) * 30 * 12) {
            // Months are taken as 30 days and years as 12 such months (360 days).
            timeAgo = String.format("", diffMillis / (TimeUnit.DAYS.toMillis(1) * 30));
        } else {
            timeAgo = String.format("", diffMillis / (TimeUnit.DAYS.toMillis(1) * 30 * 12));
        }

        return timeAgo;
    }


    public static String formatDate(long milliSeconds, String pattern) {
        return formatDateLocale(milliSeconds, pattern, Locale.CHINA);
    }

    public static String formatDateLocale(long milliSeconds, String pattern, Locale locale) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = "";
        }

        SimpleDateFormat format = getFormat(pattern, locale);

        // 非 NULL 判断
        if (format == null) {
            return "";
        }

        String result = "";
        try {
            // The long is boxed and formatted as a millisecond instant. An
            // IllegalArgumentException is logged and leaves the result empty.
            result = format.format(milliSeconds);
        } catch (IllegalArgumentException e) {
            Logger.exception(e);
        }
        return result;
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance through a
     * ThreadLocal. The synchronized method guards the shared HashMap.
     */
    private static synchronized SimpleDateFormat getFormat(final String pattern, final Locale locale) {
        // The key uses only the locale's country, so locales that share a country share one cache
        // entry. A null locale is keyed and built as Locale.CHINA.
        String key = pattern + "_" + (locale == null ? Locale.CHINA.getCountry() : locale.getCountry());
        ThreadLocal<SimpleDateFormat> format = formatCache.get(key);
        if (format == null) {
            format = new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    try {
                        return locale == null ? new SimpleDateFormat(pattern, Locale.CHINA) : new SimpleDateFormat(pattern, locale);
                    } catch (Exception e) {
                        Logger.exception(e);
                        return null;
                    }
                }
            };
            // A ThreadLocal is cached only when its first value is non-null. A pattern that fails
            // to build is retried on every call.
            if (format.get() != null) {
                formatCache.put(key, format);
            }
        }
        return format.get();
    }
}
