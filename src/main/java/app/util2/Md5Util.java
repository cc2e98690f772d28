/*
 * Hashes bytes with a named MessageDigest algorithm and renders the digest as lowercase hex, two
 * characters per byte; MD5_DIGESTER is the shared MD5 instance used for checksums.
 */
package app.util2;

import java.security.MessageDigest;

public abstract class Md5Util {
    
    public static final Digester MD5_DIGESTER = new Digester("MD5");

    public static class Digester {
        public final String algorithm;

        public Digester(String algorithm) {
            this.algorithm = algorithm;
        }

        /**
         * Creates a new MessageDigest on each call, so the digester holds no per-hash state; an
         * unknown algorithm or any other exception returns null.
         */
        public String digest(byte[] data) {
            try {
                MessageDigest digest = MessageDigest.getInstance(algorithm);
                byte[] hash = digest.digest(data);
                return bytesToHex(hash);
            } catch (Exception e) {
                return null;
            }
        }
    }
    public static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5", "6", "7", "8",
            "9", "a", "b", "c", "d", "e", "f" };

    public static String byteToHex(byte b) {
        // Masking with 0xf removes the sign extension of negative bytes: byte -1 (0xff) gives high
        // 15 and low 15, so "ff".
        int high = (b >> 4) & 0xf;
        int low = b & 0xf;
        return HEX_DIGITS[high] + HEX_DIGITS[low];
    }

    public static String bytesToHex(byte[] bytes) {
        return toHexString(bytes);
    }

    /**
     * An empty array gives an empty string.
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(byteToHex(b));
        }
        return builder.toString();
    }
}
