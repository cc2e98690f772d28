/*
 * Wraps the download library in a shared singleton that starts one file download per call and
 * reports it through a DownloadListener. download builds a task with the URL and target file, then
 * attaches progress, stream-count and completion listeners that turn library events into percent
 * progress, completion or coded errors, and finally starts the task. Every listener call is
 * guarded, so a null DownloadListener is allowed. An exception while building or starting the task
 * is caught and reported as an error instead of propagating.
 */
package com.meta.android.mpg.shared.service;

import shared.base.core.common.kit.listener.CompletionListener;
import sdk.base.app.core.common.callback.TaskRef;
import shared.base.core.common.kit.listener.CountListener;
import shared.base.core.common.kit.listener.ProgressListener;
import app.util3.Logger;

import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.StorageNotEnoughException;
import com.meta.download.DownloadFactory;

import java.io.File;

public class FileDownloader {
    /**
     * The JVM initializes this holder class on the first getInstance call, so the constructor,
     * with its DownloadFactory.newScheduler call, runs lazily and only once for the shared
     * instance.
     */
    private static class InstanceHolder {
        private static final FileDownloader instance = new FileDownloader();
    }

    public static FileDownloader getInstance() {
        return InstanceHolder.instance;
    }

    public FileDownloader() {
        DownloadFactory.newScheduler();
    }

    public void download(File file, String url, DownloadListener listener) {
        try {
            DownloadFactory
                    .newTask()
                    .setUrl(url)
                    .setFile(file)
                    .setProgressListener(new ProgressListener() {
                        @Override
                        public void onProgress(long totalSize, long downloadedSize) {
                            // Multiplying by 1.0f forces float division before scaling, so 512 of
                            // 2048 bytes gives 0.25 × 100 = 25 rather than the 0 of integer
                            // division.
                            int progress = (int) (downloadedSize * 1.0f / totalSize * 100);
                            if (null != listener) {
                                listener.onProgress(progress, downloadedSize, totalSize);
                            }
                            Logger.log("downloading", "whenProgress----thread-" + Thread.currentThread().getName() + ", totalSize=" + totalSize + ", " + downloadedSize + ",progress=" + progress);

                        }
                    })
                    .setCountListener(new CountListener() {
                        @Override
                        public void onStreamCount(int interruptCode) {
                            // Every stream-count event becomes an error with code -1, whatever
                            // interruptCode is; interruptCode only reaches the log.
                            Logger.log("downloading", "whenFakeInterrupt-----" + interruptCode);
                            if (null != listener) {
                                listener.onError(-1l, "fake_interrupt");
                            }
                        }
                    })
                    .setCompletionListener(new CompletionListener() {
                        @Override
                        public void onFinished(boolean succeed, boolean interrupted,
                                      Throwable error, long errorCode,
                                      TaskRef result) {
                            // Interruption is checked before success, so an interrupted task
                            // reports an error even if succeed is also true.
                            if (interrupted) {
                                if (null != listener) {
                                    listener.onError(-1l, "interrupt:" + error);
                                }
                                Logger.log("downloading", "whenComplete-----" + "interrupted");
                            } else {
                                if (succeed) {
                                    // The File handed to onComplete is the same object that was
                                    // passed to download.
                                    Logger.log("downloaded", "whenComplete-----" + "succeeded" + file);
                                    if (null != listener) {
                                        listener.onComplete(file);
                                    }
                                } else {
                                    if (null != listener) {
                                        // A StorageNotEnoughException is reported with the fixed
                                        // code 1233334. Any other failure passes the error code
                                        // through.
                                        listener.onError(error instanceof StorageNotEnoughException ? 1233334l : errorCode, "other exception:" + error);
                                    }
                                }
                            }
                        }

                    })
                    .build()
                    .start();
        } catch (Exception e) {
            // Interruptions, stream-count events and this exception path all use code -1, so
            // listeners can tell them apart only by the message prefix.
            Logger.log("download error:" + e);
            if (null != listener) {
                listener.onError(-1l, "other exception:" + e);
            }
        }
    }

    /**
     * progress is a 0 to 100 percentage. onError's code is -1, 1233334 or the download's error code, as set above.
     */
    public interface DownloadListener {
        void onProgress(int progress, long downloadedSize, long totalSize);

        void onComplete(File file);

        void onError(long code, String msg);
    }
}
