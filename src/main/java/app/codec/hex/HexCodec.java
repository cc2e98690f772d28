package app.codec.hex;

/**
 * Converts raw bytes to a hexadecimal string representation.
 *
 * @param bytes      the byte array to encode
 * @param lowerCase  {@code true} to use lowercase letters,
 *                   {@code false} to use uppercase letters
 * @return the hexadecimal string, or {@code null} if the input is null
 */
public class HexCodec {

    /**
     * Lookup tables indexed by a nibble value from 0 to 15.
     */
    private static final char[] UPPER_HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    private static final char[] LOWER_HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String bytesToHex(byte[] bytes, boolean lowerCase) {
        if (bytes == null) return null;
        final char[] digits = lowerCase ? LOWER_HEX_DIGITS : UPPER_HEX_DIGITS;
        // Each byte becomes two chars, so an empty array gives an empty string.
        final char[] result = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int offset = i * 2;
            // The shift sign-extends negative bytes, so the mask keeps only the high nibble;
            // (byte) 0xA5 gives "A5" or "a5".
            result[offset] = digits[(bytes[i] >> 4) & 0x0F];
            result[offset + 1] = digits[bytes[i] & 0x0F];
        }
        return new String(result);
    }
}
