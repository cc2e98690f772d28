package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.util3.AppContext;

/**
 * Encrypts values kept in preferences. The key text is hashed into an AES key; each value gets a
 * random IV, stored in front of the cipher text, and the result is Base64 text.
 */
public final class SecureCodec {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_PREFS = "mpg_secure_codec";
    private static final String KEY_NAME = "key";

    private static String key;

    /**
     * The app's key: made of random bytes the first time and kept in its own preferences file, so
     * values stay readable after a restart.
     */
    public static synchronized String getKey() {
        if (key == null) {
            SharedPreferences prefs = AppContext.getContext().getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE);
            key = prefs.getString(KEY_NAME, null);
            if (key == null) {
                byte[] bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                key = Base64.encodeToString(bytes, Base64.NO_WRAP);
                prefs.edit().putString(KEY_NAME, key).commit();
            }
        }
        return key;
    }

    public static String encrypt(String key, String value) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, toKeySpec(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String value) throws Exception {
        byte[] data = Base64.decode(value, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, toKeySpec(key), new IvParameterSpec(Arrays.copyOf(data, 16)));
        byte[] plain = cipher.doFinal(data, 16, data.length - 16);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec toKeySpec(String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }
}
