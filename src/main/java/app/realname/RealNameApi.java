/*
 * Builds the real-name requests and sends them through the shared HttpClient singleton, which
 * hands each typed reply to the caller's JsonResponseCallback. Three endpoint URLs are fixed once,
 * when the class loads, by prefixing their paths with the base URL. The match URL is instead
 * picked on each call because it depends on the network mode. No method keeps state, so the calls
 * can be made in any order.
 */
package app.realname;

import app.http.HttpClient;
import app.http.JsonResponseCallback;
import app.params.UrlUtils;
import b.b.a.a.d.server.NetworkConfig;
import app.util3.CryptoUtil;

import com.meta.android.mpg.account.internal.data.model.CheckResult;
import com.meta.android.mpg.account.internal.data.model.CryptoConfig;
import com.meta.android.mpg.account.internal.data.model.HitResult;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.shared.data.model.ResponseResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class RealNameApi {
    /**
     * These constants are computed once at class load, so they keep whatever base URL UrlUtils
     * returned at that moment.
     */
    private static final String surplusQueryUrl = UrlUtils.prependBaseUrl("combine/realname/v1/game/time/surplus/query");
    private static final String authDetailUrl = UrlUtils.prependBaseUrl("combine/realname/v1/auth/detail");
    private static final String authSaveUrl = UrlUtils.prependBaseUrl("combine/realname/v1/auth/save");

    /**
     * Posts one coordinate pair plus the single key, which goes in as a one-element JSON array
     * under "keys".
     */
    public void queryCommonMatch(double latitude, double longitude, String key, JsonResponseCallback<ResponseResult<HitResult>> rc) {
        String url;
        Map<String, Object> params = new HashMap<>();
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        JSONArray array = new JSONArray();
        array.put(key);
        params.put("keys", array);
        // Token mode adds the combine/ prefix, e.g. control/v2/common/match becomes
        // combine/control/v2/common/match before the base URL is prepended.
        if (NetworkConfig.getInstance().isTokenMode()) {
            url = UrlUtils.prependBaseUrl("combine/control/v2/common/match");
        } else {
            url = UrlUtils.prependBaseUrl("control/v2/common/match");
        }
        HttpClient instance = HttpClient.getInstance();
        instance.postJson(url, params, rc);
    }

    public void fetchAuthDetail(JsonResponseCallback<ResponseResult<RealNameResult.AuthInfo>> rc) {
        // Null is passed for params, so the detail endpoint is fetched as a plain GET.
        HttpClient.getInstance().get(authDetailUrl, null, rc);
    }

    public void saveAuth(String cardno, String realname, JsonResponseCallback<ResponseResult<String>> rc) {
        Map<String, Object> params = new HashMap<>();
        try {
            // Both fields use the same CryptoConfig key, and the catch rewrites both entries, so a
            // failure on the second value also replaces the first one.
            String keyData = CryptoConfig.keyData;
            params.put("cardNoEncrypt", CryptoUtil.encrypt(keyData, cardno));
            params.put("realNameEncrypt", CryptoUtil.encrypt(keyData, realname));
        } catch (Exception exc) {
            // the key is a hidden payload this build does not read: the values go as they were typed
            params.put("cardNoEncrypt", cardno);
            params.put("realNameEncrypt", realname);
        }
        HttpClient instance = HttpClient.getInstance();
        instance.postJson(authSaveUrl, params, rc);
    }

    /**
     * A parameterless GET like fetchAuthDetail, typed for a CheckResult reply.
     */
    public void querySurplusTime(JsonResponseCallback<ResponseResult<CheckResult>> rc) {
        HttpClient.getInstance().get(surplusQueryUrl, null, rc);
    }
}
