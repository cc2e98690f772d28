/*
 * Reads the OUID value from the OpenID SDK. init must run first: it records whether the device
 * supports the SDK and sets the enabled flag. Without that flag, getOuid and isSupported throw
 * RuntimeException.
 */
package app.identity;

import android.content.Context;

import openid.OpenIdFlags;
import app.openid.OpenIdSdk;

public class OuidHelper {

    public static String getOuid(Context context) {
        if (!OpenIdFlags.enabled) {
            throw new RuntimeException("SDK Need Init First!");
        }
        return OpenIdSdk.Holder.instance.getValue(context.getApplicationContext(), "OUID");
    }

    public static boolean isSupported() {
        if (!OpenIdFlags.enabled) {
            throw new RuntimeException("SDK Need Init First!");
        }
        return OpenIdFlags.verbose;
    }

    public static void init(Context context) {
        OpenIdFlags.verbose = OpenIdSdk.Holder.instance.checkSupported(context.getApplicationContext());
        OpenIdFlags.enabled = true;
    }

}
