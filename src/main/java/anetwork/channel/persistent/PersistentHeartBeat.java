/*
 * Extends the SPDY async result for a persistent request with a repeating heartbeat. A DelayTask
 * wraps a HeartBeatTask that calls checkHeartBeat, which either sends a ping over the session or,
 * if no ping reply has arrived within twice the interval, cancels the stream. onPingReceived
 * records the time of each reply. Stream errors, error codes and reset all stop the task and ask
 * PersistentEngine to schedule a retry for the request's host and port. startHeartBeat must be
 * called after construction to schedule the task, and restartHeartBeat rebuilds it only when it
 * was cancelled and the app is in the foreground.
 */
package anetwork.channel.persistent;

import mtopsdk.common.util.TBSdkLog;

import org.android.spdy.SpdySession;
import org.android.spdy.SpdyStatusCode;

import anetwork.channel.config.RequestConfig;
import anetwork.channel.delay.DelayTask;
import anetwork.channel.delay.DelayTaskMgr;
import anetwork.channel.dispatch.RequestMonitor;
import anetwork.channel.dispatch.ResponseDispatcher;
import anetwork.channel.spdy.AsyncResult;

public final class PersistentHeartBeat extends AsyncResult {
	private DelayTask heartBeatTask = null;
	/**
	 * Used as the repeat interval when the request sets no positive heartbeat interval;
	 * checkHeartBeat compares it with a millisecond time difference.
	 */
	private static int defaultInterval = 90000;
	private long lastPingTime;

	public PersistentHeartBeat(RequestConfig config, ResponseDispatcher dispatcher, RequestMonitor monitor) {
		super(config, dispatcher, monitor);
		heartBeatTask = createHeartBeatTask();
	}

	private void stopHeartBeat() {
		TBSdkLog.i("ANet.PersistentResult", "[stopHeartBeat]");
		synchronized (heartBeatTask) {
			heartBeatTask.cancel();
		}
	}

	/**
	 * Returns the current task unless it is missing or cancelled, because a cancelled DelayTask is
	 * replaced rather than reused.
	 */
	private synchronized DelayTask createHeartBeatTask() {
		if (heartBeatTask == null || heartBeatTask.cancelled) {
			heartBeatTask = new DelayTask(new HeartBeatTask(this), true, defaultInterval);
			return heartBeatTask;

		} else {
			return heartBeatTask;
		}
	}

	@Override
	public final void onErrorCode(int code) {
		TBSdkLog.i("ANet.PersistentResult", "[onSessionFailed] errCode:" + code);
		this.stopHeartBeat();
		PersistentEngine.scheduleRetry(super.request.getHost(), super.request.getPortString());
		// Unlike onStatusError, the superclass handler runs last here, after the heartbeat is
		// stopped and the retry is scheduled.
		super.onErrorCode(code);
	}

	@Override
	public final void reset() {
		this.stopHeartBeat();
		PersistentEngine.scheduleRetry(super.request.getHost(), super.request.getPortString());
	}

	@Override
	public final void onPingReceived(SpdySession session, long pingId) {
		TBSdkLog.i("ANet.PersistentResult", "[heartBeat ping callback]" + "session:" + session + " pingId:"
				+ pingId);
		this.lastPingTime = System.currentTimeMillis();
		// A ping reply both refreshes the reference time that checkHeartBeat measures against and
		// resets the request's retry count.
		super.request.resetRetryCount();
	}

	@Override
	public final void onStatusError(SpdyStatusCode code) {
		TBSdkLog.i("ANet.PersistentResult", "[onStreamCloseCallback] statusCode:" + code);
		super.onStatusError(code);
		this.stopHeartBeat();
		PersistentEngine.scheduleRetry(super.request.getHost(), super.request.getPortString());
	}

	public final synchronized void restartHeartBeat() {
		if (heartBeatTask.cancelled) {

			if (mtopsdk.xstate.XState.isAppBackground()) {
				TBSdkLog.i("ANet.PersistentResult", "app is background");
			} else {
				heartBeatTask = createHeartBeatTask();
				this.startHeartBeat();
			}
		}
	}

	public final void startHeartBeat() {
		if (super.request.getHeartbeatInterval() > 0L) {
			heartBeatTask.repeatInterval = super.request.getHeartbeatInterval();
		}
		// Starting the clock now keeps the first check from treating the connection as timed out
		// before any ping was sent.
		this.lastPingTime = System.currentTimeMillis();
		DelayTaskMgr.schedule(heartBeatTask);

	}

	public final void checkHeartBeat() {
		if (mtopsdk.xstate.XState.isAppBackground()) {// 如果当前是后台状态，则停止发送心跳
			TBSdkLog.i("ANet.PersistentResult", "app is background");
			this.stopHeartBeat();
			return;
		}
		TBSdkLog.i("ANet.PersistentResult", "app is foreground");
		if (super.request.getHeartbeatInterval() > 0L) {
			heartBeatTask.repeatInterval = super.request.getHeartbeatInterval();
		}
		// Example: with an interval of 90000, a gap of 200000 ms since the last reply exceeds
		// 180000, so the task is stopped and the stream is reset with SPDY_CANCEL. A gap of 100000
		// sends another ping instead.
		if (System.currentTimeMillis() - this.lastPingTime > heartBeatTask.repeatInterval * 2) {
			TBSdkLog.i("ANet.PersistentResult", "心跳callback很久没回来");
			this.stopHeartBeat();
			// sessionLock keeps the session from being swapped or cleared while it is in use.
			synchronized (super.sessionLock) {
				if (super.session != null) {
					try {
						super.session.streamReset(super.streamId, SpdyStatusCode.SPDY_CANCEL);
					} catch (Throwable e) {
						TBSdkLog.e("ANet.PersistentResult", "mSession.streamReset() error", e);
					}
				}
			}
		} else {
			synchronized (super.sessionLock) {
				if (super.session != null) {
					TBSdkLog.i("ANet.PersistentResult", "[heartBeat] task.repeatInterval:" + heartBeatTask.repeatInterval
							+ " " + super.session);
					try {
						super.session.submitPing();
					} catch (Exception e) {
						TBSdkLog.e("ANet.PersistentResult", "submitPing() error", e);
					}
				}
			}

		}

	}

}
