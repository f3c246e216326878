/*
 * Makes the SSL callback callable across processes with the usual binder stub and proxy pair. A
 * subclass supplies the four operations; onTransact unpacks incoming parcels and calls them, and
 * the nested Proxy packs the same arguments in the same order for the remote side. asInterface
 * decides which of the two a caller gets.
 */
package anetwork.channel.aidl.ssl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The SSL callback of a request, across processes. Codes: 1 getSslMode, 2 processData (a
 * certificate and its sequence number; returns a UsableState code), 3 setSslMode, 4 getPublicKey.
 */
public abstract class ParcelableSslCallback extends Binder implements IInterface {
    /**
     * Written as the interface token by the proxy and checked by the stub, so both sides must use
     * exactly this string.
     */
    static final String DESCRIPTOR = "anetwork.channel.aidl.ssl.ParcelableSslCallback";

    public ParcelableSslCallback() {
        // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface finds
        // it when caller and callback share a process.
        attachInterface(this, DESCRIPTOR);
    }

    public abstract int getSslMode() throws RemoteException;

    public abstract int processData(byte[] data, int seqnum) throws RemoteException;

    public abstract void setSslMode(int sslMode) throws RemoteException;

    public abstract ParcelableSslPublickey getPublicKey() throws RemoteException;

    /** The callback itself in this process, a proxy to it in another. */
    public static ParcelableSslCallback asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // A local hit is used directly with no parceling; any other binder is wrapped in a Proxy,
        // whose calls are transactions.
        return iin instanceof ParcelableSslCallback ? (ParcelableSslCallback) iin : new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes outside 1 to 4 are not ours: the descriptor query is answered here and everything
        // else goes to Binder.
        if (code < 1 || code > 4) {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
        // Throws SecurityException if the caller wrote a different interface token, before any
        // argument is read.
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1:
                int mode = getSslMode();
                reply.writeNoException();
                reply.writeInt(mode);
                break;
            case 2:
                // Reads the byte array first and the int second, the order Proxy.processData
                // writes them.
                int state = processData(data.createByteArray(), data.readInt());
                reply.writeNoException();
                reply.writeInt(state);
                break;
            case 3:
                setSslMode(data.readInt());
                reply.writeNoException();
                break;
            // Only code 4 reaches this branch, since the range check above already rejected other
            // codes.
            default:
                ParcelableSslPublickey key = getPublicKey();
                reply.writeNoException();
                if (key != null) {
                    // A leading 1 or 0 tells the reader whether a key follows, so that a null key
                    // can be sent; Proxy.getPublicKey reads this flag first.
                    reply.writeInt(1);
                    key.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
        }
        return true;
    }

    /** Client side: each call is one transaction to the remote callback. */
    private static final class Proxy extends ParcelableSslCallback {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        /**
         * Always recycles the request parcel. The reply is recycled here only on failure; on
         * success the caller must read and then recycle it.
         */
        private Parcel call(int code, Parcel data) throws RemoteException {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, data, reply, 0);
                // Rethrows an exception the remote side recorded instead of writeNoException.
                reply.readException();
                return reply;
            } catch (RemoteException | RuntimeException e) {
                reply.recycle();
                throw e;
            } finally {
                data.recycle();
            }
        }

        /**
         * Every request parcel starts with the interface token that onTransact enforces.
         */
        private static Parcel request() {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            return data;
        }

        @Override
        public int getSslMode() throws RemoteException {
            Parcel reply = call(1, request());
            try {
                return reply.readInt();
            } finally {
                reply.recycle();
            }
        }

        @Override
        public int processData(byte[] bytes, int seqnum) throws RemoteException {
            Parcel data = request();
            data.writeByteArray(bytes);
            data.writeInt(seqnum);
            Parcel reply = call(2, data);
            try {
                return reply.readInt();
            } finally {
                reply.recycle();
            }
        }

        @Override
        public void setSslMode(int sslMode) throws RemoteException {
            Parcel data = request();
            data.writeInt(sslMode);
            // Nothing is read back, so the reply is recycled at once.
            call(3, data).recycle();
        }

        @Override
        public ParcelableSslPublickey getPublicKey() throws RemoteException {
            Parcel reply = call(4, request());
            try {
                // Reads the presence flag written by onTransact; 0 means the remote side had no
                // key and null is returned.
                return reply.readInt() != 0 ? (ParcelableSslPublickey) ParcelableSslPublickey.CREATOR.createFromParcel(reply) : null;
            } finally {
                reply.recycle();
            }
        }

        @Override
        public IBinder asBinder() {
            // Returns the remote binder, not this proxy, so the object can be passed on to other
            // processes.
            return remote;
        }
    }
}
