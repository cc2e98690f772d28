/*
 * Runs the two cloud-save actions behind CloudSaveDialog: uploading a local save through an upload
 * pipeline, and renaming a save through the cloud save service. Each action shows a progress
 * dialog through the view. When the asynchronous result arrives, it dismisses that dialog and
 * calls the matching CloudSaveView method. The null checks on view drop any result that arrives
 * after onDestroy has cleared the view.
 */
package app.ui.cloudsave;

import app.prirorex.CloudSaveService;
import app.event.EventBus;
import app.ui.mvp.BasePresenter;
import app.ui.mvp.MvpView;
import sdk.core.base.impl.module.callback.UploadCallback;
import b.b.a.a.d.upload.UploadPipeline;
import b.b.a.a.d.upload.UploadTask;

import com.meta.android.mpg.cloud.save.internal.data.model.LocalSaveInfo;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.shared.data.model.ResultCallback;

/**
 * Function：上传存档
 */
public class CloudSavePresenter extends BasePresenter<CloudSaveView> implements MvpView {

    public CloudSavePresenter(CloudSaveView view) {
        super(view);
    }

    public void uploadArchive(final String fileName, LocalSaveInfo saveInfo) {
        showProgress("正在上传存档");
        // On success, posts event 5003 on the shared bus, shows a success toast and hands the
        // numeric id to the view as a string, so 42 becomes "42". On failure, only dismisses the
        // progress dialog and passes the message on.
        UploadTask task = new UploadTask(fileName, saveInfo, new UploadCallback() {
            @Override
            public void onSuccess(long saveId) {
                EventBus.getInstance().post(5003);
                showToast(ResourceUtil.getString("mpg_upload_save_success"));
                dismissProgress();
                if(view != null){
                    view.onUploadSuccess(String.valueOf(saveId));
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                dismissProgress();
                if(view != null){
                    view.showUploadError(errorMessage);
                }
            }
        });
        new UploadPipeline().start(task);
    }

    /**
     * On success the view receives the local save id with the new name; on failure a rename-failed
     * toast appears before the message is forwarded.
     */
    public void renameArchive(final String newName, final LocalSaveInfo localSaveInfo) {
        showProgress("正在重命名");
        ((CloudSaveService) null).getInstance().renameSave(localSaveInfo.saveId, newName, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                dismissProgress();
                if(view != null){
                    view.onRenameSuccess(localSaveInfo.saveId, newName);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                showToast("重命名失败");
                if(view != null){
                    view.showRenameError(msg);
                }
            }
        });
    }
}
