/*
 * Five constants for the network generation, including none and unknown.
 */
package mtopsdk.xstate;

/**
 * The kind of the active network as the mtop layer names it.
 */
public enum NetworkClassEnum {
    NET_NO, NET_2G, NET_3G, NET_4G, NET_UNKONWN
}
