/*
 * Routes each request over SPDY, SPDY with 0-RTT SSL, or plain HTTP, choosing by the DegradeCache
 * state for its URL. SPDY sends wrap the listener in a SpdyListener that shares a DegradeResult
 * holder. degrade can start a retry on a weaker channel, record the ip and port in the cache, and
 * store the retry future in that same holder. syncSend is asyncSend with no listener and a bounded
 * wait. Persistent requests and message listeners go only to the SPDY delegate.
 */
package anetwork.channel.degrade;

import android.content.Context;
import android.os.RemoteException;
import android.webkit.URLUtil;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.MsgListener;
import anetwork.channel.aidl.NetworkListener;
import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.aidl.ParcelableFuture;
import anetwork.channel.aidl.ParcelableRequest;
import anetwork.channel.aidl.RemoteNetworkStub;
import anetwork.channel.aidl.proxy.ImmediateFuture;
import anetwork.channel.network.DefaultNetwork;
import anetwork.channel.spdy.NetworkDelegate;
import anetwork.channel.state.SslMode;

import mtopsdk.common.utadapter.UTAdapterUtil;
import mtopsdk.common.util.TBSdkLog;

public final class DegradableNetwork extends RemoteNetworkStub
{
    // [0] plain HTTP, [1] SPDY
    private RemoteNetworkStub[] delegates = new RemoteNetworkStub[2];
    
    public DegradableNetwork(Context context)
    {
        this.delegates[0] = new DefaultNetwork(context);
        this.delegates[1] = new NetworkDelegate(context);
    }
    
    /**
     * Returns null instead of throwing when the HTTP delegate fails, and callers hand that null on
     * as the request's future.
     */
    private ParcelableFuture sendHttp(ParcelableRequest request, NetworkListener listener)
    {
        ParcelableFuture future = null;
        TBSdkLog.i("ANet.DegradableNetwork", "NetworkType=HTTP");
        try
        {
            future = this.delegates[0].asyncSend(request, listener);
        }
        catch (Throwable e)
        {
            TBSdkLog.e("ANet.DegradableNetwork", "http asyncSend failed:", e);
        }
        return future;
    }
    
    private DegradeResult sendSpdy(ParcelableRequest request, NetworkListener listener, boolean isSSL)
    {
        if (TBSdkLog.isPrintLog()) {
            TBSdkLog.i("ANet.DegradableNetwork", "NetworkType=SPDY; isSsl=" + isSSL);
        }
        // The holder starts with no future; either degrade or the block below fills it.
        DegradeResult degradeResult = new DegradeResult(null);
        // SpdyListener gets this instance, the request and the shared holder, which lets a failed
        // SPDY send reach degrade with the same holder.
        SpdyListener spdyListener = new SpdyListener(this, listener, request, degradeResult);
        ParcelableFuture spdyNetworkFuture = null;
        RemoteNetworkStub spdyBaseNetwork = this.delegates[1];
        try
        {
            spdyNetworkFuture = spdyBaseNetwork.asyncSend(request, spdyListener);
        }
        catch (Throwable e)
        {
            TBSdkLog.e("ANet.DegradableNetwork", "spdy asyncSend failed:", e);
        }
        // Stays null if the SPDY delegate threw. A fallback that degrade set meanwhile (the SPDY
        // failure can come before asyncSend returns) is kept.
        synchronized (degradeResult) {
            if (degradeResult.future == null) {
                degradeResult.future = spdyNetworkFuture;
            }
        }
        return degradeResult;
    }
    
    @Override
    public final ParcelableFuture asyncSend(ParcelableRequest parcelableRequest, NetworkListener parcelableListener)
    {
        ParcelableFuture future = null;
        TBSdkLog.i("ANet.DegradableNetwork", "[asyncSend]1.4.3_SNAP_SHOT");
        // isSsl is true only when the SSL callback reports 0-RTT mode; a missing callback or a
        // failure reading it leaves false.
        boolean isSsl = false;
        if (parcelableRequest.getSslCallback() != null) {
            try
            {
                if (SslMode.SSL_0_RTT.getCode() == parcelableRequest.getSslCallback().getSslMode()) {
                    isSsl = true;
                }
            }
            catch (Throwable e)
            {
                TBSdkLog.e("ANet.DegradableNetwork", "getParcelableSslCallback failed:", e);
            }
        }
        // The checks run in a fixed order: a SPDY degrade for the URL sends over HTTP first, then
        // an SSL degrade is handled, and otherwise a normal SPDY send runs.
        if (DegradeCache.isSpdyDegraded(parcelableRequest.getUrl(), isSsl))
        {
            TBSdkLog.i("ANet.DegradableNetwork", "SPDY to HTTP");
            future = sendHttp(parcelableRequest, parcelableListener);
        }
        else if (DegradeCache.isSpdySslDegraded(parcelableRequest.getUrl(), isSsl))
        {
            if (URLUtil.isHttpsUrl(parcelableRequest.getUrl().toString()))
            {
                // An https URL cannot fall back to plain SPDY/HTTP, so fail with -13.
                TBSdkLog.w("ANet.DegradableNetwork", "https schema SPDY-SSL被降级，直接报网络错误。");
                // The caller gets both a completed future and a finish event carrying the same
                // code -13.
                future = new ImmediateFuture(new NetworkResponse(-13));
                if (parcelableListener != null) {
                    try
                    {
                        parcelableListener.onFinished(new DefaultFinishEvent(-13), null);
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
                String paramsStr = "url=" + parcelableRequest.getUrl();
                try
                {
                    UTAdapterUtil.commit("Page_Net_Exception", 65114, 223, "SPDY SSL Degrade:return -13,Fouce HTTPS", paramsStr, null);
                }
                catch (Throwable e)
                {
                    // statistics failures are ignored
                }
            }
            else
            {
                // The request is switched to unencrypted mode before it is resent, whichever
                // channel is chosen below.
                if (parcelableRequest.getSslCallback() != null) {
                    try
                    {
                        parcelableRequest.getSslCallback().setSslMode(SslMode.SSL_NOT_ENCRYPT.getCode());
                    }
                    catch (Throwable e)
                    {
                        TBSdkLog.e("ANet.DegradableNetwork", "getParcelableSslCallback failed:", e);
                    }
                }
                // With false, the cache is checked for plain SPDY; if that is degraded too, the
                // request goes straight to HTTP.
                if (!DegradeCache.isSpdyDegraded(parcelableRequest.getUrl(), false))
                {
                    TBSdkLog.i("ANet.DegradableNetwork", "SPDY-SSL to SPDY");
                    future = sendSpdy(parcelableRequest, parcelableListener, false);
                }
                else
                {
                    TBSdkLog.i("ANet.DegradableNetwork", "SPDY-SSL to HTTP");
                    future = sendHttp(parcelableRequest, parcelableListener);
                }
            }
        }
        else {
            future = sendSpdy(parcelableRequest, parcelableListener, isSsl);
        }
        // On SPDY paths this is the DegradeResult holder, whose future degrade may replace. It is
        // null when the HTTP delegate threw.
        return future;
    }
    
    @Override
    public final void initPersistentRequest(ParcelableRequest request)
        throws RemoteException
    {
        // Persistent requests are only supported by the SPDY delegate.
        this.delegates[1].initPersistentRequest(request);
    }
    
    // Retries a failed SPDY request over a weaker channel; returns whether a retry was started.
    final boolean degrade(int errorCode, String host, String ip, int port, ParcelableRequest request, NetworkListener parcelableListener, DegradeResult degradeResult)
    {
        new TBSdkLog("ANet.DegradableNetwork").append("执行降级逻辑，errorCode=").append(Integer.valueOf(errorCode)).append(", ip=").append(ip).append(", port=").append(Integer.valueOf(port)).append(", url=").append(request.getUrl()).i();
        // Host keys are built from the ip and the port.
        String key = DegradeCache.buildKey(ip, port);
        // For https only the cache entry is written (with true, unlike the false set below for
        // -2030 and -2031), and false is returned, so no retry starts.
        if (URLUtil.isHttpsUrl(request.getUrl().toString()))
        {
            DegradeCache.putSpdySslDegrade(key, true);
            TBSdkLog.w("ANet.DegradableNetwork", "https schema SPDY-SSL请求失败，不能降级");
        }
        else
        {
            boolean isSsl = false;
            if (request.getSslCallback() != null)
            {
                try
                {
                    if (SslMode.SSL_0_RTT.getCode() == request.getSslCallback().getSslMode()) {
                        isSsl = true;
                    }
                }
                catch (Throwable e)
                {
                    TBSdkLog.e("ANet.DegradableNetwork", "getParcelableSslCallback failed:", e);
                }
            }
            if (isSsl)
            {
                String hostKey = DegradeCache.buildKey(ip, port);
                if (request.getSslCallback() != null) {
                    try {
                        // The retry must not attempt SSL again, so the mode is reset before either
                        // send below.
                        request.getSslCallback().setSslMode(SslMode.SSL_NOT_ENCRYPT.getCode());
                    } catch (RemoteException e) {
                        TBSdkLog.e("ANet.DegradableNetwork", "getParcelableSslCallback failed:", e);
                    }
                }
                boolean forbidRecover = false;
                // Only -2030 and -2031 set forbidRecover, which stores false in the cache and
                // skips the SslDegradeListener wrapper. Any other code wraps the caller's listener
                // with the host key.
                if ((errorCode == -2030) || (errorCode == -2031)) {
                    forbidRecover = true;
                }
                if (forbidRecover)
                {
                    TBSdkLog.i("ANet.DegradableNetwork", "SPDY-SSL直接降级，不允许恢复");
                    DegradeCache.putSpdySslDegrade(hostKey, false);
                }
                try
                {
                    NetworkListener degradeCallback = parcelableListener;
                    if (!forbidRecover) {
                        degradeCallback = new SslDegradeListener(this, parcelableListener, hostKey);
                    }
                    ParcelableFuture future = null;
                    // For example, error -2030 sends over HTTP even when plain SPDY is not
                    // degraded. Any other code sends over HTTP only if plain SPDY is degraded for
                    // the URL, and retries SPDY without SSL otherwise.
                    if ((DegradeCache.isSpdyDegraded(request.getUrl(), false)) || (forbidRecover))
                    {
                        TBSdkLog.i("ANet.DegradableNetwork", "SPDY-SSL降级到HTT请求");
                        future = sendHttp(request, degradeCallback);
                    }
                    else
                    {
                        TBSdkLog.i("ANet.DegradableNetwork", "SPDY-SSL降级到SPDY请求");
                        future = sendSpdy(request, degradeCallback, false);
                    }
                    // Storing the retry future in the shared holder makes the future that sendSpdy
                    // returned earlier expose the retry.
                    degradeResult.setFuture(future);
                }
                catch (Throwable e2)
                {
                    TBSdkLog.e("ANet.DegradableNetwork", "spdy asyncSend failed:", e2);
                }
                // Returns true even if the retry send threw, because a retry was attempted.
                return true;
            }
            // The non-SSL, non-https path always falls back to HTTP, with the same -2030/-2031
            // rule for recovery.
            TBSdkLog.i("ANet.DegradableNetwork", "SPDY降级到HTTP请求");
            String hostKey = DegradeCache.buildKey(ip, port);
            boolean forbidRecover = false;
            if ((errorCode == -2030) || (errorCode == -2031)) {
                forbidRecover = true;
            }
            if (forbidRecover)
            {
                TBSdkLog.i("ANet.DegradableNetwork", "SPDY直接降级，不允许恢复");
                DegradeCache.putSpdyDegrade(hostKey, false);
            }
            NetworkListener degradeCallback = parcelableListener;
            if (!forbidRecover) {
                degradeCallback = new DegradeListener(this, parcelableListener, hostKey);
            }
            degradeResult.setFuture(sendHttp(request, degradeCallback));
            return true;
        }
        // Reached only for https URLs.
        return false;
    }
    
    @Override
    public final void unregisterMessageListener(MsgListener callback)
        throws RemoteException
    {
        // Message listeners live on the SPDY delegate only, matching registerMessageListener.
        this.delegates[1].unregisterMessageListener(callback);
    }
    
    @Override
    public final void registerMessageListener(MsgListener callback, String name)
        throws RemoteException
    {
        this.delegates[1].registerMessageListener(callback, name);
    }
    
    @Override
    public final NetworkResponse syncSend(ParcelableRequest request)
    {
        NetworkResponse response = null;
        // No listener is passed, so the response is available only through the future.
        ParcelableFuture future = asyncSend(request, null);
        try
        {
            // Waits at most 20000 ms, and any exception ends as a null response. This includes the
            // one thrown when a failed HTTP send left the future null.
            response = future.getResponse(20000L);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return response;
    }
}
