/*
 * Acts as both the SPDY stream callback and a Future for one request. Every terminal event (error
 * code, status error, finish, cancel) sets the volatile done flag and releases a one-shot latch,
 * so a waiting thread wakes at most once. Once done is set, later error callbacks return early and
 * reset declines to retry. The get methods here always throw, so a result is only available
 * through a subclass that overrides them, such as SyncResult. reset resubmits the same request
 * through SpdyEngine.doSubmit with this object as its callback.
 */
package anetwork.channel.spdy;

import anetwork.channel.Response;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import anetwork.channel.config.RequestConfig;
import anetwork.channel.dispatch.RequestMonitor;
import anetwork.channel.dispatch.ResponseDispatcher;
import mtopsdk.common.util.TBSdkLog;

import org.android.spdy.SpdyStatusCode;

public class AsyncResult extends AbstractSpdyCallback implements Future {
    /**
     * Count of one: the first countDown releases any waiter, and later calls change nothing
     * because the count is already zero.
     */
    protected CountDownLatch latch = new CountDownLatch(1);
    private volatile boolean cancelled = false;

    /**
     * Volatile because stream callbacks, cancel and a waiting get may run on different threads and
     * must see each other's writes.
     */
    protected volatile boolean done = false;

    public AsyncResult(RequestConfig config, ResponseDispatcher dispatcher, RequestMonitor monitor)
    {
        this.request = config;
        this.monitor = monitor;
        this.listener = dispatcher;
    }

    @Override
    public Response get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException
    {
        // Always throws, with or without a timeout; SyncResult overrides both get methods to
        // return a response.
        throw new ExecutionException("NOT SUPPORT", null);
    }

    @Override
    public boolean isCancelled()
    {
        return this.cancelled;
    }

    @Override
    public boolean isDone()
    {
        return this.done;
    }

    @Override
    public void onDataChunk(int pageIndex, int chunkLen, int contentLen, byte[] data)
    {
    }

    @Override
    public void onErrorCode(int code)
    {
        // The first terminal callback wins; a repeat returns before touching the latch again.
        if (this.done)
            return;
        this.done = true;
        this.latch.countDown();
    }

    @Override
    public void onHeaders(int code, Map headers)
    {
    }

    @Override
    public void onStatusError(SpdyStatusCode statusCode)
    {
        if (this.done)
        {
            return;
        } else {
            this.done = true;
            this.latch.countDown();
        }
    }

    @Override
    public void reset()
    {
        // A finished or cancelled task is never resubmitted.
        if (this.done)
        {
            TBSdkLog.i("ANet.AsyncResult", "task has done,no need retry");
        } else {
            super.reset();
            // Resubmits the unchanged request with this object as the callback; the retry count
            // goes up by one afterwards, e.g. 0 becomes 1 on the first retry.
            SpdyEngine.doSubmit(request, this);
            request.setRetryCount(1 + this.request.getRetryCount());

            // The new count is copied into retryTimes only when the monitor has a statistic.
            if (this.monitor.getStatistic() != null) {
                this.monitor.getStatistic().retryTimes = this.request.getRetryCount();
            }
            TBSdkLog.i("ANet.AsyncResult", "重试当前请求:" + this.request.getRetryCount());
        }
    }

    @Override
    public void finish() {
        super.finish();

        if(TBSdkLog.isPrintLog())
        {
            TBSdkLog.d("ANet.AsyncResult", "doFinish-time=" + (System.currentTimeMillis() - this.startTime));
        }

        // Set unconditionally after super.finish, so an override that checks done must do so
        // before calling super.
        this.done = true;
        this.latch.countDown();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning)
    {
        TBSdkLog.d("ANet.AsyncResult", "[cancel]");

        // Only a task still running reaches finishAsCancelled and the stream reset.
        if(!this.done)
        {
            super.finishAsCancelled();

            // A streamId of 0 means no stream id has come back yet, so there is nothing to reset.
            if(this.streamId == 0L)
            {
                TBSdkLog.d("ANet.AsyncResult", "还没有返回streamId,取消不了");
            }
            else
            {
                try
                {
                    // The reset runs under sessionLock and only when a session is attached.
                    synchronized (this.sessionLock) {
                        if (this.session != null) this.session.streamReset(this.streamId, SpdyStatusCode.SPDY_CANCEL);
                    }
                }
                catch (Throwable e)
                {
                    TBSdkLog.e("ANet.AsyncResult", "[sydy]: mSession.streamReset() exception while do cancel.", e);
                    Map args = com.taobao.nbcache.ExceptionUtil.buildMessage("[sydy]: mSession.streamReset() exception while do cancel.", e);
                    mtopsdk.common.utadapter.UTAdapterUtil.commit("Page_Net_Exception", 65114, 222, "", this.request.getHost(), args);
                }
            }
        }

        // Reached even when already done, so cancel always marks the task cancelled and returns
        // true.
        this.done = true;
        this.cancelled = true;
        this.latch.countDown();

        return true;
    }

    @Override
    public void onStreamFinished() {
    }

    @Override
    public Response get() throws ExecutionException
    {
        throw new ExecutionException("NOT SUPPORT", null);
    }
}
