/*
 * Server-side Binder base for RemoteNetworkGetter. onTransact handles code 1 by reading the int
 * type, calling getNetwork and sending back the network's binder. asInterface turns a binder into
 * either the local object or a RemoteNetworkGetterProxy.
 */
package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteNetworkGetterStub extends Binder implements RemoteNetworkGetter {
    public RemoteNetworkGetterStub() {
        attachInterface(this, "anetwork.channel.aidl.IRemoteNetworkGetter");
    }

    public static RemoteNetworkGetter asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("anetwork.channel.aidl.IRemoteNetworkGetter");
        // Both a missing local interface and one of another type lead to a proxy, so any non-null
        // binder yields a usable getter.
        if (iin == null || !(iin instanceof RemoteNetworkGetter)) {
            return new RemoteNetworkGetterProxy(obj);
        }
        return (RemoteNetworkGetter) iin;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface("anetwork.channel.aidl.IRemoteNetworkGetter");
                RemoteNetwork _result = getNetwork(data.readInt());
                reply.writeNoException();
                // The network goes back as a strong binder, so a caller in another process reaches
                // it through a proxy; a null result is written as a null binder.
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            case INTERFACE_TRANSACTION:
                reply.writeString("anetwork.channel.aidl.IRemoteNetworkGetter");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
