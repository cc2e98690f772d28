/*
 * Exposes cloud-save operations as one shared instance and turns each client reply into a single
 * success or failure callback. Each method forwards to the client and wraps the caller's callback.
 * A reply whose isSuccess is false goes to the wrapper's onError, so the caller sees onFailure
 * with the server's code and message, just as for a transport error. confirm and rename report
 * TRUE and ignore the reply data; delete and remove report the success flag. A null callback is
 * accepted everywhere, and the request is then still made.
 */
package app.prirorex;

import app.cloudsaveapi.CloudSaveClient;
import app.cloudsaveapi.CloudSaveClientImpl;
import app.http.JsonResponseCallback;

import com.meta.android.mpg.cloud.save.internal.data.model.CloudSaveFileList;
import com.meta.android.mpg.cloud.save.internal.data.model.SaveIdInfo;
import com.meta.android.mpg.cloud.save.internal.data.model.UploadFileInfo;
import com.meta.android.mpg.cloud.save.internal.data.model.UploadRequest;
import com.meta.android.mpg.shared.data.model.ResponseResult;
import com.meta.android.mpg.shared.data.model.ResultCallback;

public class CloudSaveService {
    private static CloudSaveService instance;

    /**
     * Double-checked creation: the lock is taken only while no instance exists, and the second
     * null check inside it stops two racing threads from each creating one.
     */
    public static CloudSaveService getInstance() {
        if (instance == null) {
            synchronized (CloudSaveService.class) {
                if (instance == null) {
                    instance = new CloudSaveService();
                }
            }
        }
        return instance;
    }

    private final CloudSaveClient cloudSaveClient = new CloudSaveClientImpl();

    private CloudSaveService() {
    }

    public void uploadSave(UploadRequest req, final ResultCallback<SaveIdInfo> callback) {
        // The SaveIdInfo in a successful reply goes to the caller as received, with no check that
        // it is present.
        cloudSaveClient.upload(req, new JsonResponseCallback<ResponseResult<SaveIdInfo>>() {
            @Override
            public void onSuccess(ResponseResult<SaveIdInfo> response) {
                if (response.isSuccess()) {
                    if (callback != null) {
                        SaveIdInfo data = response.data;
                        callback.onSuccess(data);
                    }
                } else {
                    // Calling the wrapper's own onError keeps a single failure path, so server
                    // refusals and transport errors reach callback.onFailure the same way.
                    onError(response.code, response.message);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    public void deleteSave(String saveId, final ResultCallback<Boolean> callback) {
        cloudSaveClient.delete(saveId, new JsonResponseCallback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult response) {
                // The callback and success are tested together, so a null callback falls through
                // to onError, which then does nothing. On success the callback always receives
                // true, because this branch is reached only when isSuccess holds.
                if (callback != null && response.isSuccess()) {
                    callback.onSuccess(response.isSuccess());
                } else {
                    onError(response.code, response.message);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    public void downloadSave(String appId, final String saveWrapId, final ResultCallback<CloudSaveFileList> callback) {
        // appId and saveWrapId go to the client unchanged, together with the fixed second argument
        // 2.
        cloudSaveClient.download(appId, 2, saveWrapId, new JsonResponseCallback<ResponseResult<CloudSaveFileList>>() {
            @Override
            public void onSuccess(ResponseResult<CloudSaveFileList> response) {
                if (response.isSuccess()) {
                    if (callback != null) {
                        callback.onSuccess(response.data);
                    }
                } else {
                    onError(response.code, response.message);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    public void fetchSaveInfo(String saveWrapId, final ResultCallback<UploadFileInfo> callback) {
        cloudSaveClient.fetchUploadInfo(saveWrapId, new JsonResponseCallback<ResponseResult<UploadFileInfo>>() {
            @Override
            public void onSuccess(ResponseResult<UploadFileInfo> response) {
                // Only a success reaches onSuccess. The reply's data goes to onSuccess as
                // received.
                if (callback != null && response.isSuccess()) {
                    callback.onSuccess(response.data);
                } else {
                    onError(response.code, response.message);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    public void confirmSave(String saveWrapId, final ResultCallback<Boolean> callback) {
        cloudSaveClient.confirm(saveWrapId, new JsonResponseCallback<ResponseResult<Boolean>>() {
            @Override
            public void onSuccess(ResponseResult<Boolean> response) {
                if (response.isSuccess()) {
                    if (callback != null) {
                        // The reply's Boolean data is not read; any success reply yields TRUE.
                        callback.onSuccess(Boolean.TRUE);
                    }
                } else {
                    onError(response.code, response.message);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    public void renameSave(String saveId, String name, final ResultCallback<Boolean> callback) {
        cloudSaveClient.rename(saveId, name, new JsonResponseCallback<ResponseResult<Boolean>>() {
            @Override
            public void onSuccess(ResponseResult<Boolean> response) {
                if (response.isSuccess()) {
                    if (callback != null) {
                        // As in confirmSave, success alone yields TRUE, whatever the reply data
                        // holds.
                        callback.onSuccess(Boolean.TRUE);
                    }
                } else {
                    onError(response.code, response.message);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    public void removeSave(String appId, String saveId, final ResultCallback<Boolean> callback) {
        cloudSaveClient.remove(appId, saveId, new JsonResponseCallback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult response) {
                // Same shape as deleteSave: a null callback falls through to onError and nothing
                // is delivered; on success the callback gets true.
                if (callback != null && response.isSuccess()) {
                    callback.onSuccess(response.isSuccess());
                } else {
                    onError(response.code, response.message);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }
}
