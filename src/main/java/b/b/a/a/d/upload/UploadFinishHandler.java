/*
 * Final stage of the upload chain: it combines the account uuid, the game id and the URLs, size
 * and MD5 gathered on the task into one UploadRequest and submits it through CloudSaveService. On
 * success the server's saveId goes to the listener; on failure the handler reports the error,
 * shows a toast chosen by the code and passes the code on.
 */
package b.b.a.a.d.upload;

import android.text.TextUtils;

import app.account.AccountManager;
import app.alrenex.CloudSaveParams;
import app.prirorex.CloudSaveService;
import app.chain.BaseFinishHandler;
import pelnovan.CloudEventReporter;
import sdk.core.SdkCore;
import app.util3.Logger;
import app.util3.ToastUtil;

import com.meta.android.mpg.cloud.save.internal.data.model.CloudSaveError;
import com.meta.android.mpg.cloud.save.internal.data.model.SaveIdInfo;
import com.meta.android.mpg.cloud.save.internal.data.model.UploadRequest;
import com.meta.android.mpg.shared.data.model.InitConfig;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.io.File;

/**
 * 上传完成回调 handler（上传链路的汇总阶段）。
 *
 * <p>流程：
 *   1. 获取 uuid、gameId、fileName
 *   2. 构造 UploadRequest（包含来自 task 的上传结果）
 *   3. 提交到服务端
 *   4. 成功 → UploadCallback.onSuccess(saveId)
 *   5. 失败 → UploadCallback.onFailure(code, msg)
 */
public class UploadFinishHandler extends BaseFinishHandler<UploadTask> {

    /**
     * This is the last stage and runs after the cover and game-file handlers. It reads the
     * fileProcessType set by the game-file step. Success reaches only the listener, with no toast.
     */
    @Override
    public void handle(final UploadTask task) {
        Logger.info("run UploadFinishHandler");

        String uuid = AccountManager.getInstance().getUuid();
        InitConfig config = SdkCore.getInstance().getInitConfig();
        // Without an init config the request is built with an empty game id rather than failing.
        String gameId = config != null ? config.gameId : "";

        // 1. 构造 uploadRequest（uuid、fileName、gameId）
        UploadRequest uploadRequest = new UploadRequest(uuid, task.fileName, gameId);

        // 2. 设置来自 task 的数据
        uploadRequest.imgUrl = task.coverUrl;
        uploadRequest.fileUrl = task.fileUrl;
        uploadRequest.fileSize = task.fileSize;
        uploadRequest.md5 = task.fileMd5;
        // 扩展信息：存档文件名 + extra + fileProcessType
        uploadRequest.expand = CloudSaveParams.buildFileParams(new File(task.saveInfo.gameFilePath).getName(), task.saveInfo.extra, task.fileProcessType);

        // 3. 提交到服务端
        CloudSaveService.getInstance().uploadSave(uploadRequest, new ResultCallback<SaveIdInfo>() {
            @Override
            public void onSuccess(SaveIdInfo data) {
                Logger.logData("上传成功", data);
                if (task.listener != null) {
                    task.listener.onSuccess(data.saveId);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                String errorMsg = message;
                // The fallback text is used only for the event report and the log; the listener
                // still receives the original, possibly empty, message.
                if (TextUtils.isEmpty(message)) {
                    errorMsg = "save archive file failed";
                }
                CloudEventReporter.reportError("code:" + code + "message:" + errorMsg);
                // The toast text comes from the error code, not from the server's message.
                ToastUtil.showDefault(CloudSaveError.getToastMsg(code));
                Logger.logData("上传失败", errorMsg);
                if (task.listener != null) {
                    task.listener.onFailure(code, message);
                }
            }
        });
    }
}
