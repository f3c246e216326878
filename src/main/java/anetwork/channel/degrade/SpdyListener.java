package anetwork.channel.degrade;

import android.os.RemoteException;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.DefaultProgressEvent;
import anetwork.channel.aidl.NetworkListener;
import anetwork.channel.aidl.NetworkListenerStub;
import anetwork.channel.aidl.ParcelableHeader;
import anetwork.channel.aidl.ParcelableObject;
import anetwork.channel.aidl.ParcelableRequest;

/**
 * The listener of a SPDY request of DegradableNetwork: passes its events on to the caller's
 * listener, and when the SPDY stack asks whether the failed request is taken over (onRedirect),
 * lets DegradableNetwork send it again over a weaker channel.
 */
final class SpdyListener extends NetworkListenerStub {
    private DegradableNetwork network;
    private NetworkListener listener;
    private ParcelableRequest request;
    private DegradeResult result;

    SpdyListener(DegradableNetwork network, NetworkListener listener, ParcelableRequest request, DegradeResult result) {
        this.network = network;
        this.listener = listener;
        this.request = request;
        this.result = result;
    }

    @Override
    public byte getState() throws RemoteException {
        return listener == null ? 0 : listener.getState();
    }

    @Override
    public void onFinished(DefaultFinishEvent event, ParcelableObject context) throws RemoteException {
        if (listener != null) {
            listener.onFinished(event, context);
        }
    }

    @Override
    public void onProgress(DefaultProgressEvent event, ParcelableObject context) throws RemoteException {
        if (listener != null) {
            listener.onProgress(event, context);
        }
    }

    @Override
    public boolean onResponseHeader(int code, ParcelableHeader header, ParcelableObject context) throws RemoteException {
        return listener == null || listener.onResponseHeader(code, header, context);
    }

    @Override
    public boolean onRedirect(int code, String host, String ip, int port) {
        return network.degrade(code, host, ip, port, request, listener, result);
    }
}
