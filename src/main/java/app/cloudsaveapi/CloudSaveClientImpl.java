/*
 * Implements the cloud-save calls with the shared HttpClient, prefixing each path with the base
 * URL. Callbacks go to HttpClient directly, so unlike the account requests they are not tracked
 * and cannot be cancelled. Argument names map to different server keys: saveId is sent as fileId,
 * appId as gameId, the page cursor as lastFileId and the new name as fileName.
 */
package app.cloudsaveapi;

import app.http.HttpClient;
import app.http.JsonResponseCallback;
import app.params.UrlUtils;

import com.meta.android.mpg.cloud.save.internal.data.model.CloudSaveFileList;
import com.meta.android.mpg.cloud.save.internal.data.model.OssToken;
import com.meta.android.mpg.cloud.save.internal.data.model.SaveIdInfo;
import com.meta.android.mpg.cloud.save.internal.data.model.UploadFileInfo;
import com.meta.android.mpg.cloud.save.internal.data.model.UploadRequest;
import com.meta.android.mpg.shared.data.model.ResponseResult;

import java.util.HashMap;
import java.util.Map;

public class CloudSaveClientImpl implements CloudSaveClient {

    @Override
    public void upload(UploadRequest request, JsonResponseCallback<ResponseResult<SaveIdInfo>> callback) {
        // The body is whatever request.toParams builds; no other fields are added.
        HttpClient.getInstance().postJson(UrlUtils.prependBaseUrl("cloud/v1/file/upload"), request.toParams(), callback);
    }

    @Override
    public void delete(String saveId, JsonResponseCallback<ResponseResult> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("fileId", saveId);
        HttpClient.getInstance().postJson(UrlUtils.prependBaseUrl("cloud/v1/file/delete"), params, callback);
    }

    @Override
    public void download(String appId, int diskType, String cursor,
                         JsonResponseCallback<ResponseResult<CloudSaveFileList>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", appId);
        // diskType goes into the map as an Integer.
        params.put("diskType", diskType);
        // The first page sends no cursor.
        if (cursor != null) {
            // The previous page's last save id becomes lastFileId; page two passes the final id of
            // page one.
            params.put("lastFileId", cursor);
        }
        HttpClient.getInstance().get(UrlUtils.prependBaseUrl("cloud/v1/file/list"), params, callback);
    }

    @Override
    public void fetchUploadInfo(String saveId, JsonResponseCallback<ResponseResult<UploadFileInfo>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("fileId", saveId);
        HttpClient.getInstance().get(UrlUtils.prependBaseUrl("cloud/v1/file/info"), params, callback);
    }

    @Override
    public void confirm(String gameId, JsonResponseCallback<ResponseResult<Boolean>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", gameId);
        // A GET carrying only the game id.
        HttpClient.getInstance().get(UrlUtils.prependBaseUrl("cloud/v1/file/upload/check"), params, callback);
    }

    @Override
    public void remove(String appId, String saveId, JsonResponseCallback<ResponseResult> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", appId);
        params.put("fileId", saveId);
        // Unlike delete, remove also sends the game id.
        HttpClient.getInstance().postJson(UrlUtils.prependBaseUrl("cloud/v1/file/remove"), params, callback);
    }

    @Override
    public void rename(String saveId, String name, JsonResponseCallback<ResponseResult<Boolean>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("fileId", saveId);
        params.put("fileName", name);
        HttpClient.getInstance().postJson(UrlUtils.prependBaseUrl("cloud/v1/file/rename"), params, callback);
    }

    @Override
    public void fetchOssToken(String bucket, String fileName, JsonResponseCallback<ResponseResult<OssToken>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("bucket", bucket);
        params.put("fileName", fileName);
        HttpClient.getInstance().postJson(UrlUtils.prependBaseUrl("cloud/v1/oss/token"), params, callback);
    }
}
