package app.login2;

import com.meta.android.mpg.account.model.UserInfo;

/**
 * Receives either the logged-in user or the error code and message of a failure.
 */
public interface LoginListener {
    void loginSuccess(final UserInfo userInfo);
    void loginFail(final int errorCode, final String message);
}
