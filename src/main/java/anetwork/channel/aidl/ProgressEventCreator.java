/*
 * Parcelable creator that rebuilds a DefaultProgressEvent through
 * DefaultProgressEvent.readFromParcel and makes typed DefaultProgressEvent arrays.
 */
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class ProgressEventCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return DefaultProgressEvent.readFromParcel(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DefaultProgressEvent[size];
    }
}
