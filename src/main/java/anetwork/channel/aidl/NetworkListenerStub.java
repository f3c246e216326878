/*
 * Server-side Binder base for NetworkListener. A subclass implements the callbacks, onTransact
 * decodes calls sent by NetworkListenerProxy and dispatches them by code, and asInterface wraps a
 * binder received from elsewhere. Arguments are read in the exact order the proxy writes them,
 * with each parcelable preceded by a presence flag. Boolean results go back as 1 or 0 and
 * getState's result as a byte.
 */
package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class NetworkListenerStub extends Binder implements NetworkListener {
    public NetworkListenerStub() {
        // asInterface queries this same descriptor, so the two strings must match for a local
        // caller to get this object instead of a proxy.
        attachInterface(this, "anetwork.channel.aidl.ParcelableNetworkListener");
    }

    /**
     * Returns null for a null binder, the listener itself when it is in this process, and a proxy
     * otherwise.
     */
    public static NetworkListener asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("anetwork.channel.aidl.ParcelableNetworkListener");
        // A binder whose local interface is not a NetworkListener also gets a proxy.
        return iin instanceof NetworkListener ? (NetworkListener) iin : new NetworkListenerProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Stays true for the five known codes and the descriptor query; only unknown codes take
        // Binder's answer.
        boolean handled = true;
        switch(code) {
            case 1:
                data.enforceInterface("anetwork.channel.aidl.ParcelableNetworkListener");
                // Java evaluates arguments left to right, so the event's flag and data are
                // consumed before the context's, matching the proxy's write order.
                this.onProgress(data.readInt() != 0 ? (DefaultProgressEvent)DefaultProgressEvent.CREATOR.createFromParcel(data) : null,
                        data.readInt() != 0 ? (ParcelableObject)ParcelableObject.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                break;
            case 2:
                data.enforceInterface("anetwork.channel.aidl.ParcelableNetworkListener");
                this.onFinished(data.readInt() != 0 ? (DefaultFinishEvent)DefaultFinishEvent.CREATOR.createFromParcel(data) : null,
                        data.readInt() != 0 ? (ParcelableObject)ParcelableObject.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                break;
            case 3: {
                data.enforceInterface("anetwork.channel.aidl.ParcelableNetworkListener");
                // The unflagged status int is read first, then the header and the context, each
                // guarded by its own flag.
                boolean result = this.onResponseHeader(data.readInt(),
                        data.readInt() != 0 ? (ParcelableHeader)ParcelableHeader.CREATOR.createFromParcel(data) : null,
                        data.readInt() != 0 ? (ParcelableObject)ParcelableObject.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                reply.writeInt(result?1:0);
                break;
            }
            case 4: {
                data.enforceInterface("anetwork.channel.aidl.ParcelableNetworkListener");
                // Reads code, host, ip and port in the proxy's order; host or ip can arrive as
                // null.
                boolean result = this.onRedirect(data.readInt(), data.readString(), data.readString(), data.readInt());
                reply.writeNoException();
                reply.writeInt(result?1:0);
                break;
            }
            case 5:
                data.enforceInterface("anetwork.channel.aidl.ParcelableNetworkListener");
                // The state is written with writeByte after writeNoException, matching the proxy's
                // readException then readByte.
                byte state = this.getState();
                reply.writeNoException();
                reply.writeByte(state);
                break;
            case INTERFACE_TRANSACTION:
                // Interface descriptor query
                reply.writeString("anetwork.channel.aidl.ParcelableNetworkListener");
                break;
            default:
                handled = super.onTransact(code, data, reply, flags);
        }

        return handled;
    }
}
