/*
 * Binder client that fetches a string from a remote service. Stub.asInterface turns an IBinder
 * into an IOpenIdService, and Proxy2 marshals the call into Parcels.
 */
package openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOpenIdService extends IInterface {

    public abstract static class Stub extends Binder implements IOpenIdService {
        /**
         * A null binder yields null. A binder holding a local IOpenIdService under the same
         * descriptor is returned directly, and any other binder is wrapped in Proxy2.
         */
        public static IOpenIdService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.heytap.openid.IOpenID");
            if (queryLocalInterface != null && queryLocalInterface instanceof IOpenIdService) {
                return (IOpenIdService)queryLocalInterface;
            }
            return new Proxy2(binder);
        }

        public static class Proxy2 implements IOpenIdService {
            public IBinder binder;

            public Proxy2(final IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            /**
             * Writes the descriptor token and the three strings in argument order, sends
             * transaction code 1, rethrows any exception written into the reply, then reads one
             * string back. Both Parcels are recycled in finally, even when the call throws.
             */
            public String getOpenId(final String s, final String s2, final String s3) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.heytap.openid.IOpenID");
                    obtain.writeString(s);
                    obtain.writeString(s2);
                    obtain.writeString(s3);
                    this.binder.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
