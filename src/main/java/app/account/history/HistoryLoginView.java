/*
 * Screen callbacks the history-login presenter drives: the loaded list, the selected account and
 * the login outcome.
 */
package app.account.history;

import app.ui.mvp.LoadView;

import com.meta.android.mpg.account.internal.data.model.AccountHistoryEntity;

import java.util.List;

/**
 * 历史账号登录View
 */
public interface HistoryLoginView extends LoadView {

    /**
     * 历史账号列表，最近登录的在前
     */
    void showAccounts(List<AccountHistoryEntity> accounts);

    /**
     * 没有历史账号
     */
    void onNoAccount();

    /**
     * 历史账号已登录成功，关闭界面并通知登录流程
     */
    void onLoginSuccess();

    /**
     * Login check failed; code and msg come from the check's failure callback.
     */
    void onError(int code, String msg);

    /**
     * 展示当前选中的账号
     */
    void showAccountInfo(AccountHistoryEntity account);
}
