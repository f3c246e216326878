/*
 * Rebuilds LctsEvent objects from a Parcel for its CREATOR field, which the stub uses to read
 * commitEvent arguments.
 */
package com.yunos.tv.launchercust.api;

import android.os.Parcel;
import android.os.Parcelable;

final class LctsEventCreator implements Parcelable.Creator {
    LctsEventCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new LctsEvent(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LctsEvent[size];
    }
}
