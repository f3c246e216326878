/*
 * Carries an SSL public key across processes as a Parcelable. writeToParcel and CREATOR must
 * handle the four fields in the same order (modulus, exponent, seqnum, error), or a key read back
 * gets its values swapped.
 */
package anetwork.channel.aidl.ssl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An SSL public key (modulus and exponent bytes), its sequence number and an error code.
 */
public class ParcelableSslPublickey implements Parcelable {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, which matches the write order below: two byte
            // arrays, then seqnum, then error.
            return new ParcelableSslPublickey(in.createByteArray(), in.createByteArray(), in.readInt(), in.readInt());
        }

        @Override
        public Object[] newArray(int size) {
            return new ParcelableSslPublickey[size];
        }
    };

    public byte[] module;
    public byte[] exponent;
    public int seqnum;
    public int error;

    public ParcelableSslPublickey(byte[] module, byte[] exponent, int seqnum, int error) {
        this.module = module;
        this.exponent = exponent;
        this.seqnum = seqnum;
        this.error = error;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeByteArray also accepts null, and createByteArray gives null back, so either array
        // may be absent.
        out.writeByteArray(module);
        out.writeByteArray(exponent);
        out.writeInt(seqnum);
        out.writeInt(error);
    }

    @Override
    public int describeContents() {
        // No file descriptors are contained.
        return 0;
    }
}
