/*
 * Gets each body piece as MessageData together with the caller's context object.
 */
package anetwork.channel;

/**
 * Told of each piece of the response body as it arrives.
 */
public interface ProgressListener extends android.support.v4.content.NetworkCallback {
    void onDataReceived(MessageData data, Object context);
}
