/*
 * Shows a member their exclusive svip code. The copy button puts the code on the clipboard, shows
 * a toast and then opens the configured qq contact through ActivityNavigator. The code comes from
 * AccountManager's cached user info and the contact comes from the SDK init config.
 */
package app.svip;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.account.AccountManager;
import app.analytics.EventReporter;
import app.ui.dialog.BaseDialogFragment;
import app.util3.ActivityNavigator;
import app.util3.ClipboardUtils;
import app.util3.MainThreadHandler;
import app.util3.ToastUtil;
import app.click.ClickListener;

import com.meta.android.mpg.account.internal.data.model.SvipInfo;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.shared.data.model.InitConfig;
import sdk.core.SdkCore;

public class SVipJumpDialogFragment extends BaseDialogFragment {

    public static SVipJumpDialogFragment newInstance() {
        return new SVipJumpDialogFragment();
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
        return "SVipJumpDialogFragment";
    }

    private void copyVipCode() {
        InitConfig.SvipConfig config = SdkCore.getInstance().getInitConfig().svip;
        SvipInfo info = AccountManager.getInstance().getUserInfo();
        // All four checks must pass; a missing config, an empty qq, absent info or an empty code
        // makes the click do nothing beyond the event already reported.
        if (config != null && !TextUtils.isEmpty(config.qq) && info != null && !TextUtils.isEmpty(info.exclusiveCode)) {
            ClipboardUtils.copyText(getActivity(), info.exclusiveCode);
            ToastUtil.showDefault("您的专属VIP码已复制成功");
            // open the target shortly after the toast, if still attached
            MainThreadHandler.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && getActivity() != null) {
                        ActivityNavigator.openQq(getActivity(), config.qq);
                    }
                }
            }, 500);
        }
    }

    @Override
    protected void initViews() {
        TextView tvCode = getView().findViewById(ResourceUtil.getId("tv_svip_code"));
        SvipInfo info = AccountManager.getInstance().getUserInfo();
        // Without cached info the code field is left empty, and copying is then skipped for as
        // long as the info stays absent.
        tvCode.setText(info == null ? "" : info.exclusiveCode);

        getView().findViewById(ResourceUtil.getId("tv_copy")).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                EventReporter.reportExclusiveServiceQqClick();
                copyVipCode();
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
        // Reports the same remind-page event as SVipGuideDialogFragment, once per fragment
        // creation.
        EventReporter.reportSvipRemindPageShow();
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId("mpg_account_dialog_svip_jump");
    }
}
