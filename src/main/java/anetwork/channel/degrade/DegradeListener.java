/*
 * Forwards every event of a request to the caller's listener. When the request finishes,
 * markDegraded records the endpoint in DegradeCache first. Subclasses override markDegraded to
 * choose what gets marked, or to mark nothing. A null caller listener is tolerated by every
 * method.
 */
package anetwork.channel.degrade;

import android.os.RemoteException;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.DefaultProgressEvent;
import anetwork.channel.aidl.NetworkListener;
import anetwork.channel.aidl.NetworkListenerStub;
import anetwork.channel.aidl.ParcelableHeader;
import anetwork.channel.aidl.ParcelableObject;

/**
 * The listener of a request sent again after its SPDY try failed: when it ends, the SPDY
 * endpoint (hostKey) is marked degraded, to be tried again later (DegradeCache), and the events go
 * on to the caller's listener.
 */
class DegradeListener extends NetworkListenerStub {
    private NetworkListener listener;
    final String hostKey;

    /**
     * The network argument is accepted for subclasses' constructor signatures and is not stored
     * here.
     */
    DegradeListener(DegradableNetwork network, NetworkListener listener, String hostKey) {
        this.listener = listener;
        this.hostKey = hostKey;
    }

    /** Marks the endpoint as degraded, recoverable. */
    void markDegraded() {
        // Records hostKey as SPDY-degraded in DegradeCache.
        DegradeCache.putSpdyDegrade(hostKey, true);
    }

    @Override
    public byte getState() throws RemoteException {
        // Without a caller listener the state is 0.
        return listener == null ? 0 : listener.getState();
    }

    @Override
    public void onFinished(DefaultFinishEvent event, ParcelableObject context) throws RemoteException {
        // Marks before forwarding, so the mark is set even when the caller's listener is null or
        // its onFinished throws.
        markDegraded();
        if (listener != null) {
            listener.onFinished(event, context);
        }
    }

    @Override
    public void onProgress(DefaultProgressEvent event, ParcelableObject context) throws RemoteException {
        if (listener != null) {
            listener.onProgress(event, context);
        }
    }

    @Override
    public boolean onResponseHeader(int code, ParcelableHeader header, ParcelableObject context) throws RemoteException {
        // With no listener, true is returned, as if the header had been accepted.
        return listener == null || listener.onResponseHeader(code, header, context);
    }

    @Override
    public boolean onRedirect(int code, String host, String ip, int port) throws RemoteException {
        // With no listener, false is returned: nobody takes the failed request over.
        return listener != null && listener.onRedirect(code, host, ip, port);
    }
}
