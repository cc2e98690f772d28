/*
 * Shows at most one login panel and one history-login panel at a time. showLogin picks the history
 * panel when AccountManager has cached data and account login is not forced; otherwise it picks
 * the regular panel. Each panel reference stays set until that panel's dismiss listener clears it,
 * and while it is set, further show requests only log. The two dismiss listeners are fields, so
 * the same instance is attached to every panel of that kind.
 */
package app.meta.login;

import android.app.Activity;

import account.login.ui.LoginDialogFragment;
import app.account.AccountManager;
import app.account.history.HistoryLoginDialogFragment;
import app.analytics.EventReporter;
import app.ui.dialog.BaseDialogFragment;
import app.util3.Logger;

public class LoginPanelManager {
    /**
     * Volatile is needed for the double-checked locking in getInstance, so a thread never sees a
     * partly built manager.
     */
    private static volatile LoginPanelManager instance;

	private LoginDialogFragment loginPanel;
    private HistoryLoginDialogFragment historyLoginPanel;

    /**
     * 登录窗口关闭回调监听
     */
    private final BaseDialogFragment.OnDismissListener loginDismissListener = new BaseDialogFragment.OnDismissListener() {
        @Override
        public void onDialogDismissed() {
            // Clearing the reference is what lets the next showLoginPanel create a new panel;
            // without it the panel could never be shown again.
            loginPanel = null;
        }
    };
    /**
     * 历史登录关闭回调监听
     */
    private final BaseDialogFragment.OnDismissListener historyDismissListener = new BaseDialogFragment.OnDismissListener() {
        @Override
        public void onDialogDismissed() {
            historyLoginPanel = null;
        }
    };




	/**
	 * Lazy double-checked creation: the unsynchronized check skips the lock once the instance
	 * exists, and the second check inside the lock stops two threads from each building one.
	 */
	public static LoginPanelManager getInstance() {
        if (instance == null) {
            synchronized (LoginPanelManager.class) {
                if (instance == null) {
                    instance = new LoginPanelManager();
                }
            }
        }
        return instance;
    }
    /**
     * 历史登录界面
     *
     * @param activity activity
     * @param listener 监听
     */
    private void showHistoryLoginPanel(Activity activity, LoginCallback listener) {
        // The dismiss listener is attached right after creation so the reference is cleared when
        // this panel closes.
        historyLoginPanel = HistoryLoginDialogFragment.newInstance(listener);
        historyLoginPanel.setDismissListener(historyDismissListener);
        historyLoginPanel.show(activity.getFragmentManager(), "HistoryLoginDialogFragment");
    }

    /**
     * 登录界面
     *
     * @param activity    activity
     * @param listener    监听
     */
    private void showLoginDialog(Activity activity, boolean needBack, boolean forceAccountLogin, LoginCallback listener) {
        // newInstance receives the fragment manager itself, and unlike the history panel no show
        // call follows here.
        loginPanel = LoginDialogFragment.newInstance(activity.getFragmentManager(), needBack, forceAccountLogin, listener);
        loginPanel.setDismissListener(loginDismissListener);
    }

    /**
     * 显示历史登录界面
     *
     * @param activity activity
     * @param listener 监听
     */

    public void showHistoryLogin(Activity activity, LoginCallback listener) {
        if (historyLoginPanel == null) {
            // The history panel reports the show event with an empty label, while the regular
            // panel reports it as the phone account login page.
            EventReporter.reportOutsideInstallLoginDialogShow("");
            showHistoryLoginPanel(activity, listener);
        } else {
            Logger.debug("history login view panel has been showed");
        }
    }

    /**
     * 功能描述: 判断当前是否显示账号或者历史登录界面，
     *
     * @param activity    activity
     * @param listener    监听器
     */
    public void showLogin(Activity activity, boolean forceAccountLogin, LoginCallback listener) {
        // Example: cached data present and forceAccountLogin false opens the history panel.
        // Forcing account login, or having no cached data, opens the regular panel with needBack
        // false.
        if (AccountManager.getInstance().hasCachedData() && !forceAccountLogin) {
            showHistoryLogin(activity, listener);
        } else {
            showLoginPanel(activity, false, forceAccountLogin, listener);
        }
    }

    /**
     * 显示登录界面
     *
     * @param activity    activity
     * @param listener    监听
     */
    public void showLoginPanel(Activity activity, boolean needBack, boolean forceAccountLogin, LoginCallback listener) {
        if (loginPanel == null) {
            EventReporter.reportOutsideInstallLoginDialogShow("手机账号登录页");
            showLoginDialog(activity, needBack, forceAccountLogin, listener);
        } else {
            Logger.debug("login view panel has been showed");
        }
    }
}
