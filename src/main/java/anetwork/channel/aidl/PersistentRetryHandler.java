/*
 * Binder interface whose single call returns a name string from the remote side.
 */
package anetwork.channel.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface PersistentRetryHandler extends IInterface {
    String getName() throws RemoteException;
}
