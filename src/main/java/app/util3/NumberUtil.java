package app.util3;

public final class NumberUtil {

    private NumberUtil() {
    }

    /**
     * The whole number the text holds (such as the age the real-name save answers); -1 when it
     * holds none.
     */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
