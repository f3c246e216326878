/*
 * Lets one future stand for a request that may be replaced. DegradableNetwork calls setFuture when
 * it resends the request, which wakes any thread blocked in getResponse. The waiter then asks
 * whichever future is current, with the time that remains from its original timeout.
 */
package anetwork.channel.degrade;

import android.os.RemoteException;

import anetwork.channel.aidl.FutureStub;
import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.aidl.ParcelableFuture;

/**
 * The future of a SPDY request that may fall back: it stands for the SPDY request's future, and
 * once degrade sends the request again, for the future of that request. getResponse waits until
 * the SPDY request has ended or been replaced, then for the current request's response.
 */
final class DegradeResult extends FutureStub {
    /**
     * Package-visible and read without the lock by cancel, isCancelled and isDone, so those see
     * whichever future was set last.
     */
    ParcelableFuture future;

    DegradeResult(ParcelableFuture future) {
        this.future = future;
    }

    /**
     * Synchronized so that notifyAll can wake the thread waiting in getResponse for the
     * replacement.
     */
    synchronized void setFuture(ParcelableFuture future) {
        this.future = future;
        notifyAll();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) throws RemoteException {
        ParcelableFuture current = this.future;
        return current != null && current.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() throws RemoteException {
        ParcelableFuture current = this.future;
        return current != null && current.isCancelled();
    }

    @Override
    public boolean isDone() throws RemoteException {
        ParcelableFuture current = this.future;
        // With no future at all, the request is reported as done.
        return current == null || current.isDone();
    }

    @Override
    public NetworkResponse getResponse(long timeout) throws RemoteException {
        // One deadline is shared by both waits. For a 3000 ms timeout, if the replacement arrives
        // after 1200 ms, the new future gets about 1800 ms.
        long end = System.currentTimeMillis() + timeout;
        ParcelableFuture first;
        synchronized (this) {
            first = this.future;
            try {
                // The loop stops as soon as the future is swapped, is null, is done, or the
                // deadline passes.
                while (this.future == first && first != null && !first.isDone() && System.currentTimeMillis() < end) {
                    // Waits in slices of 1 to 100 ms, so isDone is polled even when no setFuture
                    // comes. Each wait releases the lock, letting setFuture get in.
                    wait(Math.min(100L, Math.max(1L, end - System.currentTimeMillis())));
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag and moves on to ask the current future with the
                // remaining time.
                Thread.currentThread().interrupt();
            }
        }
        ParcelableFuture current = this.future;
        // Reads the future after the loop, so a replacement set during the wait is used; the
        // remaining time is clamped at 0 once the deadline is past.
        return current == null ? null : current.getResponse(Math.max(0L, end - System.currentTimeMillis()));
    }
}
