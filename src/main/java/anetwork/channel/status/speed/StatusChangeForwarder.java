/*
 * Listener that records each new network type on its owning SpeedMeter's model. While the app is
 * in the foreground, it also clears old times and restarts measuring on the singleton meter.
 */
package anetwork.channel.status.speed;

import anetwork.channel.network.NetType;
import anetwork.channel.status.NetworkStatusListener;

final class StatusChangeForwarder implements NetworkStatusListener {
   private SpeedMeter owner;

   StatusChangeForwarder(SpeedMeter owner) {
      this.owner = owner;
   }

   @Override
   public final void onNetworkStatusChanged(NetType netType) {
      SpeedMeter speedMeter = SpeedMeter.getInstance();
      if(this.owner.speedModel != null) {
         this.owner.speedModel.setNetworkType(netType);
      }

      if(!mtopsdk.xstate.XState.isAppBackground() && speedMeter != null) {
         speedMeter.speedModel.reset();
         speedMeter.startMeter();
      }

   }
}
