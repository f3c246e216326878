/*
 * Remote-facing network stub that turns each ParcelableRequest into a RequestConfig built with
 * RequestConfig.spdyVersion. syncSend is asyncSend with no listener plus a bounded wait on the
 * returned future. Message listeners are forwarded to MessageListenerCenter, and persistent
 * requests are queued on PersistentEngine.
 */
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
    public NetworkDelegate(Context context)
    {
        // Sets up network status tracking with the given context before any request is sent.
        NetworkStatusHelper.init(context);
    }

    @Override
    public final NetworkResponse syncSend(ParcelableRequest request)
    {
        NetworkResponse response = null;
        // The synchronous path passes no listener, so its result comes only through the returned
        // future.
        ParcelableFuture future = asyncSend(request, null);

        try
        {
            // Blocks for up to 20000 ms; any exception is printed and null is returned instead of
            // a response.
            response = future.getResponse(20000L);
            return response;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    public final ParcelableFuture asyncSend(ParcelableRequest request, NetworkListener listener)
    {
        RequestConfig config = new RequestConfig(request, RequestConfig.spdyVersion);

        // The request processor is given the config and listener and two null arguments;
        // buildRequest yields the future handed back to the caller.
        return new StreamRequestProcessor(config, null, null, listener).buildRequest();
    }

    @Override
    public final void unregisterMessageListener(MsgListener listener)
    {
        MessageListenerCenter.removeListener(listener);
    }

    @Override
    public final void registerMessageListener(MsgListener listener, String name)
    {
        MessageListenerCenter.addListener(listener, name);
    }

    @Override
    public final void initPersistentRequest(ParcelableRequest request)
    {
        TBSdkLog.d("ANet.ANetworkDelegate", "[initPersistentRequest]");

        RequestConfig config = new RequestConfig(request, RequestConfig.spdyVersion);
        PersistentEngine.addTask(config);
    }
}
