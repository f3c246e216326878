package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side of ParcelableFuture. Codes are 1 for cancel, 2 for isCancelled, 3 for isDone and 4
 * for getResponse.
 */
public abstract class FutureStub extends Binder implements ParcelableFuture {
    public FutureStub() {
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
                // Any non-zero int means true.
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
                // The long argument is passed straight to getResponse. A null response is sent as
                // a single 0 flag.
                NetworkResponse _result2 = getResponse(data.readLong());
                reply.writeNoException();
                if (_result2 != null) {
                    reply.writeInt(1);
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, used when the object is
                    // written as a return value.
                    _result2.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            // Matches IBinder.INTERFACE_TRANSACTION and answers with the descriptor string.
            case 1598968902:
                reply.writeString("anetwork.channel.aidl.ParcelableFuture");
                break;
            default:
                // Unknown codes return Binder's default result directly, skipping the final return
                // true.
                return super.onTransact(code, data, reply, flags);
        }
        return true;
    }
}
