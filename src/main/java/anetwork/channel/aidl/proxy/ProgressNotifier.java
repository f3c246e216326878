/*
 * A Runnable that delivers one progress event: when run, it passes the stored piece of the body
 * and the wrapper's callbackToken to the listener, so the call can be posted and made later on
 * another thread.
 */
package anetwork.channel.aidl.proxy;

import anetwork.channel.ProgressListener;
import anetwork.channel.aidl.DefaultProgressEvent;

/**
 * Hands one piece of the body to the caller's ProgressListener, with the wrapper's context.
 */
final class ProgressNotifier implements Runnable {
    private ParcelableNetworkListenerWrapper wrapper;
    private DefaultProgressEvent event;
    private ProgressListener listener;

    ProgressNotifier(ParcelableNetworkListenerWrapper wrapper, DefaultProgressEvent event, ProgressListener listener) {
        this.wrapper = wrapper;
        this.event = event;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The token is read from the wrapper at run time, so a change made to it before the
        // runnable runs is seen.
        this.listener.onDataReceived(this.event, this.wrapper.callbackToken);
    }
}
