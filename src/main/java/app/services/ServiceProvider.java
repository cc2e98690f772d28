/*
 * Static access points that return the account service and the real-name service by delegating to
 * their provider classes, with nothing cached here.
 */
package app.services;

import account.dialog.AccountManagerProvider;
import account.service.AccountService;
import account.service.RealNameService;
import app.meta.realname.RealNameCallbackProvider;

public final class ServiceProvider {

    public static AccountService getAuthService() {
        return AccountManagerProvider.getAccountManager();
    }
    public static RealNameService getUserRepository() {
        return RealNameCallbackProvider.getCallback();
    }
}
