/*
 * Creates the executor's threads: each is named "ANet-" plus the next value of the shared
 * ExecutorFactory.threadCounter, and each gets the priority this factory was built with.
 */
package anetwork.channel.network;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the pool's threads: named by their number, with the given priority.
 */
final class NamedThreadFactory implements ThreadFactory {
	private final int priority;

	NamedThreadFactory(int priority) {
		this.priority = priority;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r, "ANet-" + ExecutorFactory.threadCounter.incrementAndGet());
		thread.setPriority(priority);
		return thread;
	}
}
