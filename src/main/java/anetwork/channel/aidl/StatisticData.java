/*
 * Holds the figures RequestMonitor fills in for one request; being Serializable it can travel with
 * a NetworkResponse or finish event, and toString prints every figure except the start time.
 */
package anetwork.channel.aidl;

import java.io.Serializable;

/**
 * What RequestMonitor measured of one request, in ms and bytes.
 */
public class StatisticData implements Serializable {
    /**
     * Wall-clock milliseconds at start; the times RequestMonitor derives itself are milliseconds
     * counted from this moment.
     */
    public long startTime;
    public long connectTime;
    public long firstDataTime;
    public long elapsedTime;
    public long dataSize;
    public int retryTimes;
    public int resultCode;
    public String exception;

    @Override
    public String toString() {
        return "StatisticData [connectTime=" + connectTime + ", firstDataTime=" + firstDataTime + ", elapsedTime=" + elapsedTime
                + ", dataSize=" + dataSize + ", retryTimes=" + retryTimes + ", resultCode=" + resultCode + ", exception=" + exception + "]";
    }
}
