/*
 * A Runnable that delivers one header event: when run, it reads the status code and header map
 * from the ParcelableHeader and passes them, with the wrapper's callbackToken, to the listener, so
 * the call can be posted and made later on another thread.
 */
package anetwork.channel.aidl.proxy;

import anetwork.channel.HeaderListener;
import anetwork.channel.aidl.ParcelableHeader;

/**
 * Hands the status code and headers to the caller's HeaderListener, with the wrapper's context.
 */
final class HeaderNotifier implements Runnable {
    private ParcelableNetworkListenerWrapper wrapper;
    private HeaderListener listener;
    private ParcelableHeader header;

    HeaderNotifier(ParcelableNetworkListenerWrapper wrapper, HeaderListener listener, ParcelableHeader header) {
        this.wrapper = wrapper;
        this.listener = listener;
        this.header = header;
    }

    @Override
    public final void run() {
        // The token is read from the wrapper at run time, not when the notifier is built.
        this.listener.onResponseCode(this.header.getResponseCode(), this.header.getHeader(), this.wrapper.callbackToken);
    }
}
