/*
 * Shows a prompt before a cloud save is loaded. A pop-up show event is reported when the fragment
 * is created. The close button only dismisses. Confirm reports a click, calls the callback and
 * then dismisses. The "no reminder" checkbox uses its own preference key, separate from the delete
 * dialog, starts unchecked when nothing is stored and saves every toggle immediately.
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

public class LoadCloudSaveDialog extends BaseDialogFragment {

    /**
     * Can be null. A confirm tap then reports the click and leaves the dialog open.
     */
    private LoadCloudSaveCallback listener;

    public static void showDialog(FragmentManager fragmentManager, LoadCloudSaveCallback listener) {
        final LoadCloudSaveDialog dialog = new LoadCloudSaveDialog();
        dialog.setListener(listener);
        // Uses the page name as the fragment tag.
        dialog.show(fragmentManager, "LoadCloudSaveTipsDialog");
    }

    @Override
    protected void onFirstShow() {

    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId("mpg_game_save_load_tips_dialog");
    }

    @Override
    protected int getDefaultWidth() {
        return getAdaptedWidth(ScreenUtils.baseHeight);
    }

    @Override
    protected String getPageName() {
        return "LoadCloudSaveTipsDialog";
    }

    @Override
    protected void initViews() {
        final View mainView = getView();
        final ImageButton closeButton = (ImageButton) ResourceUtil.findViewByName(mainView, "iv_dialog_close");
        final TextView confirmButton = (TextView) ResourceUtil.findViewByName(mainView, "btn_sure");
        final CheckBox checkBox = (CheckBox) ResourceUtil.findViewByName(mainView, "cb_no_reminder");
        // The state is restored before the change listener is set, so this setChecked call causes
        // no write.
        checkBox.setChecked(CacheStore.getBoolean(AppContext.getApplication(), "pref_key_save_load_no_tips", false));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reported on each tap, whether or not a listener is set.
                CloudEventReporter.trackCloudPopClick();
                if(listener != null) {
                    listener.onConfirm();
                    // Dismissal comes after onConfirm and is skipped when there is no listener.
                    dismiss();
                }
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every change, independent of whether the user confirms later.
                CacheStore.putBoolean(AppContext.getApplication(), "pref_key_save_load_no_tips", isChecked);
            }
        });
    }

    public void setListener(LoadCloudSaveCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fires once per fragment creation, after the base setup.
        CloudEventReporter.trackCloudPopShow();
    }

    public interface LoadCloudSaveCallback {
        void onConfirm();
    }
}
