/*
 * Enumerates two transport protocols, HTTP and SPDY, each constructed with an integer code.
 */
package anetwork.channel.config;

public enum ProtocolType {
	HTTP(1), SPDY(2);

	private ProtocolType(int code) {
	}
}
