/*
 * Launcher stand-in (outside code: the launcher is another app, the service's client). It binds to
 * DesktopConfigService as a launcher does, under Robolectric, and calls the binder through
 * IBinder.transact with IDesktopConfigService's codes.
 */
package com.yunos.tv.launchercust.standin;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.yunos.tv.launchercust.core.DesktopConfigService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;

public final class Launcher {
    public static final String DESCRIPTOR = "com.yunos.tv.launchercust.api.IDesktopConfigService";

    private ServiceController<DesktopConfigService> controller;
    private IBinder binder;

    /** Creates the service once and binds with the given extras; returns the binder or null. */
    public IBinder bind(Bundle extras) {
        Intent intent = new Intent().putExtras(extras);
        if (controller == null) {
            controller = Robolectric.buildService(DesktopConfigService.class, intent).create();
        }
        binder = controller.get().onBind(intent);
        return binder;
    }

    public static Bundle extras(String... keyValues) {
        Bundle extras = new Bundle();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if ("config_entry_size".equals(keyValues[i])) {
                extras.putInt(keyValues[i], Integer.parseInt(keyValues[i + 1]));
            } else {
                extras.putString(keyValues[i], keyValues[i + 1]);
            }
        }
        return extras;
    }

    public DesktopConfigService service() {
        return controller.get();
    }

    public void unbind() {
        controller.destroy();
    }

    /** Code 1 queryItems. */
    public Map queryItems(String position, int width, int height) throws RemoteException {
        Parcel reply = call(1, data -> {
            data.writeString(position);
            data.writeInt(width);
            data.writeInt(height);
        });
        Map result = reply.readHashMap(getClass().getClassLoader());
        reply.recycle();
        return result;
    }

    /** Code 2 storeItem and code 5 exposeItem (with a trace id). */
    public void launch(String position, Intent intent, String traceId, boolean expose) throws RemoteException {
        call(expose ? 5 : 2, data -> {
            data.writeString(position);
            if (intent == null) {
                data.writeInt(0);
            } else {
                data.writeInt(1);
                intent.writeToParcel(data, 0);
            }
            if (expose) {
                data.writeString(traceId);
            }
        }).recycle();
    }

    /** Code 3 reportShortcut (an unforced sync) and code 4 removeItem (a forced one). */
    public void sync(String launcherCode, boolean force) throws RemoteException {
        call(force ? 4 : 3, data -> data.writeString(launcherCode)).recycle();
    }

    /** Code 6 hasValue. */
    public boolean hasValue(String position, String packageName) throws RemoteException {
        Parcel reply = call(6, data -> {
            data.writeString(position);
            data.writeString(packageName);
        });
        boolean result = reply.readInt() != 0;
        reply.recycle();
        return result;
    }

    /** Code 7 commitEvent with an LctsEvent parcel: type, name, extras. */
    public void commitEvent(int type, String name, Bundle extras) throws RemoteException {
        call(7, data -> {
            data.writeInt(1);
            data.writeInt(type);
            data.writeString(name);
            data.writeBundle(extras);
        }).recycle();
    }

    /** The binder's interface descriptor, asked as a client asks it. */
    public String descriptor() throws RemoteException {
        return binder.getInterfaceDescriptor();
    }

    private interface Writer {
        void write(Parcel data);
    }

    private Parcel call(int code, Writer writer) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        writer.write(data);
        binder.transact(code, data, reply, 0);
        data.recycle();
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    /** Waits for the sync threads that the service started. */
    public static void awaitSync() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("Data_Sync_Thread".equals(thread.getName())) {
                thread.join(20000L);
            }
        }
    }
}
