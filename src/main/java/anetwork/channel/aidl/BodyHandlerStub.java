/*
 * Lets another process pull a request body from a local IBodyHandler. The constructor registers
 * the stub under its descriptor, and onTransact decodes each incoming call, forwards it to the
 * handler and writes the result. asInterface gives the caller the local object when the binder
 * lives in the same process and a BodyHandlerProxy otherwise, so ParcelableRequest can read the
 * body either way.
 */
package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import anetwork.channel.IBodyHandler;

/**
 * Server side of ParcelableBodyHandler over a caller's IBodyHandler, with the codes of
 * BodyHandlerProxy: the buffer goes back after the count.
 */
public class BodyHandlerStub extends Binder implements ParcelableBodyHandler {
    private static final String DESCRIPTOR = "anetwork.channel.aidl.ParcelableBodyHandler";
    private IBodyHandler handler;

    public BodyHandlerStub(IBodyHandler handler) {
        this.handler = handler;
        attachInterface(this, DESCRIPTOR);
    }

    static ParcelableBodyHandler asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return iin instanceof ParcelableBodyHandler ? (ParcelableBodyHandler) iin : new BodyHandlerProxy(obj);
    }

    @Override
    public int handleBody(byte[] buffer) {
        return handler.read(buffer);
    }

    @Override
    public boolean isCompleted() {
        return handler.isCompleted();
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
                // The caller's buffer arrives as a new array; the handler fills this array, and
                // writing it back after the count is how the bytes reach the caller.
                byte[] buffer = data.createByteArray();
                int result = handleBody(buffer);
                reply.writeNoException();
                reply.writeInt(result);
                reply.writeByteArray(buffer);
                return true;
            }
            case 2:
                data.enforceInterface(DESCRIPTOR);
                boolean completed = isCompleted();
                reply.writeNoException();
                // Booleans travel as ints, 1 or 0.
                reply.writeInt(completed ? 1 : 0);
                return true;
            // Answers the framework's descriptor query.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
