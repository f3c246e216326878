/*
 * Carries a finished request's code and statistics across the binder to a FinishListener. Only the
 * code and the serializable statistics are written to a parcel, in that order, and the creator
 * reads them back in the same order.
 */
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a request ended: its result code (the HTTP status, or negative for the SDK's own errors)
 * and its statistics. The caller's context object rides along in this process only.
 */
public class DefaultFinishEvent implements Parcelable {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            // Must read in the order writeToParcel writes: the int first, then the serializable.
            return new DefaultFinishEvent(in.readInt(), (StatisticData) in.readSerializable());
        }

        @Override
        public Object[] newArray(int size) {
            return new DefaultFinishEvent[size];
        }
    };

    private int code;
    private StatisticData statisticData;
    private Object data;

    public DefaultFinishEvent(int code) {
        this.code = code;
    }

    public DefaultFinishEvent(int code, StatisticData statisticData) {
        this.code = code;
        this.statisticData = statisticData;
    }

    public int getHttpCode() {
        return code;
    }

    public StatisticData getStatisticData() {
        return statisticData;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(code);
        // A null statistics object is written and read back as null.
        out.writeSerializable(statisticData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "DefaultFinishEvent [code=" + code + ", statisticData=" + statisticData + "]";
    }
}
