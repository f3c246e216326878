/*
 * Serves the remote network interface over plain HTTP. Each request becomes an HttpTask, which
 * loops on ConnectionHelper.sendRequest until the response needs no further send. It then builds
 * the NetworkResponse and reports the end to the monitor and then the listener. syncSend runs the
 * task on the caller's thread, and asyncSend submits it to the shared executor.
 */
package anetwork.channel.network;

import android.content.Context;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.MsgListener;
import anetwork.channel.aidl.NetworkListener;
import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.aidl.ParcelableFuture;
import anetwork.channel.aidl.ParcelableRequest;
import anetwork.channel.aidl.RemoteNetworkStub;
import anetwork.channel.aidl.adapter.ConnectionAdapter;
import anetwork.channel.config.NetResponse;
import anetwork.channel.config.RequestConfig;
import anetwork.channel.config.RequestTask;
import anetwork.channel.connection.ConnectionHelper;

import java.util.concurrent.Callable;

import mtopsdk.common.util.TBSdkLog;

/**
 * The HTTP network: each request is sent by ConnectionHelper, again after a redirect (at most
 * MAX_REDIRECTS), after a direct-IP 500 and, while retries are left, after a timeout.
 * Asynchronous requests run on the ExecutorFactory pool. HTTP has no message channel and no
 * persistent link, so those calls do nothing.
 */
public final class DefaultNetwork extends RemoteNetworkStub {
    /**
     * Counts redirects only; retries are counted separately, through the config.
     */
    private static final int MAX_REDIRECTS = 10;

    public DefaultNetwork(Context context) {
        // Sets up NetworkStatusHelper with the context before any request is sent.
        NetworkStatusHelper.init(context);
    }

    @Override
    public NetworkResponse syncSend(ParcelableRequest request) {
        // Runs on the caller's thread with no listener, blocking until the loop ends.
        return new HttpTask(new RequestConfig(request, RequestConfig.httpVersion), null).call();
    }

    @Override
    public ParcelableFuture asyncSend(ParcelableRequest request, NetworkListener listener) {
        HttpTask task = new HttpTask(new RequestConfig(request, RequestConfig.httpVersion), listener);
        // The returned adapter's getResponse gives the NetworkResponse that call() returns, or
        // null on timeout or failure.
        return new ConnectionAdapter(ExecutorFactory.getExecutor().submit(task));
    }

    @Override
    public void registerMessageListener(MsgListener listener, String name) {
    }

    @Override
    public void unregisterMessageListener(MsgListener listener) {
    }

    @Override
    public void initPersistentRequest(ParcelableRequest request) {
        TBSdkLog.i("ANet.DefaultNetwork", "[initPersistentRequest] no persistent link over HTTP");
    }

    /** One request with its redirects and retries; the listener hears of its end. */
    private static final class HttpTask extends RequestTask implements Callable<NetworkResponse> {
        HttpTask(RequestConfig config, NetworkListener listener) {
            super(config, null, null, listener);
        }

        @Override
        public NetworkResponse call() {
            NetResponse result;
            int redirects = 0;
            while (true) {
                // config, dispatcher and monitor come from RequestTask and are the same object on
                // every pass, so state such as a redirected URL carries into the next send.
                result = ConnectionHelper.sendRequest(config, dispatcher, monitor);
                // Ten redirects are followed; the eleventh redirect response falls through to the
                // checks below and, unless it also asks for a retry, ends the loop as the result.
                if (result.isRedirect() && redirects < MAX_REDIRECTS) {
                    redirects++;
                } else if (result.isNeedRetry() || (result.isTimeout() && config.hasRetriesLeft())) {
                    config.setRetryCount(config.getRetryCount() + 1);
                } else {
                    break;
                }
            }
            // Reported once, after the loop, with the final count.
            config.reportRetryCount();
            NetworkResponse response = new NetworkResponse(result.getStatusCode());
            response.setBody(result.getData());
            response.setHeaders(result.getHeaders());
            response.setStatistic(monitor.getStatistic());
            // The event shares the monitor's StatisticData object, so the figures onFinish adds
            // next are visible through the event.
            DefaultFinishEvent event = new DefaultFinishEvent(result.getStatusCode(), monitor.getStatistic());
            // Runs before the dispatcher so the listener receives the final result code and
            // elapsed time.
            monitor.onFinish(event);
            dispatcher.onFinish(event);
            return response;
        }
    }
}
