package app.login;

import app.account.AccountManager;
import app.analytics.EventReporter;
import app.login2.LoginListener;

public abstract class LoginHandler {
    
    /**
     * Next handler in the chain
     */
    protected LoginHandler next;

    /**
     * Process login checks and continue chain
     */
    public abstract void login(LoginContext context, LoginListener callback);

    /**
     * Set next handler in chain
     */
    public void setNext(LoginHandler next) {
        this.next = next;
    }

    /**
     * Proceed to next handler in chain
     */
    protected void proceedToNext(LoginContext context, LoginListener callback) {
        if (next != null) {
            next.login(context, callback);
        }
    }

    private static void reportUserId(){
        //用户有效id上报
        final int accountStatus = AccountManager.getInstance().getAccountStatus();
        EventReporter.reportNewEffectiveUser(accountStatus);
    }

    /**
     * Finish login when all checks pass
     */
    protected static void finishLogin(LoginContext context, LoginListener callback) {
        //登录方式自定义属性
        final String loginType = context.getExtra("login_type");
        EventReporter.reportLoginSuccess(loginType);

        //用户有效id上报
        reportUserId();
        if (callback != null) {
            callback.loginSuccess(AccountManager.getInstance().getAccount().toUserInfo());
        }
    }

    /**
     * Builder for constructing login chains
     */
    public static class LoginChainBuilder {
        private LoginHandler head;
        private LoginHandler tail;

        public LoginChainBuilder append(LoginHandler handler) {
            if (head == null) {
                head = handler;
                tail = handler;
            } else {
                tail.setNext(handler);
                tail = handler;
            }
            return this;
        }

        public LoginHandler build() {
            return head;
        }
    }
}
