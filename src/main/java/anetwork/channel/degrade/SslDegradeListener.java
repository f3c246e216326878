/*
 * Forwards events just as DegradeListener does, but at finish it marks hostKey as SSL-degraded
 * instead of plain SPDY-degraded.
 */
package anetwork.channel.degrade;

import anetwork.channel.aidl.NetworkListener;

/**
 * As DegradeListener, for a request whose SPDY-over-SSL try failed: the SSL endpoint is marked.
 */
final class SslDegradeListener extends DegradeListener {
    SslDegradeListener(DegradableNetwork network, NetworkListener listener, String hostKey) {
        super(network, listener, hostKey);
    }

    @Override
    void markDegraded() {
        DegradeCache.putSpdySslDegrade(hostKey, true);
    }
}
