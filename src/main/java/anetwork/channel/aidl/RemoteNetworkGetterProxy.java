/*
 * Forwards getNetwork to a remote binder under the IRemoteNetworkGetter token and turns the
 * returned binder into a RemoteNetwork through RemoteNetworkStub.asInterface.
 */
package anetwork.channel.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of RemoteNetworkGetter; code 1 is getNetwork.
 */
final class RemoteNetworkGetterProxy implements RemoteNetworkGetter {
    private IBinder remote;

    RemoteNetworkGetterProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public RemoteNetwork getNetwork(int type) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("anetwork.channel.aidl.IRemoteNetworkGetter");
            data.writeInt(type);
            this.remote.transact(1, data, reply, 0);
            // Rethrows any exception the remote side reported, before the binder is read.
            reply.readException();
            return RemoteNetworkStub.asInterface(reply.readStrongBinder());
        } finally {
            // Both parcels are recycled whether the call returns or throws.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }
}
