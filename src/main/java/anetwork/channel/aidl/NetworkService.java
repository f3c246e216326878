/*
 * Android service that prepares the network SDK when it is created and gives every binding client
 * a new RemoteNetworkGetterImpl for this service.
 */
package anetwork.channel.aidl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anetwork.channel.degrade.DegradeCache;
import anetwork.channel.dns.DnsManager;
import anetwork.channel.status.NetworkStatusFacade;
import anetwork.channel.storage.LocalStorage;

/**
 * The network SDK's service: its binder is a RemoteNetworkGetter that hands out the HTTP (type 0),
 * SPDY (type 1) and degradable (type 2) networks. It starts HTTP-DNS and the network status watch.
 */
public class NetworkService extends Service {
    Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context, not the service, is stored and passed to each init call.
        this.context = getApplicationContext();
        DnsManager.init(this.context);
        LocalStorage.init(this.context);
        NetworkStatusFacade.init(this.context);
        DegradeCache.registerNetworkListener();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new getter object is made on each onBind call.
        return new RemoteNetworkGetterImpl(this);
    }
}
