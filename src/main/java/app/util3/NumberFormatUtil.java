/*
 * Splits a number into its hundreds, tens and units digits and picks one of three format calls,
 * depending on which lower digits are zero.
 */
package app.util3;

import java.util.Locale;

/**
 * 数字格式化工具
 */
public class NumberFormatUtil {

    /**
     * 按百位、十位、个位格式化数字
     */
    public static String formatChinese(int num) {
        // For example, 305 gives hundreds 3, remainder 5, tens 0 and units 5. The units digit is
        // not zero, so the three-argument branch is chosen.
        int hundreds = num / 100;
        int remainder = num % 100;
        int tens = remainder / 10;
        int units = remainder % 10;

        // For 300 both lower digits are zero, so only the hundreds value is passed. For 320 the
        // units digit is zero, so hundreds and tens are passed.
        if (tens == 0 && units == 0) {
            return String.format(Locale.CHINESE, "", hundreds);
        } else if (units == 0) {
            return String.format(Locale.CHINESE, "", hundreds, tens);
        } else {
            return String.format(Locale.CHINESE, "", hundreds, tens, units);
        }
    }

    /**
     * 按百位、十位、个位格式化数字
     */
    public static String formatChineseAlt(int num) {
        int h = num / 100;
        int t = (num % 100) / 10;
        // num % 10 equals (num % 100) % 10 for every int, so this method splits digits exactly as
        // formatChinese does.
        int u = num % 10;

        if (t == 0 && u == 0) {
            return String.format(Locale.CHINESE, "", h);
        } else if (u == 0) {
            return String.format(Locale.CHINESE, "", h, t);
        } else {
            return String.format(Locale.CHINESE, "", h, t, u);
        }
    }
}
