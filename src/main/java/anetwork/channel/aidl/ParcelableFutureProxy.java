/*
 * Sends each ParcelableFuture call to a remote binder. call writes the interface token and any
 * argument, performs the transaction and returns the reply with its exception status already
 * checked. The public methods then read the result and recycle the reply, so the reply is recycled
 * on both the success and the failure paths.
 */
package anetwork.channel.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of ParcelableFuture, with the codes of FutureStub.
 */
final class ParcelableFutureProxy implements ParcelableFuture {
    private IBinder remote;

    ParcelableFutureProxy(IBinder remote) {
        this.remote = remote;
    }

    /**
     * A null flag or timeout means that argument is not written; cancel passes only the flag and
     * getResponse only the timeout.
     */
    private Parcel call(int code, Boolean flag, Long timeout) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("anetwork.channel.aidl.ParcelableFuture");
            if (flag != null) {
                data.writeInt(flag ? 1 : 0);
            }
            if (timeout != null) {
                data.writeLong(timeout);
            }
            this.remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            // On failure the reply is recycled here, since no caller receives it to recycle.
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    private boolean readBoolean(Parcel reply) {
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) throws RemoteException {
        return readBoolean(call(1, mayInterruptIfRunning, null));
    }

    @Override
    public boolean isCancelled() throws RemoteException {
        return readBoolean(call(2, null, null));
    }

    @Override
    public boolean isDone() throws RemoteException {
        return readBoolean(call(3, null, null));
    }

    @Override
    public NetworkResponse getResponse(long timeout) throws RemoteException {
        Parcel reply = call(4, null, timeout);
        try {
            // A leading 0 means the remote returned no response.
            return reply.readInt() != 0 ? (NetworkResponse) NetworkResponse.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }
}
