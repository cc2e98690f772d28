/*
 * Shows a sheet asking the user to confirm abandoning a payment. The static showCancelDialog
 * builds the dialog, stores the confirm callback and an optional height, then shows it. onCreate
 * records the orientation, which gravity, width and background all read: landscape gives a
 * centered box, and portrait gives a full-width sheet at the bottom. The cancel button runs the
 * callback and then dismisses, while the keep-paying button only dismisses.
 */
package app.pay.panel;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.dialog.BaseDialogFragment;
import app.click.ClickListener;
import app.util3.AppContext;
import app.util3.ScreenUtils;
import com.meta.android.mpg.foundation.internal.ResourceUtil;

public class PayCancelDialog extends BaseDialogFragment {

    /**
     * Fallback height of 310dp in pixels, computed once when the class loads, from the application
     * context.
     */
    public static final int DEFAULT_HEIGHT = ScreenUtils.dpToPx(AppContext.getContext(), 310.0F);
    /**
     * Returned by getDialogHeight; showCancelDialog overwrites it only with a positive value.
     */
    public int height = DEFAULT_HEIGHT;

    private boolean landscape;

    /**
     * Optional; when null the cancel button only dismisses.
     */
    private CancelConfirmListener confirmListener;

    interface CancelConfirmListener {
        void onConfirm();
    }

    /**
     * A height of 0 or less keeps DEFAULT_HEIGHT, e.g. PayPanelView passes its measured panel
     * height, which is still 0 before its layout pass.
     */
    public static void showCancelDialog(FragmentManager fm, int height, CancelConfirmListener listener) {
        PayCancelDialog dialog = new PayCancelDialog();
        dialog.confirmListener = listener;
        if (height > 0) {
            dialog.height = height;
        }
        dialog.show(fm, "PayCancelDialog");
    }

    @Override
    protected void onFirstShow() {
    }

    @Override
    protected int getDefaultWidth() {
        // Landscape width is 49.5% of the screen height, e.g. 1080px gives 534px after the int
        // cast; -1 equals ViewGroup.LayoutParams.MATCH_PARENT.
        if (landscape){
            return (int) (ScreenUtils.getScreenHeight(getActivity()) * 0.495F);
        }
        return -1;
    }

    @Override
    protected String getPageName() {
        return "PayCancelDialog";
    }

    @Override
    protected int getGravity() {
        return landscape ? Gravity.CENTER : Gravity.BOTTOM;
    }

    @Override
    protected void initViews() {
        // Landscape rounds all corners, while portrait rounds only the top because the sheet sits
        // on the bottom edge.
        String bg = landscape ? "mpg_shape_white_corner_16" : "mpg_shape_white_top_corner_16";
        getView().setBackgroundResource(ResourceUtil.getDrawableId(bg));
        TextView ivCancel = (TextView) ResourceUtil.findViewByName(getView(), "tv_cancel_button");
        TextView tvKeepPay = (TextView) ResourceUtil.findViewByName(getView(), "tv_keep_pay");
        ClickListener keepPayListener = new ClickListener() {
            @Override
            public void onViewClick(View v) {
                dismiss();
            }
        };
        ivCancel.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The callback runs before dismiss, so the caller's cleanup happens first.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                dismiss();
            }
        });
        tvKeepPay.setOnClickListener(keepPayListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        landscape = ScreenUtils.isLandscape(getActivity());
    }

    @Override
    protected int getDialogHeight() {
        return this.height;
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId("mpg_pay_cancel_confirm_dialog");
    }
}
