/*
 * Requests the current user's SVIP info with one GET and reports it through a ResultCallback: a
 * response carrying data becomes onSuccess, and missing data or a request error becomes onFailure.
 */
package app.user;

import app.http.HttpClient;
import app.http.JsonResponseCallback;
import app.params.UrlUtils;

import com.meta.android.mpg.account.internal.data.model.SvipInfo;
import com.meta.android.mpg.shared.data.model.ResponseResult;
import com.meta.android.mpg.shared.data.model.ResultCallback;

/**
 * 查询当前用户的SVIP信息
 */
public class UserInfoLoader {

    public void load(final ResultCallback<SvipInfo> callback) {
        HttpClient.getInstance().get(UrlUtils.prependBaseUrl("user/v1/svip/info"), null,
                new JsonResponseCallback<ResponseResult<SvipInfo>>() {
                    @Override
                    public void onSuccess(ResponseResult<SvipInfo> result) {
                        // The request still runs with a null callback; its result is just dropped.
                        if (callback == null) {
                            return;
                        }
                        if (result.data != null) {
                            callback.onSuccess(result.data);
                        } else {
                            // Missing data becomes code -1 with a fixed message, while onError
                            // passes the received code through unchanged.
                            callback.onFailure(-1, "获取用户信息失败");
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
