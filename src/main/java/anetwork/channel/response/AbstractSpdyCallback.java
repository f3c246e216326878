/*
 * Base callback for one request sent over a SPDY session. It receives session events and stream
 * callbacks from the SPDY library and turns them into a status code, data chunks and a single
 * finish event for a ResponseDispatcher, while recording timings in a RequestMonitor. Headers set
 * the status code, content length and gzip mode. Body chunks are passed on as they come, or
 * buffered and unzipped at the end of a gzip stream. Timeouts, session failures and stream closes
 * each choose between retrying on the same callback, handing the request to the dispatcher's
 * degrade path, or finishing with a negative status; the finished flag gates each call into the
 * listener.
 */
package anetwork.channel.response;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.config.RequestConfig;
import anetwork.channel.connection.ConnectionHelper;
import anetwork.channel.connection.NetworkMonitor;
import anetwork.channel.connection.NetworkType;
import anetwork.channel.monitor.RequestMonitor;
import anetwork.channel.monitor.ResponseDispatcher;
import anetwork.channel.scheduler.DelayedTask;
import anetwork.channel.scheduler.TaskScheduler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtopsdk.common.util.TBSdkLog;

import org.android.spdy.SpdySession;
import org.android.spdy.SpdyStatusCode;
import org.android.spdy.Spdycb;
import org.android.spdy.SuperviseConnectInfo;
import org.android.spdy.SuperviseData;

public abstract class AbstractSpdyCallback implements android.support.v4.content.NetworkCallback, RequestListener, Spdycb {


    /**
     * Number of data chunks delivered so far; each delivery uses the incremented value, so indices
     * start at 1.
     */
    private int dataIndex;
    /**
     * Stream id from the response headers; 0 means no headers have arrived yet, which
     * SpdyFutureResult.cancel checks before resetting the stream.
     */
    protected long streamId = 0L;
    /**
     * Content length from the headers, -1 before they arrive; retry sets it to 0.
     */
    protected int contentLength = -1;
    /**
     * Buffer for a gzip body, created on the first gzip chunk and closed and nulled at stream end,
     * on finish or on timeout.
     */
    private ByteArrayOutputStream tmpStream;
    private boolean gzipEncoded = false;
    /**
     * Makes the check and set of finished in sendFinish one step, so the listener gets a single
     * finish event.
     */
    private Object finishLock = new Object();
    /**
     * Set once the request has finished or been handed to the degrade path; after that no headers,
     * data or finish reach the listener. retry clears it.
     */
    volatile Boolean finished = false;
    /**
     * Final status: the HTTP status from headers, or -5 cancelled, -9 stream error, -10 timeout,
     * -11 session failure, -13 for session error -2035.
     */
    protected int statusCode = -1;
    protected RequestConfig requestContext;
    protected RequestMonitor requestStats;
    public long startTime = 0;
    /**
     * Shared with SpdyFutureResult.cancel so clearSession cannot null the session during a stream
     * reset.
     */
    public Object sessionLock = new Object();
    protected SpdySession session;
    /**
     * Nulled by sendFinish, so it is only used while finished is false.
     */
    protected ResponseDispatcher listener;

    /**
     * Scheduled for 20 seconds by startTimer and cancelled on headers, stream close or session
     * failure.
     */
    public DelayedTask timeoutTimer = new DelayedTask(new TimeoutTask(this));

    // Runs when the timeout timer fires before a response arrived.
    static void handleTimeout(AbstractSpdyCallback callback) {
        TBSdkLog.d("ANet.ACallback", "[onTimeOutException]");
        callback.closeTmpStream();
        // A request that already finished or was degraded only gets the log line below.
        if (!callback.finished) {
            // With no network there is nothing to degrade to, so the request ends at once with
            // -10.
            if (NetworkMonitor.getNetworkType() == NetworkType.NO) {
                callback.statusCode = -10;
                callback.finish();
            } else {
                // tryDegrade returning true means the dispatcher took the request over; otherwise
                // it finishes with -10.
                if (!callback.listener.tryDegrade(-10, callback.requestContext.getHost(), callback.requestContext.getRedirectHost(), callback.requestContext.getPort())) {
                    callback.statusCode = -10;
                    callback.finish();
                } else {
                    // Marking finished stops this callback from delivering anything for a request
                    // the degrade path now owns.
                    callback.finished = true;
                }
                // Recorded for every timeout with a network, whether or not the degrade was taken.
                callback.requestStats.onDegrade(-10);
            }
        } else {
            TBSdkLog.i("ANet.ACallback", "\u8bf7\u6c42\u5df2\u7ecf\u5b8c\u6210");
        }
    }

    public final SpdySession getSession(){
        return session;
    }

    public abstract void onFinish(int errorCode);

    public abstract void onData(int index, int length, int contentLength, byte[] data);

    public abstract void onHeaders(int statusCode, Map headers);

    @Override
    public final void onSessionCallback(SessionEvent sessionEvent) {
        TBSdkLog.d("ANet.ACallback", "[onSessionCallback]");
        // A null event is ignored, as is any type other than ping, connect and failure.
        if (sessionEvent != null) {
            if (sessionEvent.type == SessionEventType.SPDYPINGRECVCALLBACK) {
                this.onSpdyPing(sessionEvent.session, sessionEvent.pingId);
            } else if (sessionEvent.type == SessionEventType.SPDYSESSIONCONNECTCB) {
                SpdySession session = sessionEvent.session;
                SuperviseConnectInfo superviseConnectInfo = sessionEvent.connectInfo;
                TBSdkLog.i("ANet.ACallback", "[spdySessionConnectCB]");
                long doCallbackTime = System.currentTimeMillis();
                // Connect time is only recorded when the library supplied connect info.
                if (superviseConnectInfo != null) {
                    this.requestStats.setConnectTime(superviseConnectInfo.connectTime);
                    this.requestStats.onConnected();
                }

                if (TBSdkLog.isPrintLog()) {
                    long endTime = System.currentTimeMillis();
                    StringBuilder info = new StringBuilder(100);
                    // time spans from startTime, set just before submission, to this callback;
                    // doCallbackTime is how long the stats calls above took.
                    info.append("[spdySessionConnectCB]-time=").append(doCallbackTime - this.startTime).append(";    doCallbackTime=").append(endTime - doCallbackTime).append(";    ");
                    if (superviseConnectInfo != null) {
                        info.append("connect_time=").append(superviseConnectInfo.connectTime).append(";");
                    }

                    info.append("session=").append(session);
                    TBSdkLog.d("ANet.ACallback", info.toString());
                }
            } else if (sessionEvent.type == SessionEventType.SPDYSESSIONFAILEDERROR) {
                int spdyErrorCode = sessionEvent.errorCode;
                this.handleSessionFailed(spdyErrorCode);
            }
        }
    }

    /**
     * Synchronized like spdyStreamCloseCallback, so a session failure and a stream close on the
     * same callback decide retry, degrade or finish one at a time.
     */
    private synchronized void handleSessionFailed(int spdyErrorCode) {
        TBSdkLog.d("ANet.ACallback", "[spdySessionFailedError] ERROR:" + spdyErrorCode);
        // The session is dropped and the timer stopped first, so a cancel cannot reset a stream on
        // the failed session and no timeout fires after the failure.
        this.clearSession();
        this.timeoutTimer.cancel();
        String host = this.requestContext.getHost();
        String ip = this.requestContext.getRedirectHost();
        String port = this.requestContext.getPortString();
        Map ext = new HashMap();
        ext.put("errorMsg", "spdy session failed error.");
        ext.put("ip", ip);
        ext.put("port", port);
        ext.put("isIPProxy", NetworkMonitor.isProxy() ? "1" : "0");
        ext.put("nettype", NetworkMonitor.getNetTypeName());
        // The failure is reported with host, IP, port, proxy flag and network type even when the
        // request has already finished.
        mtopsdk.common.utadapter.UTAdapterUtil.commit("Page_Net_Exception", 65114, spdyErrorCode, "", host, ext);
        if (!this.finished) {
            // -11 is the default status for a session failure; the finish path below may replace
            // it.
            this.statusCode = -11;
            if (NetworkMonitor.getNetworkType() == NetworkType.NO) {
                // With no network there is no retry or degrade; the subclass hook gets the SPDY
                // error code while the listener gets -11.
                this.onFinish(spdyErrorCode);
                this.sendFinish(this.statusCode);
            } else {
                RetryAction retry;
                // Listed codes retry on the first attempt (retry count 0) and degrade after that;
                // every other code, including the second group, degrades.
                switch(spdyErrorCode) {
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
                        if (this.requestContext.getRetryCount() > 0) {
                            retry = RetryAction.degrade;
                        } else {
                            retry = RetryAction.retry;
                        }
                        break;
                    case -2031:
                    case -2030:
                    case -2004:
                    case -2003:
                        retry = RetryAction.degrade;
                        break;
                    default:
                        retry = RetryAction.degrade;
                }

                this.requestContext.reportRetryCount();
                // Degrade is tried when the action is degrade, or retry with no retries left; for
                // example -2001 on the first attempt with retries left skips tryDegrade and
                // retries, while -2030 calls tryDegrade first.
                if ((retry != RetryAction.degrade && (retry != RetryAction.retry || this.requestContext.hasRetriesLeft())) || !this.listener.tryDegrade(spdyErrorCode, this.requestContext.getHost(), this.requestContext.getRedirectHost(), this.requestContext.getPort())) {
                    // Reached when degrade was skipped or refused; as this method only picks
                    // degrade or retry, this reduces to whether retries remain.
                    if ((retry == RetryAction.degrade || retry == RetryAction.retry) && this.requestContext.hasRetriesLeft()) {
                        this.retry();
                    } else {
                        this.onFinish(spdyErrorCode);
                        // Only -2035 and -2005 get their own status; other codes keep -11. -2005
                        // falls in the default group, so it arrives here only after a refused
                        // degrade with no retries left.
                        if (spdyErrorCode == -2035) {
                            this.statusCode = -13;
                        } else if (spdyErrorCode == -2005) {
                            this.statusCode = -5;
                        }

                        this.sendFinish(this.statusCode);
                    }
                } else {
                    // Degrade accepted: the dispatcher owns the request now, so this callback
                    // stops delivering.
                    this.finished = true;
                    this.requestStats.onDegrade(spdyErrorCode);
                }
            }
        }

    }

    /**
     * Closes any gzip buffer and sends at most one finish event; it does not call the subclass
     * onFinish hook, which callers invoke themselves.
     */
    private void sendFinish(int code) {
        TBSdkLog.d("ANet.ACallback", "[sendOnFinishCallback] bFinish:" + this.finished);
        this.closeTmpStream();
        synchronized (this.finishLock) {
            if (!this.finished) {
                DefaultFinishEvent event = new DefaultFinishEvent(code, this.requestStats.getStatistic());
                this.requestStats.setFinishEvent(event);
                this.listener.onFinish(event);
                TBSdkLog.d("ANet.ACallback", "[sendOnFinishCallback] " + event);
            }

            // finished and the nulled listener are set even when the event was already sent, so
            // later data and header callbacks return early.
            this.finished = true;
            this.listener = null;
        }
    }

    final void closeTmpStream() {
        // Close errors are only logged; the buffer is dropped either way, so a later gzip chunk
        // starts a new one.
        if (this.tmpStream != null) {
            try {
                this.tmpStream.close();
            } catch (Throwable e) {
                TBSdkLog.e("ANet.ACallback", "tmpStream.close() error.", e);
            }

            this.tmpStream = null;
        }

    }

    private void clearSession() {
        // Takes sessionLock so it cannot run while cancel resets a stream on the same session.
        synchronized (this.sessionLock) {
            this.session = null;
        }
    }

    public final void setSession(SpdySession session) {
        this.session = session;
    }

    /**
     * Only logs; subclasses can override it to react to ping replies.
     */
    public void onSpdyPing(SpdySession session, long userData) {
        TBSdkLog.d("ANet.ACallback", "[spdyPingRecvCallback]");
    }

    public abstract void onStreamClose(SpdyStatusCode code);

    /**
     * Resets per-stream state before a resubmission: indices restart at 1, gzip mode is set again
     * by the next headers, and clearing finished lets the new stream's callbacks through. This
     * base version does not resubmit; SpdyFutureResult overrides it to do so.
     */
    public void retry() {
        this.streamId = 0L;
        this.contentLength = 0;
        this.dataIndex = 0;
        this.finished = false;
        this.gzipEncoded = false;
        this.tmpStream = null;
    }

    public void finish() {
        TBSdkLog.d("ANet.ACallback", "[doFinish]");
        this.sendFinish(this.statusCode);
    }

    protected final void finishAborted() {
        // -5 is the status used for a cancelled request.
        this.sendFinish(-5);
    }

    public final void startTimer() {
        this.requestStats.onRequestStart();
        // Headers cancel the timer, so it bounds the wait for the response head, not for the whole
        // body.
        TaskScheduler.schedule(this.timeoutTimer, 20000L);
    }

    public abstract void onDataEnd();

    @Override
    public void spdyDataChunkRecvCB(SpdySession session, boolean isFin, long streamId, byte[] data, int length, Object userData) {
        // The log turns the raw chunk into a String with the default charset, so gzip chunks show
        // as compressed bytes.
        if (TBSdkLog.isPrintLog()) {
            StringBuilder infos = new StringBuilder();
            infos.append("[spdyDataChunkRecvCB] : streamId=").append(streamId).append(";len=").append(length).append(";fin=").append(isFin).append(";bGzip=").append(this.gzipEncoded).append(";index=").append(this.dataIndex).append(";").append(System.getProperty("line.separator"));
            if (data != null) {
                infos.append("data=").append(new String(data));
            } else {
                infos.append("data=null");
            }

            TBSdkLog.i("ANet.ACallback", infos.toString());
        }

        if (!this.finished) {
            // In the gzip path dataIndex stays 0 until the last chunk, so this fires for each
            // buffered chunk; in the plain path only for the first.
            if (this.dataIndex == 0) {
                this.requestStats.onFirstDataReceived();
            }

            // A gzip body is collected whole and unzipped once at the final chunk, as the chunks
            // are parts of one compressed stream.
            if (this.gzipEncoded) {
                if (this.tmpStream == null) {
                    this.tmpStream = new ByteArrayOutputStream();
                }

                try {
                    this.tmpStream.write(data);
                } catch (IOException e) {
                    TBSdkLog.e("ANet.ACallback", "tmpStream.write(out) error.", e);
                } catch (Throwable e) {
                    TBSdkLog.e("ANet.ACallback", "tmpStream.write(out) error.", e);
                }

                if (isFin) {
                    // Stays null unless the body unzips; an empty body has nothing to unzip.
                    data = null;
                    try {
                        this.tmpStream.flush();
                        byte[] bytes = this.tmpStream.toByteArray();
                        data = bytes.length == 0 ? bytes : ResponseHelper.unzip(bytes);
                        if (TBSdkLog.isPrintLog()) {
                            TBSdkLog.d("ANet.ACallback", "before:gzip:" + (bytes == null ? "" : new String(bytes)));
                            TBSdkLog.d("ANet.ACallback", "after:gzip:" + (data == null ? "" : new String(data)));
                        }
                    } catch (IOException e) {
                        TBSdkLog.e("ANet.ACallback", "tmpStream.flush() error.", e);
                    } catch (Throwable e) {
                        TBSdkLog.e("ANet.ACallback", "tmpStream.flush() error.", e);
                    } finally {
                        // The buffer is closed even when unzipping throws, so the next stream
                        // starts without it.
                        this.closeTmpStream();
                    }

                    // A body that did not unzip is not delivered: the request ends as a broken
                    // stream does (-9).
                    if (data != null) {
                        // The length passed on is the unzipped size, not the wire size; three
                        // compressed chunks become one delivery with index 1 and the inflated
                        // length.
                        length = data.length;
                    } else {
                        this.statusCode = -9;
                        this.onStreamClose(SpdyStatusCode.SPDY_INTERNAL_ERROR);
                        this.sendFinish(this.statusCode);
                        return;
                    }

                    ++this.dataIndex;
                    this.listener.onDataReceived(this.dataIndex, length, this.contentLength, data);
                    this.onData(this.dataIndex, length, this.contentLength, data);
                }
            } else {
                // Plain bodies go out chunk by chunk: three chunks arrive as indices 1, 2 and 3,
                // each with its own length, first to the listener and then to the subclass.
                ++this.dataIndex;
                this.listener.onDataReceived(this.dataIndex, length, this.contentLength, data);
                this.onData(this.dataIndex, length, this.contentLength, data);
            }
        }

    }

    @Override
    public void spdyDataRecvCallback(SpdySession session, boolean isFin, long streamId, int length, Object userData) {
        if (!this.finished) {
            TBSdkLog.i("ANet.ACallback", "[spdyDataRecvCallback] fin:" + isFin);
            // Only the final frame matters: it records the content length taken from the headers,
            // not the bytes counted, and calls onDataEnd.
            if (isFin) {
                this.requestStats.setContentLength((long)this.contentLength);
                this.onDataEnd();
            }
        }

    }

    @Override
    public void spdyDataSendCallback(SpdySession session, boolean isFin, long streamId, int length, Object userData) {
        if (!this.finished) {
            // Each send callback counts as a data-sent event until the request has finished.
            this.requestStats.onDataSent();
        }

    }

    @Override
    public void spdyOnStreamResponse(SpdySession session, long streamId, Map headers, Object userData) {
        TBSdkLog.i("ANet.ACallback", "spdyOnStreamResponse headers：" + headers);
        // Cancelled even for a finished request, so a degraded or ended request never times out
        // later.
        this.timeoutTimer.cancel();
        if (!this.finished) {
            this.statusCode = ResponseHelper.getStatusCode(headers);
            this.contentLength = ResponseHelper.getContentLength(headers);
            boolean gzipEnable = false;
            if (headers != null) {
                // Only the first content-encoding value is checked, case-insensitively; for gzip
                // the header is removed because the body is delivered unzipped.
                List<String> encodings = (List)headers.get("content-encoding");
                if (encodings != null && "GZIP".equalsIgnoreCase((String)encodings.get(0))) {
                    gzipEnable = true;
                    headers.remove("content-encoding");
                }
            }

            this.gzipEncoded = gzipEnable;
            // Kept so a later cancel can reset this stream.
            this.streamId = streamId;
            // Cookies are stored under the request URL before the headers reach the listener.
            ConnectionHelper.storeCookies("" + this.requestContext.getUrl(), headers);
            this.requestStats.setResponseHeaders(headers);
            this.listener.onResponseCode(this.statusCode, headers);
            this.onHeaders(this.statusCode, headers);
        }

    }

    @Override
    public void spdyRequestRecvCallback(SpdySession session, long streamId, Object userData) {
    }

    @Override
    public synchronized void spdyStreamCloseCallback(SpdySession session, long streamId, SpdyStatusCode code, Object userData, SuperviseData superviseData) {
        TBSdkLog.d("ANet.ACallback", "[spdyStreamCloseCallback]: streamId=" + streamId + ";session=" + session + " bFinish:" + this.finished + "spdystatus:" + code);
        // Supervise data is recorded even if the request already finished.
        this.requestStats.setSuperviseData(superviseData);
        this.timeoutTimer.cancel();
        if (!this.finished) {
            // finsh ends the request without retry or degrade; SPDY_OK and a cancelled stream keep
            // it.
            RetryAction ret = RetryAction.finsh;
            if (code == null) {
                // A missing close code is treated as an error and degraded.
                ret = RetryAction.degrade;
            } else {
                switch(code) {
                    case SPDY_OK:
                        // SPDY_OK keeps the status from the headers, such as 200.
                        break;
                    case SPDY_STREAM_REQUESTCANCELLED:
                        this.statusCode = -5;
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
                        // Same rule as for session failures: retry on the first attempt, degrade
                        // after.
                        if (this.requestContext.getRetryCount() > 0) {
                            ret = RetryAction.degrade;
                        } else {
                            ret = RetryAction.retry;
                        }
                        break;
                    default:
                        ret = RetryAction.degrade;
                }
            }

            TBSdkLog.i("ANet.ACallback", "[parseSpdyStatusCode] ret:" + ret);
            this.requestContext.reportRetryCount();
            // Same decision as in handleSessionFailed with -9 as the degrade code; a finsh action
            // never tries to degrade.
            if ((ret != RetryAction.degrade && (ret != RetryAction.retry || this.requestContext.hasRetriesLeft())) || !this.listener.tryDegrade(-9, this.requestContext.getHost(), this.requestContext.getRedirectHost(), this.requestContext.getPort())) {
                // False for finsh, so SPDY_OK and cancelled streams always end in the finish
                // branch.
                if ((ret == RetryAction.degrade || ret == RetryAction.retry) && this.requestContext.hasRetriesLeft()) {
                    TBSdkLog.i("ANet.ACallback", "(降级不成功||需要重试的)&&没超过重试次数，重试");
                    this.retry();
                } else {
                    TBSdkLog.i("ANet.ACallback", "其他，发送结束消息");
                    // Final status: -5 for a cancelled stream, -9 for any other non-OK or missing
                    // code, the header status for SPDY_OK; a 200 header with SPDY_OK finishes with
                    // 200.
                    if (code == SpdyStatusCode.SPDY_STREAM_REQUESTCANCELLED) {
                        this.statusCode = -5;
                    } else if (code != SpdyStatusCode.SPDY_OK) {
                        this.statusCode = -9;
                    }

                    this.onStreamClose(code);
                    this.sendFinish(this.statusCode);
                    // The session is dropped after the finish event, so a later cancel finds no
                    // session to reset.
                    this.clearSession();
                }
            } else {
                TBSdkLog.i("ANet.ACallback", "(要降级的||不能重试的)&&能降成功的，降级");
                // Degrade accepted; the dispatcher now owns the request.
                this.finished = true;
                this.requestStats.onDegrade(-9);
            }
        }

    }
}
