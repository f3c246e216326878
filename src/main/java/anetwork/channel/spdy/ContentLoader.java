/*
 * Marker interface that adds no members to the callback type it extends.
 */
package anetwork.channel.spdy;

public interface ContentLoader extends android.support.v4.content.NetworkCallback {
}
