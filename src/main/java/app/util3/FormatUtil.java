/*
 * Turns a byte count into a short size text with one decimal, in binary units.
 */
package app.util3;

import java.util.Locale;

public final class FormatUtil {

    private FormatUtil() {
    }

    /**
     * A byte count for people: "512B", "1.5KB", "2.3MB", "1.1GB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024L * 1024) {
            // Locale.US keeps the dot as decimal point; 1536 bytes gives 1536 / 1024 = 1.5, so
            // "1.5KB".
            return String.format(Locale.US, "%.1fKB", bytes / 1024f);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", bytes / (1024f * 1024));
        }
        return String.format(Locale.US, "%.1fGB", bytes / (1024f * 1024 * 1024));
    }
}
