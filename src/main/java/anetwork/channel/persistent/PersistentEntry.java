/*
 * Holds together a request config, a network listener and a SpdySession as public fields.
 */
package anetwork.channel.persistent;

import org.android.spdy.SpdySession;

import anetwork.channel.aidl.NetworkListener;
import anetwork.channel.config.RequestConfig;

public final class PersistentEntry {
	public RequestConfig request;
	public NetworkListener listener;
	public SpdySession session;
}
