/*
 * Keeps DegradeCache.currentStatus in step with network status changes and empties both degrade
 * maps through DegradeCache.clearAllDegrade when a change qualifies.
 * DegradeCache.registerNetworkListener installs it.
 */
package anetwork.channel.degrade;

import anetwork.channel.network.NetType;
import anetwork.channel.status.NetworkStatusListener;

import mtopsdk.common.util.TBSdkLog;

final class DegradeNetworkStatusListener implements NetworkStatusListener {
    @Override
    public final void onNetworkStatusChanged(NetType statusNew) {
        // Switching to a network of 3G or better drops every degrade entry
        if (DegradeCache.currentStatus != statusNew && statusNew.ordinal() >= NetType.G3.ordinal()) {
            TBSdkLog.d("ANet.DegradableNetwork", String.format("network status change: %s -> %s, clear all degrade cache", new Object[]{DegradeCache.currentStatus.name(), statusNew.name()}));
            DegradeCache.clearAllDegrade();
        }
        // The status is updated on every call, even when it did not change, so the next comparison
        // is always against the latest status.
        DegradeCache.currentStatus = statusNew;
    }
}
