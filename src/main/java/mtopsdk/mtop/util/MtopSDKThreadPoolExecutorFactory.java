/*
 * Hands out one lazily built pool shared by every caller. The first call builds it under the class
 * lock, and later calls return the same instance without locking.
 */
package mtopsdk.mtop.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's shared pool for asynchronous calls and background config work: three daemon threads,
 * idle ones end after a minute, tasks beyond them wait in order.
 */
public class MtopSDKThreadPoolExecutorFactory {

    private static volatile ThreadPoolExecutor defaultExecutor;

    public static ExecutorService getDefaulThreadPoolExecutor() {
        // Double-checked locking: the volatile field lets the unlocked check see only a fully
        // built pool, and the second check under the lock stops two racing callers from building
        // two pools.
        if (defaultExecutor == null) {
            synchronized (MtopSDKThreadPoolExecutorFactory.class) {
                if (defaultExecutor == null) {
                    // Core and maximum are both 3 and the queue is unbounded, so a fourth thread
                    // is never started and no task is rejected for lack of room.
                    ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 60L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                                private final AtomicInteger count = new AtomicInteger();

                                @Override
                                public Thread newThread(Runnable r) {
                                    // Names run mtopsdk-1, mtopsdk-2 and so on. Idle threads end
                                    // and new ones replace them, so numbers keep rising, e.g.
                                    // mtopsdk-4 after one has timed out.
                                    Thread t = new Thread(r, "mtopsdk-" + count.incrementAndGet());
                                    t.setDaemon(true);
                                    return t;
                                }
                            });
                    executor.allowCoreThreadTimeOut(true);
                    // Published only after full configuration, so no caller sees a pool without
                    // core-thread timeout.
                    defaultExecutor = executor;
                }
            }
        }
        return defaultExecutor;
    }
}
