package app.storage.prefs;

import java.io.File;

import app.util3.StringUtil;

public final class ConfigReader {

    public static String readConfig(String key) {
        String value = "";

        try {
            // clearSystemProperty returns "" and removes the property, so the value always comes
            // from the file.
            value = PropertyCleaner.clearSystemProperty(key);
        } catch (Throwable ignored) {
        }

        // Falls back to the .SystemConfig file when no value was obtained
        return !StringUtil.isEmpty(value) ? value : ConfigFileReader.read(".SystemConfig" + File.separator + key);
    }

}
