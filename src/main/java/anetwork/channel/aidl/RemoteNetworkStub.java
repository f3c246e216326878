/*
 * Base for the service's network object: a subclass supplies the five RemoteNetwork methods, and
 * onTransact turns each incoming code into a call on them. Requests are read through readRequest,
 * listeners are rebuilt from their binders, and results are written back after the no-exception
 * marker. asInterface lets clients skip the binder when the network lives in their own process.
 */
package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Server side of RemoteNetwork, with the codes of RemoteNetworkProxy: 1 syncSend, 2 asyncSend,
 * 3 initPersistentRequest, 4 registerMessageListener, 5 unregisterMessageListener.
 */
public abstract class RemoteNetworkStub extends Binder implements RemoteNetwork {
    private static final String DESCRIPTOR = "anetwork.channel.aidl.RemoteNetwork";

    public RemoteNetworkStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /** The network itself in this process, a proxy to it in another. */
    public static RemoteNetwork asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return iin instanceof RemoteNetwork ? (RemoteNetwork) iin : new RemoteNetworkProxy(obj);
    }

    /**
     * Uses the local listener when the binder is in this process and a MsgListenerProxy otherwise;
     * null stays null.
     */
    private static MsgListener asMsgListener(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("anetwork.channel.aidl.ParcelableMsgListener");
        return iin instanceof MsgListener ? (MsgListener) iin : new MsgListenerProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1: {
                data.enforceInterface(DESCRIPTOR);
                NetworkResponse result = syncSend(readRequest(data));
                reply.writeNoException();
                if (result != null) {
                    reply.writeInt(1);
                    // The 1 or 0 before the response tells the reader whether a NetworkResponse
                    // follows; a null result sends only the 0.
                    result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case 2: {
                data.enforceInterface(DESCRIPTOR);
                ParcelableRequest request = readRequest(data);
                // The request must be read before the listener binder, because that is the order
                // in which they sit in the parcel.
                ParcelableFuture result = asyncSend(request, NetworkListenerStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                // The future goes back as a binder, so the caller can poll or cancel it across
                // processes.
                reply.writeStrongBinder(result != null ? result.asBinder() : null);
                return true;
            }
            case 3:
                data.enforceInterface(DESCRIPTOR);
                initPersistentRequest(readRequest(data));
                reply.writeNoException();
                return true;
            case 4: {
                data.enforceInterface(DESCRIPTOR);
                MsgListener listener = asMsgListener(data.readStrongBinder());
                // The listener binder comes before the string in the parcel, so it is read first.
                registerMessageListener(listener, data.readString());
                reply.writeNoException();
                return true;
            }
            case 5:
                data.enforceInterface(DESCRIPTOR);
                unregisterMessageListener(asMsgListener(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    private static ParcelableRequest readRequest(Parcel data) {
        // A leading 0 means a null request was sent; otherwise the request fields follow.
        return data.readInt() != 0 ? (ParcelableRequest) ParcelableRequest.CREATOR.createFromParcel(data) : null;
    }
}
