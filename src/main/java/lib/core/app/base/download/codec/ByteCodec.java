package lib.core.app.base.download.codec;

import java.nio.charset.Charset;

/**
 * Byte helpers for the resume trailer: comparing byte ranges and storing a string as a 4-byte
 * length followed by its UTF-8 bytes.
 */
public class ByteCodec {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * True when len bytes of a from aOff equal len bytes of b from bOff. A range outside either
     * array gives false.
     */
    public static boolean e(byte[] a, int aOff, byte[] b, int bOff, int len) {
        if (a == null || b == null || aOff < 0 || bOff < 0 || len < 0
                || aOff + len > a.length || bOff + len > b.length) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (a[aOff + i] != b[bOff + i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads a string written by b. Returns null when the stored length does not fit in buf.
     */
    public static String d(byte[] buf, int off) {
        if (buf == null || off < 0 || off + 4 > buf.length) {
            return null;
        }
        int len = NumberCodec.a(buf, off);
        if (len < 0 || off + 4 + len > buf.length) {
            return null;
        }
        return new String(buf, off + 4, len, UTF8);
    }

    /**
     * Writes s at off and returns the number of bytes written (4 + its UTF-8 length), or 0 when it
     * does not fit.
     */
    public static int b(String s, byte[] buf, int off) {
        if (s == null) {
            return 0;
        }
        byte[] bytes = s.getBytes(UTF8);
        if (buf == null || off < 0 || off + 4 + bytes.length > buf.length) {
            return 0;
        }
        NumberCodec.b(bytes.length, buf, off);
        System.arraycopy(bytes, 0, buf, off + 4, bytes.length);
        return 4 + bytes.length;
    }
}
