/*
 * Process-wide holder of SDK identity and configuration. The single instance keeps the application
 * context, package name, app ID and channel set by init. init also starts the locator helper and
 * the HTTP client and registers a common-header provider. InitConfig is kept in memory and saved
 * as JSON under "init-config", and getInitConfig restores it from that cache when the in-memory
 * copy is missing. setInitConfig and getInitConfig pass appContext to CacheStore, so init has to
 * run before either of them.
 */
package sdk.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import app.http.CommonHeaders;
import app.http.HeaderProvider;
import app.http.HttpClient;
import app.gardero.SdkLocator;
import app.params.CommonParams;
import app.util3.AppContext;
import app.util3.CacheStore;
import app.util3.DebugLog;
import app.util3.JsonUtil;
import app.util3.Logger;

import com.meta.android.mpg.shared.data.model.EntryItem;
import com.meta.android.mpg.shared.data.model.EntryUrlRegistry;
import com.meta.android.mpg.shared.data.model.InitConfig;

import java.util.List;
import java.util.Map;

public final class SdkCore {
    private String packageName;
    private String channel;
    private String appId;
    private Context appContext;
    private InitConfig initConfig;
    private EntryUrlRegistry entryRegistry = new EntryUrlRegistry();

    private SdkCore() {
    }

    public static SdkCore getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Java class initialization creates the single instance on the first getInstance call.
     */
    private static class InstanceHolder {
        //此处使用SuppressLint抑制lint检测告警
        @SuppressLint("StaticFieldLeak")
        private static final SdkCore instance = new SdkCore();
    }

    /**
     * The provider rebuilds the common parameters each time headers are requested instead of
     * caching them.
     */
    private void initComponents(Context context) {
        HttpClient.getInstance().init(context);
        CommonHeaders.getInstance().addProvider(new HeaderProvider() {
            @Override
            public Map<String, String> getHeaders() {
                return CommonParams.buildCommonParams();
            }
        });
    }

    public String getAppId() {
        return appId;
    }

    public void init(Context context, String appId, String channel) {
        // A null context leaves every field unset and skips all setup.
        if (context == null) {
            Logger.warn(" context is null,please init sdk first.");
            return;
        }
        DebugLog.init();
        // Keeps the application context rather than the caller's context; AppContext.init casts it
        // to Application.
        this.appContext = context.getApplicationContext();
        this.packageName = context.getPackageName();
        this.appId = appId;
        this.channel = channel;
        AppContext.init((Application) appContext);
        SdkLocator.getHelper().init(appContext);

        initComponents(appContext);
    }

    public void setInitConfig(InitConfig initConfig) {
        // Null is ignored, which keeps any earlier config both in memory and in the cache.
        if (initConfig != null) {
            this.initConfig = initConfig;
            CacheStore.put(appContext, "init-config", JsonUtil.toJson(initConfig));
        }
    }

    public void mergeEntries(List<EntryItem> entryList) {
        this.entryRegistry.mergeEntries(entryList);
    }

    public InitConfig getInitConfig() {
        if (this.initConfig == null) {
            String configStr = CacheStore.get(appContext, "init-config", null);
            if (configStr != null) {
                this.initConfig = JsonUtil.fromJson(configStr, InitConfig.class);
            }
        }
        // When nothing is cached, a new default InitConfig is returned without being stored, so
        // the next call checks the cache again.
        return initConfig != null ? initConfig : new InitConfig();
    }

    public String getChannel() {
        return channel;
    }

    public EntryUrlRegistry getEntryRegistry() {
        return entryRegistry;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Reads allowSso through getInitConfig, so it reflects the cached config or, failing that, the
     * default InitConfig's value.
     */
    public boolean isSsoAllowed() {
        return getInitConfig().allowSso;
    }
}
