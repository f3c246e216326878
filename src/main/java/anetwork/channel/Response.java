/*
 * Implemented by NetworkResponse, which fills these from setters or from a parcel; the body and
 * headers may be null when never set.
 */
package anetwork.channel;

import anetwork.channel.aidl.StatisticData;

import java.util.List;
import java.util.Map;

/**
 * A request's answer: the status code (negative for the SDK's own errors), the headers, the body
 * and the request's statistics.
 */
public interface Response {
    int getStatusCode();

    Map<String, List<String>> getConnHeadFields();

    byte[] getBytedata();

    StatisticData getStatisticData();
}
