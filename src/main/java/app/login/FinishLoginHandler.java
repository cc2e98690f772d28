/*
 * Chain step run once an account is in place. It starts the lifecycle timer in the phone
 * environment, reports whether the user is new, stores an effective-user flag for the uuid,
 * reports completion and passes on.
 */
package app.login;

import app.account.AccountManager;
import app.analytics.EventReporter;
import app.analytics.LifecycleTimer;
import app.login2.LoginListener;
import app.gardero.SdkLocator;
import app.util3.Logger;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;

/**
 * <p>
 * 处理登录完成流程
 */
public class FinishLoginHandler extends LoginHandler {
    private static final String TAG = "gsgaf";

    @Override
    public void login(LoginContext loginContext, LoginListener callback) {
        Logger.debug(TAG, "登录操作(包含自动登录、账号登录、历史账号登录)完成");

        if (SdkLocator.getHelper().isPhoneEnv()) {
            LifecycleTimer.getInstance().start();
        }

        final boolean isNewUser = AccountManager.getInstance().isNewUser();
        EventReporter.reportNewUser(isNewUser);
        final AccountInfo account = AccountManager.getInstance().getAccount();
        // An id counts as effective when the user is new or has no bound real name; for example, a
        // returning user with realNameBound true stores 0.
        final boolean isEffectiveId = isNewUser || !account.realNameBound;
        app.account2.AccountManager.getInstance().saveEffectiveUserCount(account.uuid, isEffectiveId?1:0);
        EventReporter.reportLoginFinished();

        // 处理登录完成流程
        proceedToNext(loginContext, callback);
    }
}
