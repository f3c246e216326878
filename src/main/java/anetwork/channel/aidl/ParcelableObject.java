/*
 * Wraps any value that Parcel.writeValue can write, so it can be sent to another process and read
 * back with this class's loader.
 */
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A caller's context value that travels with a listener call.
 */
public class ParcelableObject implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ParcelableObjectCreator();

    private Object obj;

    ParcelableObject(Parcel in) {
        // readValue returns null when a null was written.
        this.obj = in.readValue(ParcelableObject.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(obj);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
