/*
 * Login step that verifies credentials already held by the account manager, or shows the login
 * panel when none are ready. handleLoginError is reached both when no account is ready and after a
 * failed verification. It opens the panel after 300 ms. A returned type other than 4 is stored as
 * login_type and verified again, which can loop back here on another failure; type 4 skips to the
 * next handler.
 */
package app.login;

import android.text.TextUtils;

import app.account.AccountManager;
import app.analytics.EventReporter;
import app.login2.LoginListener;
import app.meta.login.LoginCallback;
import app.meta.login.LoginPanelManager;
import app.util3.Logger;
import app.util3.MainThreadHandler;

/**
 * <p>
 * 处理Token自动登录逻辑
 */
public class TokenLoginHandler extends AccountCheckLoginHandler {
    private static final String TAG3 = "fsasGG";

    @Override
    public void login(LoginContext loginContext, LoginListener callback) {
        Logger.debug(TAG3, "callLogin", loginContext.activity);
        if (AccountManager.getInstance().isAccountReady()) {
            EventReporter.reportLogin("1", "", "");
            loginContext.putExtra("login_type", "1");
            loginWithAccount(loginContext, callback);
        } else {
            EventReporter.reportLogin("3", "", "");
            // The -1 code only routes into handleLoginError, which ignores the code and message.
            handleLoginError(loginContext, callback, -1, "未登录");
        }
    }

    @Override
    public void handleLoginError(final LoginContext loginContext, final LoginListener callback, int errorCode, String message) {
        // Every failure, whatever its code, ends in the login panel.
        delayedLogin(loginContext, new LoginCallback() {

            @Override
            public void notify(String loginType) {
                if (!TextUtils.equals(loginType, "4")) {
                    loginContext.putExtra("login_type", loginType);
                    loginWithAccount(loginContext, callback); // 继续自动登录
                } else {
                    // Type 4 moves on without another credential check.
                    proceedToNext(loginContext, callback);
                }
            }
        });
    }

    private void loginWithAccount(LoginContext loginContext, LoginListener callback) {
        // Credentials are read from the account manager at call time rather than captured earlier,
        // so each retry uses whatever is stored then.
        final String uuid = AccountManager.getInstance().getUuid();
        final String sessionId = AccountManager.getInstance().getSessionId();
        final String dataSign = AccountManager.getInstance().getAuthorization();
        checkAccountStatus(loginContext, callback, uuid, sessionId, dataSign);
    }

    protected void delayedLogin(final LoginContext loginContext, final LoginCallback callback) {
        // 延迟调用login页面
        MainThreadHandler.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The context's flag is passed through to the panel.
                LoginPanelManager.getInstance().showLogin(loginContext.activity, loginContext.flag, callback);
            }
        }, 300);
    }
}
