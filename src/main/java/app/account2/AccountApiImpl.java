/*
 * Sends each account request through the shared HttpClient, either as a JSON POST or as a GET, to
 * a path joined to the base URL by UrlUtils.prependBaseUrl. Every caller callback passes through
 * track, which wraps it and keeps the wrapper in a concurrent set until its response arrives.
 * cancelRequests marks every pending wrapper cancelled and empties the set, so requests in flight
 * still finish but their success or error is not delivered; parsing and the error-report choice
 * still go to the caller's callback. A null callback is handed to HttpClient as null and never
 * tracked.
 */
package app.account2;

import app.http.HttpClient;
import app.http.JsonResponseCallback;
import app.http.ResponseCallback;
import app.params.UrlUtils;

import com.meta.android.mpg.account.internal.data.model.MetaAccount;
import com.meta.android.mpg.account.internal.data.model.PhoneBindInfo;
import com.meta.android.mpg.account.internal.data.model.SignCodeInfo;
import com.meta.android.mpg.account.internal.data.model.UserStatusInfo;
import com.meta.android.mpg.account.internal.data.model.VerifyCodeType;
import com.meta.android.mpg.shared.data.model.ResponseResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;

/**
 * 账号相关的网络请求，每个方法请求的接口见其注释。
 */
public class AccountApiImpl implements AccountApi {

    /**
     * A copy-on-write set, because wrappers are added by request calls and removed by response
     * callbacks while cancelRequests iterates; iteration works on a snapshot and cannot fail on
     * concurrent removal.
     */
    private final Set<PendingCallback<?>> pending = new CopyOnWriteArraySet<>();

    /**
     * 已取消的请求不再回调结果
     */
    @Override
    public void cancelRequests() {
        for (PendingCallback<?> callback : pending) {
            // Flags each wrapper before the set is cleared, so a response that arrives between the
            // two steps still sees cancelled as true.
            callback.cancelled = true;
        }
        // A wrapper finishing later calls remove on a set that no longer holds it, which changes
        // nothing.
        pending.clear();
    }

    /**
     * 快捷登录：用授权得到的 token 登录
     */
    @Override
    public void loginWithToken(String token, JsonResponseCallback<ResponseResult<MetaAccount>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        HttpClient.getInstance().postJson(UrlUtils.prependBaseUrl("user/v1/login/token"), params, track(callback));
    }

    /**
     * 找回密码：按账号查询绑定的手机号
     */
    @Override
    public void queryBoundPhone(String account, JsonResponseCallback<ResponseResult<PhoneBindInfo>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        // A GET, unlike the login and register calls, which post a JSON body.
        HttpClient.getInstance().get(UrlUtils.prependBaseUrl("user/v1/account/phone/query"), params, track(callback));
    }

    /**
     * 注册账号密码
     */
    @Override
    public void registerAccount(String account, String password, JsonResponseCallback<ResponseResult<MetaAccount>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        HttpClient.getInstance().postJson(UrlUtils.prependBaseUrl("user/v1/account/register"), params, track(callback));
    }

    /**
     * 手机号加验证码登录
     */
    @Override
    public void loginWithCode(String phone, String code, JsonResponseCallback<ResponseResult<MetaAccount>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        HttpClient.getInstance().postJson(UrlUtils.prependBaseUrl("user/v1/login/phone"), params, track(callback));
    }

    /**
     * 当前账号绑定手机号
     */
    @Override
    public void bindPhone(String phone, String code, JsonResponseCallback<ResponseResult<MetaAccount>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        HttpClient.getInstance().postJson(UrlUtils.prependBaseUrl("user/v1/phone/bind"), params, track(callback));
    }

    /**
     * 找回密码：校验发到绑定手机（密文）的验证码，返回签名码与账号
     */
    @Override
    public void verifyResetCode(String phoneEncrypt, String code, JsonResponseCallback<ResponseResult<SignCodeInfo>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("phoneNumberEncrypt", phoneEncrypt);
        params.put("code", code);
        HttpClient.getInstance().postJson(UrlUtils.prependBaseUrl("user/v1/password/code/verify"), params, track(callback));
    }

    /**
     * 发送短信验证码
     */
    @Override
    public void sendVerifyCode(VerifyCodeType type, String phone, JsonResponseCallback<ResponseResult<Boolean>> callback) {
        Map<String, Object> params = new HashMap<>();
        // Sends the enum constant's name, so renaming a VerifyCodeType constant changes the value
        // the server receives.
        params.put("type", type.name());
        params.put("phone", phone);
        HttpClient.getInstance().postJson(UrlUtils.prependBaseUrl("user/v1/sms/send"), params, track(callback));
    }

    /**
     * 查询会员状态
     */
    @Override
    public void fetchVipInfo(int[] types, JsonResponseCallback<ResponseResult<List<UserStatusInfo>>> callback) {
        // Copies the ints into a JSONArray so the body carries them as one array, e.g. types {2,
        // 5} become "types": [2,5].
        JSONArray array = new JSONArray();
        for (int type : types) {
            array.put(type);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("types", array);
        HttpClient.getInstance().postJson(UrlUtils.prependBaseUrl("user/v1/member/status/query"), params, track(callback));
    }

    /**
     * 注册时生成一个随机账号名
     */
    @Override
    public void fetchRandomAccount(JsonResponseCallback<ResponseResult<String>> callback) {
        // No parameters, so null is passed for the map.
        HttpClient.getInstance().get(UrlUtils.prependBaseUrl("user/v1/account/random"), null, track(callback));
    }

    /**
     * 找回密码：用签名码给账号设置新密码
     */
    @Override
    public void resetPassword(String account, String password, String signCode, JsonResponseCallback<ResponseResult<MetaAccount>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        params.put("signCode", signCode);
        HttpClient.getInstance().postJson(UrlUtils.prependBaseUrl("user/v1/password/reset"), params, track(callback));
    }

    /**
     * 校验已保存的登录状态（每次登录都会调用）
     */
    @Override
    public void checkLogin(String uuid, String sessionId, String gameToken, JsonResponseCallback<ResponseResult<MetaAccount>> callback) {
        // The saved session id and game token travel with the uuid in one JSON body.
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("sessionId", sessionId);
        params.put("gameToken", gameToken);
        HttpClient.getInstance().postJson(UrlUtils.prependBaseUrl("user/v1/login/check"), params, track(callback));
    }

    /**
     * 账号加密码登录
     */
    @Override
    public void loginWithPassword(String account, String password, JsonResponseCallback<ResponseResult<MetaAccount>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        HttpClient.getInstance().postJson(UrlUtils.prependBaseUrl("user/v1/login/account"), params, track(callback));
    }

    /**
     * Registers the wrapper before returning it, so cancelRequests can reach the request at any
     * time before its response.
     */
    private <T> ResponseCallback<T> track(JsonResponseCallback<T> callback) {
        if (callback == null) {
            return null;
        }
        PendingCallback<T> wrapper = new PendingCallback<>(callback);
        pending.add(wrapper);
        return wrapper;
    }

    /**
     * 包装调用方的回调：解析交给调用方，结果在请求未被取消时转给调用方
     */
    private class PendingCallback<T> extends ResponseCallback<T> {
        private final JsonResponseCallback<T> callback;
        /**
         * Volatile because cancelRequests may set it on another thread than the one delivering the
         * response.
         */
        private volatile boolean cancelled;

        PendingCallback(JsonResponseCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public T parseResponse(String response) {
            // Parsing is delegated even after cancellation; only the result delivery is dropped.
            return callback.parseResponse(response);
        }

        @Override
        public boolean shouldReportError() {
            return callback.shouldReportError();
        }

        @Override
        public void onSuccess(T response) {
            // Removed before the flag check, so a finished wrapper leaves the set whether its
            // result is delivered or dropped.
            pending.remove(this);
            if (!cancelled) {
                callback.onSuccess(response);
            }
        }

        @Override
        public void onError(int code, String message) {
            pending.remove(this);
            if (!cancelled) {
                callback.onError(code, message);
            }
        }
    }
}
