/*
 * Runs resolve tasks on one worker thread with a queue of ten. While the worker is busy and the
 * queue is full, DiscardPolicy silently drops new submissions without an exception.
 */
package com.selrenix;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final public class RequestExecutor {
    private ThreadPoolExecutor executor = null;
    
    public RequestExecutor() {
        super();
        this.executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new ArrayBlockingQueue(10), new ThreadPoolExecutor.DiscardPolicy());
    }
    
    public final void submit(RequestType type, HttpDnsEvent event) {
        if (this.executor != null) {
            HostResolveTask task = new HostResolveTask(type, event);
            this.executor.execute(task);
        } 
    }
    
}
