/*
 * Holds the application context and SDK config in a lazily created singleton and exposes getters
 * that tolerate their absence. Until init runs, getAppKey, getEnvType and getPackageName return
 * null, isDebug returns false, isGame returns true and getAppType returns "app".
 */
package app.meta.response;

import android.content.Context;

import com.meta.sdk.open.model.EnvType;
import com.meta.sdk.open.model.SdkConfig;

public class AppContext {
    public Context context;
    public SdkConfig appInfo;
    public static AppContext instance;

    public static AppContext getInstance() {
        if (AppContext.instance == null) {
            AppContext.instance = new AppContext();
        }

        return AppContext.instance;
    }

    public String getAppKey() {
        String string = null;
        if (this.appInfo != null) {
            string = this.appInfo.getAppKey();
        }

        return string;
    }

    public void init(Context context, SdkConfig config) {
        appInfo = config;
        // Keeps the long-lived application context rather than the one passed in; a null context
        // throws here, after appInfo has already been replaced.
        this.context = context.getApplicationContext();
    }

    /**
     * With no config the app counts as a game; with a config, only a source exactly equal to
     * "game" does.
     */
    public Boolean isGame() {
        Boolean v0;
        if (this.appInfo != null) {
            v0 = Boolean.valueOf("game".equals(appInfo.getSource()));
            return v0;
        }

        v0 = Boolean.valueOf(true);
        return v0;
    }

    public EnvType getEnvType() {
        EnvType envType = null;
        if (this.appInfo != null) {
            envType = this.appInfo.getEnvType();
        }

        return envType;
    }

    public String getPackageName() {
        String packageName = null;
        if (this.context != null) {
            packageName = this.context.getPackageName();
        }

        return packageName;
    }

    /**
     * A missing config or a null source both default to "app", and the value then passes through
     * PackageScopes.normalize, which returns it unchanged.
     */
    public String getAppType() {
        String appType = null;
        if (appInfo == null) {
            appType = null;
        } else {
            appType = appInfo.getSource();
        }
        if (appType == null) {
            appType = "app";
        }

        appType = PackageScopes.normalize(appType);
        return appType;
    }

    public boolean isDebug() {
        boolean debugMode = false;
        if (this.appInfo != null) {
            debugMode = this.appInfo.getDebugMode();
        }

        return debugMode;
    }
}
