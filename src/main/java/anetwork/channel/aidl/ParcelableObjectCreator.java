/*
 * Parcelable creator that builds a ParcelableObject with its Parcel constructor and makes typed
 * ParcelableObject arrays.
 */
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableObjectCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new ParcelableObject(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelableObject[size];
    }
}
