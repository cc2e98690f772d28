/*
 * Asks the user to confirm paying an amount of LeCoin, showing the amount and the current balance,
 * and calls a listener on confirm. showDialog puts the amount, the balance and an optional height
 * into the arguments bundle and keeps the listener in a field. onCreate reads these back and
 * checks for a wide screen. That flag then picks the layout: a centered dialog at part of the
 * screen width on wide screens, or a full-width sheet at the bottom otherwise.
 */
package b.b.a.a.d.lecoin;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtil;
import app.ui.dialog.BaseDialogFragment;
import app.util3.AppContext;
import app.util3.ScreenUtils;
import app.click.ClickListener;

public class LeCoinPayConfirmDialog extends BaseDialogFragment {

    /**
     * Computed once when the class loads, from the application context: 310 dp in pixels, e.g. 930
     * px at a density of 3.
     */
    public static final int DEFAULT_HEIGHT = ScreenUtils.dpToPx(AppContext.getContext(), 310);
    public ConfirmListener listener;

    public static void showDialog(FragmentManager fm,
                             int payAmount,
                             long leCoinBalance,
                             int dialogHeight,
                             ConfirmListener confirmListener) {
        LeCoinPayConfirmDialog fragment = new LeCoinPayConfirmDialog();
        // The listener lives only in this instance field; the bundle carries just the numbers.
        fragment.listener = confirmListener;
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_KEY_PAY_AMOUNT", payAmount);
        bundle.putLong("EXTRA_KEY_LE_COIN_BALANCE", leCoinBalance);
        if (dialogHeight > 0) {
            bundle.putInt("EXTRA_KEY_HEIGHT_DIALOG", dialogHeight);
        }
        fragment.setArguments(bundle);
        fragment.show(fm, "LeCoinPayConfirmDialogFragment");
    }

    private int payAmount;
    private long leCoinBalance;
    private boolean isWideScreen;
    public int dialogHeight = DEFAULT_HEIGHT;

    @Override
    protected int getDefaultWidth() {
        // Wide screens get 31.2% of the screen width, e.g. 2000 px gives 624 px; otherwise the
        // dialog spans the full width.
        return isWideScreen ? (int) (ScreenUtils.getScreenWidth(this.getActivity()) * 0.312) : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void onFirstShow() {
    }

    @Override
    protected String getPageName() {
        return "LeCoinPayConfirmDialogFragment";
    }

    @Override
    protected int getGravity() {
        return isWideScreen ? Gravity.CENTER : Gravity.BOTTOM;
    }

    @Override
    protected void initViews() {
        // The corner shape follows the gravity: all corners are rounded when centered, only the
        // top ones when the dialog sits at the bottom.
        this.getView().setBackgroundResource(ResourceUtil.getDrawableId(isWideScreen ? "mpg_shape_white_corner_16" : "mpg_shape_white_top_corner_16"));
        TextView tvBalance = (TextView) ResourceUtil.findView(this.getView(), "tv_pay_balance");
        TextView tvCoinNum = (TextView) ResourceUtil.findView(this.getView(), "tv_lecoin_amount");
        tvBalance.setText(ResourceUtil.getFormattedString("mpg_pay_lecoin_balance", leCoinBalance));
        tvCoinNum.setText(ResourceUtil.getFormattedString("mpg_pay_le_coin_amount", payAmount));
        ResourceUtil.setClickListener(this.getView(), "tv_cancel_button", new ClickListener() {
            @Override
            public void onViewClick(View v) {
                dismiss();
            }
        });
        ResourceUtil.setClickListener(this.getView(), "tv_lecoin_pay_sure", new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Without a listener the confirm button only dismisses.
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and read by the width, height, gravity and background choices, so any of those
        // used before onCreate would see false.
        isWideScreen = ScreenUtils.isWideScreen(this.getActivity());
        Bundle bundle = getArguments();
        // With no arguments, amount and balance stay 0 and the height stays at DEFAULT_HEIGHT.
        if (bundle != null) {
            payAmount = bundle.getInt("EXTRA_KEY_PAY_AMOUNT");
            leCoinBalance = bundle.getLong("EXTRA_KEY_LE_COIN_BALANCE");
            // the height is only passed when positive; otherwise keep the default
            dialogHeight = bundle.getInt("EXTRA_KEY_HEIGHT_DIALOG", dialogHeight);
        }
    }

    @Override
    protected int getDialogHeight() {
        // Wide screens size to content; narrow ones use dialogHeight in pixels.
        return isWideScreen ? ViewGroup.LayoutParams.WRAP_CONTENT : dialogHeight;
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId("mpg_dialog_view_lecoin_pay_confirm");
    }

    public interface ConfirmListener {

        void onConfirm();
    }

}
