/*
 * Records the timing and outcome of one request into a single StatisticData. start must be called
 * first, because the elapsed times are measured from the startTime it sets. Several setters keep a
 * value that was already filled in, so the figure that arrived first wins. Some callbacks only
 * log.
 */
package anetwork.channel.dispatch;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.StatisticData;
import anetwork.channel.config.RequestConfig;

import java.net.URL;
import java.util.List;
import java.util.Map;

import mtopsdk.common.util.TBSdkLog;

import org.android.spdy.SuperviseData;

/**
 * Measures one request from start to end into its StatisticData: connect time, time to the first
 * byte, whole time, body size, retries, the result code and the failure, if any.
 */
public class RequestMonitor {
    private RequestConfig config;
    private StatisticData statistic = new StatisticData();

    public RequestMonitor(RequestConfig config) {
        this.config = config;
    }

    public StatisticData getStatistic() {
        return statistic;
    }

    /**
     * Wall-clock milliseconds since start(); before start it is measured from 0, the epoch.
     */
    private long sinceStart() {
        return System.currentTimeMillis() - statistic.startTime;
    }

    public void start() {
        statistic.startTime = System.currentTimeMillis();
        // Takes the retry count the config holds at start; later retries are not counted here.
        statistic.retryTimes = config.getRetryCount();
    }

    public void onConnectStart() {
        TBSdkLog.d("ANet.RequestMonitor", "connect " + config.getResolvedUrl());
    }

    public void setConnectTime(int connectTime) {
        statistic.connectTime = connectTime;
    }

    public void onConnected() {
        // A non-zero value from setConnectTime is kept; only otherwise is the time since start
        // used.
        if (statistic.connectTime == 0) {
            statistic.connectTime = sinceStart();
        }
    }

    public void onSendComplete() {
        TBSdkLog.d("ANet.RequestMonitor", "sent in " + sinceStart() + " ms");
    }

    public void onHeaders(Map<String, List<String>> headers) {
        TBSdkLog.d("ANet.RequestMonitor", "headers in " + sinceStart() + " ms");
    }

    public void onFirstChunk() {
        // Overwritten on each call, so it holds the time of the last call.
        statistic.firstDataTime = sinceStart();
    }

    public void onStreamEnd(long size) {
        statistic.dataSize = size;
        statistic.elapsedTime = sinceStart();
    }

    public void onSuperviseData(SuperviseData data) {
        // Used only when onStreamEnd has not set elapsedTime.
        if (data != null && statistic.elapsedTime == 0) {
            statistic.elapsedTime = data.streamTime;
        }
    }

    public void onErrorCode(int code) {
        statistic.resultCode = code;
    }

    public void onSocketTimeout(URL url) {
        statistic.exception = "socket timeout: " + url;
    }

    public void onConnectTimeout(URL url) {
        statistic.exception = "connect timeout: " + url;
    }

    public void onException(String exception) {
        statistic.exception = exception;
    }

    public void onFinish(DefaultFinishEvent event) {
        // Overwrites any code given earlier by onErrorCode with the finish event's HTTP code.
        statistic.resultCode = event.getHttpCode();
        // Keeps an elapsed time set earlier by onStreamEnd or onSuperviseData.
        if (statistic.elapsedTime == 0) {
            statistic.elapsedTime = sinceStart();
        }
    }
}
