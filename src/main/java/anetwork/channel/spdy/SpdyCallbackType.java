/*
 * Kinds of session event that onResult dispatches: ping, connect, failure.
 */
package anetwork.channel.spdy;

public enum SpdyCallbackType {
	SPDYPINGRECVCALLBACK, 
	SPDYSESSIONCONNECTCB, 
	SPDYSESSIONFAILEDERROR
}
