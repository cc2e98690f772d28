/*
 * Builds the string map of common request parameters: app and channel ids, package names, version
 * codes, device identifiers, environment and an optional game id. The device id is read only after
 * the user agreement is accepted. Extra params from NetworkConfig replace it whenever they exist
 * and the onlyId override is not disabled. Identifier values pass through StringUtil.encode before
 * they are stored.
 */
package app.params;

import sdk.core.SdkCore;
import app.gardero.SdkLocator;
import b.b.a.a.d.server.NetworkConfig;
import app.storage.AgreementStore;
import app.util3.AppContext;
import app.util3.ClipboardUtil;
import app.util3.DeviceUtils;
import app.util3.SdkInfo;
import app.util3.StringUtil;
import com.meta.android.mpg.shared.data.model.InitConfig;

import java.util.HashMap;
import java.util.Map;

public class CommonParams {

    public static Map<String, String> buildCommonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("appKey", SdkCore.getInstance().getAppId());
        params.put("cpId", String.valueOf(SdkCore.getInstance().getChannel()));

        String gamePackageName = SdkCore.getInstance().getPackageName();
        String metaPackageName = SdkLocator.getHelper().getSelfPackageName();
        params.put("gamePackageName", gamePackageName);
        // In a virtual environment the helper's own package name is sent; otherwise a fixed
        // package name is used.
        params.put("selfPackageName", SdkLocator.getHelper().isVirtualEnv() ? metaPackageName : "com.meta.box");

        params.put("appVersionCode", String.valueOf(NetworkConfig.getInstance().getCachedCode()));
        params.put("gameVersionCode", String.valueOf(ClipboardUtil.getVersionCode(gamePackageName)));
        params.put("sdkVersion", String.valueOf(SdkInfo.getSdkVersion()));

        // Stays empty unless the agreement is accepted or the extra params supply a value.
        String onlyId = "";
        if (AgreementStore.isAgreed(AppContext.getContext())) {
            onlyId = DeviceUtils.getDeviceId(AppContext.getContext());
        }

        Map<String, Object> ouIdMap = NetworkConfig.getInstance().getExtraParams();
        // Extra params take priority over the device id, and smId is added only on this path.
        if (!SdkLocator.getHelper().isOnlyIdDisabled() && ouIdMap != null) {
            Object currentOnlyId = ouIdMap.get("onlyId");
            onlyId = String.valueOf(currentOnlyId);
            Object smId = ouIdMap.get("smid");
            params.put("smId", StringUtil.encode(String.valueOf(smId)));
        }

        params.put("onlyId", StringUtil.encode(onlyId));
        params.put("env", SdkLocator.getHelper().isVirtualEnv() ? "virtual" : "system");

        InitConfig initConfig = SdkCore.getInstance().getInitConfig();
        if (initConfig != null) {
            // gameId is added only when an init config exists and its gameId is non-empty.
            if (!StringUtil.isEmpty(initConfig.gameId)) {
                params.put("gameId", initConfig.gameId);
            }
        }

        return params;
    }
}
