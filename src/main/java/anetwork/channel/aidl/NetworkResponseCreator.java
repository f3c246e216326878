/*
 * Parcelable creator that rebuilds a NetworkResponse through NetworkResponse.readFromParcel and
 * makes typed NetworkResponse arrays.
 */
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class NetworkResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return NetworkResponse.readFromParcel(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new NetworkResponse[size];
    }
}
