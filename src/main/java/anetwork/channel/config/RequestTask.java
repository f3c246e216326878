/*
 * Validates a RequestConfig and pairs it with a RequestMonitor and a ResponseDispatcher built for
 * the same config, giving subclasses their base state.
 */
package anetwork.channel.config;

import android.os.Handler;

import anetwork.channel.aidl.NetworkListener;
import anetwork.channel.aidl.ParcelableObject;
import anetwork.channel.dispatch.RequestMonitor;
import anetwork.channel.dispatch.ResponseDispatcher;

import java.security.InvalidParameterException;

public class RequestTask {
    protected RequestConfig config          = null;

    protected ResponseDispatcher dispatcher = null;

    protected RequestMonitor monitor        = null;

    public RequestTask(RequestConfig rc, ParcelableObject obj,
                       Handler handler, NetworkListener l) {

        if (rc == null) throw new InvalidParameterException("request is null");
        // A config whose resolved URL is null, for example because the request URL failed to
        // build, is rejected before any monitor or dispatcher is created.
        if (rc.getResolvedUrl() == null) throw new InvalidParameterException("url is null");

        this.config = rc;
        this.monitor = new RequestMonitor(rc);
        this.dispatcher = new ResponseDispatcher(obj, handler, l, rc);
    }
}
