/*
 * Client-side proxy for MsgListener. sendMessage sends a string as code 1 and addListener sends
 * another listener's binder as code 2, both under the ParcelableMsgListener token, with parcels
 * recycled in finally.
 */
package anetwork.channel.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class MsgListenerProxy implements MsgListener {
    private IBinder remote;

    MsgListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final void sendMessage(String message) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("anetwork.channel.aidl.ParcelableMsgListener");
            _data.writeString(message);
            this.remote.transact(1, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final boolean addListener(MsgListener ml) throws RemoteException {
        boolean _result = false;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("anetwork.channel.aidl.ParcelableMsgListener");
            // The listener crosses as its binder so the remote side can call back into it; a null
            // listener is written as a null binder.
            _data.writeStrongBinder(ml != null ? ml.asBinder() : null);
            this.remote.transact(2, _data, _reply, 0);
            _reply.readException();
            // A nonzero reply int means the remote side accepted the listener.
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
