/*
 * Collects the settings for one download in volatile fields with defaults: 3 threads, 786,432-byte
 * segments, offset 0 and no-op listeners. Setters return the builder for chaining, and build() is
 * the last step. build() first checks the save file, then parses the URL and hands every setting,
 * plus the builder itself, to a new DownloadTask. A missing file is reported before a bad URL.
 */
package com.meta.download;

import sdk.client.app.impl.core.digest.Digest;
import shared.base.core.common.kit.listener.ProgressListener;
import sdk.base.app.core.common.callback.TaskRef;
import shared.base.core.common.kit.listener.SpeedListener;
import shared.base.core.common.kit.listener.HashVerifier;
import shared.base.core.common.kit.listener.CompletionListener;
import shared.base.core.common.kit.listener.CountListener;
import shared.base.core.common.kit.listener.FirstProgressListener;
import app.util3.DebugLog;
import cloud.telvonor.api.SaveCompletionCallback;
import cloud.telvonor.api.SaveMarker;
import cloud.telvonor.api.SaveRequestBuilder;

import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.FileException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.InvalidException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.NullException;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class DownloadBuilder implements SaveRequestBuilder {

    volatile String url = null;
    /**
     * Default number of threads, passed unchanged to the task unless something else sets it.
     */
    volatile int threadCount = 3;
    /**
     * 1024 * 768 = 786,432 bytes per segment by default.
     */
    volatile long segmentSize = 1024 * 768;
    volatile File saveFile = null;
    volatile long startOffset = 0L;
    volatile long fileSize = 0L;
    volatile Digest hashDigest = null;
    volatile String tag = null;
    /**
     * Boxed so it can stay null; null is passed to the task as is.
     */
    volatile Long baseTime = null;
    /**
     * Each listener starts as a no-op lambda, so the field is non-null until assigned otherwise.
     */
    volatile HashVerifier infoListener = (key, value) -> ignoreInfo(key, value);
    volatile CompletionListener resultListener = (isSuccess, killed, e, cost, updatedInfo) -> ignoreResult(isSuccess, killed, e, cost, updatedInfo);
    volatile CountListener retryListener = retry -> ignoreRetry(retry);
    volatile ProgressListener bytesListener = (current, total) -> ignoreBytes(current, total);
    volatile SpeedListener listener = null;
    volatile FirstProgressListener sizeListener = size -> ignoreSize(size);
    volatile SaveMarker store = null;
    volatile String taskId = null;
    volatile int priority = 0;
    volatile long sortKey = 0L;
    Object lock = null;

    private static void ignoreRetry(int retry) {
    }

    private static void ignoreSize(long size) {
    }

    private static void ignoreBytes(long current, long total) {
    }

    private static void ignoreInfo(String key, String previousValue) {
    }

    private static void ignoreResult(boolean isSuccess, boolean killed, Throwable e, long cost, TaskRef updatedInfo) {
    }

    @Override
    public SaveCompletionCallback build() throws FileException, InvalidException, NullException {
        // A null save file or a directory fails here with NullException or FileException, before
        // the URL is looked at.
        checkSaveFile();
        // new URL throws MalformedURLException, an IOException, when the stored url cannot be
        // parsed; that is caught below.
        try {
            return new DownloadTask(
                    this,
                    new URL(url), url, saveFile,
                    fileSize,
                    threadCount,
                    segmentSize,
                    startOffset,
                    baseTime,
                    hashDigest,
                    tag,
                    store, taskId,
                    priority,
                    sortKey,
                    infoListener,
                    resultListener,
                    retryListener,
                    bytesListener,
                    listener,
                    sizeListener
            );
        } catch (IOException e) {
            // Turns a URL parse failure into InvalidException, keeping the cause.
            throw new InvalidException(e, 0x2L);
        }
    }

    @Override
    public SaveRequestBuilder setFile(File saveFile) throws NullException {
        if (saveFile == null) throw new NullException("saveFile is null", 0x2L);
        this.saveFile = saveFile;
        // The url may still be null here if setUrl is called after setFile.
        DebugLog.info("<h4xd6d> now set save file to %s src is %s", this.saveFile, this.url);
        return this;
    }

    @Override
    public SaveRequestBuilder setUrl(String url) {
        // No check here; the string is parsed only when build() runs.
        this.url = url;
        return this;
    }

    @Override
    public SaveRequestBuilder setProgressListener(ProgressListener listener) {
        // Passing null restores a no-op listener instead of storing null.
        this.bytesListener = listener == null ? (current, total) -> ignoreBytesCount(current, total) : listener;
        return this;
    }

    @Override
    public SaveRequestBuilder setCompletionListener(CompletionListener listener) {
        this.resultListener = listener == null ? (isSuccess, killed, e, costMS, updatedInfo) -> ignoreResultCount(isSuccess, killed, e, costMS, updatedInfo) : listener;
        return this;
    }

    @Override
    public SaveRequestBuilder setCountListener(CountListener listener) {
        this.retryListener = listener == null ? retry -> ignoreRetryCount(retry) : listener;
        return this;
    }

    public SaveRequestBuilder setSizeListener(FirstProgressListener sizeListener) {
        this.sizeListener = sizeListener == null ? size -> ignoreSizeCount(size) : sizeListener;
        return this;
    }

    private static void ignoreRetryCount(int retry) {
    }

    private static void ignoreSizeCount(long retry) {
    }

    private static void ignoreBytesCount(long retry, long retry2) {
    }

    private static void ignoreResultCount(boolean isSuccess, boolean killed, Throwable e, long cost, TaskRef updatedInfo) {
    }

    /**
     * isDirectory is false for a path that does not exist yet, so a new file passes both checks.
     */
    void checkSaveFile() throws FileException, NullException {
        if (saveFile == null) {
            throw new NullException("saveFile is null", 0x2L);
        }
        if (saveFile.isDirectory()) {
            throw new FileException("saveFile is a directory", 0x2L);
        }
    }

}
