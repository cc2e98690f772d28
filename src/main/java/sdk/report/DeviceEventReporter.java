/*
 * Builds a flat log record for an event and posts it to the push URL, handing the record to
 * EventUploader for retry when the request fails. report starts an ordered map with the event
 * kind. It then adds a timestamp, a random record id, and app, device, location and network
 * fields. Finally it lays the caller's extras over them, so the extras override any collected key.
 * Hardware identifiers are added only when the stored agreement check passes.
 */
package sdk.report;

import android.app.Application;
import android.os.Build;

import app.gardero.GardeRoProvider;
import app.gardero.SdkLocator;
import b.b.a.a.d.server.EnvUrlProvider;
import app.storage.AgreementStore;
import app.util3.AppContext;
import app.util3.DeviceUtils;
import sdk.util.LocationUtils;
import app.util3.NetworkUtils;
import app.util3.StringUtil;

import com.meta.android.mpg.foundation.http.third.BodyProvider;
import com.meta.android.mpg.foundation.http.third.HttpCallback;
import com.meta.android.mpg.foundation.http.third.HttpRequester;
import com.meta.android.mpg.foundation.http.third.HttpResponse;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class DeviceEventReporter extends EventReporter {

    private void putAppInfo(Map<String, Object> params) {
        params.put("pd_package_name", StringUtil.nullToEmpty(SdkLocator.getHelper().getPackageName()));
        params.putAll(commonParams());
    }

    private void putNetworkInfo(Map<String, Object> params) {
        params.put("pd_network_type", StringUtil.nullToEmpty(NetworkUtils.getNetworkType()));
        params.put("local_ip_address", StringUtil.nullToEmpty(NetworkUtils.getIpAddress(true)));
    }

    private void putDeviceInfo(Map<String, Object> params) {
        Application application = AppContext.getApplication();
        // Identifiers are read only after the agreement is accepted, while the brand, model and
        // version fields below are always sent. oaid is stored as returned, without null-to-empty
        // conversion.
        if (AgreementStore.isAgreed(application)) {
            params.put("pd_device_id", StringUtil.nullToEmpty(DeviceUtils.getAndroidId(application)));
            params.put("imei", StringUtil.nullToEmpty(DeviceUtils.getImei(application)));
            params.put("android_id", StringUtil.nullToEmpty(DeviceUtils.getAndroidId(application)));
            params.put("oaid", DeviceUtils.getOaid(application));
        }
        params.put("pd_device_brand", StringUtil.nullToEmpty(Build.BRAND));
        params.put("device_product", StringUtil.nullToEmpty(Build.PRODUCT));
        params.put("pd_device_name", StringUtil.nullToEmpty(Build.MODEL));
        params.put("pd_app_version_code", GardeRoProvider.getSdk().getVersionCode());
        params.put("pd_app_version_name", StringUtil.nullToEmpty(GardeRoProvider.getSdk().getVersionName()));
        params.put("device_sys", "android");
    }

    private void putLocationInfo(Map<String, Object> params) {
        Application application = AppContext.getApplication();
        String lon = LocationUtils.getLongitude(application);
        String lat = LocationUtils.getLatitude(application);
        params.put("local_lon", lon == null ? "" : lon);
        params.put("local_lat", lat == null ? "" : lat);
    }

    private void putCommonInfo(Map<String, Object> params) {
        // The timestamp is taken when the record is built, not when it is sent. A record cached
        // after a failure and resent later keeps this original time.
        params.put("pd_device_timestamp", System.currentTimeMillis());
        params.put("pd_kind_id", UUID.randomUUID().toString());

        putAppInfo(params);
        putDeviceInfo(params);
        putLocationInfo(params);
        putNetworkInfo(params);
    }

    @Override
    public void report(String event, Map<String, Object> paramsExtra) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("pd_kind", event);
        putCommonInfo(params);
        // The extras go in last, so they replace any collected value with the same key. A null map
        // throws NullPointerException from putAll.
        params.putAll(paramsExtra);

        // This request wraps a single record under "log", whereas EventUploader sends a list of
        // records under the same key.
        final Map<String, Object> body = new HashMap<>(1);
        body.put("log", params);
        HttpRequester.create(AppContext.getApplication(), 2).request(EnvUrlProvider.getInstance().getPushUrl(), "POST", ReportHeaders.get(), new BodyProvider() {
            @Override
            public String getBody() {
                return new JSONObject(body).toString();
            }
        }, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                // Only the inner record is cached, not the wrapper. EventUploader later resends
                // cached records grouped in a list. A successful response needs no further
                // handling.
                EventUploader.getInstance().cacheEvent(params);
            }

            @Override
            public void onSuccess(HttpResponse response) {
            }
        });
    }
}
