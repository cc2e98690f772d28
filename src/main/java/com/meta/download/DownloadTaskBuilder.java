package com.meta.download;

import sdk.base.app.core.common.callback.ChangeListener;
import sdk.base.app.core.common.callback.ChunkWriter;
import sdk.base.app.core.common.callback.ChunkFilter;
import sdk.base.app.core.common.callback.CompleteCallback;
import sdk.base.app.core.common.callback.Condition;
import sdk.base.app.core.common.callback.FileLocator;
import sdk.base.app.core.common.callback.FileRebuilder;
import sdk.base.app.core.common.callback.SaveType;
import sdk.base.app.core.common.callback.SizeLimiter;
import sdk.base.app.core.common.callback.SizeListener;
import sdk.base.app.core.common.callback.Source;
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
    @Override
    public SaveCompletionCallback build() throws FileException, InvalidException, NullException {
        // Validation runs before the URL is parsed, so its exceptions surface ahead of any URL
        // error.
        validate();
        try {
            ZipDownloadTask2 downloadTask = new ZipDownloadTask2(this, new URL(url), url, condition, saveType, file, name, source, priority, mode
                    , sizeListener, headers, md5, threadCount, retryCount, existsFn, setFn, nameFn, rangeFn, fileFn, fileDoneFn
                    , progressListener, errorListener, startListener, pauseListener, successListener, noopFn, executor);
            return downloadTask;
        } catch (IOException e) {
            // An IOException, such as MalformedURLException from new URL, is rethrown as
            // InvalidException with code 0x5.
            throw new InvalidException(e, 0x5L);
        }
    }

    @Override
    public SaveRequestBuilder setFile(File file) throws NullException {
        withFile(file);
        return this;
    }

    /**
     * Each setX forwards to withX, and withX must call super.setX. Calling this.setX here would
     * recurse endlessly.
     */
    @Override
    public ExtendedSaveRequestBuilder withFile(File file) throws NullException {
        super.setFile(file);
        return this;
    }

    @Override
    public SaveRequestBuilder setName(String name) {
        withName(name);
        return this;
    }

    @Override
    public ExtendedSaveRequestBuilder withName(String name) {
        super.setName(name);
        return this;
    }

    @Override
    public SaveRequestBuilder setCondition(Condition condition) {
        withCondition(condition);
        return this;
    }

    @Override
    public ExtendedSaveRequestBuilder withCondition(Condition condition) {
        super.setCondition(condition);
        return this;
    }

    @Override
    public SaveRequestBuilder setSource(Source source) {
        withSource(source);
        return this;
    }

    @Override
    public ExtendedSaveRequestBuilder withSource(Source source) {
        super.setSource(source);
        return this;
    }

    @Override
    public SaveRequestBuilder setType(SaveType type) {
        withType(type);
        return this;
    }

    @Override
    public ExtendedSaveRequestBuilder withType(SaveType type) {
        super.setType(type);
        return this;
    }

    @Override
    public ExtendedSaveRequestBuilder withMode(SizeListener mode) {
        super.setMode(mode);
        return this;
    }

    /**
     * These defaults keep every callback non-null. Every name gets index 0, range writes,
     * completion and change notices are ignored, and no entry counts as existing.
     */
    private static final SizeLimiter FILE_NAME_FN = (url) -> {return 0;};
    private static final ChunkWriter RANGE_FN = (url, start, end) -> {};
    /**
     * The default locator returns null for every url, so callers must accept null.
     */
    private static final FileLocator FILE_FN = (url) -> {return null;};
    private static final FileRebuilder FILE_DONE_FN = (path) -> {};
    private static final ChunkFilter EXISTS_FN = url -> {return false;};
    private static final ChangeListener SET_FN = paths -> {};
    private static final CompleteCallback NOOP_FN = () -> {};

    private volatile SizeLimiter nameFn = FILE_NAME_FN;
    private volatile ChunkWriter rangeFn = RANGE_FN;
    private volatile FileLocator fileFn = FILE_FN;
    private volatile FileRebuilder fileDoneFn = FILE_DONE_FN;
    private volatile ChunkFilter existsFn = EXISTS_FN;
    private volatile ChangeListener setFn = SET_FN;
    private volatile CompleteCallback noopFn = NOOP_FN;
}
