/*
 * Builds a stream request by checking bits in the listener's state and choosing between an
 * AsyncResult and a SyncResult. It sends the request through SpdyEngine and returns the response
 * wrapped in a ConnectionAdapter, so callers receive a ParcelableFuture.
 */
package anetwork.channel.spdy;

import android.os.Handler;
import android.os.RemoteException;

import anetwork.channel.aidl.NetworkListener;
import anetwork.channel.aidl.ParcelableObject;
import anetwork.channel.aidl.ParcelableFuture;
import anetwork.channel.aidl.adapter.ConnectionAdapter;
import anetwork.channel.config.RequestConfig;
import anetwork.channel.config.RequestTask;

public final class StreamRequestProcessor extends RequestTask {
    /**
     * The three single-bit flags 1, 2 and 4 combine into the mask 7 that hasFlags tests.
     */
    private byte noRetryFlag = 1;
    private byte degradeFlag = 2;
    private byte fallbackFlag = 4;
    private NetworkListener callback;

    public StreamRequestProcessor(RequestConfig requestConfig, ParcelableObject parcelableObject, Handler handler, NetworkListener streamListener) {
        super(requestConfig, null, null, streamListener);
        this.callback = streamListener;
    }

    /**
     * True when any of the three low bits of the listener's state is set; a null listener or a
     * RemoteException gives false. Example: state 2 gives 2 & 7 = 2, so true; state 8 gives 8 & 7
     * = 0, so false.
     */
    private boolean hasFlags(NetworkListener streamListener) {
        boolean has = false;
        if (streamListener != null) {
            try {
                if ((streamListener.getState() & ((this.noRetryFlag | this.degradeFlag) | this.fallbackFlag)) > 0) {
                    has = true;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return has;
    }

    public final ParcelableFuture buildRequest() {
        AsyncResult result;
        // Any flagged state selects the asynchronous result; otherwise the synchronous variant is
        // used, and it is stored through the AsyncResult type.
        if (hasFlags(this.callback)) {
            result = new AsyncResult(this.config, this.dispatcher, this.monitor);
        } else {
            result = new SyncResult(this.config, this.dispatcher, this.monitor);
        }
        // Either result type is sent, and the response is wrapped as a ParcelableFuture.
        AsyncResult response = SpdyEngine.sendRequest(this.config, result);
        return new ConnectionAdapter(response);
    }
}
