/*
 * Encrypts a string with AES, using the key string's bytes directly as the key, and returns the
 * ciphertext as single-line Base64.
 */
package app.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    public static String encryptAes(String content,String key) {
        // Empty or null content, or an empty key, is returned unchanged without encryption.
        if(TextUtils.isEmpty(content)) return content;
        if(TextUtils.isEmpty(key))
        {
            return content;
        }
        try {
            byte[] encryptedByteData = aesEncryptBytes(key, content);
            String encryptedStringData = new String(Base64.encode(encryptedByteData,Base64.DEFAULT));
            // Base64.DEFAULT breaks its output into lines, so the newlines are stripped to give
            // one continuous string.
            if (encryptedStringData.contains("\n")) {
                encryptedStringData = encryptedStringData.replace("\n", "");
            }
            return encryptedStringData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure ends here with an empty string, for example a key whose byte length is not
        // 16, 24 or 32.
        return "";
    }

    private static byte[] aesEncryptBytes(String password, String cleartext)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // getBytes uses the platform default charset, so the key length counts encoded bytes
        // rather than characters.
        byte[] rawKey = password.getBytes();

        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");

        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

        return cipher.doFinal(cleartext.getBytes(StandardCharsets.UTF_8));
    }
}
