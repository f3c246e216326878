/*
 * Unpacks Binder transactions and dispatches them to the IDesktopConfigService methods a subclass
 * implements. Each code checks the interface token, reads arguments in a fixed order, calls one
 * method and writes a no-exception marker plus any result. The constructor registers the object
 * under the same descriptor string, so the token, the registration and the descriptor reply must
 * stay identical.
 */
package com.yunos.tv.launchercust.api;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public abstract class DesktopConfigServiceStub extends Binder implements IDesktopConfigService {
    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Arguments are read in Java's left-to-right evaluation order, so senders must write them in
     * the order each call lists them.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        LctsEvent event = null;
        Intent intent = null;
        switch (code) {
            case 1:
                data.enforceInterface("com.yunos.tv.launchercust.api.IDesktopConfigService");
                Map _result = queryItems(data.readString(), data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeMap(_result);
                return true;
            case 2:
                data.enforceInterface("com.yunos.tv.launchercust.api.IDesktopConfigService");
                String _arg0 = data.readString();
                // A leading int says whether an Intent follows; zero passes a null intent and
                // reads nothing more for it.
                if (data.readInt() != 0) {
                    intent = Intent.CREATOR.createFromParcel(data);
                }
                storeItem(_arg0, intent);
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface("com.yunos.tv.launchercust.api.IDesktopConfigService");
                reportShortcut(data.readString());
                reply.writeNoException();
                return true;
            case 4:
                data.enforceInterface("com.yunos.tv.launchercust.api.IDesktopConfigService");
                removeItem(data.readString());
                reply.writeNoException();
                return true;
            case 5:
                data.enforceInterface("com.yunos.tv.launchercust.api.IDesktopConfigService");
                String _arg02 = data.readString();
                if (data.readInt() != 0) {
                    intent = Intent.CREATOR.createFromParcel(data);
                }
                // traceId comes after the optional Intent, so with a zero flag it directly follows
                // the flag.
                exposeItem(_arg02, intent, data.readString());
                reply.writeNoException();
                return true;
            case 6:
                data.enforceInterface("com.yunos.tv.launchercust.api.IDesktopConfigService");
                boolean _result2 = hasValue(data.readString(), data.readString());
                reply.writeNoException();
                // The boolean goes back as an int, 1 for true and 0 for false.
                reply.writeInt(_result2 ? 1 : 0);
                return true;
            case 7:
                data.enforceInterface("com.yunos.tv.launchercust.api.IDesktopConfigService");
                // Same flag scheme as the Intent cases: zero passes a null event to commitEvent.
                if (data.readInt() != 0) {
                    event = (LctsEvent) LctsEvent.CREATOR.createFromParcel(data);
                }
                commitEvent(event);
                reply.writeNoException();
                return true;
            // Binder interface descriptor query
            case INTERFACE_TRANSACTION:
                reply.writeString("com.yunos.tv.launchercust.api.IDesktopConfigService");
                return true;
            default:
                // Unknown codes fall back to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
    }

    public DesktopConfigServiceStub() {
        attachInterface(this, "com.yunos.tv.launchercust.api.IDesktopConfigService");
    }
}
