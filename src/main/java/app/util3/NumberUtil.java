package app.util3;

import java.util.Calendar;

public final class NumberUtil {

    private NumberUtil() {
    }

    /**
     * The age in whole years today of the holder of a resident ID number (18 digits with the
     * birth date yyyyMMdd at 7-14, or the older 15 digits with yyMMdd at 7-12 in the 1900s);
     * -1 when the number holds no valid birth date.
     */
    public static int parseInt(String idCard) {
        if (idCard == null) {
            return -1;
        }
        String id = idCard.trim();
        int year;
        int month;
        int day;
        try {
            if (id.length() == 18) {
                year = Integer.parseInt(id.substring(6, 10));
                month = Integer.parseInt(id.substring(10, 12));
                day = Integer.parseInt(id.substring(12, 14));
            } else if (id.length() == 15) {
                year = 1900 + Integer.parseInt(id.substring(6, 8));
                month = Integer.parseInt(id.substring(8, 10));
                day = Integer.parseInt(id.substring(10, 12));
            } else {
                return -1;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            return -1;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int nowMonth = now.get(Calendar.MONTH) + 1;
        if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age < 0 ? -1 : age;
    }
}
