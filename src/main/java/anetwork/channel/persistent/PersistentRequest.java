/*
 * Builds a PersistentHeartBeat from this task's config, dispatcher and monitor, and submits the
 * request through SpdyEngine with the heartbeat as its result handler. It then starts the
 * heartbeat timer and returns the heartbeat.
 */
package anetwork.channel.persistent;

import android.os.Handler;

import anetwork.channel.aidl.NetworkListener;
import anetwork.channel.aidl.ParcelableObject;
import anetwork.channel.config.RequestConfig;
import anetwork.channel.config.RequestTask;
import anetwork.channel.spdy.SpdyEngine;

public final class PersistentRequest extends RequestTask {

	public PersistentRequest(RequestConfig config, ParcelableObject context, Handler handler, NetworkListener listener) {
		super(config, null, null, listener);
	}

	public final PersistentHeartBeat createAndStart() {
		PersistentHeartBeat heartBeat = new PersistentHeartBeat(this.config, this.dispatcher, this.monitor);
        SpdyEngine.doSubmit(this.config, heartBeat);
		heartBeat.startHeartBeat();
		return heartBeat;
	}
}
