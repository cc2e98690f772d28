/*
 * Themed Dialog that shows a progress layout with a message in a fixed 100 by 100 dp window. The
 * message given to the constructor is written into tv_message in onCreate.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtil;

public class LoadingDialog extends Dialog {
    private String message;

    public LoadingDialog(Context context, String message) {
        super(context, ResourceUtil.getStyleId(context, "MpgSDKDialogFragmentStyle"));
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent because setContentView places the view in the window.
        View view = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId("mpg_common_progress_dialog"), null);
        setContentView(view);

        TextView tv = view.findViewById(ResourceUtil.getViewId("tv_message"));
        // A layout without tv_message simply shows no text.
        if (tv != null) {
            tv.setText(message);
        }

        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // dp is converted to px, so the size follows screen density.
            params.width = app.util3.ScreenUtils.dpToPx(getContext(), 100f);
            params.height = app.util3.ScreenUtils.dpToPx(getContext(), 100f);
            getWindow().setAttributes(params);
        }
    }
}
