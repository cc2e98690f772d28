package app.auth;

import com.meta.sdk.open.model.AuthResp;

public interface AuthCallback {
    /**
     * 授权结果回调
     *
     * @param resp 授权结果
     */
    void onAuthResult(AuthResp resp);
}
