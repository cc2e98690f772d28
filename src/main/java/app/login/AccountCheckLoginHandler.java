/*
 * Base for login steps that verify a uuid, session id and signature with the account manager
 * before the chain continues. checkAccountStatus reports the attempt and then waits for the check.
 * On success it enters the next handler first, and only afterwards caches the account name and
 * reports the result. On failure it clears the stored account. Lock codes show the lock dialog and
 * stop there; any other failure reports the reason and hands off to the subclass's
 * handleLoginError.
 */
package app.login;

import android.text.TextUtils;

import account.dialog.AccountLockDialog;
import app.account.AccountManager;
import app.analytics.EventReporter;
import app.login2.LoginListener;
import app.gardero.SdkLocator;
import app.util3.AppContext;
import app.util3.CacheStore;
import app.util3.Logger;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.shared.data.model.ResultCallback;

public abstract class AccountCheckLoginHandler extends LoginHandler {
    public static final String TAG = "gafsgg";

    protected void checkAccountStatus(final LoginContext loginContext, final LoginListener callback,
                                      String uuid, String sessionId, String dataSign) {
        Logger.debug(TAG, "start checkAccountStatus");
        EventReporter.reportUserAuthorize();

        AccountManager.getInstance().checkLogin(uuid, sessionId, dataSign, new ResultCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                Logger.debug(TAG, "auto login success", accountInfo);

                // The next handler's login is entered before saveLastAccount runs, so anything it
                // does synchronously happens before the account name is cached.
                proceedToNext(loginContext, callback);

                //存储账号到缓存
                saveLastAccount(accountInfo);
                EventReporter.reportUserAuthorizeResult("校验成功");
            }

            @Override
            public void onFailure(int errorCode, String message) {
                Logger.debug(TAG, "auto login fail", message);
                // The reset comes before either branch, so the lock-dialog path also leaves no
                // account behind.
                AccountManager.getInstance().resetAccount();

                if (AccountLockDialog.isAccountLockCode(errorCode)) {
                    Logger.debug(TAG, "当前状态: 账号被锁定了");
                    // The lock dialog receives the listener and returns early, so it decides what
                    // the caller hears; the failure report and handleLoginError are skipped for
                    // lock codes.
                    AccountLockDialog.show(loginContext.activity, errorCode, message, callback);
                    return;
                }

                EventReporter.reportUserAuthorizeResult("校验失败，原因:" + (message == null ? "" : message));

                handleLoginError(loginContext, callback, errorCode, message);
            }
        });
    }

    /**
     * 处理登录失败的逻辑
     */
    public abstract void handleLoginError(LoginContext loginContext, LoginListener callback, int errorCode, String message);

    /**
     * 存储成功登录的账号
     */
    private void saveLastAccount(AccountInfo accountInfo) {
        // The name is cached only in the phone environment and only for a non-null AccountInfo
        // with a non-empty account; otherwise nothing is written.
        if (SdkLocator.getHelper().isPhoneEnv()
                && accountInfo != null && !TextUtils.isEmpty(accountInfo.account)) {
            CacheStore.putString(AppContext.getContext(), "key_last_account", accountInfo.account);
        }
    }

}
