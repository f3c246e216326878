/*
 * Service-side getter that builds a new network object on every call, each one created with the
 * NetworkService's context.
 */
package anetwork.channel.aidl;

import anetwork.channel.degrade.DegradableNetwork;
import anetwork.channel.spdy.NetworkDelegate;
import anetwork.channel.network.DefaultNetwork;

final class RemoteNetworkGetterImpl extends RemoteNetworkGetterStub {
    private NetworkService service;

    RemoteNetworkGetterImpl(NetworkService networkService) {
        this.service = networkService;
    }

    @Override
    public final RemoteNetwork getNetwork(int type) {
        RemoteNetworkStub remoteNetwork;
        // Type 1 gives NetworkDelegate and type 2 gives DegradableNetwork. Any other value, such
        // as 0 or -1, falls back to DefaultNetwork, so the result is never null.
        switch (type) {
            case 1:
                remoteNetwork = new NetworkDelegate(this.service.context);
                break;
            case 2:
                remoteNetwork = new DegradableNetwork(this.service.context);
                break;
            default:
                remoteNetwork = new DefaultNetwork(this.service.context);
                break;
        }
        return remoteNetwork;
    }
}
