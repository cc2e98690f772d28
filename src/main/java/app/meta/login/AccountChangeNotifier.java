/*
 * Keeps a process-wide set of account-change listeners and fans account-changed and logout events
 * out to them. checkAutoLogin runs only when the feature switch is on and the helper is ready. It
 * asks over a broadcast round trip whether a different user is signed in, and on a change it
 * passes the new uuid, sid and token to AccountManager.checkLogin. Only a successful check
 * refreshes SVIP data and notifies listeners with the current account's UserInfo. A lock code from
 * the check shows the lock dialog on the top activity instead of reporting a result.
 */
package app.meta.login;

import android.app.Activity;

import account.dialog.AccountLockDialog;
import app.account.AccountManager;
import app.lifecycle.ActivityTracker;
import app.analytics.EventReporter;
import app.login2.AuthCallback;
import app.gardero.SdkLocator;
import app.util3.FeatureSwitch;
import app.util3.Logger;
import app.util3.StringDecoder;
import com.meta.android.mpg.account.callback.AccountChangedListener;
import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.shared.data.model.ResultCallback;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import sdk.core.SdkCore;

public class AccountChangeNotifier {
    /**
     * Eager singleton created when the class loads; the private constructor leaves getInstance as
     * the only way in.
     */
    private static final AccountChangeNotifier instance = new AccountChangeNotifier();
    /**
     * A copy-on-write set ignores a listener added twice, and loops iterate over a snapshot, so a
     * listener may add or remove listeners while being notified without breaking the loop.
     */
    private final Set<AccountChangedListener> listeners = new CopyOnWriteArraySet<>();

    private void verifyAccountChange(String next, String nextSId, String nextToken) {
        // The callback runs when the login check finishes; nothing here waits for it, so listeners
        // hear about a switch only after the check succeeds.
        AccountManager.getInstance().checkLogin(next, nextSId, nextToken, new ResultCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo result) {
                Logger.debug("MetaAppAccountChangeImpl", "account change check account status success", result);
                EventReporter.reportUserAuthorizeResult("账号切换校验成功");
                refreshSvipInfo();
                // Listeners get the account AccountManager holds after the check, converted to
                // UserInfo, not the AccountInfo passed to onSuccess.
                notifyAccountChanged(AccountManager.getInstance().getAccount().toUserInfo());
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.debug("MetaAppAccountChangeImpl", "account change check account status fail", msg);
                // A lock code returns early, so no authorize-result event is reported for it; the
                // dialog appears only if some activity is on top, otherwise the lock is just
                // logged.
                if (AccountLockDialog.isAccountLockCode(code)){
                    Logger.debug("MetaAppAccountChangeImpl", "当前状态: 账号被锁定了");
                    if (ActivityTracker.getInstance().getTopActivity() != null){
                        AccountLockDialog.show(ActivityTracker.getInstance().getTopActivity(), code, msg, null);
                    }
                    return;
                }

                // Any other failure reports its message as the event text, with a null message
                // sent as an empty string.
                EventReporter.reportUserAuthorizeResult(String.format("%s", msg == null ? "" : msg));
            }
        });
    }

    private AccountChangeNotifier() {
    }

    public static AccountChangeNotifier getInstance() {
        return instance;
    }

    private void refreshSvipInfo() {
        // The extra user-info fetch happens only when SVIP is enabled in the init config; it
        // passes a null callback, so its result is not awaited here.
        if (SdkCore.getInstance().getInitConfig().isSvipEnabled()) {
            AccountManager.getInstance().fetchUserInfo(null);
        }
    }

    public void notifyAccountChanged(UserInfo userInfo) {
        Logger.info("MetaAppAccountChangeImpl notifyChangeListener 账号变化了");
        // Listeners run synchronously on the caller's thread, one after another; an exception from
        // one stops the rest.
        for (AccountChangedListener listener : listeners) {
            listener.onAccountChanged(userInfo);
        }
    }

    public void notifyLogout() {
        for (AccountChangedListener listener : listeners) {
            listener.onAccountLogout();
        }
    }

    public void checkAutoLogin(Activity activity) {
        if (FeatureSwitch.isEnabled() && SdkLocator.getHelper().isReady()) {
            // 自动检测是否存在账号切换 传递参数为是否强制刷新
            MetaAppLoginReceiver.login(false, new AuthCallback() {
                @Override
                public void onFailure(int code, String message) {

                }

                @Override
                public void onResult(boolean isChange, String uuid, String sid, String token) {
                    // Only a reported user change triggers verification; an unchanged user ends
                    // the flow with no event.
                    if (isChange) {
                        verifyAccountChange(uuid, sid, token);
                    }
                }
            });
        }
    }

    public void addListener(AccountChangedListener listener) {
        Logger.debug(StringDecoder.decode(""));
        listeners.add(listener);
    }

    public void removeListener(AccountChangedListener listener) {
        listeners.remove(listener);
    }
}
