/*
 * Returns the OAID from ServiceSupport for a non-null context, checking support against that
 * context and logging it on every call, and returning null when the context is missing or support
 * is false.
 */
package app.deviceid.oaid;

import android.content.Context;

import app.context.label.ContextLabelProvider;
import app.deviceid.service.ServiceSupport;
import app.openid.util.OpenIdLog;

/**
 * 同步获取
 */
public class ServiceOaidSource implements ContextLabelProvider {

    @Override
    public String getLabel(Context context) {
        if (context == null) {
            return null;
        }

        boolean isSupported = ServiceSupport.isSupported(context);
        OpenIdLog.log("getOAID", "isSupported", isSupported);
        if (!isSupported) {
            return null;
        }

        return ServiceSupport.getOaid(context);
    }
}
