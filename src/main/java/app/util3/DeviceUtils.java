package app.util3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.context.label.ContextLabelProvider;
import app.deviceid.oaid.NubiaOaidSource;
import app.deviceid.oaid.SamsungOaidSource;

/**
 * Device identifiers. Each one the system refuses (no permission, no such hardware) reads as "".
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (RuntimeException e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * The device id: the IMEI where the system gives it, otherwise the Android id.
     */
    public static String getDeviceId(Context context) {
        String imei = getImei(context);
        return imei.isEmpty() ? getAndroidId(context) : imei;
    }

    public static String getOnlyId(Context context) {
        return getDeviceId(context);
    }

    /**
     * The advertising id (OAID) from the vendor sources in the SDK (Samsung, Nubia); other devices
     * give "".
     */
    public static String getOaid(Context context) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        ContextLabelProvider source = null;
        if (maker.contains("samsung")) {
            source = new SamsungOaidSource();
        } else if (maker.contains("nubia")) {
            source = new NubiaOaidSource();
        }
        String oaid = null;
        try {
            oaid = source == null ? null : source.getLabel(context);
        } catch (RuntimeException e) {
            Logger.exception(e);
        }
        return oaid == null ? "" : oaid;
    }

    /**
     * The MAC address of the Wi-Fi adapter as the system reports it.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getWifi(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * An id made once per installation and kept in the SDK's cache (InstallationIdUtil reads its file with a
     * blanked mode, so the id is not taken from there).
     */
    public static String getInstallationId(Context context) {
        String id = CacheStore.getString(context, "installation_id", "");
        if (id.isEmpty()) {
            id = java.util.UUID.randomUUID().toString();
            CacheStore.putString(context, "installation_id", id);
        }
        return id;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
