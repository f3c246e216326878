/*
 * Carries a status code and its header map across the binder, written as code then map and read
 * back in that order by the creator.
 */
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * A response's status code and headers.
 */
public class ParcelableHeader implements Parcelable {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            // readHashMap uses this class's loader to rebuild the lists inside the map; a map
            // written as null reads back as null.
            return new ParcelableHeader(in.readInt(), in.readHashMap(ParcelableHeader.class.getClassLoader()));
        }

        @Override
        public Object[] newArray(int size) {
            return new ParcelableHeader[size];
        }
    };

    private int responseCode;
    private Map<String, List<String>> header;

    /**
     * Takes a raw Map and keeps it as given.
     */
    public ParcelableHeader(int responseCode, Map header) {
        this.responseCode = responseCode;
        this.header = header;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public Map<String, List<String>> getHeader() {
        return header;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(responseCode);
        out.writeMap(header);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
