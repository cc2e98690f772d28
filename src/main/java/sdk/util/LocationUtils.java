/*
 * Turns the newest last-known location into longitude and latitude strings. Each getter looks the
 * location up on its own, so the two values can come from different fixes if a new one arrives
 * between the calls.
 */
package sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * The phone's last known location, for analytics. Null when the app may not read the location or
 * no provider has one.
 */
public class LocationUtils {

    public static String getLongitude(Context context) {
        Location location = getLastLocation(context);
        return location == null ? null : String.valueOf(location.getLongitude());
    }

    public static String getLatitude(Context context) {
        Location location = getLastLocation(context);
        return location == null ? null : String.valueOf(location.getLatitude());
    }

    @SuppressWarnings("MissingPermission")
    private static Location getLastLocation(Context context) {
        if (context == null) {
            return null;
        }
        // Either fine or coarse permission is enough; with neither, no provider is queried.
        boolean fine = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            return null;
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return null;
            }
            Location best = null;
            // getProviders(true) lists only enabled providers, and the fix with the latest time
            // wins; for example, a fix at time 200 beats one at 100.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best;
        } catch (SecurityException e) {
            return null;
        }
    }
}
