/*
 * Wraps a Callable and pairs it with a one-shot latch, so other threads can await until the task
 * has run or the call has been unregistered. Unregistering removes the key from
 * NetworkProxy.pendingFutures and removes the mapped callable from NetworkProxy.pendingCalls. The
 * pendingCalls removal happens under that list's lock.
 */
package anetwork.channel.aidl.proxy;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import mtopsdk.common.util.TBSdkLog;

public final class NetworkProxyCallable implements Callable{
    private Callable task;
    /**
     * With a count of one, whichever of call or unregister runs first releases every await, and
     * later countDowns change nothing.
     */
    private CountDownLatch latch = new CountDownLatch(1);

    public NetworkProxyCallable(NetworkProxy networkProxy,Callable task) {
        this.task = task;
    }


    public final void await() throws InterruptedException {
        this.latch.await();
    }

    public final boolean unregister(PendingKey key)
    {
        // The latch is released whether or not the key was pending, so no waiter stays blocked
        // after unregister returns.
        if ((key != null) && (NetworkProxy.pendingFutures.containsKey(key))) {
            NetworkProxyCallable proxyCallable = (NetworkProxyCallable)NetworkProxy.pendingFutures.get(key);
            if (proxyCallable != null) {
                synchronized (NetworkProxy.pendingCalls)
                {
                    NetworkProxy.pendingCalls.remove(proxyCallable);
                }
            }
            NetworkProxy.pendingFutures.remove(key);
            this.latch.countDown();
            return true;
        }
        this.latch.countDown();
        return false;
    }

    @Override
    public final Object call() throws Exception {
        TBSdkLog.d("ANet.NetworkProxy", "[call]");
        Object obj = null;
        // A null task gives a null result but still releases the latch.
        if (this.task != null) {
            obj = task.call();
        }
        this.latch.countDown();
        return obj;
    }
}
