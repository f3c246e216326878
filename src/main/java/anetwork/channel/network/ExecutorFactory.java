/*
 * Lazily creates one shared thread pool on the first getExecutor call; the method is synchronized,
 * so concurrent first callers get the same instance. newThreadPool builds a pool whose threads
 * come from NamedThreadFactory at the given priority.
 */
package anetwork.channel.network;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池工厂
 */
public final class ExecutorFactory {
	private static ThreadPoolExecutor executor = null;
	private static int threadPriority = Thread.NORM_PRIORITY;
	private static int corePoolSize = 3;
	private static int maxPoolSize = 5;
	private static int keepAliveSeconds = 60;
	final static AtomicInteger threadCounter = new AtomicInteger();
	
	public static synchronized ThreadPoolExecutor getExecutor(){
		if (executor == null) {
			executor = newThreadPool(threadPriority, corePoolSize, maxPoolSize, keepAliveSeconds, 100);
		}
		return executor;
	}

	/**
	 * 创建线程池
	 */
	public static ThreadPoolExecutor newThreadPool(int threadPriority, int corePoolSize, int maxPoolSize,
						  int keepAliveSeconds, int queueSize) {
		// A queueSize of zero or less gives an unbounded queue, and then the pool never grows past
		// corePoolSize. ThreadPoolExecutor adds threads beyond core only when the queue rejects a
		// task. For getExecutor, 3 tasks run, 100 wait, 2 more threads start, and the next task is
		// rejected.
		BlockingQueue<Runnable> workQueue = (queueSize > 0) ? new LinkedBlockingQueue<Runnable>(queueSize)
				: new LinkedBlockingQueue<Runnable>();
		ThreadFactory threadFactory = new NamedThreadFactory(threadPriority);
		ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
				keepAliveSeconds, TimeUnit.SECONDS, workQueue, threadFactory);
		return executor;
	}
}
