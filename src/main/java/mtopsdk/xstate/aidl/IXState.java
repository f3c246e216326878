/*
 * Binder interface for a cross-process string key/value store, served by XStateStub and called
 * remotely through XStateProxy.
 */
package mtopsdk.xstate.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IXState extends IInterface
{

  /**
   * Every method throws RemoteException when the binder call fails.
   */
  public abstract String query(String key)
    throws RemoteException;

  public abstract void clear()
    throws RemoteException;

  public abstract void store(String key, String value)
    throws RemoteException;

  public abstract String fetch(String key)
    throws RemoteException;

  public abstract void reset()
    throws RemoteException;
}
