/*
 * A login reports either the signed-in UserInfo or a failure code with a message.
 */
package com.meta.android.mpg.account.callback;

import com.meta.android.mpg.account.model.UserInfo;

/**
 * 游戏调用登录后的结果回调
 */
public interface LoginResultCallback {

    void loginSuccess(UserInfo userInfo);

    void loginFail(int code, String message);
}
