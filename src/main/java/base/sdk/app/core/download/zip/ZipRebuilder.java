package base.sdk.app.core.download.zip;

import app.util3.DebugLog;
import io.mmap.Segment;
import sdk.client.app.impl.core.io.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes a new zip holding only some entries of the zip downloaded into a temp file.
 */
public class ZipRebuilder {

    /**
     * Copies the entries named in names from the zip in the first size bytes of tmp into out,
     * with a central directory of their own. Returns false when the source cannot be read, an
     * entry is missing, or out cannot be written.
     */
    public static boolean rebuild(File tmp, long size, Set<String> names, File out) {
        RandomAccessFile src = null;
        RandomAccessFile dst = null;
        try {
            src = new RandomAccessFile(tmp, "r");
            Segment centralDir = ZipUtils.readCentralDirSegment(src, size - 4096, 4096);
            if (centralDir == null) {
                return false;
            }
            List<ZipEntry> entries = ZipUtils.readEntries(src, centralDir);
            if (entries == null) {
                return false;
            }
            Map<String, ZipEntry> byName = new HashMap<>();
            for (ZipEntry entry : entries) {
                byName.put(entry.name, entry);
            }
            byte[] dir = ZipUtils.readBytes(src, centralDir.start, (int) (centralDir.end - centralDir.start));

            File parent = out.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            dst = new RandomAccessFile(out, "rw");
            dst.setLength(0);

            ByteArrayOutputStream newDir = new ByteArrayOutputStream();
            byte[] copyBuf = new byte[32 << 10];
            long pos = 0;
            int count = 0;
            int p = 0;
            while (p + ZipUtils.CEN_HEADER_SIZE <= dir.length && ZipUtils.readInt(dir, p) == ZipUtils.CEN_SIG) {
                int nameLen = ZipUtils.readShort(dir, p + 28);
                int recordLen = ZipUtils.CEN_HEADER_SIZE + nameLen + ZipUtils.readShort(dir, p + 30) + ZipUtils.readShort(dir, p + 32);
                String name = new String(dir, p + ZipUtils.CEN_HEADER_SIZE, nameLen, Charset.forName("UTF-8"));
                ZipEntry entry = byName.get(name);
                if (names.contains(name) && entry != null) {
                    // The local header, data and any data descriptor move as they are; only the
                    // local header offset in the copied central record changes.
                    src.seek(entry.start);
                    long left = entry.end - entry.start;
                    while (left > 0) {
                        int n = src.read(copyBuf, 0, (int) Math.min(copyBuf.length, left));
                        if (n < 0) {
                            throw new IOException("unexpected end of " + tmp + " in " + name);
                        }
                        dst.write(copyBuf, 0, n);
                        left -= n;
                    }
                    byte[] record = new byte[recordLen];
                    System.arraycopy(dir, p, record, 0, recordLen);
                    ZipUtils.writeInt(record, 42, pos);
                    newDir.write(record);
                    pos += entry.end - entry.start;
                    count++;
                }
                p += recordLen;
            }
            if (count < names.size()) {
                DebugLog.warn("<h4xd6d> rebuild %s found %s of %s entries", out, count, names.size());
                return false;
            }

            byte[] end = new byte[ZipUtils.END_HEADER_SIZE];
            ZipUtils.writeInt(end, 0, ZipUtils.END_SIG);
            ZipUtils.writeShort(end, 8, count);
            ZipUtils.writeShort(end, 10, count);
            ZipUtils.writeInt(end, 12, newDir.size());
            ZipUtils.writeInt(end, 16, pos);
            dst.write(newDir.toByteArray());
            dst.write(end);
            return true;
        } catch (IOException e) {
            DebugLog.error(e, "<h4xd6d> rebuild %s failed", out);
            return false;
        } finally {
            IoUtils.closeQuietly(src);
            IoUtils.closeQuietly(dst);
        }
    }
}
