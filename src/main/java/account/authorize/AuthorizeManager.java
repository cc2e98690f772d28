/*
 * Starts an authorization request in one of two ways. When BoxChecker reports the box installed,
 * it launches the box's entry activity with the request in the extras. Otherwise it opens a web
 * page whose URL carries the app key, package name, app type, redirect address and orientation.
 * authorize must run first, because it stores the request whose state every success or failure
 * response echoes back. A failed app launch sends a failure response through AuthManager instead
 * of throwing.
 */
package account.authorize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import app.meta.response.AppContext;
import app.meta.response.AuthManager;
import sdk.client.app.impl.core.box.BoxChecker;
import app.util2.ActivityLauncher;
import app.util2.EntryIntents;

import com.meta.sdk.open.internal.web.AuthorizeWebActivity;
import com.meta.sdk.open.model.AuthReq;
import com.meta.sdk.open.model.AuthResp;
import com.meta.sdk.open.model.EnvType;


public class AuthorizeManager {

    /**
     * Created by getInstance on the first call and shared by every later caller.
     */
    public static AuthorizeManager instance;

    /**
     * Holds the last request given to authorize. Until authorize has run it is null, and responses
     * then carry a null state.
     */
    public AuthReq authReq;

    public static AuthorizeManager getInstance() {
        if (instance == null) {
            instance = new AuthorizeManager();
        }
        return instance;
    }

    /**
     * Both response builders copy the state from the stored request, so the receiver can match the
     * reply to the request that produced it.
     */
    public AuthResp failResponse(int errCode, String errMsg) {
        return AuthResp.fail(errCode, errMsg).setState(getState());
    }

    public AuthResp successResponse(String code) {
        return AuthResp.success(code).setState(getState());
    }

    public final String getState() {
        return authReq == null ? null : authReq.state;
    }

    /**
     * Every query value is read from AppContext at call time, and Uri.Builder percent-encodes each
     * one. The environment type selects the host.
     */
    public final String buildAuthUrl(Activity activity) {
        EnvType envType = AppContext.getInstance().getEnvType();
        return Uri.parse(getBaseUrl(envType))
                .buildUpon().appendQueryParameter("appKey", AppContext.getInstance().getAppKey())
                .appendQueryParameter("packageName", AppContext.getInstance().getPackageName())
                .appendQueryParameter("biz", AppContext.getInstance().getAppType())
                .appendQueryParameter("redirectUrl", "example://authorization/result")
                .appendQueryParameter("orientation", getOrientation(activity))
                .build().toString();
    }

    /**
     * TEST and PRE each map to their own host. Any other value, including null, falls through to
     * the HTTPS production URL.
     */
    public final String getBaseUrl(EnvType envType) {
        if (EnvType.TEST == envType) {
            return "http://test10.auth.example/proxy/authorization";
        } else if (EnvType.PRE == envType) {
            return "http://test20.auth.example/proxy/authorization";
        } else {
            return "https://auth.example/proxy/authorization";
        }
    }

    public boolean authorize(Activity activity, AuthReq authReq) {
        this.authReq = authReq;
        // The box's presence decides the route. The web page is used only when BoxChecker reports
        // the box missing.
        if (BoxChecker.isBoxInstalled(activity)) {
            return authByApp(activity, authReq);
        } else {
            return openWebAuth(activity, authReq);
        }
    }

    public final boolean openWebAuth(Activity activity, AuthReq authReq) {
        // An exception from building the URL or starting the web activity is printed and turned
        // into a false return. Unlike authByApp, this path dispatches no failure response.
        try {
            AuthorizeWebActivity.start(activity, buildAuthUrl(activity));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public final String getOrientation(Activity activity) {
        String orientation = "vertical";
        // A null activity, or any orientation other than landscape, yields vertical, so an
        // undefined configuration also reports vertical.
        if (activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = "horizontal";
        }
        return orientation;
    }

    public final boolean authByApp(Activity activity, AuthReq authReq) {
        boolean success = false;
        Intent intent = EntryIntents.createEntryIntent(activity, AppContext.getInstance().getAppKey(), AppContext.getInstance().getAppType());
        // With MATCH_DEFAULT_ONLY, resolveActivity returns null when no installed activity answers
        // the entry intent. In that case the request is never put into the extras and no launch is
        // tried.
        ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            Bundle bundle = new Bundle();
            authReq.toBundle(bundle);
            intent.putExtras(bundle);
            success = ActivityLauncher.startActivitySafely(activity, intent);
        }
        // This branch is reached when nothing resolves the intent and also when
        // startActivitySafely reports failure. Either way, error -400 goes out through AuthManager
        // and the method still returns false.
        if (!success) {
            AuthResp resp =
                    failResponse(-400, "当前示例应用版本太低，请升级到最新版本");
            AuthManager.getInstance().dispatchResult(resp);
        }
        return success;
    }
}
