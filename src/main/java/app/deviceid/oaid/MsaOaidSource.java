/*
 * Returns the OAID from MsaSupport for a non-null context, checking and logging support on every
 * call without caching, and returning null when the context is missing or support is false.
 */
package app.deviceid.oaid;

import android.content.Context;

import app.context.label.ContextLabelProvider;
import app.deviceid.msa.MsaSupport;
import app.openid.util.OpenIdLog;

/**
 * 同步获取
 */
public class MsaOaidSource implements ContextLabelProvider {

    @Override
    public String getLabel(Context context) {
        if (context == null) {
            return null;
        }

        boolean isSupported = MsaSupport.isSupported();
        OpenIdLog.log("getOAID", "isSupported", isSupported);
        if (!isSupported) {
            return null;
        }

        return MsaSupport.getOaid(context);
    }
}
