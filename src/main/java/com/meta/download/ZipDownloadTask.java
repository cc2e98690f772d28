/*
 * Builds a resumable download plan for a zip archive from its entry list. initZipFrom reports
 * which entries already exist and assigns each entry an index. It then turns entries into byte
 * segments, merges adjacent ones and splits them into chunks of about segSize. Finally it orders
 * the chunks from highest index to lowest and stores them with the url, size and key. create
 * instead restores a task from a saved file through readQuietly. writeTo always routes through
 * writeResumeTo into the base class writeTo.
 */
package com.meta.download;

import base.sdk.app.core.download.callback.ChangeListener;
import base.sdk.app.core.download.callback.ChunkFilter;
import base.sdk.app.core.download.callback.SizeLimiter;
import app.util3.DebugLog;
import base.sdk.app.core.download.zip.ZipEntry;

import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.BytesException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.FileException;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ZipDownloadTask extends DownloadResume {

    /**
     * A Segment tagged with its entry's index; the index drives both merging and download order.
     */
    private static class ZipSegment extends Segment {

        private ZipSegment(long start, long end, int sigIndex) {
            super(start, end, 0);
            this.sigIndex = sigIndex;
        }

        private volatile int sigIndex;
    }

    private static int compareByStart(ZipSegment o1, ZipSegment o2) {
        return Long.compare(o1.start, o2.start);
    }

    static ZipDownloadTask create(File file, RandomAccessFile tmpFile) {
        return readQuietly(new ZipDownloadTask(), file, tmpFile);
    }

    /**
     * segSize must be positive: with 0, the chunk loop below never advances. Segment ends are
     * exclusive, so a segment's length is end - start.
     */
    static ZipDownloadTask initZipFrom(
            List<ZipEntry> entryList, ChunkFilter existsFn, ChangeListener setFn, SizeLimiter nameFn,
            String url, byte[] secretKey,
            long segEnd, long fileSize, long segSize
    ) {
        ZipDownloadTask download = new ZipDownloadTask();
        List<ZipSegment> sigInfoList = new ArrayList<>();
        Set<String> sigSet = new HashSet<>();
        for (ZipEntry it : entryList) {
            // existsFn is asked once per entry name, and the collected set goes to setFn once,
            // before any segment is built; a duplicate name appears only once in that set.
            if (existsFn.accept(it.name)) {
                sigSet.add(it.name);
            }
        }
        setFn.onChange(sigSet);

        long minKeyIndexOffset = Long.MAX_VALUE;

        for (ZipEntry e : entryList) {
            // A negative index drops the entry from the plan, but its start still counts toward
            // the lowest offset.
            int sigIndex = nameFn.sizeOf(e.name);

            long keyIndexOffset = e.start;
            if (keyIndexOffset < minKeyIndexOffset) {
                minKeyIndexOffset = keyIndexOffset;
            }

            if (sigIndex >= 0) {
                sigInfoList.add(new ZipSegment(keyIndexOffset, e.end, sigIndex));
            }
        }

        // everything before the first entry is downloaded as its own segment
        if (minKeyIndexOffset > 0) {
            // The header segment gets index 0. With an empty entry list the lowest offset stays
            // Long.MAX_VALUE, so a single segment 0..Long.MAX_VALUE is added and then cut at
            // segEnd.
            sigInfoList.add(new ZipSegment(0, minKeyIndexOffset, 0));
        }

        // Sorting by start lets the merge below compare true neighbours.
        Collections.sort(sigInfoList, (Object o1, Object o2) -> {
            return compareByStart((ZipSegment) o1, (ZipSegment) o2);
        });

        // merge adjacent segments that share the same index
        Iterator<ZipSegment> iterator = sigInfoList.iterator();
        ZipSegment previous = null;
        while (iterator.hasNext()) {
            ZipSegment next = iterator.next();
            boolean remove = false;
            if (previous != null) {
                // Only exactly touching segments merge: [0,100) and [100,250) with the same index
                // become [0,250). A gap or a different index keeps both. Because previous stays
                // put after a removal, a run of three touching segments merges into one.
                if (previous.end == next.start) {
                    if (previous.sigIndex == next.sigIndex) {
                        previous.end = next.end;
                        iterator.remove();
                        remove = true;
                    }
                }
            }
            if (!remove) {
                previous = next;
            }
        }

        // split into chunks of segSize; a remainder shorter than half a chunk joins the last one
        List<ZipSegment> zipSigList2 = new ArrayList<>();
        for (ZipSegment kv : sigInfoList) {
            // Segments starting at or past segEnd are skipped, and those crossing it are cut at
            // segEnd.
            if (kv.start >= segEnd) {
                continue;
            }
            if (kv.end > segEnd) {
                kv.end = segEnd;
            }

            for (long i = kv.start; i < kv.end; ) {
                long end = Math.min(segSize, kv.end - i);
                ZipSegment p = new ZipSegment(i, i + end, kv.sigIndex);
                zipSigList2.add(p);
                i += end;

                // With segSize 100, [0,250) yields [0,100), [100,200) and [200,250), since a
                // 50-byte remainder is not below 50. [0,240) yields [0,100) and then [100,240),
                // because after 200 only 40 bytes remain and they join the last chunk.
                if (kv.end - i < segSize / 2) {
                    p.end = kv.end;
                    break;
                }
            }
        }

        // Higher indexes come first; Collections.sort is stable, so chunks with equal indexes keep
        // their start order.
        Collections.sort(zipSigList2, (Object o1, Object o2) -> {
            return compareByDesc((ZipSegment) o1, (ZipSegment) o2);
        });

        long totalDownloadSize = 0;
        for (ZipSegment kv : zipSigList2) {
            totalDownloadSize += kv.end - kv.start;
            DebugLog.debug("<h4xd6d> %s", kv);
        }
        DebugLog.debug("<h4xd6d> initZipFrom fileSize:%s, totalDownloadSize:%s, segEnd:%s, segSize:%s, sigInfoSize:%s", fileSize, totalDownloadSize,
                segEnd, segSize, zipSigList2.size());

        download.segments.addAll(zipSigList2);

        download.url = url;
        download.totalSize = fileSize;
        download.secretKey = secretKey;

        return download;
    }

    private static int compareByDesc(ZipSegment o1, ZipSegment o2) {
        return o2.sigIndex - o1.sigIndex;
    }

    @Override
    Segment acquireSegment() {
        return super.acquireSegment();
    }

    /**
     * This must call super.writeTo, because writeTo here delegates to writeResumeTo and
     * this.writeTo would recurse.
     */
    ZipDownloadTask writeResumeTo(RandomAccessFile file, long baseOffset, boolean largeFile) throws BytesException, FileException {
        super.writeTo(file, baseOffset, largeFile);
        return this;
    }

    /**
     * Callers holding the base type land here and are routed through writeResumeTo to the base
     * implementation, receiving this same object back.
     */
    @Override
    DownloadResume writeTo(RandomAccessFile file, long baseOffset, boolean largeFile) throws BytesException, FileException {
        return writeResumeTo(file, baseOffset, largeFile);
    }

    @Override
    boolean isComplete() {
        return super.isComplete();
    }
}
