/*
 * Adapts WelfareApi's JSON callbacks to ResultCallback for callers. Each method starts the
 * matching request and supplies an anonymous JsonResponseCallback. Its error branch forwards the
 * code and message to the inherited notifyError, and its success branch passes the whole
 * ResponseResult to the inherited dispatchResult. The only state is one WelfareApi instance.
 */
package app.welfare;

import app.http.JsonResponseCallback;
import app.model.request.ClickWordRequest;

import com.meta.android.mpg.account.internal.data.model.welfare.WelfareGroup;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareJoinInfo;
import com.meta.android.mpg.shared.data.model.DefaultCallbackHandler;
import com.meta.android.mpg.shared.data.model.ResponseResult;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.List;

public class WelfareRepository extends DefaultCallbackHandler {

    /**
     * One API object is created per repository and reused for every request; it holds no fields of
     * its own.
     */
    private WelfareApi api = new WelfareApi();

    public void createVerifyTemplate(final ResultCallback<ClickWordRequest> callback) {
        api.createVerifyTemplate(new JsonResponseCallback<ResponseResult<ClickWordRequest>>() {
            @Override
            public void onError(int code, String message) {
                // Failures go straight to the caller's callback with the HTTP client's code and
                // message unchanged.
                notifyError(callback, code, message);
            }

            @Override
            public void onSuccess(ResponseResult<ClickWordRequest> data) {
                // The wrapped response, not its payload, is handed over, so getting the
                // ClickWordRequest out of it is left to dispatchResult.
                dispatchResult(callback, data);
            }
        });
    }

    public void judgeGameVerify(String activityId, final ResultCallback<Boolean> callback) {
        api.judgeGameVerify(activityId, new JsonResponseCallback<ResponseResult<Boolean>>() {
            @Override
            public void onError(int code, String message) {
                notifyError(callback, code, message);
            }

            @Override
            public void onSuccess(ResponseResult<Boolean> data) {
                dispatchResult(callback, data);
            }
        });
    }

    /**
     * The verifyToken may be empty; WelfareApi then leaves it out of the join request.
     */
    public void joinActivity(String activityId, String verifyToken, final ResultCallback<WelfareJoinInfo> callback) {
        api.joinActivity(activityId, verifyToken, new JsonResponseCallback<ResponseResult<WelfareJoinInfo>>() {
            @Override
            public void onError(int code, String message) {
                notifyError(callback, code, message);
            }

            @Override
            public void onSuccess(ResponseResult<WelfareJoinInfo> data) {
                dispatchResult(callback, data);
            }
        });
    }

    /**
     * Arguments pass through unchanged; WelfareApi decides which of key and theta are sent.
     */
    public void verifyTemplate(String key, String theta, String token, final ResultCallback<String> callback) {
        api.verifyTemplate(key, theta, token, new JsonResponseCallback<ResponseResult<String>>() {
            @Override
            public void onError(int code, String message) {
                notifyError(callback, code, message);
            }

            @Override
            public void onSuccess(ResponseResult<String> data) {
                dispatchResult(callback, data);
            }
        });
    }

    /**
     * query the welfare list of the SVIP channel
     */
    public void fetchSvipWelfares(final ResultCallback<List<WelfareGroup>> callback) {
        // The channel is fixed to "SVIP", so this differs from fetchWelfareList only in the
        // channel filter it sends.
        api.fetchWelfareListByChannel("SVIP",new JsonResponseCallback<ResponseResult<List<WelfareGroup>>>() {
            @Override
            public void onError(int code, String message) {
                notifyError(callback, code, message);
            }

            @Override
            public void onSuccess(ResponseResult<List<WelfareGroup>> data) {
                dispatchResult(callback, data);
            }
        });
    }

    /**
     * query the game's welfare list
     */
    public void fetchWelfareList(final ResultCallback<List<WelfareGroup>> callback) {
        // This goes through WelfareApi.fetchWelfareList, which passes a null channel, so no
        // channel filter is sent.
        api.fetchWelfareList(new JsonResponseCallback<ResponseResult<List<WelfareGroup>>>() {
            @Override
            public void onError(int code, String message) {
                notifyError(callback, code, message);
            }

            @Override
            public void onSuccess(ResponseResult<List<WelfareGroup>> data) {
                dispatchResult(callback, data);
            }
        });
    }

}
