/*
 * Loads saved history accounts on a background executor and then, on the main thread, stores them,
 * selects the first one and hands the list to the view. The view changes the selection through
 * selectAccount, and deleteAccount logs an account out through AccountService and reloads the list
 * once that finishes. onLoginClick checks the selected account's saved session and game tokens,
 * shows loading until the check answers, and reports success or the error code. Every view call is
 * skipped while the view is null.
 */
package app.account.history;

import app.account.AccountManager;
import app.account2.AccountService;
import app.dao.AccountDao;
import app.ui.mvp.BasePresenter;
import app.ui.mvp.MvpView;
import app.util3.AppContext;
import app.util3.ExecutorProvider;
import app.util3.Logger;
import app.util3.MainThreadHandler;

import com.meta.android.mpg.account.internal.data.model.AccountHistoryEntity;
import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史账号登录逻辑：读取、选择、删除历史账号，并用选中账号的登录信息登录
 */
public class HistoryLoginPresenter extends BasePresenter<HistoryLoginView> implements MvpView {

    /**
     * Starts as an empty list and is replaced whole by each load result.
     */
    private List<AccountHistoryEntity> accounts = new ArrayList<>();
    /**
     * Null when no account is selected; onLoginClick then calls onNoAccount instead of logging in.
     */
    private AccountHistoryEntity selectedAccount;

    public HistoryLoginPresenter(HistoryLoginView view) {
        super(view);
    }

    /**
     * 在后台读取历史账号，读完在主线程交给View；选中第一个（最近登录的）账号
     */
    public void requestAccounts() {
        ExecutorProvider.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Queried off the main thread; the post below moves the field writes and the view
                // call back to the main thread.
                final List<AccountHistoryEntity> result = AccountDao.getInstance(AppContext.getContext()).queryAll();
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        accounts = result;
                        // Each reload selects the first entry again, even if another account was
                        // chosen before; an empty list leaves nothing selected.
                        selectedAccount = result.isEmpty() ? null : result.get(0);
                        if (view != null) {
                            view.showAccounts(result);
                        }
                    }
                });
            }
        });
    }

    public List<AccountHistoryEntity> getAccounts() {
        return accounts;
    }

    public void selectAccount(AccountHistoryEntity account) {
        selectedAccount = account;
        if (view != null) {
            view.showAccountInfo(account);
        }
    }

    /**
     * 删除账号的历史记录和它的游戏token，然后重新读取列表
     */
    public void deleteAccount(AccountHistoryEntity account) {
        // The logout callback reloads the list, so selection and rows refresh through
        // view.showAccounts.
        AccountService.getInstance().logout(account.uuid, new AccountService.LogoutCallback() {
            @Override
            public void onComplete() {
                requestAccounts();
            }
        });
    }

    /**
     * 用选中账号保存的 sessionId 和游戏token 校验登录
     */
    public void onLoginClick() {
        // A local copy, so the callbacks log the account that was actually checked even if the
        // selection changes before the answer.
        final AccountHistoryEntity account = selectedAccount;
        if (account == null) {
            if (view != null) {
                view.onNoAccount();
            }
            return;
        }
        showLoading();
        // The game token comes from the app.account2 AccountManager, while the check below goes
        // through the imported app.account AccountManager.
        String gameToken = app.account2.AccountManager.getInstance().getGameToken(account.uuid);
        AccountManager.getInstance().checkLogin(account.uuid, account.token, gameToken, new ResultCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo result) {
                Logger.debug("history login success", account.uuid);
                // Loading is hidden before the view is told, in both outcomes.
                hideStatus();
                if (view != null) {
                    view.onLoginSuccess();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.debug("history login fail", code, msg);
                hideStatus();
                if (view != null) {
                    view.onError(code, msg);
                }
            }
        });
    }
}
