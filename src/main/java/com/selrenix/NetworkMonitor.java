/*
 * Reports the device's current connection type. Once register supplies a Context, it watches
 * connectivity broadcasts through NetworkChangeReceiver, which shares currentNetworkType with this
 * class. getNetworkInfo supplies the net and info query parameters that HttpDnsConfig appends.
 */
package com.selrenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkMonitor {
	private Context context = null;
	
    private BroadcastReceiver receiver = null;
    
    /**
     * Package-private so the receiver can compare and update it while holding this object's lock.
     */
    NetworkType currentNetworkType = NetworkType.HTTPDNS_CONNECTNOTYPE;

    NetworkMonitor()
    {
    	
    }
    
	/**
	 * No Context or no active network gives HTTPDNS_NOTCONNECT. Mobile and wifi map directly, and
	 * any other type becomes HTTPDNS_CONNECTNOTYPE only if it is available.
	 */
	public final NetworkType getNetworkType()
	{
		 NetworkType networkType = NetworkType.HTTPDNS_NOTCONNECT;
		 HttpDnsLogger.logError("httpdns", "context getNetWorkType :" + context);

		 
         if (context == null) {
			return networkType;
		}

         ConnectivityManager connMgr = (ConnectivityManager) context
                 .getSystemService(Context.CONNECTIVITY_SERVICE);

         NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
         if (activeInfo == null) // 没有可用网络
         {
         } else {
             int netType = activeInfo.getType();
             if (netType == ConnectivityManager.TYPE_MOBILE) {
             	networkType = NetworkType.HTTPDNS_MOBILE;
             } else if (netType == ConnectivityManager.TYPE_WIFI) {
             	networkType = NetworkType.HTTPDNS_WIFI;
             } else {
                 if (activeInfo.isAvailable()) // 有可用网络
                 {
                 	networkType = NetworkType.HTTPDNS_CONNECTNOTYPE;
                 }
             }
         }
		 
		 return networkType;
	}
	
    /**
     * Only the first non-null Context is kept and one receiver registered; later calls do nothing.
     */
    public final synchronized void register(Context context) {
        if (context != null && this.context == null)  {
        	
            this.context = context;
            currentNetworkType = getNetworkType();
            receiver = new NetworkChangeReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(receiver, filter);
        }

    }
    
    /**
     * Gives net=-1&info=-1 when no context or active network is available.
     */
    final String getNetworkInfo() {
    	int type = -1;
    	int subType = -1;
    	ConnectivityManager conn = null;
    	NetworkInfo info = null;
    	
    	if (context != null && ((conn = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE)) != null) && ((info = conn.getActiveNetworkInfo()) != null)) {
    		type = info.getType();
    		subType = info.getSubtype();
    	}
    	
    	return String.format("net=%d&info=%d", type, subType);
    }
}
