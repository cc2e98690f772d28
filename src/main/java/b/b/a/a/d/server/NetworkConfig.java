/*
 * Holds network settings shared through one instance: environment name, auth mode, version codes,
 * region, domain rewriting and extra request parameters. Most values are looked up once from
 * Events or the host SDK and then cached in fields. When the helper is enabled, resolveDomain and
 * checkOldUrl consult UrlExchanger first and Events second. Once Events also fails to map a
 * domain, fallbackMode turns both of them off for the rest of the instance's life, because nothing
 * sets it back.
 */
package b.b.a.a.d.server;

import java.util.Map;

import app.gardero.GardeRoProvider;
import app.gardero.SdkLocator;
import app.gardero.UrlExchanger;
import sdk.platform.client.core.feature.provider.EnvReader;
import sdk.platform.client.core.feature.provider.Events;
import app.util3.AppContext;
import app.util3.DebugLog;

public class NetworkConfig {

    private NetworkConfig() {
    }

    public static NetworkConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private String authMode = null;
    /**
     * 0 means not yet looked up; any positive value is returned without asking again.
     */
    private int cachedCode = 0;
    private String cachedRegion = null;
    private boolean fallbackMode = false;

    public String getEnvironment() {
        return EnvReader.readEnv(AppContext.get());
    }

    public void checkOldUrl(String old) {
        if (SdkLocator.getHelper().isEnabled() && !fallbackMode) {
            DebugLog.debug("check old url ====", old);
            if (!UrlExchanger.getInstance().checkUrl(old)) {
                DebugLog.info("check old url use provider===");
                Events.checkOldUrl(old);
            }
        }
    }

    /**
     * Always token mode when the helper is disabled. Otherwise the queried mode is cached after
     * the first call, and setAuthMode can override it.
     */
    public boolean isTokenMode() {
        if (!SdkLocator.getHelper().isEnabled()) {
            return true;
        }
        if (authMode == null) {
            authMode = Events.queryAuthMode(AppContext.get());
        }
        return "token".equals(authMode);
    }

    public int getCachedCode() {
        if (cachedCode > 0) {
            return cachedCode;
        }
        cachedCode = Events.queryCode();
        // When Events.queryCode gives 0, the SDK's version code is used; if that is not positive
        // either, the next call queries again.
        if (cachedCode == 0) {
            cachedCode = GardeRoProvider.getSdk().getVersionCode();
        }
        return cachedCode;
    }

    /**
     * The host app's version code and name, as the headers report them.
     */
    public int getAppVersionCode() {
        return getCachedCode();
    }

    public String getAppVersionName() {
        return GardeRoProvider.getSdk().getVersionName();
    }

    /**
     * The host SDK's version code; 9999999 when not inside the host.
     */
    public int getMpgVersionCode() {
        return GardeRoProvider.getSdk().getVersionCode();
    }

    public void setAuthMode(String authMode) {
        this.authMode = authMode;
    }


    public String getRegion() {
        if (cachedRegion != null) {
            return cachedRegion;
        }
        cachedRegion = Events.queryRegion();
        // When both sources give null the field stays null, so each later call repeats both
        // queries and returns an empty string.
        if (cachedRegion == null) {
            cachedRegion = GardeRoProvider.getSdk().getRegion();
        }
        return cachedRegion == null ? "" : cachedRegion;
    }

    public String resolveDomain(String domain) {
        if (SdkLocator.getHelper().isEnabled() && !fallbackMode) {
            String newUrl = UrlExchanger.getInstance().exchange(domain);
            DebugLog.debug("got new %s", newUrl);
            if (newUrl == null) {
                newUrl = Events.queryDomain(domain);
                // A null from Events turns fallback on for good, since this block never runs again
                // once it is true; a non-null result leaves it false.
                fallbackMode = newUrl == null;
                DebugLog.info("got new domain use provider...%s", newUrl);
            }
            if (newUrl != null) {
                domain = newUrl;
            }
        }
        return domain;
    }


    /**
     * INSTANCE is built the first time getInstance touches this class.
     */
    private static class InstanceHolder {
        private static final NetworkConfig INSTANCE = new NetworkConfig();
    }


    private Map<String, Object> extraParams;

    public Map<String, Object> getExtraParams() {
        // A null or empty map is fetched again from the SDK on each call while the helper is
        // enabled. With the helper disabled, whatever was stored is returned, null if nothing was.
        if (extraParams == null || extraParams.isEmpty()) {
            if (SdkLocator.getHelper().isEnabled()) {
                extraParams = GardeRoProvider.getSdk().getCommonParams();
            }
        }
        return extraParams;
    }
}
