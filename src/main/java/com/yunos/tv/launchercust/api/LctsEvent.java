/*
 * Carries an event's type, name and extras Bundle across Binder; fields are filled only by the
 * Parcel constructor, so the no-argument constructor leaves type 0 and name and extras null.
 */
package com.yunos.tv.launchercust.api;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class LctsEvent implements Parcelable {
    public static final Creator CREATOR = new LctsEventCreator();
    private Bundle extras;
    private String name;
    private int type;

    public LctsEvent() {
    }

    public final int getType() {
        return this.type;
    }

    public final Bundle getExtras() {
        return this.extras;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order of type, name, extras must match the read order in the Parcel
        // constructor.
        out.writeInt(this.type);
        out.writeString(this.name);
        out.writeBundle(this.extras);
    }

    LctsEvent(Parcel in) {
        this.type = in.readInt();
        this.name = in.readString();
        this.extras = in.readBundle();
    }
}
