/*
 * The status lives in volatile statics, so a reader on any thread sees the latest value that the
 * background task stored.
 */
package anetwork.channel.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.apache.http.HttpHost;

/**
 * Holds the network status that NetworkStatusTask detects. init registers NetworkChangeReceiver
 * for connectivity changes and detects the status once.
 */
public final class NetworkStatusHelper {
	/**
	 * Stays NONE until the first detection finishes.
	 */
	static volatile NetType networkType = NetType.NONE;
	/** "wap", "net" or "other" for a mobile network with a named APN; null otherwise. */
	static volatile String apnType;
	private static NetworkChangeReceiver receiver;

	private NetworkStatusHelper() {
	}

	public static synchronized void init(Context context) {
		// The receiver field is also the once-only flag, so repeat calls and calls with a null
		// context do nothing.
		if (receiver == null && context != null) {
			receiver = new NetworkChangeReceiver();
			// Registers on the application context rather than the caller's, so the registration
			// is not tied to an activity.
			context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			refresh(context);
		}
	}

	/** Detects the status anew, in the background. */
	public static void refresh(Context context) {
		new NetworkStatusTask(context.getApplicationContext()).execute();
	}

	public static NetType getStatus() {
		return networkType;
	}

	public static String getNetTypeName() {
		return networkType.name();
	}

	/** The HTTP proxy the platform sets for this process, or null. */
	public static HttpHost getProxy() {
		String host = System.getProperty("http.proxyHost");
		if (host == null || host.length() == 0) {
			return null;
		}
		try {
			// A missing port property gives 80, and a non-numeric one such as "abc" also ends at
			// 80 in the catch below.
			return new HttpHost(host, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		} catch (NumberFormatException e) {
			return new HttpHost(host, 80);
		}
	}

	/**
	 * True whenever getProxy finds a host, whatever form that host takes.
	 */
	public static boolean isIpProxy() {
		return getProxy() != null;
	}
}
