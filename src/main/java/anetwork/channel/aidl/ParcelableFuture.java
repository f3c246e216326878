/*
 * ParcelableFutureProxy implements it for a remote future, sending cancel, isCancelled, isDone and
 * getResponse as codes 1 to 4; a null response means none came back.
 */
package anetwork.channel.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * A request in flight, across processes. getResponse waits at most the given ms.
 */
public interface ParcelableFuture extends IInterface {
    boolean cancel(boolean mayInterruptIfRunning) throws RemoteException;

    boolean isCancelled() throws RemoteException;

    boolean isDone() throws RemoteException;

    NetworkResponse getResponse(long timeout) throws RemoteException;
}
