/*
 * Downloads a remote zip archive into a temp file, undoes an optional XOR encoding, and hands each
 * finished entry to chunk-write and file-rebuild callbacks. `resolveInfo` runs `parseWithRetries`,
 * which sizes the remote file, fetches its tail, decodes it if encoded, and reads the central
 * directory. It fetches any directory bytes lying before the tail, then builds and saves a
 * `ZipDownloadTask` resume record. `checkZipEnd` then fills `chunks` and `rebuildMap` from the
 * archive entries and resume segments and sets `totalWeight`. Each `adjustSpeed` call then submits
 * work for entries whose segments are all finished and reports weighted progress. `decoder` is
 * shared state: `decryptTail` or `loadLocalInfo` sets it, and `getChunkListener` hands it to the
 * base download loop.
 */
package com.meta.download;

import android.os.Build;

import base.sdk.app.core.download.callback.ChangeListener;
import base.sdk.app.core.download.callback.ChunkFilter;
import base.sdk.app.core.download.callback.ChunkWriter;
import base.sdk.app.core.download.callback.CompleteCallback;
import shared.base.core.common.kit.listener.CompletionListener;
import shared.base.core.common.kit.listener.CountListener;
import shared.base.core.common.kit.listener.HashVerifier;
import base.sdk.app.core.download.callback.FileLocator;
import base.sdk.app.core.download.callback.FileRebuilder;
import shared.base.core.common.kit.listener.FirstProgressListener;
import shared.base.core.common.kit.listener.SpeedListener;
import shared.base.core.common.kit.listener.ProgressListener;
import base.sdk.app.core.download.callback.SizeLimiter;
import sdk.client.app.impl.core.digest.Digest;
import sdk.client.app.impl.core.digest.Digests;
import io.mmap.MappedFileUtils;
import io.mmap.Segment;
import app.util3.DebugLog;
import cloud.telvonor.api.SaveMarker;
import cloud.telvonor.api.SaveRequestBuilder;
import base.sdk.app.core.download.zip.ZipEntry;
import base.sdk.app.core.download.zip.ZipRebuilder;
import base.sdk.app.core.download.zip.ZipUtils;

import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.FileException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.InterruptException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.NetException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.ParseZipEndException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.__ErrorCodeException__;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ZipDownloadTask2 extends DownloadTask {

  /**
   * Length in bytes of a SHA-512 digest; it sizes the key buffer read from the tail of an encoded
   * archive.
   */
  private static final int keyLength = Digests.SHA512.hashBytes("1").length;

  /**
   * Stays a no-op until a key is known, then becomes an XOR keyed on absolute file offset, so
   * downloaded ranges are decoded as they are written.
   */
  private volatile DownloadTask.ChunkListener decoder = NO_OP_CHUNK_LISTENER;

  /**
   * Volatile so that callbacks replaced by `copyCallbacksFrom` are seen by the worker threads that
   * run `writeChunk` and `rebuildFile`.
   */
  volatile ChunkFilter chunkFilter;
  volatile ChangeListener changeListener;
  volatile SizeLimiter sizeLimiter;
  volatile ChunkWriter chunkWriter;
  volatile FileLocator fileLocator;
  volatile FileRebuilder fileRebuilder;
  volatile CompleteCallback completeCallback;

  /**
   * Incremented by background tasks. `adjustSpeed` weighs each written chunk as 100 and each
   * rebuild as 1000.
   */
  private volatile AtomicInteger rebuildCount = new AtomicInteger();
  private volatile AtomicInteger writtenChunkCount = new AtomicInteger();

  /**
   * Entries still waiting to be written. Guarded by synchronizing on the list, and each entry is
   * removed once its write task is submitted.
   */
  private final List<ChunkInfo> chunks = new ArrayList<>();
  /**
   * Rebuild targets keyed by absolute path, so several zip entries that locate to the same file
   * share one entry.
   */
  private final Map<String, FileRebuildInfo> rebuildMap = new HashMap<>();

  /**
   * Sum of 100 per chunk plus 1000 per rebuild target, added in `checkZipEnd`. For example, 5
   * chunks and 2 target files give 2500.
   */
  volatile long totalWeight = 0;

  ZipDownloadTask2(
      SaveRequestBuilder request,
      URL url,
      String originalUrl,
      File file,
      long totalSize,
      int threadCount,
      long downloadSegmentSize,
      long startOffset,
      Long baseTime,
      Digest digest,
      String digestValue,
      SaveMarker marker,
      String taskId,
      int priority,
      long sortKey,

      ChunkFilter chunkFilter,
      ChangeListener changeListener,
      SizeLimiter sizeLimiter,
      ChunkWriter chunkWriter,
      FileLocator fileLocator,
      FileRebuilder fileRebuilder,
      HashVerifier hashVerifier,
      CompletionListener completionListener,
      CountListener countListener,
      ProgressListener progressListener,
      SpeedListener speedListener,
      CompleteCallback completeCallback,
      FirstProgressListener firstProgressListener)
      throws FileException {
    super(
        request,
        url,
        originalUrl,
        file,
        totalSize,
        threadCount,
        downloadSegmentSize,
        startOffset,
        baseTime,
        digest,
        digestValue,
        marker,
        taskId,
        priority,
        sortKey,
        hashVerifier,
        completionListener,
        countListener,
        progressListener,
        speedListener,
        firstProgressListener);
    this.chunkFilter = chunkFilter;
    this.changeListener = changeListener;
    this.sizeLimiter = sizeLimiter;
    this.chunkWriter = chunkWriter;
    this.fileLocator = fileLocator;
    this.fileRebuilder = fileRebuilder;
    this.completeCallback = completeCallback;
  }

  /**
   * Maps tail-read progress into the range 0 to `ratio`. For example, 300 of 600 bytes with a
   * ratio of 0.8 reports 0.4.
   */
  private boolean reportFirstChunkProgress(
      RetryableState state, final long total, final double ratio, int offset, byte[] buf) {
    final double progress = ((double) state.bytesRead) / ((double) total) * ratio;
    speedCalculator.consume(BandwidthLimiter.TrafficType.INIT, progress);
    return false;
  }

  /**
   * Like the tail variant but offset by `base`, so the gap fetch reports progress from `ratio` up
   * to 1.
   */
  private boolean reportChunkProgress(
      double base,
      RetryableState state,
      final long total,
      final double ratio,
      int offset,
      byte[] buf) {
    final double progress = base + ((double) state.bytesRead) / ((double) total) * ratio;
    speedCalculator.consume(BandwidthLimiter.TrafficType.INIT, progress);
    return false;
  }

  /**
   * Fires the zip completion callback only for a completed, uninterrupted download, not on error
   * or interruption.
   */
  @Override
  void beforeComplete(boolean completed, boolean interrupted, Throwable error, long elapsed) {
    if (completed && !interrupted) {
      completeCallback.onComplete();
    }
  }

  /**
   * One zip entry plus every resume segment overlapping its byte range. It becomes writable once
   * all of those segments are finished.
   */
  static class ChunkInfo {
    List<DownloadResume.Segment> ranges = new ArrayList<>();
    ZipEntry entry;

    ChunkInfo(ZipEntry entry) {
      this.entry = entry;
    }
  }

  /**
   * One rebuild target file, the entry names that locate to it, and the segments covering those
   * entries.
   */
  static class FileRebuildInfo {
    Set<String> names = new HashSet<>();
    List<DownloadResume.Segment> ranges = new ArrayList<>();
    File file;

    FileRebuildInfo(File file) {
      this.file = file;
    }
  }

  @Override
  ZipDownloadTask resolveInfo(final RandomAccessFile file) throws InterruptException {
    return parseFileWithRetry(file);
  }

  @Override
  DownloadTask.ChunkListener getChunkListener() {
    return decoder;
  }

  /**
   * After the base bookkeeping, scans both pending collections under their locks and schedules
   * work for anything whose segments are all finished. Removal goes through the iterator, so the
   * loop can drop entries while walking.
   */
  @Override
  void adjustSpeed(long now, long last, int totalChunkCount, DownloadResume info)
      throws FileException {

    super.adjustSpeed(now, last, totalChunkCount, info);

    if (info instanceof ZipDownloadTask) {
      synchronized (rebuildMap) {
        for (Iterator<Map.Entry<String, FileRebuildInfo>> iter = rebuildMap.entrySet().iterator();
            iter.hasNext(); ) {
          Map.Entry<String, FileRebuildInfo> next = iter.next();
          boolean canRebuild = true;
          FileRebuildInfo rebuildInfo = next.getValue();
          for (DownloadResume.Segment range : rebuildInfo.ranges) {
            if (!range.isFinished()) {
              canRebuild = false;
              break;
            }
          }
          // The archive rebuild runs synchronously while holding the lock. Only the follow-up
          // `rebuildFile` callback is submitted. On failure the exception is thrown before
          // `iter.remove()`, so the entry stays in the map.
          if (canRebuild) {
            if (ZipRebuilder.rebuild(
                tempFile, info.totalSize, rebuildInfo.names, rebuildInfo.file)) {
              submitTask(() -> rebuildFile(rebuildInfo));
            } else {
              throw new FileException(
                  "rebuild failed for " + tempFile + ": " + rebuildInfo.names
                      + " -> "
                      + rebuildInfo.file,
                  4L);
            }
            iter.remove();
          }
        }
      }

      synchronized (chunks) {
        for (Iterator<ChunkInfo> iter = chunks.iterator(); iter.hasNext(); ) {
          ChunkInfo next = iter.next();
          boolean canWrite = true;
          for (DownloadResume.Segment range : next.ranges) {
            if (!range.isFinished()) {
              canWrite = false;
              break;
            }
          }
          if (canWrite) {
            submitTask(() -> writeChunk(next));
            iter.remove();
          }
        }
      }

      // Example: with `totalWeight` 2500, 3 written chunks and 1 rebuild give (300 + 1000) / 2500
      // = 0.52.
      long currentCount = writtenChunkCount.get() * 100L + rebuildCount.get() * 1000L;
      speedCalculator.consume(
          BandwidthLimiter.TrafficType.EXT, ((double) currentCount) / totalWeight);
    } else {
      if (info != null) {
        DebugLog.warn("<h4xd6d> info type not correct");
      }
    }
  }

  private ZipDownloadTask parseFileWithRetry(RandomAccessFile file) throws InterruptException {
    // `triesLeft` is decremented before use, so this allows at most three attempts.
    return parseWithRetries(file, 3, 3, 0L);
  }

  /**
   * Layout of an encoded file is data, then a key of `key.length` bytes, then the signature. The
   * key is read into `key`, and bytes from `off` up to the key are XOR-decoded in place through
   * two mappings of the same region.
   */
  private long decryptTail(
      RandomAccessFile file, final long fSize, final byte[] key, final long off)
      throws IOException {
    final long fileOff = fSize - ZipUtils.SIGNATURE.length - key.length;
    file.seek(fileOff);
    file.read(key);
    final long mappedSize = fileOff - off;
    MappedByteBuffer srcMap = null;
    MappedByteBuffer dstMap = null;
    try {
      srcMap = MappedFileUtils.map(file, off, mappedSize);
      dstMap = MappedFileUtils.map(file, off, mappedSize);

      byte[] buf = new byte[32 << 10];
      int pos;
      long off0 = off;
      do {
        pos = srcMap.position();
        srcMap.get(buf, 0, Math.min(srcMap.remaining(), buf.length));
        final int realSize = srcMap.position() - pos;
        for (int i = 0; i < realSize; i++) {
          // The key index uses the absolute file offset, not the buffer index. For example, the
          // byte at offset 1000 with a 64-byte key uses `key[40]`, which keeps this consistent
          // with ranges decoded later at other offsets.
          buf[i] ^= key[(int) ((i + off0) % key.length)];
        }
        off0 += realSize;
        dstMap.put(buf, 0, realSize);
      } while (srcMap.remaining() > 0);
    } finally {
      MappedFileUtils.unmap(srcMap);
      MappedFileUtils.unmap(dstMap);
    }
    // Installed only after the tail is decoded, so the gap fetch and later segment downloads
    // decode with the same keystream.
    decoder = (i, buf, z) -> applyKeyToBytes(key, i, buf, z); // set chunk coder
    // Truncates the key and signature off the file, so the returned length is the decoded archive
    // size.
    file.setLength(fSize - ZipUtils.SIGNATURE.length - key.length);
    return file.length();
  }

  /**
   * Each attempt sizes the file, fetches the tail, decodes it, and parses the central directory.
   * An error-code exception triggers a delayed retry, while a null directory or entry list returns
   * null at once without retrying.
   */
  private ZipDownloadTask parseWithRetries(
      final RandomAccessFile file, int totalRetries, int triesLeft, long fileLen)
      throws InterruptException {
    if (--triesLeft < 0) {
      return null;
    }
    try {

      // query the remote file size
      long realSize;
      {
        // This untimed-range request exists only to learn the full size. Anything other than 200
        // is turned into a `NetException` and retried.
        final URLConnection connection = openConnectionTimed(8000);
        final int response = getResponseCode(connection);

        if (response != HttpURLConnection.HTTP_OK) {
          throw new NetException("response code error", 4L);
        }

        if (connection instanceof LocalRangeConnection) {
          realSize = ((LocalRangeConnection) connection).getContentLengthLong();
        } else {
          try {
            final String conLen = connection.getHeaderField("content-length");
            realSize = Long.parseLong(conLen);
          } catch (Exception e) {
            // Falls back to the connection's own length when the header is missing or unparsable.
            // `getContentLengthLong` exists only from API 24.
            if (Build.VERSION.SDK_INT >= 24) {
              realSize = connection.getContentLengthLong();
            } else {
              realSize = connection.getContentLength();
            }
          }
        }
      }

      DebugLog.info("<h4xd6d> real file size %s", realSize);

      // file real size arrived

      final long baseConnectTimeout = 8000;
      // The timeout grows with size: 8000 ms plus 4000 ms times the size as a fraction of
      // `Integer.MAX_VALUE`. For example, 1 GiB gives a factor of about 0.5 and about 10000 ms.
      double factor = (double) realSize / Integer.MAX_VALUE;
      long connectTimeout = (long) (4000 * factor + baseConnectTimeout);

      // The tail is at most 623 KiB and never more than half the file. For example, a
      // 1,000,000-byte file gives `headSize` 500,000 and `start` 500,000.
      long headMaxSize = 623 << 10;
      long start;
      long headSize = Math.min(headMaxSize, realSize / 2);
      start = realSize - headSize;

      final long firstFileSizeThreshold = realSize;

      RetryableState temp =
          new RetryableState() {
            @Override
            URLConnection reconnect() throws InterruptException, NetException {
              // The timeout scales with retries already used. For example, with a limit of 3 and
              // one retry spent, it is 4/3 of `connectTimeout`.
              int realTimeout =
                  (int)
                      (connectTimeout * (1 + ((double) (this.retryLimit - this.retriesLeft)) / this.retryLimit));
              final URLConnection result = openConnectionTimed(realTimeout);
              // Resumes from the bytes already read, so a reconnect continues the tail rather than
              // restarting it.
              final long begin = start + bytesRead;
              final long end = firstFileSizeThreshold;
              final String range = "bytes=" + begin + "-" + (end - 1);
              DebugLog.info(
                  "<h4xd6d> first range: %s \n"
                      + "length %s \n"
                      + "real timeout %s \n"
                      + "complete %s \n"
                      + "retry %s",
                  range, end - start + bytesRead, realTimeout, bytesRead, this.retriesLeft);
              result.setRequestProperty("Range", range);
              return result;
            }
          };

      RetryableState state = temp;

      // tail range
      long begin = start;
      // get file tail
      final URLConnection connection = temp.reconnect();
      final byte[] arr = new byte[keyLength];
      final int responseCode = getResponseCode(connection);

      // The tail fetch gets the share `1 - factor` of init progress, clamped to 0..1. Any gap
      // fetch gets the remainder.
      double nextChunkRatio = 1 - factor;
      if (nextChunkRatio < 0) {
        nextChunkRatio = 0;
      }
      if (nextChunkRatio > 1) {
        nextChunkRatio = 1;
      }
      final double ratio = nextChunkRatio;

      // Only 206 is accepted, because a 200 would mean the server ignored the Range header.
      if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
        DebugLog.info("<h4xd6d> first fill: begin %s end seg size %s", begin, headSize);
        // Stored raw with a no-op listener, because encoding can only be detected once the tail is
        // on disk. `decryptTail` decodes it afterwards.
        readStreamWithRetry(
            file,
            begin,
            headSize,
            connection,
            (i, b) -> reportFirstChunkProgress(state, headSize, ratio, i, b),
            NO_OP_CHUNK_LISTENER,
            temp);
      } else {
        throw new NetException(
            "request " + url + " with response code " + responseCode,
            4L);
      }

      long fSize = realSize;
      try {
        if (ZipUtils.isEncoded(file, fSize)) {
          // encoded
          fSize = decryptTail(file, fSize, arr, begin);
          DebugLog.info("<h4xd6d> parseEncode fSize %s %s", fSize, begin);
        }
      } catch (IOException e) {
        throw new FileException("check is encode failed from: " + originalUrl, 4L);
      }

      final long fFSize = fSize;

      final long reportedFSize = fFSize;
      DebugLog.info("<h4xd6d> set fSize: %s off: %s sz: %s", reportedFSize, fFSize - 4096, 4096);
      // Uses the decoded length, which excludes any key and signature, as the task's total size.
      totalSize.set(reportedFSize);
      // Looks for the end-of-central-directory data in the last 4096 bytes of the decoded archive.
      final Segment centralDir =
          ZipUtils.readCentralDirSegment(file, fFSize - 4096, 4096);

      if (centralDir == null) {
        DebugLog.warn("<h4xd6d> parse end with null seg, file size %s begin %s size %s", fSize, begin,
            (fSize - begin));
        return null;
      }

      DebugLog.info("<h4xd6d> %s central dir %s", originalUrl, centralDir);

      // When the directory starts before the fetched tail, the gap from `centralDir.start` to
      // `begin` is downloaded through `this.decoder`, so it lands already decoded.
      if (centralDir.start < begin) {
        // supposed center dir
        final Segment finalCenterDir = centralDir;
        final RetryableState missState =
            new RetryableState() {
              @Override
              URLConnection reconnect() throws InterruptException, NetException {
                int realTimeout =
                    (int)
                        (connectTimeout * (1 + ((double) (this.retryLimit - this.retriesLeft)) / this.retryLimit));
                final URLConnection result = openConnectionTimed(realTimeout);
                final long begin = finalCenterDir.start + bytesRead;
                // The gap request ends just before `start`, where the tail begins, so the two
                // ranges meet without overlap.
                final long end = start;
                final String range = "bytes=" + begin + "-" + (end - 1);
                DebugLog.info(
                    "<h4xd6d> guess miss range: %s \n"
                        + "length %s \n"
                        + "real timeout %s \n"
                        + "complete %s \n"
                        + "retry %s",
                    range,
                    end - finalCenterDir.start + bytesRead,
                    realTimeout,
                    bytesRead,
                    this.retriesLeft);
                result.setRequestProperty("Range", range);
                return result;
              }
            };
        final URLConnection re = missState.reconnect();
        final int code = getResponseCode(re);
        if (code == HttpURLConnection.HTTP_PARTIAL) {
          readStreamWithRetry(
              file,
              finalCenterDir.start,
              begin - finalCenterDir.start,
              re,
              (i, b) ->
                  reportChunkProgress(
                      ratio, missState, (begin - finalCenterDir.start), 1 - ratio, i, b),
              this.decoder,
              missState);
        } else {
          throw new NetException(
              "request " + url + " with response code " + code, 4L);
        }
      }

      fileLen = fSize;

      final List<ZipEntry> localFiles = ZipUtils.readEntries(file, centralDir);

      if (localFiles != null) {
        DebugLog.info("<h4xd6d> all local files size %s", localFiles.size());
      } else {
        DebugLog.warn("<h4xd6d> parse central dir with null result, file size %s begin %s", fSize, begin);
        return null;
      }

      // The offset passed is the lowest byte already on disk. The resume record is written into
      // the file so a later `loadLocalInfo` can restore it.
      ZipDownloadTask zipDownloadTask =
          ZipDownloadTask.initZipFrom(
              localFiles,
              chunkFilter,
              changeListener,
              sizeLimiter,
              originalUrl,
              arr,
              Math.min(centralDir.start, begin),
              fSize,
              segmentSize);
      zipDownloadTask.writeResumeTo(file, fSize, false);

      return zipDownloadTask; // we have the chunks info

    } catch (__ErrorCodeException__ c) {
      // Interruptions propagate. Other errors back off for (totalRetries + 1 - triesLeft) * 4,
      // which is 8 after the first failure, then drop connections and recurse with the
      // already-decremented count.
      rethrowIfInterrupted(c);
      DebugLog.error(c, "<h4xd6d>");
      sleepQuietly((totalRetries + 1 - triesLeft) * 4);
      disconnectAll(true);
      return parseWithRetries(file, totalRetries, triesLeft, fileLen);
    }
  }

  /**
   * Uses the same offset-mod-length formula as `decryptTail`, so a resumed download decodes with
   * the saved key exactly as a fresh one would.
   */
  private static void applyKeyToBytes(ZipDownloadTask info, int len, byte[] buf, long offset) {
    for (int i = 0; i < len; ++i) {
      long seed = i + offset;
      buf[i] ^= info.secretKey[(int) (seed % info.secretKey.length)];
    }
  }

  private static void applyKeyToBytes(byte[] key, int len, byte[] buf, long startOffset) {
    for (int i = 0; i < len; i++) {
      buf[i] ^= key[(int) ((i + startOffset) % key.length)];
    }
  }

  /**
   * Runs on a submitted task. A failure is recorded in `status` instead of being thrown, and the
   * count rises only on success.
   */
  private void rebuildFile(FileRebuildInfo rebuildInfo) {
    try {
      DebugLog.info("<h4xd6d> i'm rebuilding %s", rebuildInfo.file);
      fileRebuilder.rebuild(rebuildInfo.file);
      rebuildCount.incrementAndGet();
    } catch (Throwable t) {
      DebugLog.error(t, "<h4xd6d>");
      status = Status.REBUILD_TASK_ERROR;
    }
  }

  /**
   * Passes the entry's name and byte range to the writer. On failure it sets `status` and leaves
   * `writtenChunkCount` unchanged.
   */
  private void writeChunk(ChunkInfo next) {
    try {
      chunkWriter.write(next.entry.name, next.entry.start, next.entry.end);
      writtenChunkCount.incrementAndGet();
    } catch (Throwable t) {
      DebugLog.error(t, "<h4xd6d>");
      status = Status.CHUNK_FILE_ERROR;
    }
  }

  /**
   * The zip-specific callbacks are copied only when the old task is also a `ZipDownloadTask2`.
   * Otherwise only the base callbacks carry over.
   */
  @Override
  public void copyCallbacksFrom(DownloadTask oldTask) {
    if (oldTask == null) {
      return;
    }

    super.copyCallbacksFrom(oldTask);

    if (oldTask instanceof ZipDownloadTask2) {
      ZipDownloadTask2 old = (ZipDownloadTask2) oldTask;
      chunkFilter = old.chunkFilter;
      changeListener = old.changeListener;
      sizeLimiter = old.sizeLimiter;
      chunkWriter = old.chunkWriter;
      fileLocator = old.fileLocator;
      fileRebuilder = old.fileRebuilder;
      completeCallback = old.completeCallback;
    }
  }

  /**
   * Restores saved zip info and installs the XOR decoder only when a non-empty key was saved,
   * leaving `decoder` unchanged otherwise.
   */
  @Override
  ZipDownloadTask loadLocalInfo(File file, RandomAccessFile rAccessFile) {
    ZipDownloadTask zipInfo = ZipDownloadTask.create(file, rAccessFile);
    if ((zipInfo != null) && (zipInfo.secretKey != null) && (zipInfo.secretKey.length > 0)) {
      decoder = (i, buf, z) -> applyKeyToBytes(zipInfo, i, buf, z); // set chunk coder
    }
    return zipInfo;
  }

  /**
   * Scans entries over the decoded size and throws when none can be parsed. The filter-accepted
   * names go to `changeListener` as the full set.
   */
  @Override
  void checkZipEnd(DownloadResume resumeInfo, RandomAccessFile rAccessFile)
      throws ParseZipEndException {
    final List<ZipEntry> entries = ZipUtils.scanEntries(rAccessFile, totalSize.get());
    if (entries == null) {
      throw new ParseZipEndException(tempFile.toString(), 4L);
    }

    synchronized (chunks) {
      Set<String> fullEntryNames = new HashSet<>();
      for (ZipEntry entry : entries) {
        if (chunkFilter.accept(entry.name)) {
          fullEntryNames.add(entry.name);
        }
      }
      changeListener.onChange(fullEntryNames);

      // build chunk map
      for (ZipEntry entry : entries) {
        // Entries whose limiter size is zero or less get no chunk and add no weight.
        if (sizeLimiter.sizeOf(entry.name) <= 0) {
          continue;
        }

        ChunkInfo chunk = new ChunkInfo(entry);
        for (DownloadResume.Segment segment : resumeInfo.segments) {
          // Half-open overlap test. A segment covering 0 to 100 does not overlap an entry starting
          // at 100.
          if ((segment.start < entry.end) && (segment.end > entry.start)) {
            chunk.ranges.add(segment);
          }
        }
        chunks.add(chunk);
      }

      totalWeight += chunks.size() * 100L;
    }

    synchronized (rebuildMap) {
      // build rebuild map
      for (ZipEntry entry : entries) {
        // Entries with no located file are skipped. A file located by several entries collects all
        // their names and overlapping segments, so a shared segment may be listed more than once.
        File file = fileLocator.locate(entry.name);
        if (file == null) {
          continue;
        }

        DebugLog.info("<h4xd6d> i'll rebuild for %s %s", entry.name, file);
        String path = file.getAbsolutePath();
        if (!rebuildMap.containsKey(path)) {
          rebuildMap.put(path, new FileRebuildInfo(file));
        }

        FileRebuildInfo rebuildInfo = rebuildMap.get(path);
        if (rebuildInfo != null) {
          rebuildInfo.names.add(entry.name);
          for (DownloadResume.Segment segment : resumeInfo.segments) {
            if ((segment.start < entry.end) && (segment.end > entry.start)) {
              rebuildInfo.ranges.add(segment);
            }
          }
        }
      }

      // Each rebuild target weighs ten times a chunk. The `+=` means repeated calls add to the
      // existing total.
      totalWeight += rebuildMap.size() * 1000L;
    }
  }
}
