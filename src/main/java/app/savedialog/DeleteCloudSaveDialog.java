/*
 * Shows a confirmation dialog before a cloud save is deleted. A show event is reported in
 * onCreate. The close button only dismisses. The confirm button reports a click, calls the
 * callback and dismisses. The "no reminder" checkbox starts from a stored preference that defaults
 * to false and writes every change back at once. showDialog shows the dialog every time it is
 * called; this class only reads and writes that preference.
 */
package app.savedialog;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import app.params.ScreenUtils;
import pelnovan.CloudEventReporter;
import app.ui.dialog.BaseDialogFragment;
import app.util3.AppContext;
import app.util3.CacheStore;

import com.meta.android.mpg.foundation.internal.ResourceUtil;

public class DeleteCloudSaveDialog extends BaseDialogFragment {

    /**
     * May be null. Confirm then reports the click but neither calls back nor dismisses.
     */
    private DeleteCloudSaveCallback listener;

    /**
     * The listener is set before show, so it is in place by the time the views can be clicked.
     */
    public static void showDialog(FragmentManager fragmentManager, DeleteCloudSaveCallback listener) {
        final DeleteCloudSaveDialog dialog = new DeleteCloudSaveDialog();
        dialog.setListener(listener);
        dialog.show(fragmentManager, "deleteCloudSaveDialog");
    }

    @Override
    protected void onFirstShow() {

    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId("mpg_game_save_delete_tips_dialog");
    }

    @Override
    protected int getDefaultWidth() {
        // The width comes from getAdaptedWidth applied to ScreenUtils.baseHeight, the same as the
        // other save dialogs.
        return getAdaptedWidth(ScreenUtils.baseHeight);
    }

    @Override
    protected String getPageName() {
        return "DeleteCloudSaveTipsDialog";
    }

    @Override
    protected void initViews() {
        final View mainView = getView();
        final ImageButton closeButton = (ImageButton) ResourceUtil.findViewByName(mainView, "iv_dialog_close");
        final TextView confirmButton = (TextView) ResourceUtil.findViewByName(mainView, "btn_sure");
        final CheckBox checkBox = (CheckBox) ResourceUtil.findViewByName(mainView, "cb_no_reminder");
        // The box is checked before its change listener is attached, so restoring the saved state
        // does not write it back again.
        checkBox.setChecked(CacheStore.getBoolean(AppContext.getApplication(), "pref_key_save_delete_no_tips", false));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reported with "1" on every click, before the listener check.
                CloudEventReporter.trackCloudDeleteClick("1");
                if(listener != null) {
                    listener.onConfirm();
                    // Dismisses only after onConfirm returns, and only when a listener exists.
                    dismiss();
                }
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written on every toggle, so the choice stays saved even if the dialog is then
                // closed without confirming.
                CacheStore.putBoolean(AppContext.getApplication(), "pref_key_save_delete_no_tips", isChecked);
            }
        });
    }

    public void setListener(DeleteCloudSaveCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs each time the fragment is created, after the base class's onCreate.
        CloudEventReporter.trackCloudDeleteShow();
    }

    public interface DeleteCloudSaveCallback {
        void onConfirm();
    }
}
