/*
 * Process-wide singleton that keeps the registered network status listeners and calls each of them
 * with the new network type on notification. Its init stores the Context and sets up the speed
 * meter. Because the facade assigns manager before calling init, the speed meter's own listener
 * registration through the facade succeeds.
 */
package anetwork.channel.status;

import android.content.Context;

import anetwork.channel.network.NetType;
import anetwork.channel.status.speed.SpeedMeter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NetworkStatusMonitor {
   private static NetworkStatusMonitor instance;
   private Context context;
   private List listeners = new CopyOnWriteArrayList();

   private NetworkStatusMonitor() {
   }

   public static synchronized NetworkStatusMonitor getInstance() {
      if(instance == null) {
         instance = new NetworkStatusMonitor();
      }

      return instance;
   }

   public final void init(Context context) {
      this.context = context;
      SpeedMeter.init(this.context);
   }

   public final void addListener(NetworkStatusListener listener) {
      if(listener != null) {
         synchronized(this.listeners) {
            this.listeners.add(listener);
         }
      }

   }

   public final void notifyListeners(NetType netType) {
      // Listeners run on the caller's thread while the list lock is held, so a slow listener also
      // delays addListener calls from other threads.
      synchronized(this.listeners) {
         for(NetworkStatusListener listener : (List<NetworkStatusListener>)this.listeners) {
            listener.onNetworkStatusChanged(netType);
         }

      }
   }
}
