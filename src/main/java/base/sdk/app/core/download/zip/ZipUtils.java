package base.sdk.app.core.download.zip;

import app.util3.DebugLog;
import io.mmap.Segment;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the central directory of a zip held in a (partly downloaded) temp file.
 */
public class ZipUtils {

    /**
     * Trails an encoded zip: [zip bytes XORed with the key][key][SIGNATURE].
     */
    public static final byte[] SIGNATURE = "demo-corp-t2p-zip-enc-v1".getBytes(Charset.forName("UTF-8"));

    static final int END_SIG = 0x06054b50;
    static final int CEN_SIG = 0x02014b50;
    static final int END_HEADER_SIZE = 22;
    static final int CEN_HEADER_SIZE = 46;

    /**
     * True when the first size bytes of raf end with SIGNATURE.
     */
    public static boolean isEncoded(RandomAccessFile raf, long size) throws IOException {
        if (size < SIGNATURE.length) {
            return false;
        }
        byte[] tail = readBytes(raf, size - SIGNATURE.length, SIGNATURE.length);
        for (int i = 0; i < SIGNATURE.length; i++) {
            if (tail[i] != SIGNATURE[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Searches [off, off + len) backwards for the end-of-central-directory record and returns the
     * central directory's range, or null when there is none.
     */
    public static Segment readCentralDirSegment(RandomAccessFile raf, long off, int len) {
        if (off < 0) {
            len += (int) off;
            off = 0;
        }
        if (len < END_HEADER_SIZE) {
            return null;
        }
        try {
            byte[] buf = readBytes(raf, off, len);
            for (int i = len - END_HEADER_SIZE; i >= 0; i--) {
                if (readInt(buf, i) != END_SIG) {
                    continue;
                }
                long size = readInt(buf, i + 12) & 0xFFFFFFFFL;
                long start = readInt(buf, i + 16) & 0xFFFFFFFFL;
                if (start + size <= off + i) {
                    return new Segment(start, start + size);
                }
            }
        } catch (IOException e) {
            DebugLog.error(e, "<h4xd6d>");
        }
        return null;
    }

    /**
     * Parses the central directory at centralDir. The entries come back ordered by their place in
     * the archive. Returns null when the directory cannot be read.
     */
    public static List<ZipEntry> readEntries(RandomAccessFile raf, Segment centralDir) {
        try {
            byte[] dir = readBytes(raf, centralDir.start, (int) (centralDir.end - centralDir.start));
            List<long[]> offsets = new ArrayList<>();
            List<String> names = new ArrayList<>();
            int p = 0;
            while (p + CEN_HEADER_SIZE <= dir.length && readInt(dir, p) == CEN_SIG) {
                int nameLen = readShort(dir, p + 28);
                int recordLen = CEN_HEADER_SIZE + nameLen + readShort(dir, p + 30) + readShort(dir, p + 32);
                if (p + recordLen > dir.length) {
                    return null;
                }
                names.add(new String(dir, p + CEN_HEADER_SIZE, nameLen, Charset.forName("UTF-8")));
                offsets.add(new long[]{readInt(dir, p + 42) & 0xFFFFFFFFL, names.size() - 1});
                p += recordLen;
            }
            Collections.sort(offsets, (a, b) -> Long.compare(a[0], b[0]));
            List<ZipEntry> entries = new ArrayList<>();
            for (int i = 0; i < offsets.size(); i++) {
                long start = offsets.get(i)[0];
                long end = i + 1 < offsets.size() ? offsets.get(i + 1)[0] : centralDir.start;
                entries.add(new ZipEntry(names.get((int) offsets.get(i)[1]), start, end));
            }
            return entries;
        } catch (IOException e) {
            DebugLog.error(e, "<h4xd6d>");
            return null;
        }
    }

    /**
     * Reads the entries of the zip held in the first size bytes of raf, or null.
     */
    public static List<ZipEntry> scanEntries(RandomAccessFile raf, long size) {
        Segment centralDir = readCentralDirSegment(raf, size - 4096, 4096);
        if (centralDir == null || centralDir.end > size) {
            return null;
        }
        return readEntries(raf, centralDir);
    }

    static byte[] readBytes(RandomAccessFile raf, long off, int len) throws IOException {
        byte[] buf = new byte[len];
        raf.seek(off);
        raf.readFully(buf);
        return buf;
    }

    /**
     * Little-endian, as everywhere in the zip format.
     */
    static int readInt(byte[] buf, int p) {
        return (buf[p] & 0xFF) | ((buf[p + 1] & 0xFF) << 8) | ((buf[p + 2] & 0xFF) << 16) | ((buf[p + 3] & 0xFF) << 24);
    }

    static int readShort(byte[] buf, int p) {
        return (buf[p] & 0xFF) | ((buf[p + 1] & 0xFF) << 8);
    }

    static void writeInt(byte[] buf, int p, long value) {
        for (int i = 0; i < 4; i++) {
            buf[p + i] = (byte) (value >>> (8 * i));
        }
    }

    static void writeShort(byte[] buf, int p, int value) {
        buf[p] = (byte) value;
        buf[p + 1] = (byte) (value >>> 8);
    }
}
