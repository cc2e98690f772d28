/*
 * Base for event reporters, supplying the parameters every report shares: app and channel ids, SDK
 * version, game package and id, an internal flag, and whether the SDK runs in the system runtime
 * or a host environment. Each call builds a fresh map, so subclasses can add to it or merge it
 * freely.
 */
package sdk.report;

import sdk.core.SdkCore;
import app.gardero.SdkLocator;
import app.util3.SdkInfo;
import app.util3.StringUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class EventReporter {

    //通用的参数
    protected Map<String, Object> commonParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("app_key", StringUtil.nullToEmpty(SdkCore.getInstance().getAppId()));
        params.put("cpid", StringUtil.nullToEmpty(SdkCore.getInstance().getChannel()));
        params.put("sdk_version_name", StringUtil.nullToEmpty(SdkInfo.getVersionName()));
        params.put("sdk_version_code", StringUtil.nullToEmpty(String.valueOf(SdkInfo.getVersionCode())));
        params.put("game_package", StringUtil.nullToEmpty(SdkCore.getInstance().getPackageName()));
        params.put("internal", SdkLocator.getHelper().getInternal());
        params.put("gameid", StringUtil.nullToEmpty(SdkCore.getInstance().getInitConfig().gameId));
        params.put("runenv", SdkLocator.getHelper().isSystemRuntime() ? "system" : "hostenv");
        return params;
    }

    public abstract void report(String eventId, Map<String, Object> params);
}
