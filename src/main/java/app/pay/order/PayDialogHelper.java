/*
 * Maps a payment error code to the UI shown for it. The two special codes get a recharge-limit
 * dialog or a dialog that leads the user to real-name authentication, and every other code gets a
 * plain toast with the message.
 */
package app.pay.order;

import android.app.Activity;

import app.lifecycle.ActivityTracker;
import app.realname.dialog.RealNameDialogFragment;
import app.realname2.RechargeLimitDialogFragment;
import app.ui.dialog.CommonDialogFragment;
import app.ui.dialog.EmptyDialogListener;
import app.util3.ToastUtil;
import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.foundation.internal.ResourceUtil;

/**
 * 支付相关弹窗帮助类
 */
public class PayDialogHelper {
    public static void handlePayError(Activity activity, int code, String message) {
        switch (code) {
            // For both dialog codes a null activity means nothing is shown at all, not even the
            // toast that other codes fall back to.
            case 12001:
                if (activity != null) {
                    RechargeLimitDialogFragment.showDialog(activity.getFragmentManager(), message);
                }
                break;
            case 22300:
                if (activity != null) {
                    showRechargeDialog(activity, message);
                }
                break;
            default:
                // Other codes only need the message, so they work without an activity.
                ToastUtil.showDefault(message);
                break;
        }
    }

    private static void showRechargeDialog(final Activity activity, String tip) {
        CommonDialogFragment.CommonDialogBuilder builder = CommonDialogFragment.newBuilder();
        builder.setTitle("提示");
        builder.setMessage(tip);
        builder.setNegativeButton(ResourceUtil.getString("mpg_btn_quit_recharge"), true);
        builder.setPositiveButton(ResourceUtil.getString("mpg_btn_go_auth"), true);
        builder.setReservedFlag(false);
        // The dialog can't be dismissed with back or by touching outside, so the user must pick
        // one of the two buttons.
        builder.setCancelableByUser(false);
        builder.setTouchOutsideCancelable(false);
        builder.setListener(new EmptyDialogListener() {
            @Override
            public void onConfirm() {
                // The auth dialog opens on whatever activity is on top at click time, not the one
                // passed in; if no activity is tracked, it is skipped.
                Activity topActivity = ActivityTracker.getInstance().getCurrentActivity();
                if (topActivity != null) {
                    RealNameDialogFragment.showWithCallback(topActivity.getFragmentManager(),
                            RealNameAuthFrom.FROM_PAY.getFrom(), null, null);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        builder.show(activity.getFragmentManager());
    }

}
