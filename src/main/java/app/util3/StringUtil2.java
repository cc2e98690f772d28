package app.util3;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

/**
 * Text helpers for event values, URLs and numbers.
 */
public final class StringUtil2 {

    private StringUtil2() {
    }

    /**
     * Event value: null becomes "".
     */
    public static String convert(String s) {
        return s == null ? "" : s;
    }

    public static String formatParam(String s) {
        return convert(s);
    }

    /**
     * URL-encodes (UTF-8) a value to pass inside another URL; null gives "".
     */
    public static String encode(String s) {
        return StringUtil.encode(s);
    }

    /**
     * Formats a number with a DecimalFormat pattern, e.g. 8.5 with "#.#" gives "8.5" and 8.0 gives "8".
     */
    public static String formatNumber(double number, String pattern) {
        return new DecimalFormat(pattern).format(number);
    }

    /**
     * A day count given as text; anything that is not a whole number counts as 0.
     */
    public static int parseDays(String days) {
        try {
            return Integer.parseInt(days.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
