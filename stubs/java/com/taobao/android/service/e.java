// Stand-in for outside code that cannot be had (not in any Maven artifact): only the members
// the program calls, written for this project.
package com.taobao.android.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Looks up a service by its interface: binds the app's own service whose intent action is the
 * interface's name and returns its local binder object when that implements the interface. Null
 * when the app declares no such service, the bind fails or takes over 5 seconds. Blocks: not for
 * the main thread.
 */
public final class e {
    private e() {
    }

    public static Object a(Context context, Class<?> serviceInterface) {
        if (context == null || serviceInterface == null) {
            return null;
        }
        Intent intent = new Intent(serviceInterface.getName()).setPackage(context.getPackageName());
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            return null;
        }
        final BlockingQueue<IBinder> bound = new ArrayBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    bound.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        try {
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            IBinder binder = bound.poll(5, TimeUnit.SECONDS);
            IInterface local = binder == null ? null : binder.queryLocalInterface(serviceInterface.getName());
            return serviceInterface.isInstance(local) ? local : null;
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
