package mtopsdk.xstate.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IXState. It marshals each call into a blocking transact on the remote binder.
 */
final class XStateProxy implements IXState
{
  private IBinder remote;

  XStateProxy(IBinder ibinder)
  {
    remote = ibinder;
  }

  @Override
  public final String query(String s)
    throws RemoteException
  {
    Parcel parcel = Parcel.obtain();
    Parcel parcel1 = Parcel.obtain();
    try
    {
      // The token must come first because XStateStub calls enforceInterface before reading any
      // argument.
      parcel.writeInterfaceToken("mtopsdk.xstate.aidl.IXState");
      parcel.writeString(s);
      // Flag 0 means a two-way call, so the thread waits for the reply parcel.
      remote.transact(1, parcel, parcel1, 0);
      // Rethrows any exception the stub recorded, before the result string is read.
      parcel1.readException();
      return parcel1.readString();
    }
    finally
    {
      // Both parcels are recycled in finally, so they go back to the pool even if transact throws.
      parcel1.recycle();
      parcel.recycle();
    }
  }

  @Override
  public final void clear()
    throws RemoteException
  {
    Parcel parcel = Parcel.obtain();
    Parcel parcel1 = Parcel.obtain();
    try
    {
      parcel.writeInterfaceToken("mtopsdk.xstate.aidl.IXState");
      remote.transact(4, parcel, parcel1, 0);
      parcel1.readException();
    }
    finally
    {
      parcel1.recycle();
      parcel.recycle();
    }
  }

  @Override
  public final void store(String s, String s1)
    throws RemoteException
  {
    Parcel parcel = Parcel.obtain();
    Parcel parcel1 = Parcel.obtain();
    try
    {
      parcel.writeInterfaceToken("mtopsdk.xstate.aidl.IXState");
      // Writes the key before the value, matching the read order in XStateStub case 3.
      parcel.writeString(s);
      parcel.writeString(s1);
      remote.transact(3, parcel, parcel1, 0);
      parcel1.readException();
    }
    finally
    {
      parcel1.recycle();
      parcel.recycle();
    }
  }

  @Override
  public final IBinder asBinder()
  {
    // Returns the remote binder, not this proxy.
    return remote;
  }

  @Override
  public final String fetch(String s)
    throws RemoteException
  {
    Parcel parcel = Parcel.obtain();
    Parcel parcel1 = Parcel.obtain();
    try
    {
      parcel.writeInterfaceToken("mtopsdk.xstate.aidl.IXState");
      parcel.writeString(s);
      remote.transact(2, parcel, parcel1, 0);
      parcel1.readException();
      return parcel1.readString();
    }
    finally
    {
      parcel1.recycle();
      parcel.recycle();
    }
  }

  @Override
  public final void reset()
    throws RemoteException
  {
    Parcel parcel = Parcel.obtain();
    Parcel parcel1 = Parcel.obtain();
    try
    {
      parcel.writeInterfaceToken("mtopsdk.xstate.aidl.IXState");
      remote.transact(5, parcel, parcel1, 0);
      parcel1.readException();
    }
    finally
    {
      parcel1.recycle();
      parcel.recycle();
    }
  }
}
