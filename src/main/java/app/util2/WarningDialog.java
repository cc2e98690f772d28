/*
 * Shows an alert on the given activity with a fixed title and message and a single button that
 * only dismisses it. Any exception while the dialog is built or shown is printed and ignored, so
 * the caller never sees a failure.
 */
package app.util2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public abstract class WarningDialog {
    
    public static void showWarningDialog(Activity activity) {
        try {
            new AlertDialog.Builder(activity)
                .setTitle("警告")
                .setMessage("当前手机上安装的为非正版233乐园")
                .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
