/*
 * Implements RealNameService as guarded entry points. Each method first returns code 7 if SDK
 * initialization has not finished and code 11 if no account is ready, and otherwise delegates to
 * RealNameAuthManager. The check path and the no-UI verify path also report an analytics event
 * before delegating.
 */
package app.meta.realname;

import android.content.Context;

import account.service.RealNameService;
import app.account.AccountManager;
import app.analytics.EventReporter;
import app.sdk.init.SdkInitializerProvider;
import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.model.RealNameResult;

class RealNameAuthenticator implements RealNameService {

    public static RealNameAuthenticator getInstance() {
        return RealNameAuthenticator.InstanceHolder.instance;
    }

    private static class InstanceHolder {

        /**
         * Holder idiom gives one lazily created instance per process.
         */
        private static final RealNameAuthenticator instance = new RealNameAuthenticator();
    }

    private void notifyCallback(RealNameAuthenticationCallback callback, RealNameResult result){
        if (callback != null) {
            callback.realNameAuthenticationResult(result);
        }
    }

    @Override
    public void checkRealName(boolean cache, RealNameAuthenticationCallback callback) {
        // Initialization is checked before login, so an uninitialized SDK always yields code 7
        // even when no one is logged in.
        if (!SdkInitializerProvider.getInitializer().isInitialized()) {
            notifyCallback(callback, new RealNameResult(7, "initialization fail"));
            return;
        }
        if (!AccountManager.getInstance().isAccountReady()) {
            notifyCallback(callback, new RealNameResult(11, "No login, please call 'login' method at first."));
            return;
        }

        EventReporter.reportRealNameCheck();

        // The cache flag becomes cachePriority, so true may answer from the stored result without
        // a network call.
        RealNameAuthManager.getInstance().queryRealNameInfo(cache, callback);
    }

    @Override
    public void startRealNameAuth(Context context, RealNameAuthenticationCallback callback) {
        if (!SdkInitializerProvider.getInitializer().isInitialized()) {
            notifyCallback(callback, new RealNameResult(7, "initialization fail"));
            return;
        }
        if (!AccountManager.getInstance().isAccountReady()) {
            notifyCallback(callback, new RealNameResult(11, "No login, please call 'login' method at first."));
            return;
        }
        RealNameAuthManager.getInstance().startAuthDialog(context, callback);
    }

    @Override
    public void verifyIdCard(String name, String idCard, RealNameAuthenticationCallback callback) {
        if (!SdkInitializerProvider.getInitializer().isInitialized()) {
            notifyCallback(callback, new RealNameResult(7, "initialization fail"));
            return;
        }
        if (!AccountManager.getInstance().isAccountReady()) {
            notifyCallback(callback, new RealNameResult(11, "No login, please call 'login' method at first."));
            return;
        }

        EventReporter.reportRealNameAuthenticationWithoutUi();

        // This method takes name then ID card, and the arguments are swapped here to match
        // verifyRealName's ID-card-first order.
        RealNameAuthManager.getInstance().verifyRealName(idCard, name, callback);
    }
}
