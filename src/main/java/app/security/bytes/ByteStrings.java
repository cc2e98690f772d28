package app.security.bytes;

import java.nio.charset.StandardCharsets;

public final class ByteStrings {

    /**
     * Decodes the bytes as UTF-8 text; null stays null.
     */
    public static String toText(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }
}
