/*
 * Reacts to connectivity broadcasts for NetworkMonitor. When a usable network appears whose type
 * differs from the monitor's recorded type, it stores the new type, clears HttpDnsConfig's failure
 * counter and asks the service for a network-change request. Losing the network changes nothing,
 * so dropping and regaining the same type sends no request.
 */
package com.selrenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkChangeReceiver extends BroadcastReceiver {
	private NetworkMonitor netMonitor;

    NetworkChangeReceiver(NetworkMonitor monitor)
    {
    	super();
    	netMonitor = monitor;
    }
    	
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		HttpDnsLogger.logError("httpdns", "context onreceive :" + context);
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
			if (activeInfo == null) // 没有可用网络
			{

			} else {
				if (activeInfo.isAvailable()) // 有可用网络
				{
					NetworkType newType = netMonitor.getNetworkType();
					boolean networkChanged = false;
					// The compare-and-set runs under the monitor's lock, so two broadcasts cannot
					// both report the same change.
					synchronized (netMonitor) {
						if (newType != netMonitor.currentNetworkType) {
							networkChanged = true;
							netMonitor.currentNetworkType = newType;
						}
					}

					if (networkChanged) {
                        HttpDnsLogger.logDebug("httpdns", "httpdns network change");
						HttpDnsConfig.getInstance().resetFailCount();
						ServiceHolder.service.sendRequest(RequestType.HTTPDNSREQUEST_NETWORKCHANGE);
					}
				} else {

				}
			}
		} 
	}


}
