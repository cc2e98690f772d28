/*
 * Result of a save upload: either the server's save id, or an error code and message.
 */
package sdk.core.base.impl.module.callback;

/**
 * 上传存档的结果：成功时给出服务端分配的存档id
 */
public interface UploadCallback {

    void onSuccess(long saveId);

    void onFailure(int code, String message);
}
