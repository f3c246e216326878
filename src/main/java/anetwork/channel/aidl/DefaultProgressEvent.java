/*
 * Holds one piece of a response body for a ProgressListener and for the binder. writeToParcel and
 * readFromParcel agree on the order index, size, total, bytes, so the fields survive a round trip,
 * while getData exposes only the bytes.
 */
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import anetwork.channel.MessageData;

/**
 * One piece of a response body: its index (from 1), its size, the body's whole length as the
 * headers gave it, and the bytes.
 */
public class DefaultProgressEvent implements Parcelable, MessageData {
    public static final Parcelable.Creator CREATOR = new ProgressEventCreator();

    /** Every event is a piece of the body. */
    private static final int TYPE_DATA = 1;

    private int index;
    private int size;
    private int total;
    private byte[] bytedata;

    public DefaultProgressEvent(int index, int size, int total, byte[] bytedata) {
        this.index = index;
        this.size = size;
        this.total = total;
        this.bytedata = bytedata;
    }

    static DefaultProgressEvent readFromParcel(Parcel in) {
        // Java evaluates arguments left to right, so the three ints are read in the order they
        // were written.
        return new DefaultProgressEvent(in.readInt(), in.readInt(), in.readInt(), in.createByteArray());
    }

    @Override
    public byte[] getData() {
        return bytedata;
    }

    @Override
    public int getType() {
        return TYPE_DATA;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(index);
        out.writeInt(size);
        out.writeInt(total);
        // Null bytes are written so that createByteArray gives null back.
        out.writeByteArray(bytedata);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
