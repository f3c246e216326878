/*
 * Sits between the SPDY stack and the caller's listener. Ordinary events are forwarded by the
 * inherited methods without any DegradeCache mark. A failure, reported through onRedirect, is
 * handed to DegradableNetwork.degrade together with the original request and the shared
 * DegradeResult, so a resent request can replace the SPDY future.
 */
package anetwork.channel.degrade;

import anetwork.channel.aidl.NetworkListener;
import anetwork.channel.aidl.ParcelableRequest;

/**
 * The listener of a SPDY request of DegradableNetwork: passes its events on to the caller's
 * listener (as DegradeListener, marking nothing), and when the SPDY stack asks whether the failed
 * request is taken over (onRedirect), lets DegradableNetwork send it again over a weaker channel.
 */
final class SpdyListener extends DegradeListener {
    private DegradableNetwork network;
    private NetworkListener listener;
    private ParcelableRequest request;
    private DegradeResult result;

    SpdyListener(DegradableNetwork network, NetworkListener listener, ParcelableRequest request, DegradeResult result) {
        // A null hostKey is passed because this class never marks an endpoint.
        super(network, listener, null);
        this.network = network;
        this.listener = listener;
        this.request = request;
        this.result = result;
    }

    @Override
    void markDegraded() {
    }

    @Override
    public boolean onRedirect(int code, String host, String ip, int port) {
        // Whatever degrade returns goes back to the stack as the answer to whether the request is
        // taken over.
        return network.degrade(code, host, ip, port, request, listener, result);
    }
}
