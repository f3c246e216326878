/*
 * Static entry point that creates and initializes the shared NetworkStatusMonitor and the network
 * helper once. It then forwards listener registration and status-change notifications to that
 * monitor. Calls made before init are silently dropped because manager is still null.
 */
package anetwork.channel.status;

import android.content.Context;

import anetwork.channel.config.ProtocolType;
import anetwork.channel.network.NetType;
import anetwork.channel.network.NetworkStatusHelper;

public final class NetworkStatusFacade {
   private static NetworkStatusMonitor manager;

   /**
    * The method is synchronized and guarded by the null check, so later calls keep the first
    * Context.
    */
   public static synchronized void init(Context context) {
      if(manager == null) {
         manager = NetworkStatusMonitor.getInstance();
         manager.init(context);
         NetworkStatusHelper.init(context);
      }

   }

   public static void addListener(NetworkStatusListener listener) {
      if(manager != null) {
         manager.addListener(listener);
      }

   }

   public static void notifyStatusChanged(NetType netType) {
      if(manager != null) {
         manager.notifyListeners(netType);
      }

   }

   static {
      // The statistics objects are created but not kept.
      new ProtocolStats(ProtocolType.HTTP);
      new ProtocolStats(ProtocolType.SPDY);
   }
}
