/*
 * Routes network requests either to a network object fetched from a bound service or to a local
 * network chosen by type. The synchronous send resolves its delegate lazily in three steps: get
 * the service interface, ask it for a network of this proxy's type, and fall back to a local
 * network if that yields null. Delegate failures are logged, reported and turned into a -12 result
 * instead of being thrown. The asynchronous send returns a future at once; if no delegate exists
 * yet, the request is queued in shared static collections and replayed by callAll2 once binding
 * has either failed or produced the service. The service handle, the bind-failure flag, the queues
 * and the connection are static, so every proxy instance shares them.
 */
package anetwork.channel.aidl.proxy;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.RemoteException;

import anetwork.channel.Network;
import anetwork.channel.Request;
import anetwork.channel.Response;
import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.LocalNetwork;
import anetwork.channel.aidl.NetworkCall;
import anetwork.channel.aidl.NetworkGetter;
import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.aidl.ParcelableRequest;
import anetwork.channel.aidl.RemoteNetwork;
import anetwork.channel.connection.ConnectionNetwork;
import anetwork.channel.degrade.DegradableNetwork;
import anetwork.channel.response.ResponseNetwork;

import com.taobao.android.service.ServiceBinder;
import com.taobao.nbcache.ExceptionUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Future;

import mtopsdk.common.utadapter.UTAdapterUtil;
import mtopsdk.common.util.TBSdkLog;

public class NetworkProxy implements Network {
    Context context = null;
    RemoteNetwork remoteNetwork;
    int networkType = 0;
    
    /**
     * Shared service handle; bindService sets it, and while it is non-null
     * getRemoteNetworkInstance asks it for networks.
     */
    static NetworkGetter remoteService = null;
    /**
     * Maps each queued future to its callable; callAll2 empties it after replaying the queue.
     */
    static Hashtable pendingFutures = new Hashtable();
    /**
     * Queued callables, guarded by locking on the list itself; callAll2 drains them in insertion
     * order.
     */
    static ArrayList pendingCalls = new ArrayList();
    
    /**
     * Once true, send skips the remote lookup and goes straight to a local network; asyncSend
     * overwrites it with each bind result.
     */
    static boolean bindFailed = false;
    
    protected NetworkProxy(Context context, int type) {
        this.context = context;
        this.networkType = type;
    }
    
    /**
     * Class-level synchronization serializes lookups across all proxies; returns null when there
     * is no service or the lookup throws, and reports the failure with the URL host or an empty
     * host.
     */
    private synchronized static RemoteNetwork getRemoteNetworkInstance(int type, URL url) {
        TBSdkLog.i("ANet.NetworkProxy", "[getRemoteNetworkInstance] type=" + type);
        RemoteNetwork network = null;
        if (remoteService != null) {
            try {
                network = remoteService.getNetwork(type);
            } catch (Throwable e) {
                TBSdkLog.e("ANet.NetworkProxy", "get RemoteNetwork Delegate failed.", e);
                Map<String, String> arg = ExceptionUtil.buildMessage("get RemoteNetwork Delegate failed.", e);
                UTAdapterUtil.commit("Page_Net_Exception", 65114, 232, "", url == null?"":url.getHost(), arg);
            }
        }
        return network;
    }

    /**
     * Type 1 gives ResponseNetwork, type 2 DegradableNetwork, and 0 or any other value
     * ConnectionNetwork, so the result is never null.
     */
    static RemoteNetwork getLocalNetworkInstance(Context context, int type) {
        TBSdkLog.i("ANet.NetworkProxy", "[getLocalNetworkInstance] type=" + type);
        LocalNetwork localNetwork = null;
        switch (type) {
            case 1:
                localNetwork = new ResponseNetwork(context);
                break;
            case 2:
                localNetwork = new DegradableNetwork(context);
                break;
            case 0:
            default:
                localNetwork = new ConnectionNetwork(context);
                break;
        }
        return localNetwork;
    }

    @Override
    public final Response send(Request request) {
        long startTime = System.currentTimeMillis();
        TBSdkLog.d("ANet.NetworkProxy", "[syncSend] startTime="+startTime);
        // The delegate is resolved once per instance and then reused; after this block it is
        // non-null because the local fallback always produces one.
        if (remoteNetwork == null) {
            if(remoteService == null) {
                bindService(context, request.getURL());
            }
            if (!bindFailed) {
                remoteNetwork = getRemoteNetworkInstance(networkType, request.getURL());
            }
            if (remoteNetwork == null) {
                remoteNetwork = getLocalNetworkInstance(context, networkType);
            }
        }
      
        ParcelableRequest pRequest = new ParcelableRequest(request);
        // The timestamp is taken before delegate resolution, so any binding time counts toward the
        // request's start time.
        pRequest.startTime = startTime;
        NetworkResponse response = null;
        try {
            response = this.remoteNetwork.send(pRequest);
        } catch (Throwable e) {
            TBSdkLog.e("ANet.NetworkProxy", "call asyncSend method failed.", e);
            Map<String, String> arg = ExceptionUtil.buildMessage("call asyncSend method failed.", e);
            UTAdapterUtil.commit("Page_Net_Exception", 65114, 231, "", pRequest.getUrl() == null?"":pRequest.getUrl().getHost(), arg);
            TBSdkLog.e("ANet.NetworkProxy", "[syncRemoteCallFailed]", e);
            // Any throwable from the delegate becomes a response with code -12 rather than
            // propagating to the caller.
            response = new NetworkResponse(-12);
        }
        return response;
    }
    
    /**
     * Tries only when nothing is resolved and no earlier attempt failed; a throwing lookup sets
     * bindFailed so later sends go straight to the local network.
     */
    private void bindService(Context context, URL url) {
        TBSdkLog.i("ANet.NetworkProxy", "bindService");
        if (context != null  && remoteNetwork == null && 
                bindFailed == false && remoteService == null) {
            try {
                remoteService = (NetworkGetter) ServiceBinder.getService(this.context.getApplicationContext(), NetworkGetter.class);
            } catch (Throwable e) {
                bindFailed = true;
                TBSdkLog.e("ANet.NetworkProxy", "get service interface failed.", e);
                Map<String, String> arg = ExceptionUtil.buildMessage("get service interface failed.", e);
                UTAdapterUtil.commit("Page_Net_Exception", 65114, 232, "", url == null?"":url.getHost(), arg);
            }
        } 
    }
    
    /**
     * Returns null when the delegate is null; if the delegate throws, the listener is told the
     * request finished with -12 and a FailedCall with the same code is returned, so both paths
     * report the failure.
     */
    final NetworkCall redirectAsyncCall(RemoteNetwork delegate, ParcelableRequest pRequest, ParcelableNetworkListenerWrapper listenerWrapper) {
      NetworkCall asyncCall= null;
      TBSdkLog.i("ANet.NetworkProxy", "[redirectAsyncCall]");
      if(delegate != null) {
          try{
              asyncCall = delegate.sendAsync(pRequest, listenerWrapper);
          } catch (Throwable e) {
              TBSdkLog.e("ANet.NetworkProxy", "call asyncSend(pRequest, listenerWrapper) method exception.", e);
              Map<String, String> arg = ExceptionUtil.buildMessage("call asyncSend(pRequest, listenerWrapper) method exception.", e);
              UTAdapterUtil.commit("Page_Net_Exception", 65114, 231, "", pRequest.getUrl() == null?"":pRequest.getUrl().getHost(), arg);
              if(listenerWrapper != null) {
                  try {
                      listenerWrapper.onFinished(new DefaultFinishEvent(-12), null);
                  } catch (RemoteException e2) {
                      TBSdkLog.e("ANet.NetworkProxy", "[asyncSend] callback-listenerWrapper.onFinished", e2);
                  }
              }
              asyncCall = new FailedCall(this, -12);
          }
    
      }
      return asyncCall;
      
    }
    
    @Override
    public final Future asyncSend(Request request, Object context1, Handler handler,
            android.support.v4.content.NetworkCallback callback) {
        long startTime = System.currentTimeMillis();
        TBSdkLog.d("ANet.NetworkProxy", "[asyncSend build 1] startTime="+startTime);
        NetworkFuture future = new NetworkFuture();
        ParcelableNetworkListenerWrapper listenerWrapper = null;
        // A wrapper is built only when there is a callback or handler; otherwise null is passed
        // and no callbacks are delivered.
        if(callback != null || handler != null) {
            listenerWrapper = new ParcelableNetworkListenerWrapper(callback, handler, context1);
        }
    
        ParcelableRequest pRequest = new ParcelableRequest(request);
        pRequest.startTime = startTime;
        // Unlike send, there is no local fallback here; without a service the request is queued
        // instead.
        if (remoteService != null && remoteNetwork == null) {
            remoteNetwork = getRemoteNetworkInstance(networkType, request.getURL());
        }
        if (remoteNetwork == null) {
            // Queue the request until the remote service binding has been resolved.
            NetworkProxyCallable task = new NetworkProxyCallable(this, new ProxyTask(this, request, pRequest, 
                    listenerWrapper, future));
            // The task goes into both collections; only the list is guarded by its own lock, since
            // Hashtable synchronizes itself.
            pendingFutures.put(future, task);
            synchronized(pendingCalls) {
                pendingCalls.add(task);
            }
            future.setCallable(task);
            Context bindContext = this.context;
            TBSdkLog.i("ANet.NetworkProxy", "[asyncBindService]");
            if(bindContext != null) {
               // The flag is overwritten with this bind result, so a successful bind clears an
               // earlier failure.
               bindFailed = !ServiceBinder.bind(bindContext.getApplicationContext(), NetworkGetter.class, serviceConnection);
               TBSdkLog.i("ANet.NetworkProxy", "bBindFailed:" +bindFailed +" mGetter:" +remoteService);
               // Replays at once if binding failed outright or the service is already available;
               // otherwise queued tasks wait for a later callAll2.
               if (bindFailed == true || remoteService != null) {
                   callAll2();
               }
            }
        } else {
            future.setCall(redirectAsyncCall(this.remoteNetwork, pRequest, listenerWrapper));
        }
        return future;
    }
    
    private static ServiceConnection serviceConnection = new NetworkServiceConnection();
    
    /**
     * Each queued task runs in order while pendingCalls is locked; an exception is logged and the
     * loop moves on, so one failing task does not block the rest, and both queues are emptied
     * afterward.
     */
    static void callAll2() {
        TBSdkLog.i("ANet.NetworkProxy", "[callAll]" + pendingCalls.size());
        synchronized(pendingCalls) {
            for (int i = 0; i < pendingCalls.size(); i++) {
                NetworkProxyCallable task = (NetworkProxyCallable) pendingCalls.get(i);
               if(task != null) {
                   try {
                       task.call();
                   } catch (Exception e) {
                       TBSdkLog.e("ANet.NetworkProxy", "callAll() exception", e);
                   }
                  
               }
            }
            pendingCalls.clear();
        }
        // Any failure while clearing the future map is swallowed.
        try{
            pendingFutures.clear();
        }catch (Throwable e) {
           
        }
    }

}
