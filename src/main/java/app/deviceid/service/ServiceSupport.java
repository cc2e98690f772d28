package app.deviceid.service;

import android.content.Context;
import android.content.Intent;

import app.deviceid.oaid.SamsungOaidSource;
import app.deviceid2.DeviceIdService;
import app.util2.PackageUtil;

/**
 * OAID from the device-id system service (the DeviceIdService binder).
 */
public class ServiceSupport {

    private static final String SERVICE_PACKAGE = "com.zui.deviceidservice";
    private static final String SERVICE_CLASS = "com.zui.deviceidservice.DeviceidService";

    /**
     * True when the service's package is on the device.
     */
    public static boolean isSupported(Context context) {
        return PackageUtil.isPackageInstalled(context, SERVICE_PACKAGE);
    }

    /**
     * Binds the service, waits for it (off the main thread) and asks it for the id; null when it
     * cannot be reached or does not support the id.
     */
    public static String getOaid(Context context) {
        SamsungOaidSource.BinderHolder holder = new SamsungOaidSource.BinderHolder();
        Intent intent = new Intent();
        intent.setClassName(SERVICE_PACKAGE, SERVICE_CLASS);
        if (!context.bindService(intent, holder, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        try {
            DeviceIdService service = DeviceIdService.Stub.asInterface(holder.awaitBinder());
            return service != null && service.isSupported() ? service.getDeviceId() : null;
        } catch (Exception e) {
            return null;
        } finally {
            context.unbindService(holder);
        }
    }
}
