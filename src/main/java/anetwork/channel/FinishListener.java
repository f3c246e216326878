/*
 * Callback for a request's end, handed the finish event and the caller's context object.
 */
package anetwork.channel;

import anetwork.channel.aidl.DefaultFinishEvent;

/**
 * Told once when a request has finished.
 */
public interface FinishListener extends android.support.v4.content.NetworkCallback {
    void onFinished(DefaultFinishEvent event, Object context);
}
