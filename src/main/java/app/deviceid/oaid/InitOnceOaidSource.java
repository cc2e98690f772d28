/*
 * Returns an identifier from OuidHelper for a non-null context, initializing OuidHelper with the
 * first such context and checking and logging support on each call.
 */
package app.deviceid.oaid;

import android.content.Context;

import app.context.label.ContextLabelProvider;
import app.identity.OuidHelper;
import app.openid.util.OpenIdLog;

/**
 * 仅初始化一次
 */
public class InitOnceOaidSource implements ContextLabelProvider {

    public boolean initialized = false;

    @Override
    public String getLabel(Context context) {
        if (context == null) {
            return null;
        }

        // The flag belongs to the instance, so a second instance calls OuidHelper.init again.
        if (!initialized) {
            OuidHelper.init(context);
            initialized = true;
        }

        boolean isSupported = OuidHelper.isSupported();
        OpenIdLog.log("getOAID", "isSupported", isSupported);
        if (!isSupported) {
            return null;
        }

        return OuidHelper.getOuid(context);
    }
}
