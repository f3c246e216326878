package anetwork.channel.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Network service used across processes. The proxy sends execute as code 1, asyncExecute as 2,
 * sendRequest as 3, addMsgListenerNamed as 4 and addMsgListener as 5.
 */
public interface RemoteNetwork extends IInterface {
    ParcelableFuture asyncExecute(ParcelableRequest parcelableRequest, NetworkListener networkListener) throws RemoteException;

    void addMsgListener(MsgListener msgListener) throws RemoteException;

    void addMsgListenerNamed(MsgListener msgListener, String str) throws RemoteException;

    NetworkResponse execute(ParcelableRequest parcelableRequest) throws RemoteException;

    void sendRequest(ParcelableRequest parcelableRequest) throws RemoteException;
}
