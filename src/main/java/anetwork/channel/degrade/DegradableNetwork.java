package anetwork.channel.degrade;

import android.content.Context;
import android.os.RemoteException;
import android.webkit.URLUtil;

import anetwork.channel.aidl.BaseNetwork;
import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.NetworkFuture;
import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.aidl.ParcelableListener;
import anetwork.channel.aidl.ParcelableRequest;
import anetwork.channel.aidl.RemoteCallback;
import anetwork.channel.aidl.proxy.ImmediateFuture;
import anetwork.channel.connection.HttpConnection;
import anetwork.channel.degrade.strategy.ChannelWarmup;
import anetwork.channel.response.SpdyNetwork;
import anetwork.channel.ssl.config.SslMode;

import mtopsdk.common.utadapter.UTAdapterUtil;
import mtopsdk.common.util.TBSdkLog;

public final class DegradableNetwork extends BaseNetwork
{
    // [0] plain HTTP, [1] SPDY
    private BaseNetwork[] delegates = new BaseNetwork[2];
    
    public DegradableNetwork(Context context)
    {
        this.delegates[0] = new HttpConnection(context);
        this.delegates[1] = new SpdyNetwork(context);
    }
    
    /**
     * Returns null if the HTTP delegate throws, so callers can receive a null future.
     */
    private NetworkFuture sendHttp(ParcelableRequest oldRequest, ParcelableListener listener)
    {
        NetworkFuture future = null;
        TBSdkLog.i("ANet.DegradableNetwork", "NetworkType=HTTP");
        try
        {
            future = this.delegates[0].asyncSend(oldRequest, listener);
        }
        catch (Throwable e)
        {
            TBSdkLog.e("ANet.DegradableNetwork", "http asyncSend failed:", e);
        }
        return future;
    }
    
    private DegradeResult sendSpdy(ParcelableRequest request, ParcelableListener listener, boolean isSSL)
    {
        if (TBSdkLog.isPrintLog()) {
            TBSdkLog.i("ANet.DegradableNetwork", "NetworkType=SPDY; isSsl=" + isSSL);
        }
        // Created before sending so the SpdyListener holds the same object that receives the
        // future afterwards.
        DegradeResult degradeResult = new DegradeResult(null);
        SpdyListener spdyListener = new SpdyListener(this, listener, request, degradeResult);
        NetworkFuture spdyNetworkFuture = null;
        BaseNetwork spdyBaseNetwork = this.delegates[1];
        try
        {
            spdyNetworkFuture = spdyBaseNetwork.asyncSend(request, spdyListener);
        }
        catch (Throwable e)
        {
            TBSdkLog.e("ANet.DegradableNetwork", "spdy asyncSend failed:", e);
        }
        // Stays null if the SPDY delegate threw.
        degradeResult.future = spdyNetworkFuture;
        return degradeResult;
    }
    
    @Override
    public final NetworkFuture asyncSend(ParcelableRequest parcelableRequest, ParcelableListener parcelableListener)
    {
        NetworkFuture forbidDegradeFuture = null;
        TBSdkLog.i("ANet.DegradableNetwork", "[asyncSend]1.4.3_SNAP_SHOT");
        // True only for an SSL_0_RTT callback; a missing callback or one that throws leaves it
        // false.
        boolean isSsl = false;
        if (parcelableRequest.i() != null) {
            try
            {
                if (SslMode.SSL_0_RTT.a() == parcelableRequest.i().a()) {
                    isSsl = true;
                }
            }
            catch (Throwable e)
            {
                TBSdkLog.e("ANet.DegradableNetwork", "getParcelableSslCallback failed:", e);
            }
        }
        // HTTP is checked before the SSL downgrade, and SPDY with the detected SSL flag is the
        // fallback.
        if (ChannelWarmup.shouldUseHttp(parcelableRequest.c(), isSsl))
        {
            TBSdkLog.i("ANet.DegradableNetwork", "SPDY to HTTP");
            forbidDegradeFuture = sendHttp(parcelableRequest, parcelableListener);
        }
        else if (ChannelWarmup.shouldDegradeSsl(parcelableRequest.c(), isSsl))
        {
            if (URLUtil.isHttpsUrl(parcelableRequest.c().toString()))
            {
                // An https URL cannot fall back to plain SPDY/HTTP, so fail with -13.
                TBSdkLog.w("ANet.DegradableNetwork", "https schema SPDY-SSL被降级，直接报网络错误。");
                // The returned future is already complete, and the listener is told synchronously
                // on this thread; a listener exception is only printed.
                forbidDegradeFuture = new ImmediateFuture(new NetworkResponse(-13));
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
                String paramsStr = "url=" + parcelableRequest.c();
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
                if (parcelableRequest.i() != null) {
                    try
                    {
                        // Called only when an SSL callback is present, before the request is
                        // resent without SSL.
                        parcelableRequest.l();
                    }
                    catch (Throwable e)
                    {
                        TBSdkLog.e("ANet.DegradableNetwork", "getParcelableSslCallback failed:", e);
                    }
                }
                // The retry asks for plain SPDY, so this check is made with SSL off.
                if (!ChannelWarmup.shouldUseHttp(parcelableRequest.c(), false))
                {
                    TBSdkLog.i("ANet.DegradableNetwork", "SPDY-SSL to SPDY");
                    forbidDegradeFuture = sendSpdy(parcelableRequest, parcelableListener, false);
                }
                else
                {
                    TBSdkLog.i("ANet.DegradableNetwork", "SPDY-SSL to HTTP");
                    forbidDegradeFuture = sendHttp(parcelableRequest, parcelableListener);
                }
            }
        }
        else {
            forbidDegradeFuture = sendSpdy(parcelableRequest, parcelableListener, isSsl);
        }
        return forbidDegradeFuture;
    }
    
    /**
     * Cancellation and listener registration reach only the SPDY delegate, never the HTTP one.
     */
    @Override
    public final void cancel(ParcelableRequest request)
        throws RemoteException
    {
        this.delegates[1].cancel(request);
    }
    
    // Retries a failed SPDY request over a weaker channel; returns whether a retry was started.
    final boolean degrade(int errorCode, String ip, String ip2, int port, ParcelableRequest request, ParcelableListener parcelableListener, DegradeResult degradeResult)
    {
        new TBSdkLog("ANet.DegradableNetwork").append("执行降级逻辑，errorCode=").append(Integer.valueOf(errorCode)).append(", ip=").append(ip2).append(", port=").append(Integer.valueOf(port)).append(", url=").append(request.c()).i();
        // Host keys are built from ip2 and the port.
        String str = ChannelWarmup.hostKey(ip2, port);
        if (URLUtil.isHttpsUrl(request.c().toString()))
        {
            ChannelWarmup.setSslDegraded(str, true);
            TBSdkLog.w("ANet.DegradableNetwork", "https schema SPDY-SSL请求失败，不能降级");
        }
        else
        {
            boolean isSsl = false;
            if (request.i() != null)
            {
                try
                {
                    if (SslMode.SSL_0_RTT.a() == request.i().a()) {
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
                String hostKey = ChannelWarmup.hostKey(ip2, port);
                if (request.i() != null) {
                    request.l();
                }
                boolean forbidRecover = false;
                // Codes -2030 and -2031 mark the host with false, skip the recovery listener and
                // force HTTP in the SSL case.
                if ((errorCode == -2030) || (errorCode == -2031)) {
                    forbidRecover = true;
                }
                if (forbidRecover)
                {
                    TBSdkLog.i("ANet.DegradableNetwork", "SPDY-SSL直接降级，不允许恢复");
                    ChannelWarmup.setSslDegraded(hostKey, false);
                }
                try
                {
                    ParcelableListener degradeCallback = parcelableListener;
                    if (!forbidRecover) {
                        // Without the wrapper the caller's listener is used directly; the wrapper
                        // also carries the host key.
                        degradeCallback = new SslDegradeListener(this, parcelableListener, hostKey);
                    }
                    NetworkFuture future = null;
                    if ((ChannelWarmup.shouldUseHttp(request.c(), false)) || (forbidRecover))
                    {
                        TBSdkLog.i("ANet.DegradableNetwork", "SPDY-SSL降级到HTT请求");
                        future = sendHttp(request, degradeCallback);
                    }
                    else
                    {
                        TBSdkLog.i("ANet.DegradableNetwork", "SPDY-SSL降级到SPDY请求");
                        future = sendSpdy(request, degradeCallback, false);
                    }
                    degradeResult.setFuture(future);
                }
                catch (Throwable e2)
                {
                    TBSdkLog.e("ANet.DegradableNetwork", "spdy asyncSend failed:", e2);
                }
                // Returns true even when sending the retry threw.
                return true;
            }
            TBSdkLog.i("ANet.DegradableNetwork", "SPDY降级到HTTP请求");
            String hostKey = ChannelWarmup.hostKey(ip2, port);
            boolean forbidRecover = false;
            if ((errorCode == -2030) || (errorCode == -2031)) {
                forbidRecover = true;
            }
            if (forbidRecover)
            {
                TBSdkLog.i("ANet.DegradableNetwork", "SPDY直接降级，不允许恢复");
                ChannelWarmup.setDegraded(hostKey, false);
            }
            // Non-SSL failures always retry over HTTP, with the same -2030/-2031 rule as the SSL
            // branch.
            ParcelableListener degradeCallback = parcelableListener;
            if (!forbidRecover) {
                degradeCallback = new DegradeListener(this, parcelableListener, hostKey);
            }
            degradeResult.setFuture(sendHttp(request, degradeCallback));
            return true;
        }
        return false;
    }
    
    @Override
    public final void registerListener(RemoteCallback callback)
        throws RemoteException
    {
        this.delegates[1].registerListener(callback);
    }
    
    @Override
    public final void registerListener(RemoteCallback callback, String name)
        throws RemoteException
    {
        this.delegates[1].registerListener(callback, name);
    }
    
    @Override
    public final NetworkResponse syncSend(ParcelableRequest request)
    {
        NetworkResponse response = null;
        NetworkFuture future = asyncSend(request, null);
        try
        {
            // Waits with a limit of 20000; any exception, including a null future from a failed
            // HTTP send, yields a null response.
            response = future.get(20000L);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return response;
    }
}
