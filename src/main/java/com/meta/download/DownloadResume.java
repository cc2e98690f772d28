/*
 * Splits a download into byte-range segments, each with an atomic count of bytes fetched, and
 * stores that state as a trailer in a temp file. writeTo lays the trailer out at resetPos in this
 * order: a 4-byte segment count, 24 bytes per segment (start, end, downloaded), a key-length byte
 * and the key, the URL, the 8-byte resetPos, and MAGIC. readInto parses it from the end back: it
 * checks MAGIC, reads the offset and then decodes the rest. writeSegments later rewrites only the
 * 24-byte records in place. Workers share segments through acquireSegment, claimSegment and
 * releaseSegment, all under the segments list's monitor.
 */
package com.meta.download;

import io.mmap.MappedFileUtils;
import app.util3.DebugLog;
import lib.core.app.base.download.codec.ByteCodec;
import lib.core.app.base.download.codec.NumberCodec;

import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.BytesException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.FileException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.__ErrorCodeException__;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadResume {
    /**
     * Marker written as the very last bytes of the trailer and checked first when reading.
     */
    private static final byte[] MAGIC = "demo-corp-t2p-d8r-v1.0.0".getBytes(Charset.forName("UTF-8"));

    final List<Segment> segments = new Vector<>();
    String url = null;

    /**
     * Segments currently held by a worker; read and changed only while holding the segments
     * monitor.
     */
    private final Set<Segment> claimedSegments = new HashSet<>();

    /**
     * Length of the downloaded data; after a read it equals the trailer's offset.
     */
    volatile long totalSize = 0L;
    /**
     * Written as a one-byte length plus bytes, so writeTo rejects keys over 127 bytes.
     */
    volatile byte[] secretKey = null;
    /**
     * Serializes writeSegments only; it is not the monitor used for claiming segments.
     */
    private final Object lock = new Object();

    static <T extends DownloadResume> T readInto(T tp, File dlTmpFile, RandomAccessFile downloadRaf) throws FileException {
        try {
            final int eof = MAGIC.length;
            // end is the fixed tail: the 8-byte trailer offset followed by MAGIC.
            int end = eof + /*offsetIndex*/8;

            long fileSize = dlTmpFile.length();
            // Smallest acceptable file: the tail, a count, one 24-byte segment and 19 more bytes
            // for the key and URL fields.
            int min = end + /*segmentsSize*/ 4
                    + /*one segment*/ 24
                    + 4 + 12 + 1 + 1 + 1;
            if (fileSize < min) {
                throw new FileException("file size not enough: " + fileSize, 0x3L);
            }
            byte[] last = new byte[end];
            downloadRaf.seek(fileSize - end);
            downloadRaf.read(last);

            //magic end
            if (!ByteCodec.e(last, 8, MAGIC, 0, eof)) {
                throw new FileException("end magic error", 0x3L);
            }
            long segmentsOffset = NumberCodec.f(last, 0);
            if (segmentsOffset < 0) {
                throw new FileException("segmentsOffset error: " + segmentsOffset, 0x3L);
            }

            // The offset must leave room for at least MAGIC, 12 bytes and one 24-byte segment
            // record after it.
            if (segmentsOffset > fileSize - (eof + 12 + 24)) {
                throw new FileException("segmentsOffset error: " + segmentsOffset + " dlTmpFile size is: " + fileSize, 0x3L);
            }
            DebugLog.info("<h4xd6d> segmentsOffset %s", segmentsOffset);

            // Everything between the offset and the tail. For example, fileSize − segmentsOffset =
            // 100 gives 100 − end bytes.
            int buffLen = (int) (fileSize - segmentsOffset) - end;
            byte[] buff = new byte[buffLen];
            downloadRaf.seek(segmentsOffset);
            downloadRaf.read(buff);

            int p = 0;
            //segment size
            int size = NumberCodec.a(buff, p);
            p += 4;
            if (size <= 0) {
                throw new FileException("segmentsSize error: " + size, 0x3L);
            }

            long totalDownloadSize = 0;
            for (int i = 0; i < size; i++) {
                final long start = NumberCodec.f(buff, p);
                p += 8;
                final long end2 = NumberCodec.f(buff, p);
                p += 8;
                final long downloaded = NumberCodec.f(buff, p);
                p += 8;
                final Segment segInfo = new Segment(start, end2, downloaded);
                tp.segments.add(segInfo);
                // Sum of segment lengths, used only in the log line below.
                totalDownloadSize += (end2 - start);
                DebugLog.info("<h4xd6d> segInfo %s", segInfo);
            }
            DebugLog.info("<h4xd6d> getFromTemFile  fileSize:%s, totalDownloadSize:%s, segments.size:%s", fileSize, totalDownloadSize, tp.segments.size());

            DebugLog.info("<h4xd6d> get secret info");
            // The length byte is signed, so a value above 127 reads as negative and is rejected;
            // this matches the 127-byte limit in writeTo.
            int keysizeRes = buff[p];
            if (keysizeRes < 0) {
                throw new FileException("secretSize error: " + keysizeRes, 0x3L);
            }
            p += 1;
            byte[] secretKey = new byte[keysizeRes];
            System.arraycopy(buff, p, secretKey, 0, secretKey.length);
            p += secretKey.length;
            tp.secretKey = secretKey;
            int endPos = p;
            DebugLog.info("<h4xd6d> read url p %s buff size %s", endPos, buff.length);
            String url = ByteCodec.d(buff, endPos);
            tp.url = url;
            // The URL must begin with http or file; https also passes.
            if (tp.url == null || !tp.url.matches("(?:http|file).*")) {
                throw new FileException("read url failed: " + tp.url, 0x3L);
            }
            // writeTo places the trailer right after the data and stores that position, so the
            // offset is the data length.
            tp.totalSize = segmentsOffset;
            return tp;
        } catch (IOException e) {
            throw new FileException(e, 0x3L);
        }
    }

    /**
     * Returns null instead of throwing when the temp file cannot be parsed.
     */
    static DownloadResume readFrom(File dlTmpFile, RandomAccessFile downloadRaf) {
        return readQuietly(new DownloadResume(), dlTmpFile, downloadRaf);
    }

    /**
     * segmentSize must be positive or the division throws. Example: totalSize 2,000,000 and
     * segmentSize 786,432 give two full segments [0, 786,432) and [786,432, 1,572,864), plus a
     * remainder segment [1,572,864, 2,000,000). totalSize 0 gives no segments.
     */
    static DownloadResume create(String urlStr, long totalSize, long segmentSize) {
        DownloadResume resume = new DownloadResume();
        int size = (int) (totalSize / segmentSize);
        for (int i = 0; i < size; i++) {
            // i is promoted to long here, so large offsets do not overflow int.
            long integer = i * segmentSize;
            final Segment info = new Segment(integer, integer + segmentSize, 0);
            resume.segments.add(info);
        }
        if (totalSize % segmentSize > 0) {
            final Segment info = new Segment(size * segmentSize, totalSize, 0);
            resume.segments.add(info);
        }
        resume.url = urlStr;
        resume.totalSize = totalSize;
        return resume;
    }

    /**
     * Logs and returns null when readInto fails with an __ErrorCodeException__.
     */
    static <T extends DownloadResume> T readQuietly(T tp, File dlTmpFile, RandomAccessFile downloadRaf) {
        try {
            return readInto(tp, dlTmpFile, downloadRaf);
        } catch (__ErrorCodeException__ e) {
            DebugLog.error(e, "<h4xd6d> get from %s failed", dlTmpFile);
            return null;
        }
    }

    /**
     * Returns the first segment in list order that is neither finished nor claimed, and marks it
     * claimed in the same locked step. It returns null when none is left. Locking the segments
     * monitor keeps two workers from taking the same segment.
     */
    Segment acquireSegment() {
        synchronized (segments) {
            for (Segment segment : segments) {
                final boolean finished = segment.isFinished();
                if (finished) {
                    continue;
                }

                final boolean claimed = claimedSegments.contains(segment);
                if (claimed) {
                    continue;
                }

                claimedSegments.add(segment);
                return segment;
            }
        }
        return null;
    }

    /**
     * Packs each segment into 24 bytes using a snapshot of its downloaded count, then overwrites
     * the records already in the trailer. This is only correct if the segment count and resetPos
     * match the ones writeTo used.
     */
    DownloadResume writeSegments(RandomAccessFile dlTmpFile, long resetPos) throws FileException {
        synchronized (lock) {
            int size = segments.size();
            int buffLen = size * 24;
            byte[] buff = new byte[buffLen];
            int p = 0;
            for (int i = 0; i < segments.size(); i++) {
                final Segment segment = segments.get(i);
                final boolean res = NumberCodec.c(segment.start, buff, p);
                if (!res) {
                    throw new FileException(i + " trans seg info failed: " + segment, 0x3L);
                }
                p += 8;
                final boolean res1 = NumberCodec.c(segment.end, buff, p);
                if (!res1) {
                    throw new FileException(i + " trans seg info failed: " + segment, 0x3L);
                }
                p += 8;
                final boolean res2 = NumberCodec.c(segment.downloaded.get(), buff, p);
                if (!res2) {
                    throw new FileException(i + " trans seg info failed: " + segment, 0x3L);
                }
                p += 8;
            }
            MappedByteBuffer mbb = null;
            //seg size
            long offsetPos = 4 + resetPos;
            try {
                mbb = MappedFileUtils.map(dlTmpFile, offsetPos, buffLen);
                mbb.put(buff, 0, buff.length);
            } catch (IOException e) {
                throw new FileException("baseFileSize:" + resetPos + " buff.length:" + buff.length, e, 0x3L);
            } finally {
                MappedFileUtils.unmap(mbb);
            }

            return this;
        }//synchronized
    }

    /**
     * Builds the whole trailer in one buffer and writes it at resetPos. Example with 3 segments,
     * no key and a 20-byte URL: 4 + 72 + 1 + 0 + 4 + 20 + 8 + MAGIC.length = 109 + MAGIC.length
     * bytes.
     */
    DownloadResume writeTo(RandomAccessFile dlTmpFile, long resetPos, boolean truncateTmpFile) throws BytesException, FileException {
        try {
            int segdataLen = segments.size() * 24;
            int p = 0;
            //segments size
            int buffSize = 4 + segdataLen;
            // One byte for the key length, written even when there is no key.
            buffSize += 1;

            int keyLen = 0;
            byte[] key = null;
            if (secretKey != null) {
                key = secretKey;
                keyLen += key.length;
            }
            buffSize += keyLen;

            byte[] src = this.url.getBytes(Charset.forName("UTF-8"));
            int urlLen = src.length;
            // Four extra bytes reserved beside the URL bytes for ByteCodec.b's encoding.
            buffSize += 4;
            buffSize += urlLen;

            int beginPos = 8;
            buffSize += beginPos;

            int eof = MAGIC.length;
            buffSize += eof;

            byte[] buff = new byte[buffSize];
            DebugLog.info("<h4xd6d> buffSize %s", buffSize);
            if (!NumberCodec.b(segments.size(), buff, p)) {
                throw new BytesException("trans seg size failed: " + segments.size(), 0x3L);
            }
            p += 4;
            for (int i = 0; i < segments.size(); i++) {
                final Segment segment = segments.get(i);
                DebugLog.info("<h4xd6d> initFile i %s p %s", i, p);

                final boolean res = NumberCodec.c(segment.start, buff, p);
                if (!res) {
                    throw new BytesException(i + " trans seg info failed: " + segment, 0x3L);
                }
                p += 8;
                final boolean res1 = NumberCodec.c(segment.end, buff, p);
                if (!res1) {
                    throw new BytesException(i + " trans seg info failed: " + segment, 0x3L);
                }
                p += 8;
                final boolean res2 = NumberCodec.c(segment.downloaded.get(), buff, p);
                if (!res2) {
                    throw new BytesException(i + " trans seg info failed: " + segment, 0x3L);
                }
                p += 8;
            }

            if (key != null) {
                if (key.length > 127) {
                    throw new BytesException("decode key can not longer than 127", 0x3L);
                } else {
                    buff[p] = (byte) key.length;
                }
                p += 1;

                System.arraycopy(key, 0, buff, p, key.length);
                p += key.length;
            } else {
                buff[p] = 0;
                p += 1;
            }

            // ByteCodec.b returns the number of bytes it wrote; 0 means failure, and p advances by
            // the returned count.
            int u = ByteCodec.b(this.url, buff, p);
            if (u == 0) {
                throw new BytesException("write url failed: " + url, 0x3L);
            }
            p += u;

            final boolean res = NumberCodec.c(resetPos, buff, p);
            if (!res) {
                throw new BytesException("trans seg begin pos failed: " + resetPos, 0x3L);
            }
            p += 8;

            System.arraycopy(MAGIC, 0, buff, p, eof);
            // Truncating drops every byte, including the data before resetPos; RandomAccessFile
            // leaves the regrown part undefined.
            if (truncateTmpFile) {
                dlTmpFile.setLength(0);
            }

            // Setting the exact length also cuts off any older, longer trailer left past the new
            // one.
            dlTmpFile.setLength(resetPos + buffSize);
            dlTmpFile.seek(resetPos);
            dlTmpFile.write(buff);

            return this;
        } catch (IOException e) {
            throw new FileException(e, 0x3L);
        }
    }

    /**
     * Marks a segment as held without searching; null is ignored.
     */
    void claimSegment(Segment segment) {
        if (segment == null) return;
        synchronized (segments) {
            claimedSegments.add(segment);
        }
    }

    /**
     * Makes an unfinished segment available to acquireSegment again.
     */
    void releaseSegment(Segment segment) {
        if (segment == null) return;
        synchronized (segments) {
            claimedSegments.remove(segment);
        }
    }

    /**
     * Iterates without the segments monitor; an empty list counts as complete.
     */
    boolean isComplete() {
        for (Segment segment : segments) {
            if (!segment.isFinished()) {
                return false;
            }
        }
        return true;
    }

    static class Segment extends io.mmap.Segment {

        final AtomicLong downloaded;

        Segment(long start, long end, long downloadedSize) {
            super(start, end);
            downloaded = new AtomicLong(downloadedSize);
        }

        boolean isFinished() {
            // Exact equality: a 786,432-byte segment is finished only when the count is exactly
            // 786,432.
            return downloaded.get() == end - start;
        }

        @Override
        public String toString() {
            // Appends progress, for example "(1024/786432)".
            return super.toString() + "(" + downloaded + "/" + (end - start) + ")";
        }
    }

}
