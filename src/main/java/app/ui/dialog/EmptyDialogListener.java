/*
 * Does nothing on any callback; extend it to override only the CommonDialogListener callbacks
 * needed.
 */
package app.ui.dialog;

public class EmptyDialogListener implements CommonDialogFragment.CommonDialogListener {
    @Override
    public void onConfirm() {

    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onCancel() {

    }
}
