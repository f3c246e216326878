/*
 * Client-side proxy for NetworkListener that forwards each callback to a remote binder. The codes
 * are onProgress 1, onFinished 2, onResponseHeader 3, onRedirect 4 and getState 5, and they must
 * match the switch in NetworkListenerStub.onTransact. Each parcelable argument is written as a 1
 * flag followed by its data, or as a lone 0 for null. Every method obtains two parcels and
 * recycles them in finally, even when transact or readException throws.
 */
package anetwork.channel.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class NetworkListenerProxy implements NetworkListener {
    private IBinder remote;

    NetworkListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final byte getState() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("anetwork.channel.aidl.ParcelableNetworkListener");
            this.remote.transact(5, _data, _reply, 0);
            _reply.readException();
            // The state byte is returned exactly as read; the proxy does not check its range.
            return _reply.readByte();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final void onFinished(DefaultFinishEvent event, ParcelableObject context) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("anetwork.channel.aidl.ParcelableNetworkListener");
            // The presence flag must come before the object so the stub knows whether to call the
            // creator. The stub reads the event and then the context, so this order cannot change.
            if (event != null) {
                _data.writeInt(1);
                event.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            if (context != null) {
                _data.writeInt(1);
                context.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // onFinished uses code 2, while onProgress uses code 1.
            this.remote.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final void onProgress(DefaultProgressEvent event, ParcelableObject context) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("anetwork.channel.aidl.ParcelableNetworkListener");
            if (event != null) {
                _data.writeInt(1);
                event.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            if (context != null) {
                _data.writeInt(1);
                context.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            this.remote.transact(1, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final boolean onResponseHeader(int code, ParcelableHeader header, ParcelableObject context) throws RemoteException {
        // Starts as true and flips only when the reply int is 0, so any nonzero reply means the
        // header was accepted.
        boolean _result = true;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("anetwork.channel.aidl.ParcelableNetworkListener");
            // The status code goes first and without a flag because a primitive cannot be null.
            _data.writeInt(code);
            if (header != null) {
                _data.writeInt(1);
                header.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            if (context != null) {
                _data.writeInt(1);
                context.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            this.remote.transact(3, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() == 0) {
                _result = false;
            }
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final boolean onRedirect(int code, String host, String ip, int port) throws RemoteException {
        boolean _result = false;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("anetwork.channel.aidl.ParcelableNetworkListener");
            _data.writeInt(code);
            // Host and ip are plain strings, so a null value survives the trip without a flag. The
            // stub reads code, host, ip and port in this same order.
            _data.writeString(host);
            _data.writeString(ip);
            _data.writeInt(port);
            this.remote.transact(4, _data, _reply, 0);
            _reply.readException();
            // A nonzero reply int is returned as true, as with the other boolean replies.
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
