/*
 * Downloads one URL into a target file by splitting it into byte-range segments that are fetched
 * in parallel into a memory-mapped temporary file, then checks the hash and renames the temporary
 * file into place. start runs runQueued on the shared pool, which passes runDownload through the
 * scheduler. runDownload locks on the temp path and calls openAndDownload, which submits
 * downloadFile to load or build the segment table and start one worker per thread, then polls
 * progress, saves segment state and watches for stalls until the work ends. Workers share
 * runningTasks, status, the adaptive timeouts, the stall counter and the current url, which a
 * redirect or a network failure may rewrite. Progress and speed reach the listeners
 * asynchronously, and runDownload reports its result through finish.
 */
package com.meta.download;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import shared.base.core.common.kit.file.FilePreparer;
import sdk.client.app.impl.core.digest.Digest;
import sdk.client.app.impl.core.digest.Digests;
import sdk.client.app.impl.core.io.IoUtils;
import io.mmap.MappedFileUtils;
import shared.base.core.common.kit.listener.CompletionListener;
import shared.base.core.common.kit.listener.CountListener;
import shared.base.core.common.kit.listener.FirstProgressListener;
import shared.base.core.common.kit.listener.HashVerifier;
import shared.base.core.common.kit.listener.ProgressListener;
import shared.base.core.common.kit.listener.SpeedListener;
import app.util3.DebugLog;
import cloud.telvonor.api.SaveCompletionCallback;
import cloud.telvonor.api.SaveMarker;
import cloud.telvonor.api.SaveRequestBuilder;

import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.BeforeCompleteException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.BytesException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.ChunkFileException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.DeadStatusException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.FileException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.FileSizeException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.InactiveStatusException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.InterruptException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.InvalidException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.NetException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.NullException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.ParseZipEndException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.RetryException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.StorageNotEnoughException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.UnexpectedStatusException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.ZipRebuildException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.__ErrorCodeException__;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadTask implements SaveCompletionCallback {
    /**
     * Shared by every task. With zero core threads and a SynchronousQueue, each submitted job goes
     * straight to an idle thread or a new one, so jobs never wait in a queue; idle threads end
     * after 60 seconds.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(
        0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<>());

    /**
     * interruptTask installs this so that progress reports arriving after an interrupt go nowhere.
     */
    private static final ProgressListener NO_OP_PROGRESS = (current, total) -> { };
    /**
     * Default returned by getChunkListener; a subclass that overrides it sees each chunk before it
     * is written.
     */
    static final ChunkListener NO_OP_CHUNK_LISTENER = (bytes, buffer, offset) -> { };

    /**
     * Status codes that getResponseCode treats as a redirect and follows through the Location
     * header.
     */
    private static final Set<Integer> REDIRECT_CODES = new HashSet<>();

    static {
        REDIRECT_CODES.add(300);
        REDIRECT_CODES.add(301);
        REDIRECT_CODES.add(302);
        REDIRECT_CODES.add(303);
        REDIRECT_CODES.add(307);
        REDIRECT_CODES.add(308);
    }

    /**
     * Volatile because getResponseCode and fallbackToOriginalUrl replace it from worker threads
     * while other workers open connections from it.
     */
    volatile URL url;
    /**
     * Also rewritten on a redirect. It is the address compared against saved resume info, and the
     * one fallbackToOriginalUrl parses back into url.
     */
    volatile String originalUrl;
    final File targetFile;
    final long segmentSize;
    final int threadCount;
    /**
     * A value of zero or less means the size is unknown until probeFileSize reads the
     * Content-Length; downloadFile also fills it from saved resume info.
     */
    final AtomicLong totalSize;
    /**
     * Named from the target name plus the SHA-1 of the URL's file part, so two URLs that write the
     * same target use different temp files.
     */
    final File tempFile;
    /**
     * Counts jobs from submitTask that have not ended. submitTask increments it before queuing,
     * runTask decrements it on every exit, and openAndDownload waits for it to reach zero.
     */
    private final AtomicInteger runningTasks = new AtomicInteger(0);
    /**
     * Only runDownload moves INACTIVE to ACTIVE. Workers keep reading only while the status is
     * ACTIVE, and any other value stops them.
     */
    public volatile Status status = Status.INACTIVE;
    /**
     * Read-only handles for file URLs, reused per URL. runDownload's finally closes them, after
     * which released makes openLocalFile return null.
     */
    private final Map<URL, RandomAccessFile> localFiles = new HashMap<>();
    private volatile boolean released = false;
    /**
     * Threads currently inside the read loop, kept so interruptThreads can interrupt the ones
     * blocked on a read.
     */
    final Set<Thread> threads = Collections.synchronizedSet(new HashSet<>());
    /**
     * Set together with DEAD when openAndDownload hits the stall limit.
     */
    volatile boolean netError = false;
    /**
     * Counts failures, at most one per 64 ms through countStall, and is shrunk by decayStall after
     * each good read. openAndDownload marks the task dead once it passes threadCount * 32.
     */
    private AtomicInteger stallCounter = new AtomicInteger(0);
    final BandwidthLimiter speedCalculator = new BandwidthLimiter();
    /**
     * Adaptive connect timeout in ms, kept between 4000 and 16000. A failure adds 4096 and a
     * response subtracts 1280, so three failures in a row take 4000 to 8096, then 12192, then
     * 16000.
     */
    private final AtomicInteger connectTimeout = new AtomicInteger(4000);
    /**
     * Uses the same scheme as connectTimeout, but is driven by stream reads in
     * readStreamWithRetry.
     */
    private final AtomicInteger readTimeout = new AtomicInteger(4000);
    /**
     * Open HTTP connections, dropped together by disconnectAll. It is a Vector so trackConnection
     * can add to it from pool threads.
     */
    private final List<URLConnection> connections = new Vector<>();
    @SuppressLint("UseSparseArrays")
    private final Map<Long, AtomicLong> bytesPerSecond = new HashMap<>();
    private volatile long speedBytes = 0L;
    /**
     * Published by downloadFile once the segment table is ready. The polling loop in
     * openAndDownload reads it to save state and to detect completion.
     */
    private volatile DownloadResume segmentInfo = null;
    private volatile long startTime = 0L;
    private long lastDisconnectTime = 0L;
    private final AtomicInteger streamCount = new AtomicInteger(0);
    private volatile long lastProgress = 0L;
    /**
     * Null before the first report, then the first value seen, and -1 once the first-progress
     * callback has fired.
     */
    private volatile Long lastReported = null;
    private final AtomicInteger progressReports = new AtomicInteger(0);
    /**
     * Makes reportFirstStream log only for the first stream opened.
     */
    private final AtomicBoolean firstStreamReported = new AtomicBoolean(false);
    /**
     * Has a single thread, so updateSpeed calls run one at a time and in order.
     */
    private Executor progressExecutor = Executors.newSingleThreadExecutor();
    private volatile long lastSpeedUpdate = 0L;
    private long lastCountTime = 0L;
    /**
     * Progress floor: updateProgress never reports less than this value. downloadFile resets it to
     * zero when the download starts over.
     */
    final AtomicLong offset;
    /**
     * The SaveMarker passed to the constructor, cast to DownloadScheduler. Null turns off the
     * queue checks.
     */
    final DownloadScheduler queue;
    /**
     * Canonical, interned temp path that runDownload uses as a lock.
     */
    final String tempPath;
    final Long baseTime;
    final String expectedHash;
    final Digest hashChecker;
    final TaskHandle queueItem;
    volatile HashVerifier hashVerifier;
    volatile CompletionListener completionListener;
    volatile CountListener countListener;
    volatile ProgressListener progressListener;
    volatile SpeedListener speedListener;
    volatile FirstProgressListener firstProgressListener;

    /**
     * Adds bytesRead to the segment's downloaded count and returns true once the segment is full,
     * which makes the read loop stop. The count is capped at segmentLength: for a 1000-byte
     * segment at 900, a read of 200 stores 1000 rather than 1100 and returns true.
     */
    private static boolean advanceSegment(DownloadResume.Segment segment, long segmentLength, int bytesRead, byte[] buffer) {
        long downloaded = segment.downloaded.get() + bytesRead;
        AtomicLong counter = segment.downloaded;
        if (downloaded >= segmentLength) {
            counter.set(segmentLength);
            return true;
        }

        counter.set(downloaded);

        return false;
    }

    DownloadTask(SaveRequestBuilder saveRequestBuilder, URL targetUrl, String originalUrlStr, File target,
        long size, int threadCountArg, long segSize, long startOffset, Long baseTimeArg, Digest hashDigest,
        String expectedHashValue, SaveMarker saveMarker, String markerId, int markerLevel, long markerFilterValue,
        HashVerifier hashVerifier, CompletionListener completionListener, CountListener countListener,
        ProgressListener progressListener, SpeedListener speedListener, FirstProgressListener firstProgressListener) throws FileException {
        this.targetFile = target;

        // getFile includes the query, so URLs that differ only in their query also get different
        // temp files.
        String urlHash = Digests.SHA1.hashString(targetUrl.getFile());
        this.tempFile = new File(target.getParentFile(), target.getName() + "." + urlHash + ".meta.tmp.dl");
        try {
            // Interning makes equal canonical paths the same String object, which is what
            // runDownload locks on.
            this.tempPath = this.tempFile.getCanonicalPath().intern();
        } catch (IOException e) {
            throw new FileException(e, 1L);
        }

        this.url = targetUrl;
        this.originalUrl = originalUrlStr;
        this.totalSize = new AtomicLong(size);
        this.threadCount = threadCountArg;
        this.segmentSize = segSize;
        this.offset = new AtomicLong(startOffset);
        this.hashChecker = hashDigest;
        this.expectedHash = expectedHashValue;
        this.baseTime = baseTimeArg;
        this.hashVerifier = hashVerifier;
        this.completionListener = completionListener;
        this.countListener = countListener;
        this.progressListener = progressListener;
        this.speedListener = speedListener;
        this.firstProgressListener = firstProgressListener;
        this.queue = (DownloadScheduler) saveMarker;
        // The scheduler identifies this task by this handle in onTaskStarted, onTaskStopped and
        // isCurrent.
        this.queueItem = new TaskHandle(markerId, markerLevel, markerFilterValue, this, saveRequestBuilder);
    }

    // URLs that differ only in their authority count as the same download.
    private static boolean isSameUrl(String first, String second) throws InvalidException {
        // A null on either side never matches, so downloadFile discards resume info that has no
        // URL.
        if (first == null) {
            return false;
        }

        if (second == null) {
            return false;
        }

        if (first.equals(second)) {
            return true;
        }

        // For two http(s) strings, each authority is swapped for the same marker before comparing,
        // so two URLs with hosts a and b and the same path and query compare equal. A malformed
        // URL fails with InvalidException instead of returning false.
        if (first.startsWith("http") && second.startsWith("http")) {
            try {
                URL firstUrl = new URL(first);
                URL secondUrl = new URL(second);
                return first.replace(firstUrl.getAuthority(), "--!!#!!--")
                    .equals(second.replace(secondUrl.getAuthority(), "--!!#!!--"));
            } catch (MalformedURLException e) {
                throw new InvalidException(e, 1L);
            }
        }

        return false;
    }

    /**
     * Runs the work only when there is no scheduler or the scheduler accepts the start; otherwise
     * nothing runs and onTaskStopped is not called. After an accepted run, onTaskStopped is called
     * whether the work returned or threw. A failure inside onTaskStopped is only logged, so it
     * cannot replace the work's own exception.
     */
    private void runWithQueueCheck(Runnable runnable) {
        DownloadScheduler scheduler = this.queue;
        if (scheduler == null || scheduler.onTaskStarted(this.queueItem)) {
            DebugLog.warn("<h4xd6d> 下载监听----queueCheckWrap执行了----" + this.queue);

            try {
                runnable.run();
            } catch (Throwable e) {
                try {
                    if (this.queue != null) {
                        this.queue.onTaskStopped(this.queueItem);
                    }
                } catch (Throwable stopError) {
                    DebugLog.error(stopError, "<h4xd6d>");
                }

                throw e;
            }

            try {
                if (this.queue != null) {
                    this.queue.onTaskStopped(this.queueItem);
                }
            } catch (Throwable e) {
                DebugLog.error(e, "<h4xd6d>");
            }
        }

    }

    private void reportFirstStream() {
        if (this.firstStreamReported.compareAndSet(false, true)) {
            // The logged time is ms from startTime to the first stream read.
            DebugLog.info("<h4xd6d> first stream %s", System.currentTimeMillis() - this.startTime);
        }

    }

    /**
     * Failures closer than 64 ms to the last counted one are ignored, so a burst of errors from
     * many threads counts about once per poll interval.
     */
    private void countStall() {
        if (System.currentTimeMillis() - this.lastCountTime >= 64L) {
            this.lastCountTime = System.currentTimeMillis();
            this.stallCounter.incrementAndGet();
        }

    }

    /**
     * Called from interruptTask. Each call passes the next count to the listener, and listener
     * errors are swallowed.
     */
    private void reportStreamCount() {
        try {
            this.countListener.onStreamCount(this.streamCount.incrementAndGet());
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps reported progress monotonic and never below the offset floor. With offset 2000, a
     * value of 1500 reports 2000. With lastProgress 3000, a value of 2800 reports 3000 and a value
     * of 3200 reports 3200. Values below the offset do not update lastProgress.
     */
    private void updateProgress(long progress) {
        long totalProgress;
        if (progress < this.offset.get()) {
            totalProgress = this.offset.get();
        } else {
            if (progress < this.lastProgress) {
                progress = this.lastProgress;
            }

            this.lastProgress = progress;
            totalProgress = progress;
        }

        this.scheduleProgress(totalProgress);
    }

    /**
     * Workers poll this between reads so they leave soon after interruptTask.
     */
    void checkInterrupted() throws InterruptException {
        if (this.status == Status.INTERRUPT) {
            throw new InterruptException(1L);
        }

    }

    /**
     * Passes an InterruptException through unchanged. For any other error-code exception it still
     * throws if the task was interrupted in the meantime.
     */
    void rethrowIfInterrupted(__ErrorCodeException__ e) throws InterruptException {
        if (e instanceof InterruptException) {
            throw (InterruptException) e;
        }

        this.checkInterrupted();
    }

    /**
     * Called after a network or redirect failure. It reparses originalUrl, which a redirect has
     * already set to the Location, so the next connection uses that address; if parsing fails the
     * previous url is kept. It also counts a stall and asks for a throttled disconnect of the open
     * connections.
     */
    private void fallbackToOriginalUrl() {
        URL previousUrl = this.url;

        try {
            this.url = new URL(this.originalUrl);
            DebugLog.info("<h4xd6d> net failed and set new url");
        } catch (Throwable e) {
            if (previousUrl != null) {
                this.url = previousUrl;
            }
        }

        this.countStall();
        this.disconnectAll(false);
    }

    /**
     * Lets successful reads pay down the stall count by a tenth once it is above 10: 25 becomes 25
     * - 2 = 23, while 10 or less is left alone.
     */
    private void decayStall() {
        if (this.stallCounter.get() > 10) {
            AtomicInteger counter = this.stallCounter;
            counter.addAndGet(-((int) ((double) counter.get() * 0.1D)));
        }

    }

    /**
     * Prepares and opens the temp file, submits downloadFile as a task, then polls every 64 ms on
     * this thread. Polling stops when all tasks end, the scheduler takes the slot away, the
     * segments are complete or the stall limit is reached. Returns the last published segment
     * table, which is null if none was built.
     */
    private DownloadResume openAndDownload() throws FileException, StorageNotEnoughException {
        if (!FilePreparer.prepare(this.tempFile)) {
            throw new FileException("pre write failed: " + this.tempFile, 1L);
        }

        // The file stays open for the whole run and is closed on return, only after every task has
        // ended.
        try (RandomAccessFile tempRaf = MappedFileUtils.openRandomAccessFile(this.tempFile, "rw")) {
            // Submitted rather than called, so runningTasks is nonzero before the loop starts and
            // the work runs on the pool.
            this.submitTask(() -> downloadWithChecks(tempRaf));
            // The size may still be 0 here, in which case the check passes; downloadFile checks
            // again once the size is known.
            this.checkStorage();

            try {
                long startTime = System.currentTimeMillis();
                int iterationCount = 0;

                // isQueued also interrupts the task when the scheduler no longer treats it as
                // current.
                while (this.runningTasks.get() > 0 && !this.isQueued()) {
                    DownloadResume segmentInfo = this.segmentInfo;
                    ++iterationCount;
                    if (segmentInfo != null) {
                        // Persist segment state every 8 rounds.
                        if (iterationCount % 8L == 0L) {
                            // With the 64 ms sleep, this saves roughly every half second.
                            segmentInfo.writeSegments(tempRaf, this.totalSize.get());
                        }

                        if (segmentInfo.isComplete()) {
                            break;
                        }
                    }

                    // With four threads the limit is 128 counted stalls. Since countStall counts
                    // at most one per 64 ms, reaching it takes at least about 8 seconds of
                    // repeated failures.
                    if (this.stallCounter.get() > this.threadCount * 32) {
                        this.netError = true;
                        this.status = Status.DEAD;
                        break;
                    }

                    // Feeds the downloaded fraction into the limiter and posts progress every
                    // round.
                    this.adjustSpeed(System.currentTimeMillis() - startTime, 64L, iterationCount, segmentInfo);
                    sleepQuietly(64L);
                }

                // One last update after leaving the loop, so the final state gets reported.
                this.adjustSpeed(System.currentTimeMillis() - startTime, 64L, iterationCount, this.segmentInfo);
                DownloadResume info = this.segmentInfo;
                if (info != null && info.isComplete()) {
                    // 100000 is full scale on the progress scale.
                    this.scheduleProgress(100000L);
                }

                // Workers may still be finishing, or the loop may have left on a stall; the file
                // must not be closed under them.
                while (this.runningTasks.get() > 0) {
                    sleepQuietly(16L);
                }
            } finally {
                // Saved again here so the table on disk holds the final counts even when the loop
                // exits by exception.
                DownloadResume segmentInfo = this.segmentInfo;
                if (segmentInfo != null) {
                    segmentInfo.writeSegments(tempRaf, this.totalSize.get());
                }
            }

            return this.segmentInfo;
        } catch (IOException e) {
            throw new FileException(e, 1L);
        }
    }

    private void reportSpeed(long speed) {
        try {
            this.speedListener.onSpeed(speed);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Worker loop: while the task is ACTIVE, it takes an unclaimed segment, requests the rest of
     * it with a Range header and streams it into the file. A null segment ends the worker. Errors
     * are logged and the loop moves on, and in every case the segment is handed back through
     * releaseSegment.
     */
    private void downloadSegments(DownloadResume downloadResume, RandomAccessFile raf) {
        DownloadResume.Segment segment = null;

        while (this.status == Status.ACTIVE) {
            try {
                segment = downloadResume.acquireSegment();
                if (segment == null) {
                    break;
                }

                URLConnection conn = this.openDefaultConnection();
                // The end is exclusive, so a segment from 1048576 to 2097152 with 1000 bytes done
                // asks for bytes=1049576-2097151.
                conn.setRequestProperty("Range", "bytes=" + (segment.start + segment.downloaded.get()) + "-" + (segment.end - 1L));
                // Only 206 is accepted. A 200 here would mean the server ignored the Range header,
                // so the segment is skipped and counted as a stall.
                if (this.getResponseCode(conn) == HttpURLConnection.HTTP_PARTIAL) {
                    this.transferSegment(segment, conn, raf);
                } else {
                    this.countStall();
                }
            } catch (Throwable e) {
                DebugLog.error(e, "<h4xd6d>");
            } finally {
                downloadResume.releaseSegment(segment);
            }
        }

    }

    /**
     * Resumes from the segment's downloaded count and reads up to the segment end. advanceSegment
     * measures against the full segment length because downloaded already includes the earlier
     * bytes.
     */
    void transferSegment(DownloadResume.Segment segment, URLConnection conn,
        RandomAccessFile raf) throws InterruptException, NetException {
        long start = segment.start + segment.downloaded.get();
        long remaining = segment.end - start;
        long segSize = segment.end - segment.start;
        this.readStream(raf, start, remaining, conn,
            (total, chunk) -> advanceSegment(segment, segSize, total, chunk), this.getChunkListener());
    }

    private void downloadWithChecks(RandomAccessFile raf) throws BytesException, FileException, FileSizeException,
        InterruptException, InvalidException, NetException, RetryException, StorageNotEnoughException {
        // 3 allows three runs before downloadFile throws RetryException.
        this.downloadFile(raf, 3);
    }

    /**
     * Hook with no body here. A subclass can throw ParseZipEndException to make downloadFile start
     * over.
     */
    void checkZipEnd(DownloadResume downloadResume, RandomAccessFile raf) throws ParseZipEndException {
    }

    /**
     * Runs on EXECUTOR. Progress is on a 0 to 100000 scale and is clamped to it, and reports are
     * dropped unless the task is ACTIVE or INACTIVE. The first report only records its value. The
     * first later report that is strictly larger fires onFirstProgress once, with the ms since
     * baseTime, or since startTime when baseTime is null.
     */
    private void reportProgress(long progress) {
        if (progress > 100000L) {
            progress = 100000L;
        }

        try {
            if (this.status == Status.ACTIVE || this.status == Status.INACTIVE) {
                if (this.lastReported == null) {
                    this.lastReported = progress;
                } else if (this.lastReported != -1L && progress > this.lastReported) {
                    if (this.progressReports.incrementAndGet() == 1) {
                        long baseTimeVal = this.baseTime == null ? this.startTime : this.baseTime;
                        long now = System.currentTimeMillis();
                        long elapsed = now - baseTimeVal;
                        DebugLog.info("<h4xd6d> first progress %s last %s curr %s", elapsed, this.lastReported, progress);
                        this.firstProgressListener.onFirstProgress(elapsed);
                        this.lastReported = -1L;
                    }
                }

                this.progressListener.onProgress(100000L, progress);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the available bytes on the data partition, for example 1000 blocks of 4096 bytes
     * giving 4096000. Returns -233 when StatFs cannot be built, and checkStorage skips its test on
     * that value.
     */
    private long getFreeSpace() {
        StatFs statFs = this.createStatFs(Environment.getDataDirectory().getAbsolutePath());
        if (statFs == null) {
            return -233L;
        } else {
            long blockSize = statFs.getBlockSizeLong();
            return statFs.getAvailableBlocksLong() * blockSize;
        }
    }

    private void interruptThreads() {
        try {
            // The synchronized set must be locked by hand while iterating. Interrupting a reader
            // lets it notice the INTERRUPT status.
            synchronized (this.threads) {
                for (Thread thread : this.threads) {
                    if (thread.isAlive()) {
                        thread.interrupt();
                        DebugLog.info("<h4xd6d> interrupt thread %s %s", thread.getId(), thread.getName());
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * The speed reported is the byte total of the previous whole second, not the current partial
     * one: at 2.4 s, the bytes of second 1 are sent. Reports go out at most once per second. When
     * more than 32 seconds are tracked, the map is cut back to the current second.
     */
    private void updateSpeed(long bytes) {
        try {
            long now = System.currentTimeMillis();
            long currentSecond = (now - this.startTime) / 1000L;

            if (!this.bytesPerSecond.containsKey(currentSecond)) {
                this.bytesPerSecond.put(currentSecond, new AtomicLong());
            }

            AtomicLong entry = this.bytesPerSecond.get(currentSecond);
            if (entry != null) {
                entry.addAndGet(bytes);
                AtomicLong prevEntry = this.bytesPerSecond.get(currentSecond - 1L);
                if (prevEntry != null) {
                    this.speedBytes = prevEntry.get();
                    if (now - this.lastSpeedUpdate > 1000L) {
                        long lastSecondBytes = this.speedBytes;
                        EXECUTOR.execute(() -> this.reportSpeed(lastSecondBytes));
                        this.lastSpeedUpdate = now;
                    }
                }

                if (this.bytesPerSecond.size() > 32) {
                    this.bytesPerSecond.clear();
                    this.bytesPerSecond.put(currentSecond, entry);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Decrements runningTasks on every path, normal or thrown, so openAndDownload's wait loop
     * cannot hang on a failed job. Errors are logged, not rethrown.
     */
    private void runTask(SegmentRunnable runnable) {
        try {
            runnable.run();
        } catch (Throwable e) {
            try {
                e.printStackTrace();
                DebugLog.error(e, "<h4xd6d>");
            } finally {
                this.runningTasks.decrementAndGet();
            }

            return;
        }

        this.runningTasks.decrementAndGet();
    }

    /**
     * Primes the limiter with INIT and FAKE, then starts threadCount workers that share the same
     * table and file.
     */
    private void startWorkers(DownloadResume downloadResume, RandomAccessFile randomAccessFile) {
        this.speedCalculator.consume(BandwidthLimiter.TrafficType.INIT, 1.0D);
        this.speedCalculator.consume(BandwidthLimiter.TrafficType.FAKE, 1.0D);

        for (int workerIndex = 0; workerIndex < this.threadCount; ++workerIndex) {
            this.submitTask(() -> {
                this.downloadSegments(downloadResume, randomAccessFile);
            });
        }

    }

    /**
     * Reuses the saved segment state in the temp file when its URL matches; otherwise it truncates
     * the file and builds a fresh table. It then checks storage and the zip end and starts the
     * workers. A ParseZipEndException restarts with one attempt fewer: retries of 3 gives runs
     * with 2, 1 and 0 left, and the next call throws RetryException.
     */
    private void downloadFile(RandomAccessFile raf, int retries) throws BytesException, FileException,
        FileSizeException, InterruptException, InvalidException, NetException, RetryException, StorageNotEnoughException {
        int retryCountLeft = retries - 1;
        if (retryCountLeft < 0) {
            throw new RetryException(this.originalUrl, 1L);
        }

        DownloadResume activeInfo = this.loadLocalInfo(this.tempFile, raf);
        DebugLog.info("<h4xd6d> doDownload hasLocalInfo:%s, segmentsSize:%s", activeInfo != null, activeInfo != null ? activeInfo.segments.size() : 0);
        if (activeInfo != null && !isSameUrl(activeInfo.url, this.originalUrl)) {
            DebugLog.warn("<h4xd6d> url is changed, redownload");
            activeInfo = null;
        }

        if (activeInfo == null) {
            // No earlier bytes count any more, so the progress floor goes back to zero.
            this.offset.set(0L);

            try {
                // Truncating keeps stale bytes and saved state from another URL from being reused.
                raf.setLength(0L);
            } catch (IOException e) {
                throw new FileException(e, 1L);
            }

            activeInfo = this.resolveInfo(raf);
        }

        // resolveInfo returns null when the probe got a response other than 200.
        if (activeInfo == null) {
            throw new NetException("get download base localInfo failed", 1L);
        }

        // A known size given to the constructor takes precedence over the saved info.
        if (this.totalSize.get() == 0L) {
            this.totalSize.set(activeInfo.totalSize);
        }

        this.checkStorage();

        try {
            this.checkZipEnd(activeInfo, raf);
        } catch (ParseZipEndException e) {
            DebugLog.error(e, "<h4xd6d>");
            this.downloadFile(raf, retryCountLeft);
            return;
        }

        // Published only after the checks pass, so the monitor loop never sees a table whose
        // workers were not started.
        this.segmentInfo = activeInfo;
        this.startWorkers(activeInfo, raf);
    }

    /**
     * Calls the beforeComplete hook and then completionListener. If either throws, the listener is
     * called again with a failure that wraps that error.
     */
    private void finish(boolean success, boolean interrupt, Throwable throwable, long error) {
        try {
            this.beforeComplete(success, interrupt, throwable, error);
            this.completionListener.onFinished(success, interrupt, throwable, error, new TaskHolder(this));
        } catch (Throwable e) {
            __ErrorCodeException__ cEx = new BeforeCompleteException(e, 1L);
            this.completionListener.onFinished(false, interrupt, cEx, cEx.getCode(), new TaskHolder(this));
        }

    }

    /**
     * Hook with no body here, run just before the completion listener.
     */
    void beforeComplete(boolean success, boolean interrupt, Throwable throwable, long error) {
    }

    /**
     * Posted to the pool, so listener code never runs on a worker or on the monitor thread.
     */
    private void scheduleProgress(long progress) {
        EXECUTOR.execute(() -> this.reportProgress(progress));
    }

    /**
     * Runs the whole download on the calling pool thread. Because INACTIVE is checked inside the
     * lock, a second start of the same task returns at once. After openAndDownload, the status and
     * netError checks turn each stop reason into its own exception, before completeness and the
     * hash are checked.
     */
    private void runDownload() {
        Timeouts.touch();

        // The interned canonical temp path is a lock shared by all tasks writing the same file.
        synchronized (this.tempPath) {
            if (this.status != Status.INACTIVE) {
                return;
            }

            try {
                // The scheduler may already have moved on, in which case isQueued interrupts the
                // task.
                if (this.isQueued()) {
                    throw new InterruptException("may interrupted by queue for " + this.originalUrl, 1L);
                }

                this.status = Status.ACTIVE;
                this.startTime = System.currentTimeMillis();
                DebugLog.info("<h4xd6d> download start for threadCount:%s segSize:%s urlStr:%s tempFile:%s", this.threadCount, this.segmentSize, this.originalUrl, this.tempFile);
                DownloadResume downloadResume = this.openAndDownload();
                if (this.status == Status.REBUILD_TASK_ERROR) {
                    throw new ZipRebuildException("file: " + this.targetFile, 1L);
                }

                if (this.status == Status.CHUNK_FILE_ERROR) {
                    throw new ChunkFileException("file: " + this.targetFile, 1L);
                }

                if (this.status == Status.INACTIVE) {
                    throw new InactiveStatusException("inactive", 1L);
                }

                if (this.status == Status.DEAD) {
                    throw new DeadStatusException("dead", 1L);
                }

                if (this.status == Status.INTERRUPT) {
                    throw new InterruptException("interrupt", 1L);
                }

                if (this.netError) {
                    throw new NetException("net error " + this.originalUrl, 1L);
                }

                long downloadCost = System.currentTimeMillis() - this.startTime;
                DebugLog.info("<h4xd6d> download for %s %s complete with %s ms", this.originalUrl, this.tempFile, downloadCost);
                // The written bytes already occupy storage, so only a file that must still grow is checked.
                if (this.tempFile.length() < this.totalSize.get()) {
                    this.checkStorage();
                }
                if (downloadResume == null) {
                    throw new NullException("info", 1L);
                }

                // Incomplete with no status error means the loop ended early, for example because
                // the scheduler took the slot.
                if (!downloadResume.isComplete()) {
                    throw new InterruptException("may interrupted for " + this.originalUrl, 1L);
                }

                // Runs only when a digest was supplied. The verifier sees both hashes, and then
                // the comparison decides.
                if (this.hashChecker != null) {
                    String hash = this.hashChecker.hashFile(this.tempFile, 0L, this.totalSize.get());
                    this.hashVerifier.verify(hash, this.expectedHash);
                    if (!hash.equals(this.expectedHash)) {
                        throw new InvalidException("check hash error: get " + hash + ", excepted " + this.expectedHash, 1L);
                    }

                    DebugLog.info("<h4xd6d> check file hash OK %s %s", this.tempFile, hash);
                }

                // The status may have changed while hashing, for example through interruptTask.
                if (this.status != Status.ACTIVE) {
                    throw new UnexpectedStatusException(this.status.name(), 1L);
                }

                try {
                    // The rename into the target happens only when preallocate reports true.
                    if (MappedFileUtils.preallocate(this.tempFile, this.totalSize.get())) {
                        boolean rename = this.tempFile.renameTo(this.targetFile);
                        if (!rename) {
                            DebugLog.warn("<h4xd6d> finally rename file failed %s -> %s", this.tempFile, this.targetFile);
                            throw new FileException("rename failed: " + this.tempFile + " -> " + this.targetFile, 1L);
                        }
                    }
                } catch (IOException e) {
                    throw new FileException(e, 1L);
                }

                this.finish(true, false, (Throwable) null, 0L);
            } catch (__ErrorCodeException__ ex) {
                ex.printStackTrace();
                DebugLog.error(ex, "<h4xd6d>");
                // The interrupt flag tells the listener whether the failure came from
                // interruptTask.
                this.finish(false, this.status == Status.INTERRUPT, ex, ex.getCode());
            } finally {
                // The status is always DEAD afterwards, so a later start returns without running.
                this.status = Status.DEAD;
                this.disconnectAll(true);
                synchronized (this.localFiles) {
                    Iterator<RandomAccessFile> iterator = this.localFiles.values().iterator();

                    while (iterator.hasNext()) {
                        RandomAccessFile file = iterator.next();
                        IoUtils.closeQuietly(file);
                    }

                    // Set under the same lock that openLocalFile takes, so no new handle is opened
                    // after this close.
                    this.released = true;
                }
            }

        }
    }

    /**
     * Fails when the known size is at least the free space, for example 5000000 bytes against
     * 4096000 free. An unknown size (0 or less) or unknown free space passes.
     */
    private void checkStorage() throws StorageNotEnoughException {
        long totalSizeLong = this.totalSize.get();
        long freeSpace = this.getFreeSpace();
        DebugLog.debug("<h4xd6d> fileSize:%s, getInternalMemoryFreeSize:%s", totalSizeLong, freeSpace);
        if (freeSpace != -233L && totalSizeLong > 0L && totalSizeLong >= freeSpace) {
            throw new StorageNotEnoughException(
                "no enough download fileSize=" + totalSizeLong + ", freeSize=" + freeSpace, 1L);
        }
    }

    /**
     * An unknown size is probed with a GET, which also starts the first segment; a known size
     * builds the table directly.
     */
    DownloadResume resolveInfo(RandomAccessFile raf) throws BytesException, FileException, FileSizeException, InterruptException, RetryException {
        return this.totalSize.get() <= 0L ? this.probeFileSize(raf, 3) : this.createSegmentInfoFromSize(raf);
    }

    /**
     * The interruption is swallowed and Thread.sleep clears the interrupt flag, so callers rely on
     * status rather than on the flag.
     */
    static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Throwable e) {
        }

    }

    /**
     * Returns null for an empty path or when StatFs throws; getFreeSpace turns that into -233.
     */
    private StatFs createStatFs(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            try {
                return new StatFs(path);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * May be called from any thread, since it only sets state and posts work. Workers notice the
     * INTERRUPT status at their next check, and swapping progressListener silences later progress.
     */
    public final void interruptTask() {
        this.status = Status.INTERRUPT;
        this.progressListener = NO_OP_PROGRESS;
        EXECUTOR.execute(this::interruptThreads);
        EXECUTOR.execute(this::reportStreamCount);
    }

    @Override
    public final void start() {
        EXECUTOR.execute(this::runQueued);
    }

    /**
     * Errors that escape the queue gate are logged so they do not end the pool thread's job with
     * an uncaught throwable.
     */
    public final void runQueued() {
        try {
            this.runWithQueueCheck(this::runDownload);
        } catch (Throwable e) {
            DebugLog.error(e, "<h4xd6d>");
        }
    }

    /**
     * Reads the status code and tunes connectTimeout: a response lowers it by 1280, to no less
     * than 4000. A redirect to http or https stores the Location in both originalUrl and url, then
     * fails with an IOException. The catch raises the timeout by 4096, up to 16000, points url at
     * the new address through fallbackToOriginalUrl and throws NetException, so the caller's retry
     * uses the redirect target. Another protocol or a missing Location fails the same way without
     * changing either URL.
     */
    int getResponseCode(URLConnection urlConnection) throws NetException {
        try {
            int responseCode;
            if (urlConnection instanceof HttpURLConnection) {
                long start = System.currentTimeMillis();
                responseCode = ((HttpURLConnection) urlConnection).getResponseCode();
                AtomicInteger timeout = this.connectTimeout;
                timeout.set(Math.max(timeout.get() - 1280, 4000));
                if (REDIRECT_CODES.contains(responseCode)) {
                    String location = ((HttpURLConnection) urlConnection).getHeaderField("Location");
                    URL redirectUrl = new URL(location);
                    String redirectProtocol = redirectUrl.getProtocol();
                    if (!"http".equalsIgnoreCase(redirectProtocol) && !"https".equalsIgnoreCase(redirectProtocol)) {
                        throw new IOException("unsupported redirect protocol " + redirectProtocol + " for " + responseCode);
                    }
                    this.originalUrl = location;
                    this.url = redirectUrl;
                    throw new IOException("redirect " + responseCode);
                } else {
                    DebugLog.info("<h4xd6d> response cost:%s", System.currentTimeMillis() - start);
                    return responseCode;
                }
            } else if (urlConnection instanceof LocalRangeConnection) {
                // A local file connection reports its own status code.
                responseCode = ((LocalRangeConnection) urlConnection).getStatusCode();
                AtomicInteger timeout = this.connectTimeout;
                timeout.set(Math.max(timeout.get() - 1280, 4000));
                return responseCode;
            } else {
                throw new IOException("invalid connection type of " + String.valueOf(urlConnection.getClass()));
            }
        } catch (IOException e) {
            AtomicInteger timeout = this.connectTimeout;
            timeout.set(Math.min(timeout.get() + 4096, 16000));
            this.fallbackToOriginalUrl();
            throw new NetException(e, 1L);
        }
    }

    /**
     * Overridable source of saved segment state; downloadFile treats null as none.
     */
    DownloadResume loadLocalInfo(File meta, RandomAccessFile raf) {
        return DownloadResume.readFrom(meta, raf);
    }

    /**
     * Hook: a subclass may return a listener that sees every chunk with its file position before
     * it is stored.
     */
    ChunkListener getChunkListener() {
        return NO_OP_CHUNK_LISTENER;
    }

    /**
     * Builds the segment table for the known size, split by segmentSize, and writes it into the
     * temp file. A size of 0 or less fails with FileSizeException.
     */
    DownloadResume createSegmentInfoFromSize(RandomAccessFile raf) throws BytesException, FileException, FileSizeException {
        long fileSize = this.totalSize.get();
        if (fileSize <= 0L) {
            throw new FileSizeException("file size 0", 1L);
        } else {
            return DownloadResume.create(this.originalUrl, fileSize, this.segmentSize).writeTo(raf, fileSize, true);
        }
    }

    /**
     * Sends a GET and, on a 200, takes the Content-Length as the size; any other code returns
     * null. On an error-code exception it sleeps and tries again: with retries of 3 the waits are
     * 8, 12 and 16 ms, and the fourth call throws RetryException.
     */
    DownloadResume probeFileSize(RandomAccessFile raf, int retries) throws RetryException {
        int attemptsLeft = retries - 1;
        if (attemptsLeft < 0) {
            throw new RetryException(this.originalUrl, 1L);
        } else {
            try {
                // Asks for 8000 ms to connect and 12000 ms to read, unless the adaptive timeouts
                // are already higher.
                URLConnection conn = this.openConnectionTimed(8000);
                if (this.getResponseCode(conn) == HttpURLConnection.HTTP_OK) {
                    this.totalSize.set(conn.getContentLengthLong());
                    DownloadResume resume = this.createSegmentInfoFromSize(raf);
                    Iterator<DownloadResume.Segment> segmentIterator = resume.segments.iterator();

                    // The probing response already streams from offset 0, so reuse it for the first segment.
                    while (segmentIterator.hasNext()) {
                        DownloadResume.Segment segment = segmentIterator.next();
                        if (segment.start == 0L) {
                            // Claimed before submission, so no worker takes the same segment while
                            // this connection streams it.
                            resume.claimSegment(segment);
                            this.submitTask(() -> this.downloadSegment(segment, conn, raf, resume));
                            break;
                        }
                    }

                    return resume;
                }

                DebugLog.warn("<h4xd6d> request %s with response code %s", this.url, this.getResponseCode(conn));
            } catch (__ErrorCodeException__ exc) {
                DebugLog.error(exc, "<h4xd6d>");
                sleepQuietly((4 - attemptsLeft) * 4);
                return this.probeFileSize(raf, attemptsLeft);
            }

            return null;
        }
    }

    /**
     * Streams the reused probe connection into its segment and always releases the segment
     * afterwards.
     */
    private void downloadSegment(DownloadResume.Segment segment, URLConnection connection,
        RandomAccessFile raf, DownloadResume downloadResume) throws InterruptException, NetException {
        try {
            this.transferSegment(segment, connection, raf);
        } finally {
            downloadResume.releaseSegment(segment);
        }

    }

    /**
     * Returns a shared read-only handle for a file URL. Returns null for another protocol, for
     * null input, or after runDownload has closed all handles. The first call for a URL opens the
     * handle and later calls reuse it.
     */
    RandomAccessFile openLocalFile(URL url) throws FileNotFoundException {
        if (url == null) {
            return null;
        } else if (!url.getProtocol().equals("file")) {
            return null;
        } else {
            synchronized (this.localFiles) {
                if (this.released) {
                    return null;
                } else {
                    if (!this.localFiles.containsKey(url)) {
                        this.localFiles.put(url, new RandomAccessFile(new File(url.getFile()), "r"));
                    }

                    return this.localFiles.get(url);
                }
            }
        }
    }

    /**
     * The read timeout is 1.5 times the connect timeout, so 8000 gives 12000.
     */
    URLConnection openConnectionTimed(int timeout) throws InterruptException, NetException {
        return this.openConnection(timeout, (int) ((double) timeout * 1.5D));
    }

    /**
     * Skipped when no speed listener is set. Updates are queued on progressExecutor so the read
     * loop does not wait for them.
     */
    void reportBytes(final long bytes) {
        if (this.speedListener != null) {
            this.progressExecutor.execute(() -> this.updateSpeed(bytes));
        }

    }

    /**
     * Runs only while the task is ACTIVE or INACTIVE. It feeds the downloaded fraction into the
     * limiter as REAL, for example 3000000 of 4000000 bytes giving 0.75, then posts the limiter's
     * total as progress. If the total has not moved since the last report, it refills FAKE by
     * iterationCount * interval / 10, so 20 rounds at 64 ms give 128. Past half of the 100000
     * scale, each round consumes one more FAKE unit.
     */
    void adjustSpeed(long elapsed, long interval, int iterationCount, DownloadResume downloadResume) throws FileException {
        if (this.status == Status.ACTIVE || this.status == Status.INACTIVE) {
            if (downloadResume != null) {
                long totalLength = 0L;
                long totalDownloaded = 0L;

                for (DownloadResume.Segment seg : downloadResume.segments) {
                    totalLength += seg.end - seg.start;
                    totalDownloaded += seg.downloaded.get();
                }

                this.speedCalculator.consume(BandwidthLimiter.TrafficType.REAL, (double) totalDownloaded / totalLength);
            }

            BandwidthLimiter limiter = this.speedCalculator;
            long totalUsed = limiter.totalUsed();
            if (totalUsed == this.lastProgress) {
                limiter.refill(BandwidthLimiter.TrafficType.FAKE, iterationCount * interval / 10L);
            }

            if (totalUsed > 50000.0D) {
                limiter.consume(BandwidthLimiter.TrafficType.FAKE, 1.0D);
            }

            this.updateProgress(totalUsed);
        }

    }

    private URLConnection openDefaultConnection() throws InterruptException, NetException {
        return this.openConnection(this.connectTimeout.get(), this.readTimeout.get());
    }

    /**
     * Side effect: when the scheduler no longer reports this item as current, it interrupts the
     * task before returning true.
     */
    private boolean isQueued() {
        DownloadScheduler scheduler = this.queue;
        if (scheduler == null) {
            return false;
        } else if (!scheduler.isCurrent(this.queueItem)) {
            this.interruptTask();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the larger of the adaptive and requested timeouts. A file URL gets a
     * LocalRangeConnection over the shared handle. Otherwise an HTTP GET connection is registered
     * for disconnectAll through a pool task and returned before connecting. Interruption is
     * checked both before and after opening.
     */
    private URLConnection openConnection(int connectTimeout, int readTimeout) throws InterruptException, NetException {
        try {
            long start = System.currentTimeMillis();
            this.checkInterrupted();
            int connectWait = Math.max(this.connectTimeout.get(), connectTimeout);
            int readWait = Math.max(this.readTimeout.get(), readTimeout);
            if (this.url.getProtocol().equals("file")) {
                return new LocalRangeConnection(this.url, this.openLocalFile(this.url));
            } else {
                HttpURLConnection conn = (HttpURLConnection) this.url.openConnection();
                this.checkInterrupted();
                this.submitTask(() -> this.trackConnection(conn));
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(connectWait);
                conn.setReadTimeout(readWait);
                long cost = System.currentTimeMillis() - start;
                if (cost > 200L) {
                    DebugLog.warn("<h4xd6d> openUrl cost:%s", cost);
                }

                return conn;
            }
        } catch (IOException e) {
            throw new NetException(e, 1L);
        }
    }

    private void trackConnection(HttpURLConnection conn) {
        this.connections.add(conn);
    }

    protected void disconnectAll(boolean force) {
        synchronized (this.connections) {
            try {
                // Without force, connections are dropped at most once every 5 seconds.
                if (force || System.currentTimeMillis() - this.lastDisconnectTime >= 5000L) {
                    this.lastDisconnectTime = System.currentTimeMillis();
                    for (URLConnection connection : this.connections) {
                        try {
                            if (connection instanceof HttpURLConnection) {
                                ((HttpURLConnection) connection).disconnect();
                            }
                        } catch (Throwable e) {
                        }
                    }

                    this.connections.clear();
                }
            } catch (Throwable e) {
                DebugLog.error(e, "<h4xd6d>");
            }
        }
    }

    /**
     * Single-attempt variant: retriesLeft is set to 0, so the first IOException becomes a
     * NetException and reconnect is never called.
     */
    void readStream(RandomAccessFile raf, long offset, long segmentLength, URLConnection conn,
        StreamWriter writer, ChunkListener listener) throws InterruptException, NetException {
        RetryableState retryState = new RetryableState() {
            @Override
            URLConnection reconnect() {
                return null;
            }
        };
        retryState.retriesLeft = 0;
        this.readStreamWithRetry(raf, offset, segmentLength, conn, writer, listener, retryState);
    }

    /**
     * Streams one byte range into the temp file. A local connection copies its range in a single
     * call. Otherwise the range is memory-mapped at offset plus the bytes already read and filled
     * from the input stream in 1024-byte chunks, until end of stream, a status other than ACTIVE,
     * or the writer returning true. A good read lowers readTimeout and pays down stalls. An
     * IOException raises readTimeout and falls back to originalUrl; while retries remain, it then
     * continues on reconnect's connection from where bytesRead left off.
     */
    void readStreamWithRetry(RandomAccessFile raf, long offset, long segmentLength, URLConnection conn,
        StreamWriter writer, ChunkListener listener, RetryableState retryState) throws InterruptException, NetException {
        MappedByteBuffer mappedBuffer = null;
        InputStream stream = null;

        try {
            long writePos = offset + retryState.bytesRead;
            this.reportFirstStream();
            if (conn instanceof LocalRangeConnection) {
                ((LocalRangeConnection) conn).copyTo(raf);
                this.reportBytes(segmentLength);
                writer.write((int) segmentLength, null);
            } else {
                try {
                    mappedBuffer = MappedFileUtils.map(raf, writePos, segmentLength);
                    stream = conn.getInputStream();
                    byte[] bytesBuffer = new byte[1024];
                    // Registered so interruptThreads can break a blocked read; the finally removes
                    // it.
                    this.threads.add(Thread.currentThread());
                    long position = writePos;

                    while (true) {
                        int bytesRead = stream.read(bytesBuffer);
                        // A status change ends the loop without an error, leaving the segment
                        // partly done.
                        if (bytesRead == -1 || this.status != Status.ACTIVE) {
                            break;
                        }

                        this.checkInterrupted();
                        // Called before the bytes are stored.
                        listener.onChunk(bytesRead, bytesBuffer, position);
                        long read = (long) bytesRead;
                        position += read;

                        try {
                            mappedBuffer.put(bytesBuffer, 0, bytesRead);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            throw new RuntimeException(String.valueOf(conn.getClass()) + " p: " + position + " len = " + bytesRead + " b: " + writePos + " sz: " + segmentLength, e);
                        }

                        this.reportBytes(read);
                        retryState.bytesRead += bytesRead;
                        // The writer returns true once the segment is full.
                        if (writer.write(bytesRead, bytesBuffer)) {
                            break;
                        }

                        this.checkInterrupted();
                    }
                } finally {
                    this.threads.remove(Thread.currentThread());
                    MappedFileUtils.unmap(mappedBuffer);
                }
            }

            this.readTimeout.set(Math.max(this.readTimeout.get() - 1280, 4000));
            this.decayStall();
        } catch (IOException e) {
            this.readTimeout.set(Math.min(this.readTimeout.get() + 4096, 16000));
            this.fallbackToOriginalUrl();
            if (retryState.retriesLeft <= 0) {
                throw new NetException(e, 1L);
            }

            retryState.retriesLeft = retryState.retriesLeft - 1;
            this.readStreamWithRetry(raf, offset, segmentLength, retryState.reconnect(),
                writer, listener, retryState);
        } finally {
            IoUtils.closeQuietly(stream);
        }

    }

    /**
     * The increment happens before execute, so a waiter never sees zero while this job is pending.
     */
    void submitTask(SegmentRunnable runnable) {
        this.runningTasks.incrementAndGet();
        EXECUTOR.execute(() -> this.runTask(runnable));
    }

    /**
     * Copies another task's listeners into this one; a null argument changes nothing.
     */
    public void copyCallbacksFrom(DownloadTask other) {
        if (other != null) {
            this.progressListener = other.progressListener;
            this.countListener = other.countListener;
            this.completionListener = other.completionListener;
            this.hashVerifier = other.hashVerifier;
            this.speedListener = other.speedListener;
            this.firstProgressListener = other.firstProgressListener;
            DebugLog.info("<h4xd6d> callback replaced from %s to %s", this, other);
        }
    }

    /**
     * State kept across retries of one stream; bytesRead moves the write position forward on each
     * retry.
     */
    abstract static class RetryableState {
        int retriesLeft = 5;
        int retryLimit = 5;
        int bytesRead = 0;

        abstract URLConnection reconnect() throws InterruptException, NetException;
    }

    interface SegmentRunnable {
        void run() throws BytesException, FileException, FileSizeException, InterruptException,
            InvalidException, NetException, RetryException, StorageNotEnoughException;
    }

    public static class FallbackTask extends DownloadBuilder {
    }

    /**
     * Called with each chunk's size after the chunk is stored; returning true ends the stream.
     */
    interface StreamWriter {
        boolean write(int bytes, byte[] buffer);
    }

    interface ChunkListener {
        void onChunk(int bytes, byte[] buffer, long position);
    }

    /**
     * After openAndDownload, runDownload turns each status other than ACTIVE into its own
     * exception.
     */
    public enum Status {
        INACTIVE,
        ACTIVE,
        DEAD,
        INTERRUPT,
        REBUILD_TASK_ERROR,
        CHUNK_FILE_ERROR
    }
}
