package app.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with PKCS5 padding. The key text's UTF-8 bytes are the AES key (16, 24 or 32 bytes);
 * the parameter text gives the 16-byte IV (cut or padded with zeros).
 */
public final class CipherUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * Returns null when the data cannot be encrypted.
     */
    public static byte[] encrypt(String key, byte[] data, String cipherParam) {
        return run(Cipher.ENCRYPT_MODE, key, data, cipherParam);
    }

    /**
     * Returns null when the data cannot be decrypted.
     */
    public static byte[] decrypt(String key, byte[] data, String cipherParam) {
        return run(Cipher.DECRYPT_MODE, key, data, cipherParam);
    }

    private static byte[] run(int mode, String key, byte[] data, String cipherParam) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            byte[] iv = Arrays.copyOf(cipherParam == null ? new byte[0] : cipherParam.getBytes(StandardCharsets.UTF_8), 16);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, keySpec, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
