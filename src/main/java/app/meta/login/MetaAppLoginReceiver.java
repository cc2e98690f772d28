/*
 * Performs a one-shot login query over broadcasts. It registers itself for a response action, then
 * broadcasts a request action, both prefixed with the app's package name, carrying app key, game
 * id, SDK version code and a refresh flag. On the response it reads uuid, sid, token and API mode,
 * stores a non-empty mode in NetworkConfig, and compares the uuid with the stored account's uuid.
 * Token mode needs uuid and token, and any other mode needs uuid and sid; missing values become
 * failure code 13. The receiver unregisters after the first matching response.
 */
package app.meta.login;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import app.account.AccountManager;
import app.analytics.EventReporter;
import app.login2.AuthCallback;
import b.b.a.a.d.server.NetworkConfig;
import app.util3.AppContext;
import app.util3.IntentUtil;
import app.util3.Logger;
import app.util3.ReceiverUtil;
import app.util3.StringUtil;
import sdk.core.SdkCore;

public final class MetaAppLoginReceiver extends BroadcastReceiver {
    /**
     * Actions are built per instance from the package name, e.g. package "com.x" gives
     * "com.x_META_LOGIN_REQ" for the request and "com.x_META_LOGIN_RESP" for the response.
     */
    private final String loginAction;
    private final String responseAction;
    private final AuthCallback callback;

    MetaAppLoginReceiver(AuthCallback callback) {
        this.callback = callback;
        loginAction = AppContext.getContext().getPackageName() + "_META_LOGIN_REQ";
        responseAction = AppContext.getContext().getPackageName() + "_META_LOGIN_RESP";
    }

    public static void login(boolean refresh, AuthCallback callback) {
        // The wrapper forwards both calls to the caller's callback without a null check, so
        // callers of login must pass a non-null callback.
        new MetaAppLoginReceiver(new AuthCallback() {
            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onResult(boolean isChange, String uuid, String sid, String token) {
                callback.onResult(isChange, uuid, sid, token);
            }
        }).sendLoginRequest(refresh);
        // The request only goes out when AppContext has a context; if it has none, nothing is sent
        // and the callback never fires.
        Logger.debug("MetaAppLoginInvoker call meta app login");
    }

    private void handleUserLogin(boolean isChange, String uuid, String sid) {
        // Session mode reports the sid and a null token; StringUtil.isAnyEmpty rejects the pair if
        // either value is empty.
        if (!StringUtil.isAnyEmpty(uuid, sid)) {
            Logger.debug("MetaAppLoginInvoker onReceive get user", uuid, isChange);
            if (callback != null) {
                callback.onResult(isChange, uuid, sid, null);
            }
        } else {
            Logger.debug("MetaAppLoginInvoker onReceive get null");
            reportFailure("uuid or sid is empty");
        }
    }

    private boolean checkUserChanged(String next) {
        // The last known uuid comes from the account AccountManager holds now, before any switch
        // is verified.
        String last = AccountManager.getInstance().getAccount().uuid;
        // Example: stored "u1" and received "u2" counts as a change and is reported. An empty
        // stored uuid never counts, so a first login is not a change, and equal uuids are not a
        // change either.
        if (!TextUtils.isEmpty(last) && !TextUtils.equals(last, next)) {
            Logger.debug("LoginReceiver onReceive get user changed", last, next);
            EventReporter.reportUserChanged(last, next);
            return true;
        }
        return false;
    }

    private void reportFailure(String reason) {
        if (callback != null) {
            // All receiver-side failures share code 13 and differ only in the message suffix.
            callback.onFailure(13, "login fail by metaApp:" + reason);
        }
    }

    private void handleTokenLogin(boolean isChange, String uuid, String token) {
        if (!StringUtil.isAnyEmpty(uuid, token)) {
            Logger.debug("MetaAppLoginInvoker onReceive get user", uuid, isChange);
            if (callback != null) {
                // Token mode reports the token and a null sid.
                callback.onResult(isChange, uuid, null, token);
            }
        } else {
            Logger.debug("MetaAppLoginInvoker onReceive get null");
            reportFailure("uuid or token is empty");
        }
    }

    @SuppressLint("WrongConstant")
    void sendLoginRequest(boolean refresh) {
        if (AppContext.getContext() != null) {
            // Registering before sending ensures a quick response is not missed; the exported flag
            // lets broadcasts from other apps reach this receiver.
            ReceiverUtil.registerReceiver(AppContext.getContext(), this, new IntentFilter(responseAction), Context.RECEIVER_EXPORTED);
            Intent intent = new Intent(loginAction);
            intent.putExtra("appKey", SdkCore.getInstance().getAppId());
            intent.putExtra("gameId", SdkCore.getInstance().getInitConfig().gameId);
            intent.putExtra("sdkVersionCode", app.util3.SdkInfo.getVersionCode());
            intent.putExtra("refreshToken", refresh);
            AppContext.getContext().sendBroadcast(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Logger.debug("MetaAppLoginInvoker onReceive", action, intent);
        // Broadcasts with any other action are ignored and leave the receiver registered.
        if (responseAction.equals(action)) {
            // Missing extras default to "", so they fall into the empty checks below instead of
            // being null.
            String uuid = IntentUtil.getStringExtra(intent, "extra_cpuid", "");
            String sid = IntentUtil.getStringExtra(intent, "extra_cpsid", "");
            String username = IntentUtil.getStringExtra(intent, "extra_username", "");
            String apiMode = IntentUtil.getStringExtra(intent, "extra_api_mode", "");
            String gameToken = IntentUtil.getStringExtra(intent, "extra_game_token", "");
            Logger.debug("MetaAppLoginInvoker onReceive get user", uuid, username, apiMode);
            // The auth mode is stored before the handlers run, and an empty mode keeps whatever
            // mode NetworkConfig already had.
            if (!StringUtil.isEmpty(apiMode)) {
                NetworkConfig.getInstance().setAuthMode(apiMode);
            }
            // The change check runs before validation, so a user change is reported to analytics
            // even when the handler then fails for missing values.
            boolean isChange = checkUserChanged(uuid);
            if ("token".equals(apiMode)) {
                Logger.error("Token Mode");
                handleTokenLogin(isChange, uuid, gameToken);
            } else {
                Logger.error("Session Mode");
                handleUserLogin(isChange, uuid, sid);
            }
            try {
                // Exceptions from unregistering, such as the receiver already being unregistered,
                // are swallowed so onReceive always finishes.
                AppContext.getContext().unregisterReceiver(this);
            } catch (Exception ignored) {
                // ignored
            }
        }
    }
}
