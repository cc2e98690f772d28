/*
 * Checks login and registration input and sends each request to AccountService or, for phone
 * login, AccountManager, reporting analytics events around each call. The flows that take input
 * return early on an empty field, showing a message through showProgress. Otherwise each calls
 * showLoading, reports a start event and passes a ResultCallback that hides loading, reports the
 * outcome, and then either notifies the view or shows the server message with a default fallback.
 * Login types "3" (phone), "5" (password) and "7" (token) tag both events and the onLoginSuccess
 * call.
 */
package account.login.ui;

import android.text.TextUtils;

import app.account.AccountManager;
import app.account2.AccountService;
import app.analytics.EventReporter;
import app.ui.mvp.BasePresenter;
import app.ui.mvp.MvpView;
import app.util3.Logger;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.shared.data.model.ResultCallback;

/**
 * 登录逻辑Presenter
 */
public class LoginPresenter extends BasePresenter<LoginView> implements MvpView {

    public LoginPresenter(LoginView loginView) {
        super(loginView);
    }

    /**
     * Fetches an account string for the register form and passes it to fillAccount. hideStatus
     * runs on both paths so loading never stays visible. A failure message is shown only when
     * non-empty.
     */
    public void loadUserInfo() {
        showLoading();
        EventReporter.reportGetRandomAccount();
        AccountService.getInstance().fetchRandomAccount(new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                EventReporter.reportGetRandomAccountResult("success", "获取成功");
                hideStatus();
                if (view != null) {
                    view.fillAccount(data);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                EventReporter.reportGetRandomAccountResult("failed", msg);
                if (!TextUtils.isEmpty(msg)) {
                    showProgress(msg);
                }
                hideStatus();
            }
        });
    }

    /**
     * Token login, type "7", used after helper authorization. An empty token is only logged: no
     * loading is shown and the user sees no message.
     */
    public void loginWithAuthToken(String authToken) {
        if (TextUtils.isEmpty(authToken)) {
            Logger.log("authToken is empty");
            return;
        }
        showLoading();
        EventReporter.reportLoginOnly("7");
        AccountService.getInstance().loginWithToken(authToken, new ResultCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                EventReporter.reportLoginOnlyResult("7", "success", "登录成功");
                hideStatus();
                // onLoginSuccess needs both an attached view and a non-null AccountInfo; otherwise
                // loading is already hidden and the dialog stays open with no message.
                if (view != null && accountInfo != null) {
                    view.onLoginSuccess("7");
                }
            }

            @Override
            public void onFailure(int i, String s) {
                EventReporter.reportLoginOnlyResult("7", "failed", s);
                hideStatus();
                // Falls back to a default text when the server message is empty, so a failed login
                // still produces a message.
                showProgress(TextUtils.isEmpty(s) ? "登录失败" : s);
            }
        });
    }

    /**
     * 注册
     */
    public void register(String account, String password) {
        // The account is checked before the password, so when both are empty only the account
        // message appears.
        if (TextUtils.isEmpty(account)) {
            showProgress("账号不能为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showProgress("密码不能为空");
            return;
        }
        showLoading();
        EventReporter.reportRegisterAccount();
        AccountService.getInstance().registerAccount(account,
                password, new ResultCallback<AccountInfo>() {
                    @Override
                    public void onSuccess(AccountInfo accountInfo) {
                        hideStatus();
                        EventReporter.reportRegisterAccountResult("success", "注册成功");
                        if (view != null && accountInfo != null) {
                            // Passes accountInfo.account, but the fragment ignores it and reports
                            // result code "6".
                            view.onRegisterSuccess(accountInfo.account);
                        }
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        hideStatus();
                        EventReporter.reportRegisterAccountResult("failed", s);
                        showProgress(TextUtils.isEmpty(s) ? "注册失败" : s);
                    }
                });
    }

    /**
     * 使用手机号登录
     */
    public void loginWithPhone(String number, String code) {
        // Phone login, type "3", goes through AccountManager.loginByCode, while the other flows
        // use AccountService.
        if (TextUtils.isEmpty(number)) {
            showProgress("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showProgress("验证码不能为空");
            return;
        }
        showLoading();
        EventReporter.reportLoginOnly("3");
        AccountManager.getInstance().loginByCode(number, code, new ResultCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo data) {
                hideStatus();
                EventReporter.reportLoginOnlyResult("3", "success", "登录成功");
                if (view != null && data != null) {
                    view.onLoginSuccess("3");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                hideStatus();
                EventReporter.reportLoginOnlyResult("3", "failed", msg);
                // Same fallback as the other flows: an empty server message becomes the default
                // login-failure text.
                showProgress(TextUtils.isEmpty(msg) ? "登录失败" : msg);
            }
        });
    }

    /**
     * 密码登录
     */
    public void loginWithAccount(String account, String password) {
        // Password login, type "5"; it checks the same fields in the same order as register.
        if (TextUtils.isEmpty(account)) {
            showProgress("账号不能为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showProgress("密码不能为空");
            return;
        }
        showLoading();
        EventReporter.reportLoginOnly("5");
        AccountService.getInstance().loginWithPassword(account, password, new ResultCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                EventReporter.reportLoginOnlyResult("5", "success", "登录成功");
                hideStatus();
                if (view != null && accountInfo != null) {
                    view.onLoginSuccess("5");
                }
            }

            @Override
            public void onFailure(int i, String msg) {
                EventReporter.reportLoginOnlyResult("5", "failed", msg);
                hideStatus();
                showProgress(TextUtils.isEmpty(msg) ? "登录失败" : msg);
            }
        });
    }

}
