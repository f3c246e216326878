/*
 * Wraps one DefaultNetwork, made for the given context, so a caller can send a request and get its
 * response in one blocking call.
 */
package anetwork.channel.network;

import android.content.Context;

import anetwork.channel.Request;
import anetwork.channel.Response;
import anetwork.channel.aidl.ParcelableRequest;

/**
 * A thin client in the caller's process: sends a Request over the HTTP network and waits for
 * its Response.
 */
public class NetworkClient {
    private DefaultNetwork network;

    public NetworkClient(Context context) {
        this.network = new DefaultNetwork(context);
    }

    /**
     * Wraps the request in a ParcelableRequest, the form syncSend takes, and blocks until that
     * call returns the response.
     */
    public Response send(Request request) {
        return network.syncSend(new ParcelableRequest(request));
    }
}
