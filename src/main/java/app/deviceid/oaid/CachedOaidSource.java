/*
 * Supplies an OAID label from a CertSource that is created and initialized on the first call with
 * a non-null context, then reused on later calls.
 */
package app.deviceid.oaid;

import android.content.Context;

import app.context.label.ContextLabelProvider;
import app.deviceid.cert.CertSource;
import app.openid.util.OpenIdLog;

/**
 * 首次调用时初始化
 */
public class CachedOaidSource implements ContextLabelProvider {

    public boolean initialized = false;
    public CertSource source;
    public boolean isSupported = false;

    @Override
    public String getLabel(Context context) {
        if (context == null) {
            return null;
        }

        // Init runs only once per instance; a return of 1 marks support, and any other result
        // makes every later call return null.
        if (!initialized) {
            source = new CertSource();
            int ret = source.init(context, null);
            isSupported = (ret == 1);
            initialized = true;
        }

        OpenIdLog.log("getOAID", "isSupported", isSupported);
        if (isSupported && source.isReady()) {
            return source.getOaid();
        } else {
            return null;
        }
    }
}
