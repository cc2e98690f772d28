/*
 * Asks the cloud-save service to confirm that a save may be uploaded for the configured game id,
 * and reports the result through the context's callback. On failure it logs, reports the error,
 * shows a toast chosen by error code, and passes the message on.
 */
package app.flow.check;

import android.text.TextUtils;

import app.chain.BaseFinishHandler;
import app.prirorex.CloudSaveService;
import app.util3.Logger;
import app.util3.ToastUtil;

import pelnovan.CloudEventReporter;

import com.meta.android.mpg.cloud.save.internal.data.model.CloudSaveError;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import sdk.core.SdkCore;

public class CloudUploadCheck extends BaseFinishHandler<CheckContext> {

    @Override
    public void handle(final CheckContext checkContext) {
        String clientId = SdkCore.getInstance().getInitConfig().gameId;
        // A missing game id becomes an empty string, so confirmSave always gets a non-null id.
        if (null == clientId) {
            clientId = "";
        }
        CloudSaveService.getInstance().confirmSave(clientId, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // The callback is optional; with none set, the result is dropped.
                if (checkContext.callback != null) {
                    checkContext.callback.onResult(true, "");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Logger.log("queryCanUpload can not upload,code:" + errorCode + ",message:" + errorMsg);

                // An empty service message gets default text, so the error report and the callback
                // both carry a non-empty message.
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = "check can upload result false";
                }
                CloudEventReporter.reportError("code:" + errorCode + "message:" + errorMsg);
                // The toast text comes from the error code, not from the service message.
                String showToastMsg = CloudSaveError.getToastMsg(errorCode);
                ToastUtil.showDefault(showToastMsg);
                if (checkContext.callback != null) {
                    checkContext.callback.onResult(false, errorMsg);
                }
            }
        });
    }

}
