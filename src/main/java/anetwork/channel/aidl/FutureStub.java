/*
 * Server-side Binder base for ParcelableFuture. A subclass supplies cancel, isCancelled, isDone
 * and getResponse. onTransact checks the interface token, picks the method by code 1 to 4, runs
 * it, and writes the result into the reply. Booleans travel as ints 1 or 0, and a response travels
 * as a presence flag followed by its parcel data.
 */
package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class FutureStub extends Binder implements ParcelableFuture {
    public FutureStub() {
        // Registers this object under the descriptor, so a caller in the same process that queries
        // the binder gets this object directly instead of a proxy.
        attachInterface(this, "anetwork.channel.aidl.ParcelableFuture");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean _result;
        switch (code) {
            case 1:
                boolean mayInterruptIfRunning;
                data.enforceInterface("anetwork.channel.aidl.ParcelableFuture");
                if (data.readInt() != 0) {
                    mayInterruptIfRunning = true;
                } else {
                    mayInterruptIfRunning = false;
                }
                _result = cancel(mayInterruptIfRunning);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                break;
            case 2:
                data.enforceInterface("anetwork.channel.aidl.ParcelableFuture");
                _result = isCancelled();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                break;
            case 3:
                data.enforceInterface("anetwork.channel.aidl.ParcelableFuture");
                _result = isDone();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                break;
            case 4:
                data.enforceInterface("anetwork.channel.aidl.ParcelableFuture");
                // The long read from the request is passed straight to getResponse; the stub does
                // not interpret it.
                NetworkResponse _result2 = getResponse(data.readLong());
                reply.writeNoException();
                // A null response is sent as a lone 0, so the reading side must check the flag
                // before unparceling anything.
                if (_result2 != null) {
                    reply.writeInt(1);
                    _result2.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                reply.writeInt(0);
                break;
            case INTERFACE_TRANSACTION:
                reply.writeString("anetwork.channel.aidl.ParcelableFuture");
                break;
            // Unknown codes fall through to Binder's default handling, which decides the return
            // value.
            default:
                return super.onTransact(code, data, reply, flags);
        }
        return true;
    }
}
