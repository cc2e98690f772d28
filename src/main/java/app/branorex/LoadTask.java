/*
 * Runs CloudSaveManager.downloadSave on the executor thread with the handler's manager and
 * callback, so the cache hash check and the download start happen off the result thread.
 */
package app.branorex;

import com.meta.android.mpg.cloud.save.internal.data.model.UploadFileInfo;

class LoadTask implements Runnable {
    final LoadResultHandler handler;
    final UploadFileInfo fileInfo;

    LoadTask(LoadResultHandler handler, UploadFileInfo fileInfo) {
        this.handler = handler;
        this.fileInfo = fileInfo;
    }

    @Override
    public void run() {
        handler.manager.downloadSave(fileInfo, handler.callback);
    }
}
