/*
 * Receives broadcasts, reads a two-element pair from a_2.getNetworkTypes and passes both elements
 * to every listener registered through addListener, but only when the pair differs from the one
 * last delivered. The last delivered pair is kept between broadcasts, and the whole of onReceive
 * is synchronized.
 */
package org.garnevio.android.library.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.a_2;

import java.util.Iterator;
import java.util.Vector;

/**
 * 网络状态监听器
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    private Vector listeners = new Vector();
    /**
     * Null until the first delivery, so the first non-null pair is always delivered; afterwards it
     * holds the pair most recently sent to listeners.
     */
    private String[] lastNetworkInfo = null;

    public void addListener(ConnectionChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        if (context != null) {
            if (a_2.isConnected(context)) {
                String[] curNetInfo = a_2.getNetworkTypes(context);
                if (curNetInfo != null) {
                    if ((lastNetworkInfo == null)
                            || !lastNetworkInfo[0].equals(curNetInfo[0])
                            || !lastNetworkInfo[1].equals(curNetInfo[1])) {
                        Iterator iterator = listeners.iterator();
                        while (iterator.hasNext()) {
                            ConnectionChangeListener listener = (ConnectionChangeListener) iterator.next();
                            listener.onConnectionChanged(curNetInfo[0], curNetInfo[1]);
                        }
                        // Updated only after all listeners are called, so a broadcast repeating
                        // the same pair notifies no one.
                        lastNetworkInfo = curNetInfo;
                    }
                }
            }
        }
    }
}
