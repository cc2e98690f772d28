/*
 * Declares account operations: registering account-change listeners, logging in from an activity
 * with an optional login view and scene, and switching silent mode.
 */
package account.service;

import android.app.Activity;

import app.login2.LoginListener;

import com.meta.android.mpg.account.callback.AccountChangedListener;

public interface AccountService {

    void addAccountListener(AccountChangedListener listener);

    void removeAccountListener(AccountChangedListener listener);

    void login(Activity activity, boolean showLoginView, LoginListener listener);

    void loginWithScene(Activity activity, int loginScene, boolean showLoginView, LoginListener listener);

    void setSilentMode(boolean silentMode);
}
