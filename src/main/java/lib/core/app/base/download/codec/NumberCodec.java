package lib.core.app.base.download.codec;

/**
 * Big-endian ints and longs in byte arrays. The writers return false when the value does not fit
 * at that offset.
 */
public class NumberCodec {

    /**
     * Reads the 4-byte int at off.
     */
    public static int a(byte[] buf, int off) {
        return ((buf[off] & 0xFF) << 24)
                | ((buf[off + 1] & 0xFF) << 16)
                | ((buf[off + 2] & 0xFF) << 8)
                | (buf[off + 3] & 0xFF);
    }

    /**
     * Writes value as 4 bytes at off.
     */
    public static boolean b(int value, byte[] buf, int off) {
        if (buf == null || off < 0 || off + 4 > buf.length) {
            return false;
        }
        for (int i = 3; i >= 0; i--) {
            buf[off + i] = (byte) value;
            value >>>= 8;
        }
        return true;
    }

    /**
     * Writes value as 8 bytes at off.
     */
    public static boolean c(long value, byte[] buf, int off) {
        if (buf == null || off < 0 || off + 8 > buf.length) {
            return false;
        }
        for (int i = 7; i >= 0; i--) {
            buf[off + i] = (byte) value;
            value >>>= 8;
        }
        return true;
    }

    /**
     * Reads the 8-byte long at off.
     */
    public static long f(byte[] buf, int off) {
        long value = 0L;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (buf[off + i] & 0xFFL);
        }
        return value;
    }
}
