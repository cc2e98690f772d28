/*
 * Writes and reads encrypted string values in named preferences files. Values are encrypted with
 * SecureCodec's key before PrefsUtil.putAll and decrypted after PrefsUtil.getString. Both methods
 * lock SecurePrefs.class, so a read and a write here cannot interleave. Invalid arguments or
 * swallowed errors give null on read and no write.
 */
package app.storage.prefs;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.crypto.SecureCodec;
import app.util3.StringUtil;

public class SecurePrefs {
    public static String getDecryptedValue(Context context, String fileKey, String valueKey) {
        String result = null;
        synchronized (SecurePrefs.class) {
            if (context == null || StringUtil.isEmpty(fileKey) || StringUtil.isEmpty(valueKey)) {
                return null;
            }
            try {
                // A missing key reads as the empty default and ends in null. If decrypt throws,
                // result is still null, so the catch returns null too.
                String stored = PrefsUtil.getString(context, fileKey, valueKey, "");
                if (!StringUtil.isEmpty(stored)) {
                    result = SecureCodec.decrypt(SecureCodec.getKey(), stored);
                    return result;
                }
            } catch (Throwable ignored) {
                return result;
            }
        }
        return null;
    }

    public static void putEncryptedValue(Context context, String fileKey, String valueKey, String value) {
        synchronized (SecurePrefs.class) {
            if (StringUtil.isEmpty(fileKey) || StringUtil.isEmpty(valueKey) || context == null) {
                return;
            }
            try {
                value = SecureCodec.encrypt(SecureCodec.getKey(), value);
                Map hashMap = new HashMap();
                hashMap.put(valueKey, value);
                PrefsUtil.putAll(context, fileKey, hashMap);
            } catch (Throwable ignored) {
            }
        }
    }
}
