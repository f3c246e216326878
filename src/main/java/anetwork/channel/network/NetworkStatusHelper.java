package anetwork.channel.network;

/**
 * Holds the network status that NetworkStatusTask detects.
 */
public final class NetworkStatusHelper {
	static volatile NetType networkType = NetType.NONE;

	private NetworkStatusHelper() {
	}

	public static NetType getStatus() {
		return networkType;
	}
}
