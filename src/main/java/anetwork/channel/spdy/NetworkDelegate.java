package anetwork.channel.spdy;

import android.content.Context;

import anetwork.channel.aidl.NetworkListener;
import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.aidl.ParcelableFuture;
import anetwork.channel.aidl.ParcelableRequest;
import anetwork.channel.aidl.MsgListener;
import anetwork.channel.aidl.RemoteNetworkStub;
import anetwork.channel.config.RequestConfig;
import anetwork.channel.network.NetworkStatusHelper;
import anetwork.channel.persistent.MessageListenerCenter;
import anetwork.channel.persistent.PersistentEngine;

import mtopsdk.common.util.TBSdkLog;

/**
 * Entry point for remote calls. Every request is built with RequestConfig.spdyVersion.
 */
public final class NetworkDelegate extends RemoteNetworkStub
{
    public NetworkDelegate(Context paramContext)
    {
        // Network monitoring is initialised as soon as the delegate is created.
        NetworkStatusHelper.init(paramContext);
    }

    /**
     * Blocking send built on asyncSend with no listener. It waits at most 20000 ms (20 s). On
     * timeout or any other exception it returns null, so callers must handle null.
     */
    @Override
    public final NetworkResponse syncSend(ParcelableRequest paramParcelableRequest)
    {
        NetworkResponse localNetworkResponse = null;
        ParcelableFuture future = asyncSend(paramParcelableRequest, null);

        try
        {
            localNetworkResponse = future.getResponse(20000L);
            return localNetworkResponse;
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }

        return localNetworkResponse;
    }

    @Override
    public final ParcelableFuture asyncSend(ParcelableRequest paramParcelableRequest, NetworkListener paramIRemoteNetworkListener)
    {
        // Each call builds a fresh config and processor, and nothing is shared between requests.
        RequestConfig localRequestConfig = new RequestConfig(paramParcelableRequest, RequestConfig.spdyVersion);

        return new StreamRequestProcessor(localRequestConfig, null, null, paramIRemoteNetworkListener).buildRequest();
    }

    @Override
    public final void unregisterMessageListener(MsgListener paramIRemoteMessageListener)
    {
        MessageListenerCenter.removeListener(paramIRemoteMessageListener);
    }

    @Override
    public final void registerMessageListener(MsgListener paramIRemoteMessageListener, String paramString)
    {
        MessageListenerCenter.addListener(paramIRemoteMessageListener, paramString);
    }

    /**
     * Persistent requests are handed to PersistentEngine as tasks rather than sent here.
     */
    @Override
    public final void initPersistentRequest(ParcelableRequest paramParcelableRequest)
    {
        TBSdkLog.d("ANet.ANetworkDelegate", "[initPersistentRequest]");

        RequestConfig localRequestConfig = new RequestConfig(paramParcelableRequest, RequestConfig.spdyVersion);
        PersistentEngine.addTask(localRequestConfig);
    }
}
