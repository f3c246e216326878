package mtopsdk.xstate.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base for IXState. The transaction codes 1 to 5 here must stay in step with the
 * codes XStateProxy sends.
 */
public abstract class XStateStub extends Binder implements IXState
{

  public XStateStub()
  {
    // Registers this object so queryLocalInterface can return it directly to callers in the same
    // process.
    attachInterface(this, "mtopsdk.xstate.aidl.IXState");
  }

  /**
   * Returns null for a null binder. Returns the local object when it is in the same process;
   * otherwise wraps the binder in an XStateProxy.
   */
  public static IXState asInterface(IBinder ibinder)
  {
    if(ibinder == null)
      return null;
    IInterface iinterface = ibinder.queryLocalInterface("mtopsdk.xstate.aidl.IXState");
    if(iinterface != null && (iinterface instanceof IXState))
      return (IXState)iinterface;
    else
      return new XStateProxy(ibinder);
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }

  @Override
  public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
    throws RemoteException
  {
    switch(i)
    {
    // Same value as IBinder.INTERFACE_TRANSACTION. It answers with the interface descriptor.
    case 1598968902: 
      parcel1.writeString("mtopsdk.xstate.aidl.IXState");
      return true;

    case 1:
      // Rejects parcels that do not start with the token XStateProxy writes first.
      parcel.enforceInterface("mtopsdk.xstate.aidl.IXState");
      String s = query(parcel.readString());
      parcel1.writeNoException();
      parcel1.writeString(s);
      return true;

    case 2:
      parcel.enforceInterface("mtopsdk.xstate.aidl.IXState");
      String s1 = fetch(parcel.readString());
      parcel1.writeNoException();
      parcel1.writeString(s1);
      return true;

    case 3:
      parcel.enforceInterface("mtopsdk.xstate.aidl.IXState");
      // Reads the key, then the value, in the order XStateProxy.store writes them.
      store(parcel.readString(), parcel.readString());
      parcel1.writeNoException();
      return true;

    case 4:
      parcel.enforceInterface("mtopsdk.xstate.aidl.IXState");
      clear();
      parcel1.writeNoException();
      return true;

    case 5:
      parcel.enforceInterface("mtopsdk.xstate.aidl.IXState");
      reset();
      parcel1.writeNoException();
      return true;
    }
    // Unknown codes fall through to Binder's default handling.
    return super.onTransact(i, parcel, parcel1, j);
  }
}
