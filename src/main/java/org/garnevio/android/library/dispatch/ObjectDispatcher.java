/*
 * Hands objects to a single daemon thread that is started on first use, through a concurrent
 * queue. dispatch silently drops the object when shut down, stopped, without a target, or given
 * null. Otherwise it creates and starts the thread under threadLock, then enqueues the object and
 * calls notify under queueLock. The dispatcher passes itself to the DispatchThread constructor.
 * appendDescription is a separate static helper that writes an object's class name, a brace and
 * its identity hash in hex.
 */
package org.garnevio.android.library.dispatch;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

/**
 * 对象异步处理器，需要处理的对象由单一后台线程处理
 */

public class ObjectDispatcher {
    private volatile boolean shutdown;

    private DispatchThread dispatchThread;

    DispatchTarget target;

    ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();

    private Object threadLock = new Object();

    Object queueLock = new Object();

    boolean ready;
    private boolean stopped;

    Object monitor;

    CountDownLatch startLatch;

    /**
     * 异步调度分发
     */
    public final void dispatch(Object obj) {
        if (!this.shutdown && !this.stopped && this.target != null && obj != null) {
            synchronized (this.threadLock) {
                try {
                    // Checked and set inside threadLock, so concurrent first calls create only one
                    // thread.
                    if (this.dispatchThread == null) {
                        this.dispatchThread = new DispatchThread(this);
                        this.dispatchThread.setName("ObjectDispatchThread");
                        this.dispatchThread.setDaemon(true);
                        this.dispatchThread.start();
                    }
                } catch (Exception e) {
                }
            }
            synchronized (this.queueLock) {
                this.queue.offer(obj);
                // notify is called while holding queueLock, as Object.notify requires, which wakes
                // at most one thread waiting on this lock.
                this.queueLock.notify();
                return;
            }
        }
    }

    public final boolean isShutdown() {
        return this.shutdown;
    }

    public static void appendDescription(Object obj, StringBuilder builder) {
        if (obj == null) {
            builder.append("null");
        } else {
            String className = obj.getClass().getSimpleName();
            String displayName = className;
            // Anonymous classes have an empty simple name, so the full name is cut after its last
            // dot instead, turning a.b.Outer$1 into Outer$1.
            if (className == null || className.length() <= 0) {
                className = obj.getClass().getName();
                int lastDot = className.lastIndexOf('.');
                displayName = className;
                if (lastDot > 0) {
                    displayName = className.substring(lastDot + 1);
                }
            }
            builder.append(displayName);
            builder.append('{');
            builder.append(Integer.toHexString(System.identityHashCode(obj)));
        }
    }
}
