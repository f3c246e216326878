/*
 * A ParcelableFuture that is already done: it cannot be cancelled, never reports a cancellation,
 * and getResponse returns the stored response at once without waiting.
 */
package anetwork.channel.aidl.proxy;

import anetwork.channel.aidl.FutureStub;
import anetwork.channel.aidl.NetworkResponse;

/**
 * A request that is over before it started: its response is given at once.
 */
public class ImmediateFuture extends FutureStub {
    private NetworkResponse response;

    public ImmediateFuture(NetworkResponse response) {
        this.response = response;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public NetworkResponse getResponse(long timeout) {
        // The timeout is ignored; every caller gets the same object, or null if none was given.
        return response;
    }
}
