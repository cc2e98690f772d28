/*
 * Sends app version, device details, account uuid and Wi-Fi state as one JSON POST to a fixed
 * device-upload path. It sends only when the SDK reports ready. The uuid comes from
 * AccountManager.getUuid, which does not reload, so it can be empty before an account is known.
 */
package app.account;

import android.os.Build;

import app.http.HttpClient;
import app.params.UrlUtils;
import app.gardero.SdkLocator;
import b.b.a.a.d.server.NetworkConfig;
import app.util3.AppContext;
import app.util3.DeviceUtils;
import app.util3.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoReporter {

    /**
     * Built once when the class loads, so the path uses whatever base URL is in effect at that
     * time.
     */
    private static final String uploadPath = UrlUtils.prependBaseUrl("user/v1/device/upload");

    public static DeviceInfoReporter getInstance() {
        return Holder.INSTANCE;
    }

    public void uploadDeviceInfo() {
        // Returns without sending when the SDK is not ready, and nothing here retries later.
        if (!SdkLocator.getHelper().isSdkReady()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("appversioncode", NetworkConfig.getInstance().getAppVersionCode());
        params.put("appversionname", NetworkConfig.getInstance().getAppVersionName());
        params.put("devicebrand", Build.BRAND);
        params.put("devicemanufacturer", Build.MANUFACTURER);
        params.put("devicemodel", Build.MODEL);
        params.put("devicename", Build.BRAND + Build.MODEL);
        params.put("androidId", DeviceUtils.getAndroidId(AppContext.getContext()));
        params.put("installationid", DeviceUtils.getInstallationId(AppContext.getContext()));
        // The raw device id is hashed with StringUtil.hash before it is sent.
        params.put("onlyid", StringUtil.hash(DeviceUtils.getDeviceId(AppContext.getContext())));
        params.put("packagename", "com.meta.box");
        params.put("systemversion", DeviceUtils.getSystemVersion());
        params.put("uuid", AccountManager.getInstance().getUuid());
        params.put("wifi", DeviceUtils.getWifi(AppContext.getContext()));
        // With a null callback, the outcome of the POST is not observed here.
        HttpClient.getInstance().postJson(uploadPath, params, null);
    }

    /**
     * 单例容器
     */
    private static class Holder {
        public static final DeviceInfoReporter INSTANCE = new DeviceInfoReporter();
    }
}
