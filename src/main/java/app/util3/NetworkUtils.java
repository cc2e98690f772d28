/*
 * Answers network questions for the application context that AppContext holds. Availability is
 * delegated to NetworkUtil, the transport comes from the active network's capabilities, and the IP
 * address is read from the device's network interfaces. Failures inside these lookups become
 * "none" or "" rather than exceptions.
 */
package app.util3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.util2.NetworkUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network state of the SDK's application context.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(AppContext.getContext());
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    /**
     * "wifi", "mobile", "ethernet", "other" or "none".
     */
    public static String getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no connectivity service or no active network, caps stays null, which reads as
            // "none".
            Network network = cm == null ? null : cm.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
            if (caps == null) {
                return "none";
            }
            // The order of checks decides for a network with several transports: one that has both
            // Wi-Fi and cellular reports "wifi".
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "wifi";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "mobile";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return "ethernet";
            }
            return "other";
        } catch (RuntimeException e) {
            // Any runtime exception in the lookup also gives "none", so callers always get one of
            // the five values.
            return "none";
        }
    }

    /**
     * The first address of this device that is not a loopback one, IPv4 or IPv6 as asked; "" when
     * there is none.
     */
    public static String getIpAddress(boolean useIpv4) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // With useIpv4 true only Inet4Address values pass; with false only the others,
                    // that is IPv6, pass. Loopback addresses are skipped either way.
                    if (address.isLoopbackAddress() || (address instanceof Inet4Address) != useIpv4) {
                        continue;
                    }
                    String text = address.getHostAddress();
                    // IPv6 text can carry a zone after '%', so "fe80::1%wlan0" is returned as
                    // "fe80::1".
                    int scope = text.indexOf('%');
                    return scope < 0 ? text : text.substring(0, scope);
                }
            }
        } catch (Exception e) {
            // Errors while listing interfaces are logged, and the method falls through to "".
            Logger.exception(e);
        }
        return "";
    }
}
