/*
 * Encrypts a value with SecureCodec's key and stores it under one key in the named preferences
 * file through PrefsUtil.putAll. An empty file name or key, or a null context, returns without
 * storing. Any exception is swallowed.
 */
package app.storage.prefs;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.crypto.SecureCodec;
import app.util3.StringUtil;

public final class PrefsWriter {

    public static synchronized void putSecure(Context context, String prefsName, String key, String value) {
        if (StringUtil.isEmpty(prefsName) || StringUtil.isEmpty(key) || context == null) {
            return;
        }

        try {
            String encrypted = SecureCodec.encrypt(SecureCodec.getKey(), value);
            Map<String, String> prefsMap = new HashMap();
            prefsMap.put(key, encrypted);
            PrefsUtil.putAll(context, prefsName, prefsMap);
        } catch (Throwable ignored) {
        }
    }
}
