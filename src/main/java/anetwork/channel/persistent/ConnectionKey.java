/*
 * Plain holder pairing an ip string with a port string.
 */
package anetwork.channel.persistent;

final class ConnectionKey {
	 public String ip;
	 public String port;
}
