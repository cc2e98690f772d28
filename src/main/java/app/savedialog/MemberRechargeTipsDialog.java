/*
 * Shows a tips dialog offering membership. A pay pop-up show event is reported when the fragment
 * is created. Cancel only dismisses. Buy dismisses, starts a purchase through PurchaseManager,
 * then opens the cloud archive through CloudArchiveManager. It takes no callback, so the caller
 * hears nothing about which button was pressed.
 */
package app.savedialog;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.click.ClickListener;
import app.account.CloudArchiveManager;
import app.params.ScreenUtils;
import app.purchase.PurchaseManager;
import pelnovan.CloudEventReporter;
import app.ui.dialog.BaseDialogFragment;

import com.meta.android.mpg.foundation.internal.ResourceUtil;

/**
 * 会员充值提示弹窗
 */
public class MemberRechargeTipsDialog extends BaseDialogFragment {

    /**
     * Takes no listener; the dialog acts on the purchase and archive managers itself.
     */
    public static void showDialog(FragmentManager fragmentManager) {
        final MemberRechargeTipsDialog dialog = new MemberRechargeTipsDialog();
        dialog.show(fragmentManager, "MemberRechargeTipsDialog");
    }

    @Override
    protected void onFirstShow() {

    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId("mpg_game_save_vip_tip_dialog");
    }

    @Override
    protected int getDefaultWidth() {
        return getAdaptedWidth(ScreenUtils.baseHeight);
    }

    @Override
    protected String getPageName() {
        return "MemberRechargeTipsDialog";
    }

    @Override
    protected void initViews() {
        final View mainView = getView();
        final TextView btnCancel = (TextView) ResourceUtil.findViewByName(mainView, "btn_cancel");
        final TextView btnBuy = (TextView) ResourceUtil.findViewByName(mainView, "btn_buy");

        btnCancel.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                dismiss();
            }
        });
        btnBuy.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The dialog is dismissed first, then the purchase starts, then the cloud archive
                // opens, in that order on the click thread.
                dismiss();
                PurchaseManager.getInstance().startPurchase();
                CloudArchiveManager.getInstance().openCloudArchive();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reported once per fragment creation, after the base class's onCreate.
        CloudEventReporter.trackPayPopShow();
    }
}
