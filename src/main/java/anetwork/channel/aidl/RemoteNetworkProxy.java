/*
 * Client-side proxy for RemoteNetwork. Each method writes the RemoteNetwork interface token and
 * its arguments, calls transact with the method's code, rethrows any remote exception through
 * readException, and then reads the result. Requests travel as a presence flag plus parcel data,
 * and listeners travel as strong binders so the service can call back into this process. Both
 * parcels are recycled in finally on every path.
 */
package anetwork.channel.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

final class RemoteNetworkProxy implements RemoteNetwork {
    private IBinder remote;

    RemoteNetworkProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final NetworkResponse syncSend(ParcelableRequest req) throws RemoteException {
        NetworkResponse networkResponse= null;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("anetwork.channel.aidl.RemoteNetwork");
            // A null request is sent as a lone 0 flag with no data after it.
            if (req != null) {
                _data.writeInt(1);
                req.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            this.remote.transact(1, _data, _reply, 0);
            _reply.readException();
            // A 0 flag means the service returned no response, and null is passed back to the
            // caller.
            if (_reply.readInt() != 0) {
                networkResponse = (NetworkResponse) NetworkResponse.CREATOR.createFromParcel(_reply);
            }
            return networkResponse;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final ParcelableFuture asyncSend(ParcelableRequest req, NetworkListener listener) throws RemoteException {
        IInterface queryLocalInterface;
        ParcelableFuture f = null;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("anetwork.channel.aidl.RemoteNetwork");
            if (req != null) {
                _data.writeInt(1);
                req.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // The listener crosses as a binder, through which the service calls back into this
            // process; a null listener becomes a null binder.
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.remote.transact(2, _data, _reply, 0);
            _reply.readException();
            IBinder _result = _reply.readStrongBinder();
            if (_result != null) {
                // If the future lives in this process, the local object is used directly;
                // otherwise it is wrapped in ParcelableFutureProxy. A null binder leaves the
                // result null.
                queryLocalInterface = _result.queryLocalInterface("anetwork.channel.aidl.ParcelableFuture");
                if (queryLocalInterface == null || !(queryLocalInterface instanceof ParcelableFuture)) {
                    f = new ParcelableFutureProxy(_result);
                } else {
                    f = (ParcelableFuture) queryLocalInterface;
                }
            }
            return f;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final void unregisterMessageListener(MsgListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("anetwork.channel.aidl.RemoteNetwork");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // Code 5 here and code 4 for registerMessageListener do not follow the interface's
            // declaration order.
            this.remote.transact(5, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final void registerMessageListener(MsgListener listener, String name) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("anetwork.channel.aidl.RemoteNetwork");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // The name is written after the listener binder, so the service must read them in this
            // order.
            _data.writeString(name);
            this.remote.transact(4, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void initPersistentRequest(ParcelableRequest req) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("anetwork.channel.aidl.RemoteNetwork");
            if (req != null) {
                _data.writeInt(1);
                req.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // Code 3 returns no value; only an exception, if one was thrown, comes back in the
            // reply.
            this.remote.transact(3, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
