/*
 * Creates the shared Digest instances in a static block and supplies the MessageDigest helpers
 * they call. Text is encoded as UTF-8 before hashing, file hashing reads a bounded byte range in
 * fixed blocks, and the string variants hex-encode the raw digest with HexCodec. Failures are
 * caught and printed, and the byte-returning helpers then return null.
 */
package sdk.client.app.impl.core.digest;

import app.codec.hex.HexCodec;
import io.mmap.CharsetConstants;
import sdk.client.app.impl.core.io.IoUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.security.MessageDigest;

public class Digests {

    public static final Digest SHA1;
    public static final Digest SHA512;

    static {
        // Only SHA1 and SHA512 get fields; the SHA and SHA-256 instances are reachable only
        // through Digest.instances.
        new Digest("SHA");
        SHA1 = new Digest("SHA1");
        new Digest("SHA-256");
        SHA512 = new Digest("SHA-512");
    }

    static class DigestUtil {

        static String hashFileRange(String algorithm, final File f, final long from, final long to,
                                    final boolean uc) {
            return HexCodec.bytesToHex(digestFile(algorithm, f, from, to), uc);
        }

        static String hashText(String algorithm, final String text, final boolean uc) {
            return HexCodec.bytesToHex(digestText(algorithm, text), uc);
        }

        static byte[] digestFile(String algorithm, final File f, final long from, final long to) {
            // length is the byte count from from up to, but not including, to.
            final long length = to - from;
            RandomAccessFile raf = null;
            try {
                try {
                    raf = new RandomAccessFile(f, "");
                    raf.seek(from);

                    MessageDigest md = MessageDigest.getInstance(algorithm);
                    byte[] bytes = new byte[16384];
                    long read_count = 0;

                    while (true) {
                        int len = raf.read(bytes);
                        if (len != -1) {
                            read_count += len;

                            // Blocks that stay within length are hashed whole and the block that
                            // crosses it is cut back. With length 20000, the first read ends at
                            // 16384 and is kept; the second brings the total to 32768, so only
                            // 16384 - 12768 = 3616 bytes are hashed, giving 20000.
                            if (read_count <= length) {
                                md.update(bytes, 0, len);
                                continue;
                            }

                            // 超出范围的部分不计入摘要
                            md.update(bytes, 0, len - (int) (read_count - length));
                        }
                        // Reached either at end of file or right after the trimmed final block.
                        break;
                    }

                    return md.digest();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } finally {
                // closeQuietly runs on every path, including when an exception leads to the null
                // return.
                IoUtils.closeQuietly(raf);
            }

            return null;
        }

        static byte[] digestText(String algorithm, String text) {
            return digestTextWith(algorithm, text, CharsetConstants.UTF8);
        }

        static byte[] digestTextWith(String algorithm, String text, Charset charset) {
            return digestBytes(algorithm, text.getBytes(charset));
        }

        static byte[] digestBytes(String algorithm, byte[] bytes) {
            try {
                return MessageDigest.getInstance(algorithm).digest(bytes);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
