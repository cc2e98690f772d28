/*
 * Builds and posts JSON requests for welfare activity endpoints. Each method prefixes a relative
 * path via UrlUtils, assembles a parameter map and hands it, with the caller's callback, to the
 * shared HttpClient. No state is held between calls, and results reach the caller only through the
 * callbacks.
 */
package app.welfare;

import android.text.TextUtils;

import app.http.HttpClient;
import app.http.JsonResponseCallback;
import app.model.request.ClickWordRequest;
import app.params.UrlUtils;
import app.util3.QueryHelper;
import sdk.core.SdkCore;

import com.meta.android.mpg.account.internal.data.model.welfare.WelfareGroup;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareJoinInfo;
import com.meta.android.mpg.shared.data.model.ResponseResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelfareApi {

    public void createVerifyTemplate(JsonResponseCallback<ResponseResult<ClickWordRequest>> callback) {
        String baseUrl = "activity/template/verify/v1/create";
        String url = UrlUtils.prependBaseUrl(baseUrl);
        // The business code goes in the query string rather than the body, and null is passed as
        // the body map.
        url = QueryHelper.appendQueryParam(url, "bizCode", "biz_client_welfare");

        HttpClient.getInstance().postJson(url, null, callback);
    }

    public void judgeGameVerify(String activityId, JsonResponseCallback<ResponseResult<Boolean>> callback) {
        String baseUrl = "activity/v1/game/verify/judge";
        String url = UrlUtils.prependBaseUrl(baseUrl);

        Map<String, Object> params = new HashMap<>();
        params.put("activityId", activityId);

        HttpClient.getInstance().postJson(url, params, callback);
    }

    public void joinActivity(String activityId, String verifyToken, JsonResponseCallback<ResponseResult<WelfareJoinInfo>> callback) {
        String baseUrl = "activity/v1/common/join";
        String url = UrlUtils.prependBaseUrl(baseUrl);

        Map<String, Object> params = new HashMap<>();
        // The gameId is read from the SDK init config at call time rather than taken from the
        // caller; fetchWelfareListByChannel does the same.
        params.put("gameId", SdkCore.getInstance().getInitConfig().gameId);
        params.put("activityId", activityId);
        // A null or empty token leaves the key out entirely rather than sending an empty value.
        if (!TextUtils.isEmpty(verifyToken)) {
            params.put("verifyToken", verifyToken);
        }

        HttpClient.getInstance().postJson(url, params, callback);
    }

    public void verifyTemplate(String key, String theta, String token, JsonResponseCallback<ResponseResult<String>> callback) {
        String baseUrl = "activity/template/verify/v1/verify";
        String url = UrlUtils.prependBaseUrl(baseUrl);

        Map<String, Object> params = new HashMap<>();

        // Key and theta are each optional. An empty key omits "points", and theta is wrapped in a
        // nested "revolve" map; for example, theta "30" gives {"revolve":{"theta":"30"}}.
        if (!TextUtils.isEmpty(key)) {
            params.put("points", key);
        }

        if (!TextUtils.isEmpty(theta)) {
            Map<String, Object> data = new HashMap<>();
            data.put("theta", theta);
            params.put("revolve", data);
        }

        // Unlike key and theta, the token is always put, even when it is null or empty.
        params.put("token", token);

        HttpClient.getInstance().postJson(url, params, callback);
    }

    public void fetchWelfareList(JsonResponseCallback<ResponseResult<List<WelfareGroup>>> callback) {
        // A null channel means no channel filter, because the empty check in
        // fetchWelfareListByChannel skips it.
        fetchWelfareListByChannel(null,callback);
    }

    /**
     * query the game's welfare list, filtered by channel when one is given
     */
    public void fetchWelfareListByChannel(String channel, JsonResponseCallback<ResponseResult<List<WelfareGroup>>> callback) {
        String baseUrl = "activity/v1/game/welfare/list";
        String url = UrlUtils.prependBaseUrl(baseUrl);

        Map<String, Object> params = new HashMap<>();
        params.put("gameId", SdkCore.getInstance().getInitConfig().gameId);
        // Only a non-empty channel is sent; for example, "SVIP" adds "channel": "SVIP" to the
        // body.
        if(!TextUtils.isEmpty(channel)){
            params.put("channel",channel);
        }

        HttpClient.getInstance().postJson(url, params, callback);
    }
}
