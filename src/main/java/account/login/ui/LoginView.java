/*
 * Callbacks the login presenter uses to push results into the login UI, in addition to the loading
 * hooks from LoadView.
 */
package account.login.ui;

import app.ui.mvp.LoadView;

/**
 * 登录View
 */
public interface LoginView extends LoadView {

    void onLoginSuccess(String loginType);

    /**
     * 注册成功
     */
    void onRegisterSuccess(String userAccount);

    /**
     * 填充数据
     */
    void fillAccount(String accountInfo);

}
