/*
 * Fetches an id of a requested type from the phone's open id service over a bound binder. getValue
 * binds on first use and waits up to three seconds for the connection, computes this app's signing
 * certificate hash once, then passes package name, hash and type to the service. The bound service
 * and the hash are cached on the shared instance, and getValue is synchronized, so concurrent
 * callers run one at a time.
 */
package app.openid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;

import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.codec.hex.HexCodec;
import app.openid.util.OpenIdLog;
import app.util2.PackageUtil;
import openid.IOpenIdService;

/**
 * Client of the phone's open id service (the {@link IOpenIdService} binder): checks that the
 * service app is installed and asks it for an id of a given type ("OUID") for this app.
 */
public class OpenIdSdk {

    public static class Holder {
        public static final OpenIdSdk instance = new OpenIdSdk();
    }

    private static final String SERVICE_PACKAGE = "com.heytap.openid";
    private static final String SERVICE_CLASS = "com.heytap.openid.IdentifyService";
    private static final String SERVICE_ACTION = "action.com.heytap.openid.OPEN_ID_SERVICE";
    private static final long BIND_TIMEOUT_SECONDS = 3;

    private IOpenIdService service;
    private String signature;

    private OpenIdSdk() {
    }

    public boolean checkSupported(Context context) {
        return PackageUtil.isPackageInstalled(context, SERVICE_PACKAGE);
    }

    /**
     * Blocks until the service answers, so it must not run on the main thread. Returns "" when the
     * service cannot be reached.
     */
    public synchronized String getValue(Context context, String type) {
        // Service connection callbacks arrive on the main thread, so waiting here on that thread
        // would block the call that releases the latch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot run on MainThread");
        }
        if (service == null) {
            bind(context);
        }
        // Reached when binding failed or timed out; the next call tries to bind again.
        if (service == null) {
            return "";
        }
        try {
            // Computed once and kept; if it throws, the catch below returns "" and the field stays
            // null for a retry.
            if (signature == null) {
                signature = readSignature(context);
            }
            String value = ((IOpenIdService.Stub.Proxy2) service).getOpenId(context.getPackageName(), signature, type);
            // A null answer becomes "", the same value every failure path returns.
            return value == null ? "" : value;
        } catch (Exception e) {
            OpenIdLog.log("getValue", "error", e.getMessage());
            return "";
        }
    }

    private void bind(Context context) {
        // Released by onServiceConnected; await below returns then or after the timeout.
        final CountDownLatch latch = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IOpenIdService.Stub.asInterface(binder);
                latch.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Cleared so the next getValue binds again.
                service = null;
            }
        };
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setComponent(new ComponentName(SERVICE_PACKAGE, SERVICE_CLASS));
        try {
            // When bindService returns false nothing will connect, so the wait is skipped.
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                latch.await(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            OpenIdLog.log("bind", "error", e.getMessage());
        }
    }

    /**
     * SHA-1 of the app's first signing certificate, as lowercase hex.
     */
    private static String readSignature(Context context) throws Exception {
        Signature[] signatures = PackageUtil.getPackageSignatures(context, context.getPackageName());
        return HexCodec.bytesToHex(MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray()), true);
    }
}
