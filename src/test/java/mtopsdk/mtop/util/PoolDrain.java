package mtopsdk.mtop.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** Waits until the SDK pool has run every task given to it so far (its three threads all free). */
public final class PoolDrain {
    private PoolDrain() {}

    public static void drain() throws Exception {
        ExecutorService pool = MtopSDKThreadPoolExecutorFactory.getDefaulThreadPoolExecutor();
        final CountDownLatch together = new CountDownLatch(3);
        List<Future<?>> parts = new ArrayList<Future<?>>();
        for (int i = 0; i < 3; i++) {
            parts.add(pool.submit(() -> {
                together.countDown();
                return together.await(10, TimeUnit.SECONDS);
            }));
        }
        for (Future<?> part : parts) {
            part.get(10, TimeUnit.SECONDS);
        }
    }
}
