/*
 * Lists the network kinds that NetworkStatusHelper holds and reports by name.
 */
package anetwork.channel.network;

/**
 * The kind of the active network: NO when there is none, NONE when it is connected but not (yet)
 * classified, then the mobile generations and Wi-Fi in rising order.
 */
public enum NetType {
	NO, NONE, GPRS, EDGE, CDMA, G3, G4, WIFI
}
