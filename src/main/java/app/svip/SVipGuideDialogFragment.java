/*
 * Shows a fixed-width dialog telling a non-member how much must be paid to reach the svip
 * threshold, which it reads from the SDK init config, and closes on either the confirm or the
 * close button. SVipHomeFragment opens it when a welfare item is joined without membership.
 */
package app.svip;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.analytics.EventReporter;
import app.click.ClickListener;
import app.ui.dialog.BaseDialogFragment;

import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.shared.data.model.InitConfig;
import sdk.core.SdkCore;

public class SVipGuideDialogFragment extends BaseDialogFragment {

    public static SVipGuideDialogFragment newInstance() {
        return new SVipGuideDialogFragment();
    }

    @Override
    protected void onFirstShow() {

    }

    @Override
    protected int getDefaultWidth() {
        return getAdaptedWidth(310);
    }

    @Override
    protected String getPageName() {
        return "SVipGuideDialogFragment";
    }

    @Override
    protected void initViews() {
        TextView tvMessage = getView().findViewById(ResourceUtil.getId("tv_message"));
        InitConfig.SvipConfig config = SdkCore.getInstance().getInitConfig().svip;
        // A missing svip config falls back to 0, so the message then names 0.
        int money = config == null ? 0 : config.threshold;
        // Integer division drops the remainder: a threshold of 9950 prints 99, whereas the home
        // page rounds remaining amounts up.
        tvMessage.setText(ResourceUtil.getFormattedString("mpg_to_be_svip_desc", String.valueOf(money / 100)));

        getView().findViewById(ResourceUtil.getId("tv_sure")).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                dismiss();
            }
        });

        getView().findViewById(ResourceUtil.getId("iv_close")).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The show event fires in onCreate, so it is reported again each time the fragment
        // instance is recreated.
        EventReporter.reportSvipRemindPageShow();
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId("mpg_account_dialog_svip_guide");
    }
}
