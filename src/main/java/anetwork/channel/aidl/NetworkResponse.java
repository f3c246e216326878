/*
 * Holds the outcome of a request: a status code set at construction, with body, headers and
 * statistics added later through setters. It is written to a parcel as code, body, headers map,
 * statistics, and readFromParcel restores the fields in exactly that order, so the two must change
 * together. toString reports the body length instead of the bytes.
 */
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import anetwork.channel.Response;

import java.util.List;
import java.util.Map;

/**
 * A response as it crosses the binder: status code, body, headers and statistics.
 */
public class NetworkResponse implements Parcelable, Response {
    public static final Parcelable.Creator CREATOR = new NetworkResponseCreator();

    private int statusCode;
    private byte[] bytedata;
    private Map<String, List<String>> headers;
    private StatisticData statisticData;

    /**
     * Body, headers and statistics stay null until their setters run.
     */
    public NetworkResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setBody(byte[] body) {
        this.bytedata = body;
    }

    public void setHeaders(Map headers) {
        this.headers = headers;
    }

    public void setStatistic(StatisticData statisticData) {
        this.statisticData = statisticData;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public byte[] getBytedata() {
        return bytedata;
    }

    @Override
    public Map<String, List<String>> getConnHeadFields() {
        return headers;
    }

    @Override
    public StatisticData getStatisticData() {
        return statisticData;
    }

    static NetworkResponse readFromParcel(Parcel in) {
        NetworkResponse response = new NetworkResponse(in.readInt());
        response.bytedata = in.createByteArray();
        // readHashMap rebuilds the map with this class's loader; a null map written by writeMap
        // comes back as null.
        response.headers = in.readHashMap(NetworkResponse.class.getClassLoader());
        response.statisticData = (StatisticData) in.readSerializable();
        return response;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(statusCode);
        out.writeByteArray(bytedata);
        out.writeMap(headers);
        out.writeSerializable(statisticData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // A null body counts as length 0, so printing works on a response that has no body.
        return "NetworkResponse [statusCode=" + statusCode + ", bodyLength=" + (bytedata == null ? 0 : bytedata.length) + ", headers="
                + headers + ", statisticData=" + statisticData + "]";
    }
}
