/*
 * Guards authorization requests. init validates the SDK config and initializes AppContext, and
 * after that authorize runs a fixed series of checks before handing the request on. A failed check
 * ends the call with a negative code sent to the callback. The checks run in this order: not
 * initialized, null input, box app required but missing, box app not genuine, box app too old.
 * Only when every check passes is the callback registered with the response-side AuthManager and
 * the request passed to AuthorizeManager.
 */
package sdk.auth;

import android.app.Activity;
import android.content.Context;

import account.authorize.AuthorizeManager;
import app.auth.AuthCallback;
import app.util2.AppLog;
import app.util2.WarningDialog;
import sdk.client.app.impl.core.box.BoxChecker;
import app.meta.response.PackageScopes;
import app.meta.response.AppContext;

import com.meta.sdk.open.model.AuthReq;
import com.meta.sdk.open.model.AuthResp;
import com.meta.sdk.open.model.SdkConfig;

public class AuthManager {
    /**
     * Created lazily by the first getInstance() call and reused on every later call.
     */
    private static AuthManager instance;
    /**
     * Set only by a successful init; while it is false, authorize rejects every request with -100.
     */
    private boolean initialized = false;

    private AuthManager() {

    }

    public static AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    private void notifyFail(AuthCallback callback, int code, String msg) {
        if (callback != null) {
            callback.onAuthResult(AuthResp.fail(code, msg));
        }
    }

    /**
     * Games and non-games are held to different minimum versions of the installed box app, chosen
     * by AppContext's isGame flag, so AppContext must be initialized first.
     */
    private boolean checkAppVersion(Activity activity) {
        if (AppContext.getInstance().isGame().booleanValue()) {
            return BoxChecker.isVersionAtLeast1(activity);
        } else {
            return BoxChecker.isVersionAtLeast2(activity);
        }
    }

    public void authorize(Activity activity, AuthReq authReq, AuthCallback authCallback) {
        if (!initialized) {
            notifyFail(authCallback, -100, "sdk没有初始化");
            return;
        }
        if (activity == null || authReq == null) {
            notifyFail(authCallback, -1, "activity或者AuthReq为空.");
            return;
        }
        AppLog.logInfo("MetaOpenSdk", "authorize: " + authReq + ">>platform: " + BoxChecker.getOpenSdkVersion(activity));
        // With forceAppAuth, a missing box app fails with -200. Without it, a missing app skips
        // the next two checks and the request still reaches AuthorizeManager.
        if (authReq.forceAppAuth) {
            // 只支持app授权
            if (!isAppInstalled(activity)) {
                notifyFail(authCallback, -200, "未安装233乐园");
                return;
            }
        }
        if (isAppInstalled(activity) && !BoxChecker.isBoxAuthorized(activity)) {
            // 检测到非法的233乐园
            notifyFail(authCallback, -300, "警告!非正版的233乐园");
            WarningDialog.showWarningDialog(activity);
            return;
        }
        if (isAppInstalled(activity) && !checkAppVersion(activity)) {
            notifyFail(authCallback, -400, "当前233乐园版本较低，请升级到最新版本");
            return;
        }
        // The callback goes to the response AuthManager before the request starts; AuthorizeManager
        // receives only the activity and request.
        app.meta.response.AuthManager.getInstance().setListener(authCallback);
        AuthorizeManager.getInstance().authorize(activity, authReq);
    }

    public boolean isAppInstalled(Context context) {
        return BoxChecker.isBoxInstalled(context);
    }

    public boolean init(Context context, SdkConfig sdkConfig) {
        String errorMsg = null;
        // The checks run in order and only the first failure is logged. On failure, init returns
        // false without touching AppContext or the initialized flag.
        if ((context == null || sdkConfig == null)) {
            errorMsg = "context is null or sdkConfig is null";
        } else if (sdkConfig.getAppKey() == null) {
            errorMsg = "appKey is null";
        } else if (!PackageScopes.isAllowed(sdkConfig.getSource())) {
            errorMsg = "appType is not supported";
        }
        if (errorMsg != null) {
            AppLog.logError("MetaOpenSdk", errorMsg);
            return false;
        }
        AppContext.getInstance().init(context, sdkConfig);
        initialized = true;
        return true;
    }
}
