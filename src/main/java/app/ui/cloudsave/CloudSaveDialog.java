/*
 * Shows a dialog that cannot be closed by touching outside it, where the user names a local save
 * and then either uploads it or renames an existing cloud save, depending on the save info's
 * rename flag. showSaveDialog puts the save info into the fragment arguments and keeps the
 * callback in a field. parseArguments reads the info back and reports a show event, and initViews
 * wires up the name field, the title and the buttons. Clicks go to CloudSavePresenter, which
 * reports back through the CloudSaveView methods. Those methods pass the outcome to SaveCallback
 * and dismiss the dialog only on success, so after a failure the dialog stays open for another
 * try.
 */
package app.ui.cloudsave;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.click.ClickListener;
import pelnovan.CloudEventReporter;
import app.params.ScreenUtils;
import mpg.sdk.internal.core.modules.text.SimpleTextWatcher;
import app.ui.mvp.BaseFragmentPresenter;

import com.meta.android.mpg.cloud.save.internal.data.model.LocalSaveInfo;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.ClearEditText;

/**
 * Function：上传存档弹窗
 */
public class CloudSaveDialog extends BaseFragmentPresenter<CloudSavePresenter> implements CloudSaveView {

    /**
     * Kept only in this field rather than in the arguments, so every use checks it for null first.
     */
    private SaveCallback callback;
    private LocalSaveInfo saveInfo;

    /**
     * Entry point for the dialog; the key "save_info" must match the key that parseArguments
     * reads.
     */
    public static void showSaveDialog(FragmentManager fm, LocalSaveInfo saveInfo, SaveCallback callback) {
        CloudSaveDialog dialog = new CloudSaveDialog();
        dialog.setCallback(callback);
        Bundle bundle = new Bundle();
        bundle.putSerializable("save_info", saveInfo);
        dialog.setArguments(bundle);
        dialog.show(fm, "uploadArchiveDialog");
    }

    @Override
    protected int getDefaultWidth() {
        return getAdaptedWidth(ScreenUtils.baseHeight);
    }

    @Override
    protected boolean isTouchOutsideCancelable() {
        return false;
    }

    @Override
    protected void onFirstShow() {

    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId("mpg_game_save_upload_dialog");
    }

    @Override
    protected void initViews() {
        // Without save info there is nothing to name, so the caller receives "params error" and
        // the dialog closes before any view is looked up.
        if (saveInfo == null) {
            if (callback != null) {
                callback.onError("params error");
            }
            dismiss();
            return;
        }

        View rootView = getView();
        ImageButton ibClose = (ImageButton) ResourceUtil.findViewByName(rootView,"iv_dialog_close");
        final TextView titleTv = (TextView) ResourceUtil.findViewByName(rootView, "tv_title");
        final ClearEditText nameEt = (ClearEditText) ResourceUtil.findViewByName(rootView,"et_name");
        final TextView uploadBtn = (TextView) ResourceUtil.findViewByName(rootView, "btn_upload");

        // Keeps the upload button enabled only while the trimmed text is nonempty, so a field
        // holding only spaces disables it just as an empty field does.
        nameEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                setButtonEnabled(uploadBtn, !TextUtils.isEmpty(s.toString().trim()));
            }
        });
        String titleText;
        // Rename mode prefills the current name with the cursor at its end, and setText passes
        // through the watcher above, so a nonempty name enables the button. Upload mode starts
        // with the button disabled until a name is typed.
        if (saveInfo.isRename) {
            if (!TextUtils.isEmpty(saveInfo.fileName)) {
                nameEt.setText(saveInfo.fileName);
                nameEt.setSelection(saveInfo.fileName.length());
                nameEt.requestFocus();
            } else {
                nameEt.setText("");
            }
            titleText = ResourceUtil.getString("mpg_title_rename_save");
        } else {
            setButtonEnabled(uploadBtn, false);
            titleText = ResourceUtil.getString("mpg_title_upload_save");
        }

        titleTv.setText(titleText);

        // Since touches outside are ignored, this button is the way to leave without saving; it
        // reports the cancellation to the callback as an error.
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onError("取消保存");
                }
                dismiss();
            }
        });

        uploadBtn.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Checks the trimmed input again; a blank name shows a toast asking for a save
                // name instead of calling the presenter.
                String input = nameEt.getText().toString().trim();
                if (input.length() > 0) {
                    saveArchive(input, saveInfo);
                } else {
                    showToast("请输入存档名称");
                }
            }
        });
    }

    /**
     * Dims the button to 30% opacity while it is disabled, so its state can be seen as well as
     * enforced.
     */
    private void setButtonEnabled(TextView uploadBtn, boolean enabled) {
        uploadBtn.setAlpha(enabled ? 1.0F : 0.3F);
        uploadBtn.setEnabled(enabled);
    }

    /**
     * A rename goes straight to the presenter, while an upload first reports the name-confirm
     * click event.
     */
    private void saveArchive(String newName, LocalSaveInfo saveInfo) {
        if (saveInfo.isRename) {
            presenter.renameArchive(newName, saveInfo);
        } else {
            CloudEventReporter.trackUploadArchiveNameClick();
            presenter.uploadArchive(newName, saveInfo);
        }
    }

    @Override
    protected String getPageName() {
        return "GameCloudSaveDataDialog";
    }

    @Override
    protected void parseArguments(Bundle argBundle) {
        // Reads back the info stored by showSaveDialog and records which of the two dialog modes
        // was shown; a null info is left for initViews to reject.
        saveInfo = (LocalSaveInfo) argBundle.get("save_info");
        if(saveInfo != null) {
            if(saveInfo.isRename){
                CloudEventReporter.trackCloudRenameShow();
            } else {
                CloudEventReporter.trackUploadArchiveNameShow();
            }
        }
    }

    @Override
    protected CloudSavePresenter createPresenter() {
        return new CloudSavePresenter(this);
    }

    /**
     * Errors do not dismiss the dialog, so the user can edit the name and try again.
     */
    @Override
    public void showUploadError(String msg) {
        if (callback != null) {
            callback.onError(msg);
        }
    }

    @Override
    public void showRenameError(String msg) {
        if (callback != null) {
            callback.onError(msg);
        }
    }

    /**
     * An upload success reports isUpload true and no name, while the rename success below reports
     * false together with the new name; both close the dialog.
     */
    @Override
    public void onUploadSuccess(String saveId) {
        if (callback != null) {
            callback.onSaveResult(true, saveId, null);
        }
        dismiss();
    }

    @Override
    public void onRenameSuccess(String saveId, String saveName) {
        if (callback != null) {
            callback.onSaveResult(false, saveId, saveName);
        }
        dismiss();
    }

    public void setCallback(SaveCallback callback) {
        this.callback = callback;
    }

    /**
     * onError receives failures as well as the cancel from the close button; onSaveResult receives
     * a save id, and a name only for renames.
     */
    public interface SaveCallback {

        void onError(String resultMsg);

        void onSaveResult(boolean isUpload, String saveId, String saveName);
    }
}
