/*
 * Receives FileDownloader events for one save load and carries the manager, the expected file info
 * and the callback on to DownloadFinishedTask. Progress is only logged. Completion moves MD5
 * verification off the downloader's callback thread and onto the shared executor. An error fails
 * the load with code -1 and a fixed message.
 */
package app.branorex;

import app.util3.ExecutorProvider;
import app.util3.Logger;

import com.meta.android.mpg.cloud.save.callback.OnCloudSaveLoadCallback;
import com.meta.android.mpg.cloud.save.internal.data.model.UploadFileInfo;
import com.meta.android.mpg.shared.service.FileDownloader;

import java.io.File;

class FileDownloadListener implements FileDownloader.DownloadListener {
    final CloudSaveManager manager;
    final UploadFileInfo fileInfo;
    final OnCloudSaveLoadCallback callback;

    FileDownloadListener(CloudSaveManager manager, UploadFileInfo fileInfo,
                         OnCloudSaveLoadCallback callback) {
        this.manager = manager;
        this.fileInfo = fileInfo;
        this.callback = callback;
    }

    @Override
    public void onProgress(int status, long current, long total) {
        Logger.d("onDownloadProgress file: " + current + ", " +
                total + ", " + status);
    }

    @Override
    public void onComplete(File file) {
        ExecutorProvider.get().getExecutor().execute(
                new DownloadFinishedTask(this, file));
    }

    @Override
    public void onError(long code, String msg) {
        // The downloader's code is dropped and its message only logged, so the caller sees -1 for
        // every download error.
        Logger.d("onDownloadError file: " + msg);
        if (callback != null) {
            callback.onFailed(-1, "load file error!");
        }
    }
}
