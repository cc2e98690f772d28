package app.storage.prefs;

public final class PropertyCleaner {

    // Clears the given system property and always returns an empty string
    public static String clearSystemProperty(String key) {
        // Catches the null-key, empty-key and security exceptions that clearProperty can throw.
        try {
            System.clearProperty(key);
        } catch (Throwable ignored) {
        }
        return "";
    }

}
