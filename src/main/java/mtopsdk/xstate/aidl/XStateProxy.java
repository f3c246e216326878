/*
 * Client side of the IXState binder. Each method obtains two Parcels and writes the interface
 * token and arguments. It sends them with a fixed transaction code, rethrows any exception the
 * service recorded, reads any result, and recycles both parcels in finally. The codes (1 query, 2
 * fetch, 3 store, 4 clear, 5 reset) and the argument order must match XStateStub.onTransact.
 */
package mtopsdk.xstate.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class XStateProxy implements IXState
{
  /**
   * Binder received from XStateStub.asInterface when no local IXState is attached to it.
   */
  private IBinder remote;

  XStateProxy(IBinder remote)
  {
    this.remote = remote;
  }

  @Override
  public final String query(String key)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      // The stub checks this token with enforceInterface before reading any arguments.
      data.writeInterfaceToken("mtopsdk.xstate.aidl.IXState");
      data.writeString(key);
      // Flags 0 makes the call synchronous, so reply is filled when transact returns.
      remote.transact(1, data, reply, 0);
      // Rethrows an exception written by the service before the result string is read.
      reply.readException();
      return reply.readString();
    }
    finally
    {
      // Runs even after an exception, returning both parcels to the pool.
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void clear()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("mtopsdk.xstate.aidl.IXState");
      remote.transact(4, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void store(String key, String value)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("mtopsdk.xstate.aidl.IXState");
      data.writeString(key);
      // The key is written before the value because the stub reads them in that order.
      data.writeString(value);
      remote.transact(3, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final IBinder asBinder()
  {
    return remote;
  }

  @Override
  public final String fetch(String key)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("mtopsdk.xstate.aidl.IXState");
      data.writeString(key);
      remote.transact(2, data, reply, 0);
      reply.readException();
      return reply.readString();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void reset()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("mtopsdk.xstate.aidl.IXState");
      // Code 5 must match the reset case in XStateStub.onTransact.
      remote.transact(5, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
}
