/*
 * Decorator that runs two gates before it forwards a payment to the wrapped backend: first the SDK
 * must be initialized, then the account must be ready. A failed gate reports its code to the
 * callback, if one was given, and stops; onPayBack is forwarded without any checks.
 */
package app.payment;

import android.app.Activity;

import app.account.AccountManager;
import app.pay.order.InternalPayInfo;
import app.sdk.init.SdkInitializerProvider;


class GuardedPayApi implements PayApi {

    private final PayApi delegate;

    private GuardedPayApi(PayApi delegate) {
        this.delegate = delegate;
    }

    public static PayApi wrap(PayApi api){
        return new GuardedPayApi(api);
    }

    @Override
    public void pay(Activity activity, InternalPayInfo payInfo, pay.order.callback.PayApi payApi) {

        // Initialization is checked first, so an uninitialized SDK reports code 6 even when no
        // account is logged in.
        if (!SdkInitializerProvider.getInitializer().isInitialized()) {
            if (payApi != null) {
                payApi.onError(6, "initialization fail");
            }
            return;
        }

        if (!AccountManager.getInstance().isAccountReady()) {
            if (payApi != null) payApi.onError(11,
                    "No login, please call 'login' method at first.");
            return;
        }

        // A null delegate makes the call a silent no-op.
        if (delegate != null) {
            delegate.pay(activity, payInfo, payApi);
        }
    }

    @Override
    public void onPayBack(boolean successed, boolean isCloseActivityAction, String msg) {
        if (delegate != null) delegate.onPayBack(successed, isCloseActivityAction, msg);
    }
}
