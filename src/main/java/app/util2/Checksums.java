/*
 * Builds and compares request checksums; a checksum is the bytes of the hex MD5 text of a
 * fixed-format string.
 */
package app.util2;

public abstract class Checksums {
    
    /**
     * Both arrays must be non-null and non-empty, so two empty arrays compare as false.
     */
    public static boolean equalBytes(byte[] a, byte[] b) {
        if (a != null && a.length != 0 && b != null && b.length != 0) {
            if (a.length != b.length) return false;
            for (int i = 0; i < a.length; i++) {
                if (a[i] != b[i]) return false;
            }
            return true;
        }
        return false;
    }

    public static byte[] buildChecksum(int version, String pkg, String appKey, String sessionId) {
        // For example, version 10100 produces MetaReq=10100&pkg&appKey&sessionId.
        String raw = "MetaReq=" + version + "&" + pkg + "&" + appKey + "&" + sessionId;
        String md5 = Md5Util.MD5_DIGESTER.digest(raw.getBytes());
        return md5.getBytes();
    }
}
