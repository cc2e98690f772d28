/*
 * Declares the cloud-save server calls; each method sends one request and passes the typed
 * ResponseResult to its callback.
 */
package app.cloudsaveapi;

import app.http.JsonResponseCallback;

import com.meta.android.mpg.cloud.save.internal.data.model.CloudSaveFileList;
import com.meta.android.mpg.cloud.save.internal.data.model.OssToken;
import com.meta.android.mpg.cloud.save.internal.data.model.SaveIdInfo;
import com.meta.android.mpg.cloud.save.internal.data.model.UploadFileInfo;
import com.meta.android.mpg.cloud.save.internal.data.model.UploadRequest;
import com.meta.android.mpg.shared.data.model.ResponseResult;

/**
 * 云存档相关的网络请求
 */
public interface CloudSaveClient {

    /**
     * 登记一个已传到存储的存档，返回存档id
     */
    void upload(UploadRequest request, JsonResponseCallback<ResponseResult<SaveIdInfo>> callback);

    /**
     * Deletes by save id alone.
     */
    void delete(String saveId, JsonResponseCallback<ResponseResult> callback);

    /**
     * 存档列表，按页取；cursor 为上一页最后一个存档的id，第一页为 null
     */
    void download(String appId, int diskType, String cursor,
                  JsonResponseCallback<ResponseResult<CloudSaveFileList>> callback);

    /**
     * 读取存档的下载地址、md5 和扩展信息
     */
    void fetchUploadInfo(String saveId, JsonResponseCallback<ResponseResult<UploadFileInfo>> callback);

    /**
     * 询问当前玩家能否再上传存档
     */
    void confirm(String gameId, JsonResponseCallback<ResponseResult<Boolean>> callback);

    /**
     * Like delete, but also sends the game id with the save id.
     */
    void remove(String appId, String saveId, JsonResponseCallback<ResponseResult> callback);

    /**
     * Renames a save by id; the Boolean result comes from the server.
     */
    void rename(String saveId, String name, JsonResponseCallback<ResponseResult<Boolean>> callback);

    /**
     * 取一个上传文件用的存储凭证
     */
    void fetchOssToken(String bucket, String fileName, JsonResponseCallback<ResponseResult<OssToken>> callback);
}
