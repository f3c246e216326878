/*
 * Wraps a java.util.concurrent Future as a ParcelableFuture, so that a request in flight can be
 * cancelled, polled and waited on through the binder interface. Each call goes straight to the
 * wrapped future, which must produce a NetworkResponse.
 */
package anetwork.channel.aidl.adapter;

import anetwork.channel.aidl.FutureStub;
import anetwork.channel.aidl.NetworkResponse;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import mtopsdk.common.util.TBSdkLog;

/**
 * Serves a request in flight (an AsyncResult, or an HTTP task's future) as a ParcelableFuture.
 * getResponse gives null when the result has no response to give (an asynchronous request
 * answers through its listener) or none came in time.
 */
public class ConnectionAdapter extends FutureStub {
    private Future future;

    public ConnectionAdapter(Future future) {
        this.future = future;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public NetworkResponse getResponse(long timeout) {
        try {
            // Waits at most timeout milliseconds. A timeout, an interruption, a cancellation, the
            // task's own exception or a result that is not a NetworkResponse all land in the catch
            // and yield null.
            return (NetworkResponse) future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            TBSdkLog.i("ANet.ConnectionAdapter", "no response: " + e);
            return null;
        }
    }
}
