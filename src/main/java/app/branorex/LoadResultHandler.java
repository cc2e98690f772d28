/*
 * Connects the remote file-info lookup to the download step. A usable result is queued as a
 * LoadTask on the shared executor, while failures and missing data go straight to the callback
 * with no thread hop.
 */
package app.branorex;

import app.util3.ExecutorProvider;

import com.meta.android.mpg.cloud.save.callback.OnCloudSaveLoadCallback;
import com.meta.android.mpg.cloud.save.internal.data.model.UploadFileInfo;
import com.meta.android.mpg.shared.data.model.ResultCallback;

class LoadResultHandler implements ResultCallback<UploadFileInfo> {
    final CloudSaveManager manager;
    final OnCloudSaveLoadCallback callback;

    LoadResultHandler(CloudSaveManager manager, OnCloudSaveLoadCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(UploadFileInfo fileInfo) {
        // With no callback there is nobody to tell, so onFailure ends up doing nothing; a null
        // fileInfo with a callback reports -1 and "data does not exist".
        if (callback == null || fileInfo == null) {
            onFailure(-1, "data does not exist");
            return;
        }

        ExecutorProvider.get().getExecutor().execute(new LoadTask(this, fileInfo));
    }

    @Override
    public void onFailure(final int code, final String message) {
        if (callback != null) {
            callback.onFailed(code, message);
        }
    }
}
