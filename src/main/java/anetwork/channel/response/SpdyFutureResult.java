/*
 * Wraps one SPDY request in a Future-style handle. The base class delivers results to the
 * dispatcher, while this class marks completion with a done flag and a one-count latch. Finishing,
 * stream close and cancel each set done and release the latch, and retry resubmits the same object
 * through SpdyEngine while it is not done. get always throws, so results only flow through the
 * dispatcher.
 */
package anetwork.channel.response;

import anetwork.channel.Response;
import anetwork.channel.config.RequestConfig;
import anetwork.channel.monitor.RequestMonitor;
import anetwork.channel.monitor.ResponseDispatcher;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import mtopsdk.common.util.TBSdkLog;

import org.android.spdy.SpdyStatusCode;

public class SpdyFutureResult extends AbstractSpdyCallback implements Future {
    public SpdyFutureResult(RequestConfig config, ResponseDispatcher listener, RequestMonitor requestStats) {
        super();
        this.requestContext = config;
        this.requestStats = requestStats;
        this.listener = listener;
    }

    /**
     * Released on completion; further countDown calls leave it at zero.
     */
    protected CountDownLatch latch = new CountDownLatch(1);

    private volatile boolean cancelled = false;
    protected volatile boolean done = false;

    @Override
    public Response get() throws ExecutionException {
        throw new ExecutionException("NOT SUPPORT", null);
    }


    @Override
    public Response get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException {
        throw new ExecutionException("NOT SUPPORT", null);
    }


    @Override
    public void onFinish(int resultCode) {
        // Only the first of onFinish or onStreamClose releases the latch.
        if (!done) {
            done = true;
            latch.countDown();

        }
    }

    @Override
    public void onData(int dataIndx, int len, int contentLen, byte[] datas) {

    }


    @Override
    public void onHeaders(int rc, Map responseHeaders) {

    }


    @Override
    public void onStreamClose(SpdyStatusCode spdyErrorCode) {
        if (!done) {
            done = true;
            latch.countDown();
        }
    }

    @Override
    public void onDataEnd() {

    }

    @Override
    public void retry() {
        // A finished or cancelled task is not resubmitted, even if a late failure callback asks
        // for it.
        if (done) {
            TBSdkLog.i("ANet.AsyncResult", "task has done,no need retry");
        } else {
            super.retry();
            SpdyEngine.submitRequest(requestContext, this);
            // The count rises after resubmitting, so submitRequest still sees the previous count;
            // the statistic mirrors the new value.
            this.requestContext.setRetryCount(requestContext.getRetryCount() + 1);
            if (this.requestStats.getStatistic() != null) {
                this.requestStats.getStatistic().retryTimes = requestContext.getRetryCount();
            }
            TBSdkLog.i("ANet.AsyncResult", "重试当前请求:" + requestContext.getRetryCount());
        }
    }

    @Override
    public void finish() {
        // super.finish sends the finish event first; done and the latch are set afterwards, even
        // if the event had already gone out.
        super.finish();
        if (TBSdkLog.isPrintLog()) {
            TBSdkLog.d("ANet.AsyncResult", "doFinish-time=" + (System.currentTimeMillis() - startTime));
        }
        done = true;
        latch.countDown();
    }


    @Override
    public boolean isCancelled() {
        return cancelled;
    }


    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        TBSdkLog.d("ANet.AsyncResult", "[cancel]");

        // An unfinished request first gets a -5 finish event, then its stream is reset if headers
        // have supplied a stream id.
        if (!this.done) {
            super.finishAborted();
            // streamId stays 0 until headers arrive, so a request cancelled earlier is only marked
            // finished, with no stream reset.
            if (streamId == 0) {
                TBSdkLog.d("ANet.AsyncResult", "还没有返回streamId,取消不了");
            } else {
                //do stream reset
                try {
                    // sessionLock keeps clearSession from nulling the session between the check
                    // and the reset.
                    synchronized (sessionLock) {
                        if (session != null) {
                            session.streamReset(streamId, SpdyStatusCode.SPDY_CANCEL);
                        }
                    }
                } catch (Throwable e) {
                    TBSdkLog.e("ANet.AsyncResult", "[sydy]: mSession.streamReset() exception while do cancel.", e);
                    Map params = com.taobao.nbcache.ExceptionUtil.buildMessage("[sydy]: mSession.streamReset() exception while do cancel.", e);
                    // Reset failures are reported with code 222.
                    mtopsdk.common.utadapter.UTAdapterUtil.commit("Page_Net_Exception", 65114, 222, "", this.requestContext.getHost(), params);
                }
            }
        }

        // Always marks the task done and cancelled and returns true, even when it had already
        // finished.
        this.done = true;
        this.cancelled = true;
        latch.countDown();
        return true;
    }


}
