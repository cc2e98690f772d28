/*
 * Wraps the network check for one context: each getInstance call builds a new monitor holding that
 * context's application context, which isNetworkAvailable hands to NetworkUtil.
 */
package app.util3;

import android.content.Context;

import app.util2.NetworkUtil;

/**
 * Network state for one context.
 */
public final class NetworkMonitor {

    private final Context context;

    private NetworkMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NetworkMonitor getInstance(Context context) {
        return new NetworkMonitor(context);
    }

    public boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
