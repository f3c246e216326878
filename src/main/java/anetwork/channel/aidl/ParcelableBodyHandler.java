/*
 * Implemented by BodyHandlerStub on the side that owns the body, with BodyHandlerProxy for other
 * processes.
 */
package anetwork.channel.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * A request body across processes: handleBody fills the buffer and returns the count.
 */
public interface ParcelableBodyHandler extends IInterface {
    int handleBody(byte[] buffer) throws RemoteException;

    boolean isCompleted() throws RemoteException;
}
