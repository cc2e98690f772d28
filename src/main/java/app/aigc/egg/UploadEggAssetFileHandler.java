/*
 * Uploads a local image file through the base upload handler, then continues the chain with the
 * uploaded file's URL. handle checks that orderId holds a path and that the file exists, then asks
 * the base class for a storage token. The base class calls back into uploadToOss with that token,
 * or into onTokenError when it cannot get one. Every failure path goes through notifyFailure.
 */
package app.aigc.egg;

import android.text.TextUtils;

import sdk.core.base.impl.module.chain.BaseUploadHandler;
import sdk.core.base.impl.module.callback.UploadCallback2;
import b.b.a.a.d.pay.PayRequest;

import app.cloudsave.CloudStorageUploader;
import app.util3.AppContext;
import app.util3.Logger;
import app.util3.MainThreadHandler;
import app.util3.ToastUtil;

import com.meta.android.mpg.cloud.save.internal.data.model.OssToken;

import java.io.File;

public class UploadEggAssetFileHandler extends BaseUploadHandler<PayRequest> {

    @Override
    public void handle(PayRequest request) {
        Logger.debug("UploadEggAssetFileHandler handleRequest");
        if (TextUtils.isEmpty(request.orderId)) {
            notifyFailure(request, -1, "文件路径为空");
            return;
        }

        // orderId carries a local file path here, not an order number; a missing file fails with
        // code -1.
        File file = new File(request.orderId);
        if (!file.exists()) {
            notifyFailure(request, -1, "图片文件不存在");
            return;
        }

        requestOssToken(request, file);
    }

    @Override
    protected String getTag() {
        return "sdk-aigc-temporary-file";
    }

    @Override
    protected void onTokenError(PayRequest request, int errorCode, String errorMessage) {
        notifyFailure(request, errorCode, errorMessage);
    }

    private void notifyFailure(PayRequest request, int code, String message) {
        Logger.debug("UploadEggAssetFileHandler onCommonFailed,code:" + code + "message:" + message);
        // The toast and the caller's onFailure both run inside a task posted to the main thread,
        // so the caller sees failures on that thread whichever thread reported them.
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showDefault("生成蛋仔手办藏品失败，请稍后重试");
                if (request.callback != null) {
                    request.callback.onFailure(code, message);
                }
            }
        });
    }

    @Override
    protected void uploadToOss(final PayRequest request, OssToken token, File file) {
        CloudStorageUploader.getInstance().upload(AppContext.get(),
                token,
                file.getAbsolutePath(),
                new UploadCallback2() {
                    @Override
                    public void onSuccess(String url) {
                        // The uploaded image's URL is what CreateEggAssetHandler reads from orderInfo.
                        request.orderInfo = url;
                        // proceed hands the same request, now carrying the URL, to the next
                        // handler in the chain.
                        proceed(request);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        notifyFailure(request, code, message);
                    }
                });
    }
}
