/*
 * Service side of the IXState binder. A subclass implements the five operations, and onTransact
 * decodes each incoming parcel into a call on them. asInterface gives clients the local object
 * when it lives in the same process, or otherwise wraps the binder in an XStateProxy.
 */
package mtopsdk.xstate.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class XStateStub extends Binder implements IXState
{

  public XStateStub()
  {
    // Registering the descriptor lets queryLocalInterface return this object to same-process
    // callers.
    attachInterface(this, "mtopsdk.xstate.aidl.IXState");
  }

  /**
   * Returns null for a null binder. Otherwise it returns the local IXState if one is attached, or
   * else a new proxy.
   */
  public static IXState asInterface(IBinder binder)
  {
    if(binder == null)
      return null;
    IInterface local = binder.queryLocalInterface("mtopsdk.xstate.aidl.IXState");
    if(local != null && (local instanceof IXState))
      return (IXState)local;
    else
      return new XStateProxy(binder);
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    switch(code)
    {
    // Answers with the interface descriptor.
    case INTERFACE_TRANSACTION:
      reply.writeString("mtopsdk.xstate.aidl.IXState");
      return true;

    case 1:
      // Rejects a parcel whose interface token does not match the descriptor.
      data.enforceInterface("mtopsdk.xstate.aidl.IXState");
      String value = query(data.readString());
      // writeNoException comes before the result, so the proxy's readException and then readString
      // line up.
      reply.writeNoException();
      reply.writeString(value);
      return true;

    case 2:
      data.enforceInterface("mtopsdk.xstate.aidl.IXState");
      String fetched = fetch(data.readString());
      reply.writeNoException();
      reply.writeString(fetched);
      return true;

    case 3:
      data.enforceInterface("mtopsdk.xstate.aidl.IXState");
      // Java evaluates the arguments left to right, so the key is read before the value, matching
      // the proxy's write order.
      store(data.readString(), data.readString());
      reply.writeNoException();
      return true;

    case 4:
      data.enforceInterface("mtopsdk.xstate.aidl.IXState");
      clear();
      reply.writeNoException();
      return true;

    case 5:
      data.enforceInterface("mtopsdk.xstate.aidl.IXState");
      reset();
      reply.writeNoException();
      return true;
    }
    // Codes other than 1–5 fall back to Binder's own handling.
    return super.onTransact(code, data, reply, flags);
  }
}
