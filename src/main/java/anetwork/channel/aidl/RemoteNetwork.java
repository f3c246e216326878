package anetwork.channel.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Network service used across processes. The proxy sends syncSend as code 1, asyncSend as 2,
 * initPersistentRequest as 3, registerMessageListener as 4 and unregisterMessageListener as 5.
 */
public interface RemoteNetwork extends IInterface {
    ParcelableFuture asyncSend(ParcelableRequest parcelableRequest, NetworkListener networkListener) throws RemoteException;

    void unregisterMessageListener(MsgListener msgListener) throws RemoteException;

    void registerMessageListener(MsgListener msgListener, String name) throws RemoteException;

    NetworkResponse syncSend(ParcelableRequest parcelableRequest) throws RemoteException;

    void initPersistentRequest(ParcelableRequest parcelableRequest) throws RemoteException;
}
