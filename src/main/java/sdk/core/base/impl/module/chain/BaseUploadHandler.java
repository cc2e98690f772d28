/*
 * Upload step of a handler chain. requestOssToken fetches a storage token for the file, then hands
 * the token and the file to the subclass's uploadToOss. A failed request, or a response without
 * data, goes to onTokenError instead. The subclass names the bucket through getTag and continues
 * the chain once its upload succeeds.
 */
package sdk.core.base.impl.module.chain;

import app.chain.BaseFinishHandler;
import app.cloudsaveapi.CloudSaveClientImpl;
import app.http.JsonResponseCallback;
import app.util3.Logger;

import com.meta.android.mpg.cloud.save.internal.data.model.OssToken;
import com.meta.android.mpg.shared.data.model.ResponseResult;

import java.io.File;

/**
 * 上传文件的环节：先取存储凭证，再由子类把文件传到存储；子类在上传成功后调用 proceed
 */
public abstract class BaseUploadHandler<T> extends BaseFinishHandler<T> {

    /**
     * The token is asked for with the bucket from getTag and the file's name.
     */
    protected void requestOssToken(final T t, final File file) {
        new CloudSaveClientImpl().fetchOssToken(getTag(), file.getName(),
                new JsonResponseCallback<ResponseResult<OssToken>>() {
                    @Override
                    public void onSuccess(ResponseResult<OssToken> response) {
                        // A success response that carries no token is turned into an error with
                        // the response's code, so onTokenError covers that case too.
                        if (response.data == null) {
                            onError(response.code, "oss token is empty");
                            return;
                        }
                        Logger.info("get oss token success, upload " + file.getName());
                        uploadToOss(t, response.data, file);
                    }

                    @Override
                    public void onError(int code, String message) {
                        onTokenError(t, code, message);
                    }
                });
    }

    protected abstract void uploadToOss(T t, OssToken ossToken, File file);

    protected abstract void onTokenError(T t, int code, String message);

    /**
     * 存储桶名
     */
    protected abstract String getTag();
}
