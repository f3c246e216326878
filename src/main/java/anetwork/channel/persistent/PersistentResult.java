/*
 * Extends the SPDY future result for a persistent stream with a repeating heartbeat.
 * startHeartBeat schedules a DelayedTask, and checkHeartBeat either sends a ping or, when pongs
 * have stopped, resets the stream; onSpdyPing records each pong. A finish, a stream close or a
 * retry stops the heartbeat and hands reconnection to PersistentEngine.scheduleRetry.
 */
package anetwork.channel.persistent;

import mtopsdk.common.util.TBSdkLog;

import org.android.spdy.SpdySession;
import org.android.spdy.SpdyStatusCode;

import anetwork.channel.config.RequestConfig;
import anetwork.channel.dispatch.RequestMonitor;
import anetwork.channel.dispatch.ResponseDispatcher;
import anetwork.channel.response.SpdyFutureResult;
import anetwork.channel.task.DelayedTask;
import anetwork.channel.task.TaskScheduler;

public final class PersistentResult extends SpdyFutureResult {
    /**
     * 心跳任务
     */
    private DelayedTask heartBeatTask;

    /**
     * 默认心跳间隔时间
     */
    private static int  heartbeatInterval = 90 * 1000;

    /**
     * 上一次心跳pong的时间
     */
    private long        lastPongTime;

    public PersistentResult(RequestConfig config, ResponseDispatcher dispatcher, RequestMonitor monitor) {
        super(config, dispatcher, monitor);
        // The task is built here but not scheduled; startHeartBeat must be called to run it.
        heartBeatTask = createHeartBeatTask();
    }

    private void stopHeartBeat() {
        TBSdkLog.i("ANet.PersistentResult", "[stopHeartBeat]");
        // Locks on the task object itself, not on this, so it does not wait on clearSession.
        synchronized (heartBeatTask) {
            heartBeatTask.cancel();
        }
    }

    private synchronized DelayedTask createHeartBeatTask() {
    	// Reuses the current task unless it was cancelled; a cancelled or missing task is replaced
    	// by a new repeating one at the default 90 s interval.
    	if((heartBeatTask != null) && (!heartBeatTask.cancelled)){
    		return heartBeatTask;
    	} else{
    		return new DelayedTask(new HeartbeatRunnable(this), true, heartbeatInterval);
    	}
    }

    @Override
    public final void onFinish(int errorCode) {
        TBSdkLog.i("ANet.PersistentResult", "[onSessionFailed] errCode:" + errorCode);
        stopHeartBeat();
        // The heartbeat stops before the retry is queued, and only then does the base class handle
        // the finish.
        PersistentEngine.scheduleRetry(requestContext.getHost(), requestContext.getPortString());
        super.onFinish(errorCode);
    }

    @Override
    public final void onSpdyPing(SpdySession session, long uniqueId) {
        TBSdkLog.i("ANet.PersistentResult", "[heartBeat ping callback]session:" + session + " unique_id:" + uniqueId);
        // A pong marks the stream healthy: it resets the pong clock used by checkHeartBeat, the
        // config's retry count and the timeout timer.
        lastPongTime = System.currentTimeMillis();
        requestContext.resetRetryCount();
        timeoutTimer.reset();
    }

    @Override
    public final void onStreamClose(SpdyStatusCode statusCode) {
        TBSdkLog.i("ANet.PersistentResult", "[onStreamCloseCallback] statusCode:" + statusCode);
        // Unlike onFinish, the base class handles the close first, before the heartbeat is stopped
        // and the retry queued.
        super.onStreamClose(statusCode);
        stopHeartBeat();
        PersistentEngine.scheduleRetry(requestContext.getHost(), requestContext.getPortString());
    }

    @Override
    public final void retry() {
        stopHeartBeat();
        PersistentEngine.scheduleRetry(requestContext.getHost(), requestContext.getPortString());
    }

    /**
     * 心跳任务已结束且应用在前台时,重新开启心跳
     */
    public final synchronized void clearSession() {
        // A running task is left alone; only a cancelled one is replaced, and only when
        // mtopsdk.xstate.XState.isAppBackground() is false.
        if (heartBeatTask.cancelled) {
            if (!mtopsdk.xstate.XState.isAppBackground()) {
            	heartBeatTask = createHeartBeatTask();
                startHeartBeat();
            } else{
                TBSdkLog.i("ANet.PersistentResult", "app is background");
            }
        }
    }

    /**
     * 长链开启心跳,心跳间隔时间如果有通过request设置则采用request中设置
     */
    public final void startHeartBeat() {
        // A positive heartbeat from the request overrides the task's interval; otherwise the
        // existing interval stays. lastPongTime is set now so the first check does not see a stale
        // pong.
        if (requestContext.getHeartbeatInterval() > 0) {
            heartBeatTask.repeatInterval = requestContext.getHeartbeatInterval();
        }
        lastPongTime = System.currentTimeMillis();
        TaskScheduler.schedule(heartBeatTask);
    }

    public final void checkHeartBeat() {
        if (mtopsdk.xstate.XState.isAppBackground()) {
            TBSdkLog.i("ANet.PersistentResult", "app is background");
            stopHeartBeat();
        } else{
            TBSdkLog.i("ANet.PersistentResult", "app is foreground");
            if (requestContext.getHeartbeatInterval() > 0) {
                heartBeatTask.repeatInterval = requestContext.getHeartbeatInterval();
            }

            // Two missed intervals count as dead. With 90000 ms, a last pong 200000 ms ago exceeds
            // 180000, so the stream is reset with SPDY_CANCEL instead of pinged.
            if (System.currentTimeMillis() - lastPongTime > heartBeatTask.repeatInterval * 2) {
                TBSdkLog.i("ANet.PersistentResult", "心跳callback很久没回来");
                stopHeartBeat();
                synchronized (sessionLock) {
                    if (session != null) {
                        try {
                            session.streamReset(streamId, SpdyStatusCode.SPDY_CANCEL);
                        } catch (Throwable e) {
                            TBSdkLog.e("ANet.PersistentResult", "mSession.streamReset() error", e);
                        }
                    }
                }
            } else {
                synchronized (sessionLock) {
                    if (session != null) {
                        TBSdkLog.i("ANet.PersistentResult", "[heartBeat]" + " task.repeatInterval:"
                                + heartBeatTask.repeatInterval + " " + session);
                        try {
                            session.submitPing();

                        } catch (Exception e) {
                            TBSdkLog.e("ANet.PersistentResult", "submitPing() error", e);
                        }
                    }
                }
            }
        }
    }
}
