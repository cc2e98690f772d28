/*
 * Callbacks the cloud-save presenter uses to report upload and rename outcomes back to its dialog.
 */
package app.ui.cloudsave;

import app.ui.mvp.LoadView;

interface CloudSaveView extends LoadView {

    void showUploadError(String msg);

    void showRenameError(String msg);

    void onUploadSuccess(String saveId);

    void onRenameSuccess(String saveId, String saveName);
}
