/*
 * Binder interface for the callbacks of a network request: progress, completion, response headers
 * and redirects, plus a byte state that can be queried. onResponseHeader and onRedirect return a
 * boolean to the caller.
 */
package anetwork.channel.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface NetworkListener extends IInterface {
    byte getState() throws RemoteException;

    void onFinished(DefaultFinishEvent defaultFinishEvent, ParcelableObject parcelableObject) throws RemoteException;

    void onProgress(DefaultProgressEvent defaultProgressEvent, ParcelableObject parcelableObject) throws RemoteException;

    boolean onResponseHeader(int code, ParcelableHeader header, ParcelableObject context) throws RemoteException;

    boolean onRedirect(int code, String host, String ip, int port) throws RemoteException;
}
