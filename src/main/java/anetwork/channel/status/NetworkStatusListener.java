/*
 * Callback contract for receiving the new network type whenever a status change is broadcast.
 */
package anetwork.channel.status;

import anetwork.channel.network.NetType;

public interface NetworkStatusListener {
   void onNetworkStatusChanged(NetType netType);
}
