/*
 * Defines a Binder interface with one remote call that returns a device identifier string.
 * Stub.asInterface turns an IBinder into a usable IDeviceIdService: a same-process implementation
 * is returned as is, and anything else is wrapped in a Proxy. The Proxy packs each call into a
 * Parcel, sends it over the binder and reads the string back from the reply.
 */
package app.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceIdService extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IDeviceIdService
    {
        /**
         * Cast an IBinder object into an com.samsung.android.deviceidservice.IDeviceIdService
         * interface,
         * generating a proxy if needed.
         */
        public static IDeviceIdService asInterface(IBinder obj)
        {
            // A null binder gives a null interface rather than a Proxy around null, so callers
            // must check the result.
            if ((obj == null))
            {
                return null;
            }
            // A non-null result means the service lives in this process, so it is used directly
            // and no transaction is made.
            IInterface iin = obj.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
            if (((iin != null) && (iin instanceof IDeviceIdService)))
            {
                return ((IDeviceIdService) iin);
            }
            // Any other binder is a remote object, so calls go through the Proxy.
            return new IDeviceIdService.Stub.Proxy(obj);
        }

        /**
         * Holds the remote binder and turns each interface method into one transact call.
         */
        public static class Proxy implements IDeviceIdService
        {
            public IBinder mRemote;

            public Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getDeviceId() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain(); String _result;
                try
                {
                    // The descriptor string written here must match the one the receiving side
                    // checks, or the call is rejected.
                    _data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    // Transaction code 1 selects getDeviceId, and flags 0 make the call
                    // synchronous, so it blocks until the reply Parcel is filled.
                    this.mRemote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply before the
                    // string is read.
                    _reply.readException();
                    _result = _reply.readString();
                }
                finally
                {
                    // Both parcels came from the shared pool through obtain, so they are returned
                    // in finally even when the transaction throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    public abstract String getDeviceId() throws RemoteException;
}
