/*
 * Wraps each listener call in a null check and a try/catch, so a missing or failing listener never
 * stops the request's own processing. Each failure is logged with the config's URL. Calls run on
 * the thread that calls the dispatcher.
 */
package anetwork.channel.dispatch;

import android.os.Handler;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.DefaultProgressEvent;
import anetwork.channel.aidl.NetworkListener;
import anetwork.channel.aidl.ParcelableHeader;
import anetwork.channel.aidl.ParcelableObject;
import anetwork.channel.config.RequestConfig;

import java.util.List;
import java.util.Map;

import mtopsdk.common.util.TBSdkLog;

/**
 * Passes a request's events to the caller's NetworkListener: the headers, each piece of the body,
 * the end, and on a failure the question whether the caller takes the request over (onRedirect;
 * true means it does, e.g. to send it again over another channel). Without a listener nothing is
 * passed and nothing is taken over. A failing listener call is logged.
 */
public class ResponseDispatcher {
    private ParcelableObject context;
    private NetworkListener listener;
    private RequestConfig config;

    /**
     * The handler argument is not stored; listener calls are made directly, not posted.
     */
    public ResponseDispatcher(ParcelableObject context, Handler handler, NetworkListener listener, RequestConfig config) {
        this.context = context;
        this.listener = listener;
        this.config = config;
    }

    public void onHeaders(int code, Map<String, List<String>> headers) {
        if (listener != null) {
            try {
                // Wraps the code and header map in a ParcelableHeader; the boolean the listener
                // returns is ignored.
                listener.onResponseHeader(code, new ParcelableHeader(code, headers), context);
            } catch (Exception e) {
                TBSdkLog.e("ANet.ResponseDispatcher", "onResponseHeader error, url=" + config.getUrl(), e);
            }
        }
    }

    public void onDataChunk(int index, int size, int total, byte[] data) {
        if (listener != null) {
            try {
                listener.onProgress(new DefaultProgressEvent(index, size, total, data), context);
            } catch (Exception e) {
                TBSdkLog.e("ANet.ResponseDispatcher", "onProgress error, url=" + config.getUrl(), e);
            }
        }
    }

    public boolean onError(int code, String host, String ip, int port) {
        if (listener != null) {
            try {
                // The listener's answer is returned as is; an exception falls through to false.
                return listener.onRedirect(code, host, ip, port);
            } catch (Exception e) {
                TBSdkLog.e("ANet.ResponseDispatcher", "onRedirect error, url=" + config.getUrl(), e);
            }
        }
        // Reached when there is no listener or it threw: the request is not taken over.
        return false;
    }

    public void onFinish(DefaultFinishEvent event) {
        if (listener != null) {
            try {
                listener.onFinished(event, context);
            } catch (Exception e) {
                TBSdkLog.e("ANet.ResponseDispatcher", "onFinished error, url=" + config.getUrl(), e);
            }
        }
    }
}
