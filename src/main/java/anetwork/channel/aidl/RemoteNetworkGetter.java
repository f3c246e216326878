/*
 * Binder interface that hands out a RemoteNetwork chosen by an integer type.
 */
package anetwork.channel.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteNetworkGetter extends IInterface {
    RemoteNetwork getNetwork(int type) throws RemoteException;
}
