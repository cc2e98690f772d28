/*
 * Reads the newest last-known position from the enabled location providers, returning zeros when
 * there is none.
 */
package app.util3;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last known location of the device, without asking for a new fix.
 */
public final class LocationHelper {

    private LocationHelper() {
    }

    /**
     * {latitude, longitude}; {0, 0} when no location is known or the app may not read it.
     */
    @SuppressLint("MissingPermission")
    public static double[] getLocation() {
        double[] result = new double[]{0d, 0d};
        Context context = AppContext.getContext();
        // Either the fine or the coarse permission is enough. With neither, or before the
        // application context is set, the zero pair comes back.
        if (context == null
                || (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return result;
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                // Keeps the fix with the latest time: a GPS fix at 100 and a network fix at 200
                // yield the network one.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                result[0] = best.getLatitude();
                result[1] = best.getLongitude();
            }
        } catch (RuntimeException e) {
            // A failing lookup, such as a SecurityException, is logged and the zero pair is
            // returned.
            Logger.exception(e);
        }
        return result;
    }
}
