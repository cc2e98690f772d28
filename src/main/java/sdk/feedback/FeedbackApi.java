/*
 * Posts a feedback form as JSON to the submit endpoint and turns the server reply into a
 * ResultCallback success or failure.
 */
package sdk.feedback;

import app.http.HttpClient;
import app.http.JsonResponseCallback;
import app.params.UrlUtils;

import com.meta.android.mpg.shared.data.model.ResponseResult;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.Map;

public class FeedbackApi {
    /**
     * Built once, when the class loads, by prefixing the base URL to the submit path.
     */
    private static final String submitPath = UrlUtils.prependBaseUrl("combine/feedback/v1/game/submit");

    public void submit(Map<String, Object> params, final ResultCallback<Boolean> callback) {
        HttpClient.getInstance().postJson(submitPath, params, new JsonResponseCallback<ResponseResult<Boolean>>() {
            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailure(errCode, errMsg);
                }
            }

            @Override
            public void onSuccess(ResponseResult<Boolean> result) {
                // A reply that parses but reports no success is routed through onError with the
                // server's code and message, so the caller sees one failure path for transport and
                // server-side errors.
                if (!result.isSuccess()) {
                    onError(result.code, result.message);
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }
        });
    }

}
