/*
 * Client side of a Binder interface that asks a service for a device id and whether that service
 * supports it. Stub.asInterface turns an IBinder into a DeviceIdService. Proxy2 turns each call
 * into a Parcel transaction against the remote binder: it writes the interface token first, reads
 * back any remote exception, and then reads the result.
 */
package app.deviceid2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceIdService extends IInterface {

    String getDeviceId() throws RemoteException;

    boolean isSupported() throws RemoteException;

    abstract class Stub extends Binder implements DeviceIdService {

        public static DeviceIdService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            // A binder living in this process returns its own implementation for the descriptor,
            // so calls skip marshalling; any other binder is wrapped in a Proxy2.
            IInterface proxy = binder.queryLocalInterface("com.zui.deviceidservice.IDeviceidInterface");
            if (proxy != null && proxy instanceof DeviceIdService) {
                return (DeviceIdService) proxy;
            }

            return new Proxy2(binder);
        }

        public static class Proxy2 implements DeviceIdService {

            public Proxy2(IBinder binder) {
                this.remote = binder;
            }

            public IBinder remote;

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getDeviceId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    remote.transact(1, data, reply, 0);
                    // readException rethrows an exception the remote side wrote into the reply,
                    // before any result is read; the finally block recycles both parcels on every
                    // path, including a thrown exception.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSupported() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    // The remote side answers with an int; any non-zero value means supported and
                    // zero means not.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

}
