/*
 * Declares the asynchronous account-server calls that AccountService makes through the
 * AccountApiImpl it builds. Each method takes request fields and a JsonResponseCallback, which
 * receives either a ResponseResult wrapping the typed payload or an error code and message. Calls
 * that return MetaAccount are handled in AccountService by AccountResponseHandler, which stores
 * the phone, game token and account before it reports success.
 */
package app.account2;

import app.http.JsonResponseCallback;

import com.meta.android.mpg.account.internal.data.model.MetaAccount;
import com.meta.android.mpg.account.internal.data.model.PhoneBindInfo;
import com.meta.android.mpg.account.internal.data.model.SignCodeInfo;
import com.meta.android.mpg.account.internal.data.model.UserStatusInfo;
import com.meta.android.mpg.account.internal.data.model.VerifyCodeType;
import com.meta.android.mpg.shared.data.model.ResponseResult;

import java.util.List;

public interface AccountApi {

    void cancelRequests();

    void loginWithToken(String token, JsonResponseCallback<ResponseResult<MetaAccount>> callback);

    void queryBoundPhone(String account, JsonResponseCallback<ResponseResult<PhoneBindInfo>> callback);

    void registerAccount(String account, String password, JsonResponseCallback<ResponseResult<MetaAccount>> callback);

    void loginWithCode(String phone, String code, JsonResponseCallback<ResponseResult<MetaAccount>> callback);

    void bindPhone(String phone, String code, JsonResponseCallback<ResponseResult<MetaAccount>> callback);

    /**
     * 刷新sessionid
     * @param uuid uuid
     * @param sessionId sessionId
     * @param callback refreshToken的返回结果
     */
    void verifyResetCode(String phoneEncrypt, String code, JsonResponseCallback<ResponseResult<SignCodeInfo>> callback);


    /**
     * 获取验证码
     * @param type 验证码的类型
     * @param phone 手机号
     */
    void sendVerifyCode(VerifyCodeType type, String phone, JsonResponseCallback<ResponseResult<Boolean>> callback);

    /**
     * AccountService always passes a one-element array holding 3, and it uses only the first
     * element of the returned list.
     */
    void fetchVipInfo(int[] types, JsonResponseCallback<ResponseResult<List<UserStatusInfo>>> callback);

    void fetchRandomAccount(JsonResponseCallback<ResponseResult<String>> callback);

    /**
     * When this succeeds with data, AccountService logs out the returned uuid before it hands back
     * that account's info.
     */
    void resetPassword(String account, String password, String signCode, JsonResponseCallback<ResponseResult<MetaAccount>> callback);

    /**
     * Both AccountService.checkLogin and refreshLogin use this; refreshLogin fills gameToken from
     * the token cached for that uuid.
     */
    void checkLogin(String uuid, String sessionId, String gameToken, JsonResponseCallback<ResponseResult<MetaAccount>> callback);

    void loginWithPassword(String account, String password, JsonResponseCallback<ResponseResult<MetaAccount>> callback);
}
