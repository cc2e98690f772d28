/*
 * Fetches an OAID synchronously by binding to a device ID service and calling getDeviceId through
 * the AIDL stub. BinderHolder hands the binder from the asynchronous onServiceConnected callback
 * to the calling thread through a blocking queue, and the caller waits up to 5 seconds for it.
 * After a successful bind, the finally block unbinds whether the call succeeds or fails.
 */
package app.deviceid.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.context.label.ContextLabelProvider;
import app.deviceid.IDeviceIdService;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 同步获取
 */
public class SamsungOaidSource implements ContextLabelProvider {

    @Override
    public String getLabel(Context context) {
        BinderHolder holder = new BinderHolder();
        Intent intent = new Intent();
        intent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
        // When bindService returns false nothing was bound, so null is returned without unbinding.
        if (context.bindService(intent, holder, Context.BIND_AUTO_CREATE)) {
            try {
                // On timeout, awaitBinder returns null. The exception raised by using that null
                // stub is caught like a remote failure, and null is returned.
                IDeviceIdService service = IDeviceIdService.Stub.asInterface(holder.awaitBinder());
                return service.getDeviceId();
            } catch (Exception e) {
                return null;
            } finally {
                context.unbindService(holder);
            }

        }
        return null;
    }

    public static final class BinderHolder implements ServiceConnection {
        public boolean connected = false;
        public final LinkedBlockingQueue<IBinder> binders
                = new LinkedBlockingQueue<IBinder>();

        // Waits up to 5 seconds for the service binder; may only be called once
        public IBinder awaitBinder() throws InterruptedException {
            if (connected) {
                throw new IllegalStateException();
            }
            // The flag is set before waiting, so any repeated call throws IllegalStateException.
            connected = true;
            return binders.poll(5, TimeUnit.SECONDS);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                binders.put(binder);
            } catch (InterruptedException e) {
                // interrupted while queuing; the binder is dropped
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
