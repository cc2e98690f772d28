/*
 * Builder that stores download settings in its fallback-task base and builds a ZipDownloadTask2
 * from them. Each setter comes in a SaveRequestBuilder form (setX) and an
 * ExtendedSaveRequestBuilder form (withX). The set form calls the with form, which stores the
 * value through the base class setter, so both forms share one path. Hook fields start as default
 * lambdas that do nothing or return 0, null or false, and they are passed to the built task as
 * they stand.
 */
package com.meta.download;

import base.sdk.app.core.download.callback.ChangeListener;
import base.sdk.app.core.download.callback.ChunkWriter;
import base.sdk.app.core.download.callback.ChunkFilter;
import base.sdk.app.core.download.callback.CompleteCallback;
import shared.base.core.common.kit.listener.ProgressListener;
import base.sdk.app.core.download.callback.FileLocator;
import base.sdk.app.core.download.callback.FileRebuilder;
import shared.base.core.common.kit.listener.CountListener;
import base.sdk.app.core.download.callback.SizeLimiter;
import shared.base.core.common.kit.listener.FirstProgressListener;
import shared.base.core.common.kit.listener.CompletionListener;
import cloud.telvonor.api.ExtendedSaveRequestBuilder;
import cloud.telvonor.api.SaveCompletionCallback;
import cloud.telvonor.api.SaveRequestBuilder;

import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.FileException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.InvalidException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.NullException;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class DownloadTaskBuilder extends DownloadTask.FallbackTask implements ExtendedSaveRequestBuilder {
    /**
     * Checks the save file first, so a bad file fails with its own exception before the URL is
     * parsed. An IOException from parsing the URL or from constructing the task is rethrown as an
     * InvalidException with code 5.
     */
    @Override
    public SaveCompletionCallback build() throws FileException, InvalidException, NullException {
        checkSaveFile();
        try {
            return new ZipDownloadTask2(this, new URL(url), url, saveFile, fileSize, threadCount, segmentSize, startOffset, baseTime, hashDigest
                    , tag, store, taskId, priority, sortKey, existsFn, setFn, nameFn, rangeFn, fileFn, fileDoneFn
                    , infoListener, resultListener, retryListener, bytesListener, listener, noopFn, sizeListener);
        } catch (IOException e) {
            throw new InvalidException(e, 0x5L);
        }
    }

    @Override
    public SaveRequestBuilder setFile(File file) throws NullException {
        withFile(file);
        return this;
    }

    /**
     * Calls super.setFile explicitly, because this.setFile routes back into withFile and the two
     * would call each other forever. The same holds for every with/set pair below.
     */
    @Override
    public ExtendedSaveRequestBuilder withFile(File file) throws NullException {
        super.setFile(file);
        return this;
    }

    @Override
    public SaveRequestBuilder setUrl(String url) {
        withUrl(url);
        return this;
    }

    @Override
    public ExtendedSaveRequestBuilder withUrl(String url) {
        super.setUrl(url);
        return this;
    }

    @Override
    public SaveRequestBuilder setProgressListener(ProgressListener listener) {
        withProgressListener(listener);
        return this;
    }

    @Override
    public ExtendedSaveRequestBuilder withProgressListener(ProgressListener listener) {
        super.setProgressListener(listener);
        return this;
    }

    @Override
    public SaveRequestBuilder setCompletionListener(CompletionListener listener) {
        withCompletionListener(listener);
        return this;
    }

    @Override
    public ExtendedSaveRequestBuilder withCompletionListener(CompletionListener listener) {
        super.setCompletionListener(listener);
        return this;
    }

    @Override
    public SaveRequestBuilder setCountListener(CountListener listener) {
        withCountListener(listener);
        return this;
    }

    @Override
    public ExtendedSaveRequestBuilder withCountListener(CountListener listener) {
        super.setCountListener(listener);
        return this;
    }

    @Override
    public ExtendedSaveRequestBuilder withSizeListener(FirstProgressListener listener) {
        super.setSizeListener(listener);
        return this;
    }

    /**
     * The defaults hold no state, so one static instance of each is shared by all builders.
     */
    private static final SizeLimiter FILE_NAME_FN = (url) -> {return 0;};
    private static final ChunkWriter RANGE_FN = (url, start, end) -> {};
    private static final FileLocator FILE_FN = (url) -> {return null;};
    private static final FileRebuilder FILE_DONE_FN = (path) -> {};
    private static final ChunkFilter EXISTS_FN = url -> {return false;};
    private static final ChangeListener SET_FN = paths -> {};
    private static final CompleteCallback NOOP_FN = () -> {};

    /**
     * Volatile makes a hook written by one thread visible to the thread that calls build.
     */
    private volatile SizeLimiter nameFn = FILE_NAME_FN;
    private volatile ChunkWriter rangeFn = RANGE_FN;
    private volatile FileLocator fileFn = FILE_FN;
    private volatile FileRebuilder fileDoneFn = FILE_DONE_FN;
    private volatile ChunkFilter existsFn = EXISTS_FN;
    private volatile ChangeListener setFn = SET_FN;
    private volatile CompleteCallback noopFn = NOOP_FN;
}
