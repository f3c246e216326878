/*
 * Client-side Binder proxy for ParcelableBodyHandler. Each call packs its arguments into pooled
 * parcels, sends them to the remote binder under a fixed code (handleBody 1, isCompleted 2),
 * unpacks the reply, and recycles both parcels in finally.
 */
package anetwork.channel.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class BodyHandlerProxy implements ParcelableBodyHandler {
    private IBinder remote;

    BodyHandlerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final int handleBody(byte[] buffer) throws RemoteException {
        int _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("anetwork.channel.aidl.ParcelableBodyHandler");
            _data.writeByteArray(buffer);
            this.remote.transact(1, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
            // The array is read back after the int result, so the remote side must write the
            // result first. Parcel.readByteArray also expects the returned array's length to equal
            // buffer's length.
            _reply.readByteArray(buffer);
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final boolean isCompleted() throws RemoteException {
        boolean _result = false;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("anetwork.channel.aidl.ParcelableBodyHandler");
            this.remote.transact(2, _data, _reply, 0);
            _reply.readException();
            // Any nonzero int in the reply is returned as true.
            if (_reply.readInt() != 0) {
                _result = true;
            }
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
