package app.util3;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

/**
 * String helpers. The forms that take a possibly-null text and give a non-null one
 * (nullToEmpty, normalize, sanitize, safeString, format) all turn null into "".
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isAnyEmpty(String... values) {
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String normalize(String s) {
        return nullToEmpty(s);
    }

    public static String sanitize(String s) {
        return nullToEmpty(s);
    }

    public static String safeString(String s) {
        return nullToEmpty(s);
    }

    public static String format(String s) {
        return nullToEmpty(s);
    }

    /**
     * True for a non-empty text of decimal digits, with at most one dot.
     */
    public static boolean isNumeric(String s) {
        return !isEmpty(s) && s.matches("\\d+(\\.\\d+)?");
    }

    /**
     * URL-encodes (UTF-8) a value to send in a header; null gives "".
     */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Lower-case hex MD5 of the text's UTF-8 bytes.
     */
    public static String hash(String s) {
        return FileHasher.hash(s);
    }

    /**
     * Formats a number with a DecimalFormat pattern, e.g. 8.5 with "#.#" gives "8.5" and 8.0 gives "8".
     */
    public static String formatNumber(double number, String pattern) {
        return new DecimalFormat(pattern).format(number);
    }
}
