/*
 * Fetches the user's status and lets the check chain continue only for an active member. Otherwise
 * it fails through the context callback, reports the error, and then either shows a recharge
 * dialog on a live activity or falls back to a toast and opening cloud archive.
 */
package app.flow.check;

import app.account.CloudArchiveManager;
import app.chain.BaseFinishHandler;
import app.savedialog.MemberRechargeTipsDialog;
import app.util3.ToastUtil;

import pelnovan.CloudEventReporter;

import com.meta.android.mpg.account.internal.data.model.UserStatusInfo;
import com.meta.android.mpg.shared.data.model.ResultCallback;

/***
 *  云存：条件检测：会员检测
 */

public class MembershipCheck extends BaseFinishHandler<CheckContext> {

    @Override
    public void handle(final CheckContext checkContext) {

        //会员信息校验
        CloudArchiveManager.getInstance().fetchUserInfo(new ResultCallback<UserStatusInfo>() {
            @Override
            public void onSuccess(UserStatusInfo userStatusInfo) {
                if (userStatusInfo.isActive()) {
                    // An active member continues the chain with the same context.
                    proceed(checkContext);
                } else {
                    // This calls the local onFailure, so a non-member gets the same false result
                    // as a fetch error, with a fixed message and code -1.
                    onFailure(-1, "not member or member expired");
                    CloudEventReporter.reportError("not member or member expired");
                    // The dialog needs a fragment manager from a live activity; a null or
                    // finishing activity takes the toast path instead.
                    if (checkContext.activity != null && !checkContext.activity.isFinishing()) {
                        MemberRechargeTipsDialog.showDialog(checkContext.activity.getFragmentManager());
                    } else {
                        ToastUtil.showDefault("您还不是会员，请先充值会员后再使用此功能");
                        CloudArchiveManager.getInstance().openCloudArchive();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (checkContext.callback != null) {
                    checkContext.callback.onResult(false, errorMsg);
                }
            }
        });
    }
}
