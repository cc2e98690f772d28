package app.deviceid.cert;

import android.content.Context;

import app.deviceid.msa.MsaSupport;

/**
 * Reads the MSA id once, in the background; the id is there once isReady() is true.
 */
public class CertSource {

    private volatile boolean ready;
    private volatile String oaid;

    /**
     * Starts the read. The certificate may be null. Returns 1 when the device supports the id, 0
     * when it does not (and nothing is read).
     */
    public int init(Context context, String cert) {
        if (!MsaSupport.isSupported()) {
            return 0;
        }
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                oaid = MsaSupport.getOaid(appContext);
                ready = true;
            }
        }, "oaid-cert").start();
        return 1;
    }

    public boolean isReady() {
        return ready;
    }

    public String getOaid() {
        return oaid;
    }
}
