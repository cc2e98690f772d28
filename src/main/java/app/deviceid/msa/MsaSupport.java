package app.deviceid.msa;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import app.deviceid.oaid.SamsungOaidSource;
import app.util2.PackageUtil;
import app.util3.AppContext;

/**
 * OAID from the MSA id service of the device.
 */
public class MsaSupport {

    private static final String SERVICE_PACKAGE = "com.mdid.msa";
    private static final String SERVICE_CLASS = "com.mdid.msa.service.MsaIdService";
    private static final String SERVICE_ACTION = "com.bun.msa.action.bindto.service";
    private static final String DESCRIPTOR = "com.bun.lib.MsaIdInterface";
    private static final int TRANSACTION_GET_OAID = IBinder.FIRST_CALL_TRANSACTION + 1;

    /**
     * True when the MSA service's package is on the device.
     */
    public static boolean isSupported() {
        return PackageUtil.isPackageInstalled(AppContext.getContext(), SERVICE_PACKAGE);
    }

    /**
     * Binds the service, waits for it (off the main thread) and asks it for the id; null when it
     * cannot be reached.
     */
    public static String getOaid(Context context) {
        SamsungOaidSource.BinderHolder holder = new SamsungOaidSource.BinderHolder();
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setClassName(SERVICE_PACKAGE, SERVICE_CLASS);
        intent.putExtra("com.bun.msa.param.pkgname", context.getPackageName());
        if (!context.bindService(intent, holder, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            IBinder binder = holder.awaitBinder();
            if (binder == null) {
                return null;
            }
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(TRANSACTION_GET_OAID, data, reply, 0);
            reply.readException();
            return reply.readString();
        } catch (Exception e) {
            return null;
        } finally {
            reply.recycle();
            data.recycle();
            context.unbindService(holder);
        }
    }
}
