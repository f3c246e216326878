/*
 * Client-side proxy for PersistentRetryHandler. getName sends code 1 under the
 * ParcelablePersistentRetryHandler token, returns the reply string, and recycles both parcels in
 * finally.
 */
package anetwork.channel.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class PersistentRetryHandlerProxy implements PersistentRetryHandler {
    private IBinder remote;

    PersistentRetryHandlerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final String getName() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("anetwork.channel.aidl.ParcelablePersistentRetryHandler");
            this.remote.transact(1, _data, _reply, 0);
            _reply.readException();
            // The string is returned as the remote side wrote it, so it is null if the remote side
            // wrote null.
            String _result = _reply.readString();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }
}
