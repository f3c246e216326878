/*
 * Binder interface for a listener that receives string messages and can take further listeners.
 */
package anetwork.channel.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface MsgListener extends IInterface {
    void sendMessage(String message) throws RemoteException;

    boolean addListener(MsgListener msgListener) throws RemoteException;
}
