/*
 * Base for per-request SPDY callbacks. It takes stream callbacks from the SPDY library and session
 * events through onResult, passes headers and body chunks first to the ResponseDispatcher listener
 * and then to subclass hooks, and records timings in RequestMonitor. The finished flag makes every
 * later callback a no-op. On error the request is offered to listener.onError; true means the
 * listener takes over and finished is set with no finish event. Otherwise reset() readies another
 * attempt, or sendOnFinish ends the request with a negative code. startWaiting starts the monitor
 * and arms the 20-second timeoutTask.
 */
package anetwork.channel.spdy;

import anetwork.channel.aidl.DefaultFinishEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import anetwork.channel.config.RequestConfig;
import anetwork.channel.connection.ConnectionHelper;
import anetwork.channel.delay.DelayTask;
import anetwork.channel.delay.DelayTaskMgr;
import anetwork.channel.dispatch.RequestMonitor;
import anetwork.channel.dispatch.ResponseDispatcher;
import anetwork.channel.network.NetType;
import anetwork.channel.network.NetworkStatusHelper;
import mtopsdk.common.util.TBSdkLog;

import org.android.spdy.SpdySession;
import org.android.spdy.SpdyStatusCode;
import org.android.spdy.Spdycb;
import org.android.spdy.SuperviseConnectInfo;
import org.android.spdy.SuperviseData;

/**
 * Spdy请求回调基类
 */
public abstract class AbstractSpdyCallback implements android.support.v4.content.NetworkCallback, ResultCallback, Spdycb {
	protected SpdySession session;
	protected RequestConfig request;
	protected RequestMonitor monitor;
	protected ResponseDispatcher listener;
	/**
	 * Count of delivered chunks, used as the page index; the first chunk delivered has index 1.
	 */
	private int chunkIndex;
	/**
	 * Holds compressed fragments until fin; null whenever no gzip body is in progress.
	 */
	private ByteArrayOutputStream gzipBuffer;
	protected long streamId = 0L;
	/**
	 * Stays -1 until response headers set it; reset() sets it to 0.
	 */
	protected int contentLength = -1;
	private boolean gzipEncoded = false;
	private Object finishLock = new Object();
	
	/**
	 * Volatile so that timeout, session and stream callbacks on other threads see the end of the
	 * request.
	 */
	volatile Boolean finished = Boolean.valueOf(false);
	/**
	 * Starts as the status from the response headers; negative codes replace it on failure,
	 * timeout or cancellation.
	 */
	protected int resultCode = -1;

	public long startTime = 0L;
	public Object sessionLock = new Object();
	
	public DelayTask timeoutTask = new DelayTask(new TaskRunnable(this));

	public final SpdySession getSession(){
		return session;
	}
	
	public final void setSession(SpdySession session){
		this.session = session;
	}

	public abstract void onDataChunk(int pageIndex, int chunkLen, int contentLen, byte[] data);

	public abstract void onErrorCode(int errCode);

	public abstract void onHeaders(int code, Map<String, List<String>> headers);

	public void onPingReceived(SpdySession session, long l) {
		TBSdkLog.d("ANet.ACallback", "[spdyPingRecvCallback]");
	}
	
	@Override
	public final void onResult(SessionEvent event) {
		TBSdkLog.d("ANet.ACallback", "[onSessionCallback]");
		if (event != null) {
			if (event.eventType == SpdyCallbackType.SPDYPINGRECVCALLBACK) {
				onPingReceived(event.session, event.pingId);
			} else if (event.eventType == SpdyCallbackType.SPDYSESSIONCONNECTCB) {
				SpdySession session = event.session;
				SuperviseConnectInfo connInfo = event.connectInfo;
				TBSdkLog.i("ANet.ACallback", "[spdySessionConnectCB]");

				// Measured before any logging, so the logged time is from startTime to the connect
				// callback.
				long currentTime = System.currentTimeMillis();
				if (connInfo != null) {
					monitor.setConnectTime(connInfo.connectTime);
					monitor.onConnected();
				}
				if (TBSdkLog.isPrintLog()) {
					long doCallbackTime = System.currentTimeMillis();
					StringBuilder sb = new StringBuilder(100);
					sb.append("[spdySessionConnectCB]-time=")
							.append(currentTime - this.startTime)
							.append(";    doCallbackTime=")
							.append(doCallbackTime - currentTime).append(";    ");
					if (connInfo != null) {
						sb.append("connect_time=").append(connInfo.connectTime).append(";");
					}
					sb.append("session=").append(session);
					TBSdkLog.d("ANet.ACallback", sb.toString());
				}
			} else if (event.eventType == SpdyCallbackType.SPDYSESSIONFAILEDERROR) {
				onSessionFailed(event.errorCode);
			}
		}
	}

	public abstract void onStatusError(SpdyStatusCode spdyStatusCode);

	/**
	 * Prepares for another attempt by clearing per-stream state and finished, so the new stream's
	 * callbacks are accepted again. listener, resultCode and session are left as they are.
	 */
	public void reset() {
		this.streamId = 0;
		this.contentLength = 0;
		this.chunkIndex = 0;
		this.finished = false;
		this.gzipEncoded = false;
		this.gzipBuffer = null;
	}

	public void finish() {
		TBSdkLog.d("ANet.ACallback", "[doFinish]");
		sendOnFinish(this.resultCode);
	}
	
	protected final void finishAsCancelled() {
		sendOnFinish(-5);
	}
	
	public final void startWaiting() {
		this.monitor.start();
		// The timeout is 20000 ms from this call; header arrival, stream close or session failure
		// cancels it.
		DelayTaskMgr.schedule(this.timeoutTask, 20000L);
	}

	public abstract void onStreamFinished();

	/**
	 * SPDY回调，请求数据回调
	 */
	@Override
	public void spdyDataChunkRecvCB(SpdySession session, boolean fin, long streamId, byte[] chunk, int len,
			Object userdata) {
		if (TBSdkLog.isPrintLog()) {
			StringBuilder sb = new StringBuilder();
			sb.append("[spdyDataChunkRecvCB] : streamId=").append(streamId)
					.append(";len=").append(len).append(";fin=").append(fin)
					.append(";bGzip=").append(this.gzipEncoded)
					.append(";index=").append(this.chunkIndex).append(";")
					.append(System.getProperty("line.separator"));
			if (chunk != null) {
				sb.append("data=").append(new String(chunk));
			} else {
				sb.append("data=null");
			}
			TBSdkLog.i("ANet.ACallback", sb.toString());
		}
		if (this.finished.booleanValue()) {
			return;
		}
		// chunkIndex is incremented before delivery, so the first chunk handed out has index 1. A
		// gzip body counts no chunk before fin; its first fragment is the one that finds no buffer.
		if (this.chunkIndex == 0 && this.gzipBuffer == null) {
			monitor.onFirstChunk();
		}
		// A gzip body is buffered and handed on as one decompressed chunk at fin. For example,
		// fragments of 400, 400 and 200 bytes become a single chunk with index 1 whose length is
		// the unzipped size.
		if (this.gzipEncoded) {
			byte[] data = null;
			if (this.gzipBuffer == null) {
				this.gzipBuffer = new ByteArrayOutputStream();
			}
			try {
				// Write failures are only logged; the fragment is lost, and decompression at fin
				// may then fail.
				this.gzipBuffer.write(chunk);
			} catch (IOException e) {
				TBSdkLog.e("ANet.ACallback", "tmpStream.write(out) error.", e);
			} catch (Throwable e) {
				TBSdkLog.e("ANet.ACallback", "tmpStream.write(out) error.", e);
			}
			if (fin) {
				//接收完全,解压数据
				try {
					this.gzipBuffer.flush();
					byte[] outData = gzipBuffer.toByteArray();
					// An empty body has nothing to unzip.
					data = outData.length == 0 ? outData : SslCallbackImpl.gunzip(outData);
					if (TBSdkLog.isPrintLog()) {
						TBSdkLog.d("ANet.ACallback", "before:gzip:" + ((outData == null) ? "" : new String(outData)));
						TBSdkLog.d("ANet.ACallback", "after:gzip:" + ((data == null) ? "" : new String(data)));
					}
				} catch (IOException e) {
					TBSdkLog.e("ANet.ACallback", "tmpStream.flush() error.", e);
				} catch (Throwable e) {
					TBSdkLog.e("ANet.ACallback", "tmpStream.flush() error.", e);
				} finally {
					closeGzipBuffer();
				}
				// len becomes the decompressed size. A body that did not unzip is not delivered: the
				// request ends as a broken stream does (-9).
				if(data != null){
					len = data.length;
				} else {
					this.resultCode = -9;
					onStatusError(SpdyStatusCode.SPDY_INTERNAL_ERROR);
					sendOnFinish(this.resultCode);
					return;
				}
				chunkIndex++;
				listener.onDataChunk(chunkIndex, len, contentLength, data);
				onDataChunk(chunkIndex, len, contentLength, data);
			}
		} else {
			// A plain body is delivered fragment by fragment with its raw length.
			chunkIndex++;
			listener.onDataChunk(chunkIndex, len, contentLength, chunk);
			// 其他，发送请求数据
			onDataChunk(chunkIndex, len, contentLength, chunk);
		}
	}
	
	/**
	 * 关闭Gzip压缩数据缓存
	 */
	final void closeGzipBuffer() {
		// Safe to call repeatedly; nulling the buffer lets the next gzip body start fresh and the
		// first-chunk check see it.
		if(gzipBuffer != null) {
			try {
				gzipBuffer.close();
			} catch (Throwable e) {
				TBSdkLog.e("ANet.ACallback", "tmpStream.close() error.", e);
			}
			gzipBuffer = null;
		}
	}
	
	/**
	 * SPDY回调，数据接收回调
	 */
	@Override
	public void spdyDataRecvCallback(SpdySession session, boolean fin, long streamId, int len, Object userdata) {
		if (this.finished.booleanValue()) {
			return;
		}
		TBSdkLog.i("ANet.ACallback", "[spdyDataRecvCallback] fin:" + fin);
		// Only fin matters: the stream end is recorded with the header content length, and the
		// subclass is told the stream is done.
		if (fin) {
			monitor.onStreamEnd((long) contentLength);
			onStreamFinished();
		}
	}
	
	private void clearSession(){
		synchronized(sessionLock){
			session = null;
		}
	}

	/**
	 * 请求超时处理
	 */
	void onTimeout() {
		TBSdkLog.d("ANet.ACallback", "[onTimeOutException]");
		// The buffer is released even when the request has already finished.
		closeGzipBuffer();
		if (this.finished.booleanValue()) {
			TBSdkLog.i("ANet.ACallback", "请求已经完成");
			return;
		}
		// With no network the request ends with -10 and is not offered to the listener.
		if (NetworkStatusHelper.getStatus() == NetType.NO) {
			this.resultCode = -10;
			finish();
			return;
		}
		// true means the listener has taken the request over, so only finished is set and no
		// finish event is sent.
		if (!listener.onError(-10, request.getHost(), request.getRedirectHost(), request.getPort())) {
			this.resultCode = -10;
			finish();
		} else {
			this.finished = true;
		}
		monitor.onErrorCode(-10);
	}

	/**
	 * SPDY回调，请求失败回调
	 */
	private synchronized void onSessionFailed(int errorID){
		// Synchronized on this instance, like spdyStreamCloseCallback.
		TBSdkLog.d("ANet.ACallback", "[spdySessionFailedError] ERROR:" + errorID);
		// 尝试对该session访问，保证该session一定被清理
		clearSession();
		// The session is cleared, the timeout cancelled and the failure reported before the
		// finished check, so this happens even for a request that is already done.
		timeoutTask.cancel();
		String host = request.getHost();
		String ip = request.getRedirectHost();
		String port = request.getPortString();
		Map<String, String> pointMap = new HashMap<String, String>();
		pointMap.put("errorMsg", "spdy session failed error.");
		pointMap.put("ip", ip);
		pointMap.put("port", port);
		pointMap.put("isIPProxy", NetworkStatusHelper.isIpProxy() ? "1" : "0");
		pointMap.put("nettype", NetworkStatusHelper.getNetTypeName());
		mtopsdk.common.utadapter.UTAdapterUtil.commit("Page_Net_Exception", 65114, errorID, "", host, pointMap);
		
		if (this.finished.booleanValue()) {
			return;
		}
		// -11 is the default outcome; -2035 and -2005 are remapped before finishing.
		this.resultCode = -11;
		if (NetworkStatusHelper.getStatus() == NetType.NO) {
			onErrorCode(errorID);
			sendOnFinish(this.resultCode);
			return;
		}
		// Listed connection codes retry on the first attempt and degrade afterwards; -2031, -2030,
		// -2004, -2003 and every other code degrade. For example, -2001 with retry count 0 gives
		// retry.
		RecoveryAction ret = RecoveryAction.degrade;
		switch (errorID) {
		case -2050:
		case -2035:
		case -2022:
		case -2021:
		case -2020:
		case -2019:
		case -2018:
		case -2017:
		case -2016:
		case -2015:
		case -2014:
		case -2013:
		case -2012:
		case -2011:
		case -2010:
		case -2002:
		case -2001:
			if (request.getRetryCount() > 0) {
				ret = RecoveryAction.degrade;
			} else {
				ret = RecoveryAction.retry;
			}
			break;
		case -2031:
		case -2030:
		case -2004:
		case -2003:
			ret = RecoveryAction.degrade;
			break;
		default:
			break;
		}

		request.reportRetryCount();

		// Degrade, or retry with none left, is offered to the listener; acceptance ends this
		// attempt without a finish event.
		if (((ret == RecoveryAction.degrade) || (ret == RecoveryAction.retry && !request
						.hasRetriesLeft()))
				&& this.listener
						.onError(errorID, request.getHost(), request.getRedirectHost(), request.getPort())) {
			this.finished = true;
			monitor.onErrorCode(errorID);
			return;
		}
		// ret is always degrade or retry here, so this branch runs exactly when no retries remain.
		if (((ret != RecoveryAction.degrade) && (ret != RecoveryAction.retry)) || (!request.hasRetriesLeft())) {
			onErrorCode(errorID);
			if (errorID == -2035) {
				resultCode = -13;
			} else if (errorID == -2005) {
				resultCode = -5;
			}

			sendOnFinish(this.resultCode);
			return;
		}
		// 进行重试或者降级
		reset();
	}

	/**
	 * 通知上层请求结果并完成请求
	 */
	private void sendOnFinish(int code) {
		// The finish event is built and delivered at most once, under finishLock. Clearing the
		// listener in the same block means other callers must check finished under that lock
		// before using it.
		TBSdkLog.d("ANet.ACallback", "[sendOnFinishCallback] bFinish:" + this.finished);
		closeGzipBuffer();
		synchronized (this.finishLock) {
			if (!this.finished.booleanValue()) {
				DefaultFinishEvent event = new DefaultFinishEvent(code, monitor.getStatistic());
				monitor.onFinish(event);
				listener.onFinish(event);
				TBSdkLog.d("ANet.ACallback", "[sendOnFinishCallback] " + event);
			}
			this.finished = true;
			this.listener = null;
		}
	}

	/**
	 * 回调，请求发送回调
	 */
	@Override
	public void spdyDataSendCallback(SpdySession session, boolean fin,
			long streamId, int len, Object userdata) {
		if (this.finished.booleanValue()) {
			return;
		}
		// Called for every send callback while the request is active, not just the final one.
		monitor.onSendComplete();
	}

	/**
	 * SPDY回调，响应头数据回调
	 */
	@Override
	public void spdyOnStreamResponse(SpdySession session, long streamId, Map<String, List<String>> headers, Object userdata) {
		TBSdkLog.i("ANet.ACallback", "spdyOnStreamResponse headers：" + headers);
		// The timeout is cancelled as soon as headers arrive, even if the request has already
		// finished.
		timeoutTask.cancel();
		// Checked and delivered under finishLock, where sendOnFinish clears the listener, so a
		// timeout finishing meanwhile cannot leave the listener null here.
		synchronized (this.finishLock) {
			if (this.finished.booleanValue())
				return;

			this.resultCode = SslCallbackImpl.getStatusCode(headers);
			this.contentLength = SslCallbackImpl.getContentLength(headers);
			boolean gzip = false;
			// Only the first content-encoding value is checked, ignoring case. A GZIP header is
			// removed because the body is delivered decompressed.
			if (headers != null) {
				List<String> values = headers.get("content-encoding");
				if (values != null) {
					String value = values.get(0);
					if ("GZIP".equalsIgnoreCase(value)) {
						gzip = true;
						headers.remove("content-encoding");
					}
				}
			}
			this.gzipEncoded = gzip;
			this.streamId = streamId;
			// Cookies are stored before the monitor, listener and subclass see the headers, in
			// that order.
			ConnectionHelper.storeCookies(request.getUrl()+"", headers);
			monitor.onHeaders(headers);
			listener.onHeaders(resultCode, headers);
			onHeaders(this.resultCode, headers);
		}
	}

	@Override
	public void spdyRequestRecvCallback(SpdySession session, long streamId, Object userdata) {
		
	}

	/**
	 * SPDY回调，请求完成回调
	 */
	@Override
	public synchronized void spdyStreamCloseCallback(SpdySession session, long streamId, SpdyStatusCode spdystatus, 
			Object userdata, SuperviseData superviseData){
		TBSdkLog.d("ANet.ACallback", "[spdyStreamCloseCallback]: streamId=" + streamId 
				+ ";session=" + session 
				+ " bFinish:" + this.finished
				+ "spdystatus:" + spdystatus);
		// Supervise data is recorded and the timeout cancelled before the finished check.
		monitor.onSuperviseData(superviseData);
		this.timeoutTask.cancel();
		//请求已返回或已取消
		if (this.finished.booleanValue()){
			return;
		}
		// OK and REQUESTCANCELLED keep finsh. Listed stream errors retry on the first attempt and
		// degrade afterwards. Any other status, or null, degrades.
		RecoveryAction ret = RecoveryAction.finsh;
		if (spdystatus != null) {
			switch (spdystatus) {
			//正常返回数据
			case SPDY_OK:
				
				break;
			case SPDY_STREAM_REQUESTCANCELLED:
				this.resultCode = -5;
				break;
			case SPDY_CANCEL:
			case SPDY_FLOW_CONTROL_ERROR:
			case SPDY_FRAME_TOO_LARGE:
			case SPDY_INVALID_STREAM:
			case SPDY_INTERNAL_ERROR:
			case SPDY_REFUSED_STREAM:
			case SPDY_STREAM_ALREADY_CLOSED:
			case SPDY_STREAM_IN_USE:
			case SPDY_STREAM_TIMEOUT:
				if (this.request.getRetryCount() > 0) {
					ret = RecoveryAction.degrade;
				} else {
					ret = RecoveryAction.retry;
				}
				break;
			default:
				ret = RecoveryAction.degrade;
				break;
			}
		} else {
			ret = RecoveryAction.degrade;
		}

		TBSdkLog.i("ANet.ACallback", "[parseSpdyStatusCode] ret:" + ret);

		request.reportRetryCount();

		// Same rule as for session failure, but offered to the listener as -9.
		if (((ret == RecoveryAction.degrade) || (ret == RecoveryAction.retry && !request.hasRetriesLeft()))
				&& listener.onError(-9, request.getHost(), request.getRedirectHost(), request.getPort())) {
			TBSdkLog.i("ANet.ACallback", "(要降级的||不能重试的)&&能降成功的，降级");
			this.finished = true;
			monitor.onErrorCode(-9);
		} else {
			if (((ret == RecoveryAction.degrade) || (ret == RecoveryAction.retry))
					&& request.hasRetriesLeft()) {
				// 进行重试或者降级
				TBSdkLog.i("ANet.ACallback", "(降级不成功||需要重试的)&&没超过重试次数，重试");
				reset();
			} else {
				TBSdkLog.i("ANet.ACallback", "其他，发送结束消息");
				// Ending here: cancellation gives -5, any other non-OK status gives -9, and OK
				// keeps the header status, for example 200. onStatusError is called even for OK.
				if (spdystatus == SpdyStatusCode.SPDY_STREAM_REQUESTCANCELLED) {
					this.resultCode = -5;
				} else if (spdystatus != SpdyStatusCode.SPDY_OK) {
					this.resultCode = -9;
				}
				onStatusError(spdystatus);
				sendOnFinish(this.resultCode);
				clearSession();				
			}
		}
	}
}
