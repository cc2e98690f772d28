package app.util3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.context.label.ContextLabelProvider;
import app.deviceid.oaid.FlagOaidSource;
import app.deviceid.oaid.InitOnceOaidSource;
import app.deviceid.oaid.MsaOaidSource;
import app.deviceid.oaid.NubiaOaidSource;
import app.deviceid.oaid.SamsungOaidSource;
import app.deviceid.oaid.ServiceOaidSource;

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

    private static volatile String oaid;
    private static boolean oaidLookedUp;

    /**
     * The advertising id (OAID) from the device's source: the vendor's own by maker (Samsung, Nubia), else
     * the first whose support check the device passes. A source may bind a service and wait for it, so the
     * sources run once on a thread of their own and the id is kept when it has come; until then "".
     */
    public static String getOaid(final Context context) {
        synchronized (DeviceUtils.class) {
            if (!oaidLookedUp) {
                oaidLookedUp = true;
                String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
                final ContextLabelProvider[] sources = maker.contains("samsung") ? new ContextLabelProvider[]{new SamsungOaidSource()}
                        : maker.contains("nubia") ? new ContextLabelProvider[]{new NubiaOaidSource()}
                        : new ContextLabelProvider[]{new FlagOaidSource(), new ServiceOaidSource(), new InitOnceOaidSource(), new MsaOaidSource()};
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (ContextLabelProvider source : sources) {
                            try {
                                String id = source.getLabel(context);
                                if (id != null && !id.isEmpty()) {
                                    oaid = id;
                                    return;
                                }
                            } catch (RuntimeException e) {
                                Logger.exception(e);
                            }
                        }
                    }
                }, "oaid").start();
            }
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
