package com.meta.android.mpg.common;

import android.app.Activity;

import app.login2.LoginListener;
import app.services.ServiceProvider;

import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.account.model.UserInfo;

/**
 * The SDK's public calls for the game.
 */
public class MetaApi {

    /**
     * Logs in through the SDK's account service, showing the login view when there is no
     * signed-in account; the result goes to the callback.
     */
    public static void login(Activity activity, final LoginResultCallback callback) {
        ServiceProvider.getAuthService().login(activity, false, new LoginListener() {
            @Override
            public void loginSuccess(UserInfo userInfo) {
                if (callback != null) {
                    callback.loginSuccess(userInfo);
                }
            }

            @Override
            public void loginFail(int code, String message) {
                if (callback != null) {
                    callback.loginFail(code, message);
                }
            }
        });
    }
}
