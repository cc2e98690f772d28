/*
 * Verifies a downloaded save on a background executor by comparing its MD5 with the one in the
 * file info. A mismatch deletes the file and fails the load; a match hands the file to
 * CloudSaveManager.deliverLoadedSave.
 */
package app.branorex;

import app.util3.FileHasher;
import app.util3.Logger;

import java.io.File;

class DownloadFinishedTask implements Runnable {
    final FileDownloadListener listener;
    final File file;

    DownloadFinishedTask(FileDownloadListener listener,
                         File file) {
        this.listener = listener;
        this.file = file;
    }

    @Override
    public void run() {
        String localMd5 = FileHasher.hashFile(file);
        Logger.d("onDownloadFinished file: " +
                file.getAbsolutePath() + ", md5 =" +
                listener.fileInfo.md5 + ", local md5 :" + localMd5);
        // A null hash counts as a mismatch. Deleting the file leaves nothing at that path, so the
        // next load has to download again.
        if (localMd5 == null || !localMd5.equals(listener.fileInfo.md5)) {
            file.delete();
            if (listener.callback != null) {
                listener.callback.onFailed(-1, "load file error!");
            }
            return;
        }
        listener.manager.deliverLoadedSave(file, listener.fileInfo, listener.callback);
    }
}
