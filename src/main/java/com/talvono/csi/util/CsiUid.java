package com.talvono.csi.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * CSI related Identity definitions are here
 */
public final class CsiUid implements Parcelable {
    /**
     * Max Length of Uid in bytes
     */
    private static final int MAX_UUID_SIZE_BYTES = 18;

    public final String mUid;

    /**
     * Creates a random UID that encompasses the first 18 characters
     */
    public CsiUid() {
        // The canonical UUID string is 36 characters in 8-4-4-4-12 hex groups, so the first 18
        // keep three groups and two hyphens, as in "xxxxxxxx-xxxx-xxxx". Shortening the ID gives
        // up much of its randomness.
        mUid = UUID.randomUUID().toString().substring(0, MAX_UUID_SIZE_BYTES);
    }

    /**
     * Creates a UID from a String
     * @param uid the UID value
     */
    public CsiUid(final String uid) {
        // The value is stored as given, including null.
        mUid = uid;
    }

    @SuppressWarnings("WeakerAccess")
    private CsiUid(final Parcel in) {
        mUid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mUid);
    }

    /**
     * Parcelable needs this static CREATOR. The parcel constructor reads exactly the one string
     * that writeToParcel writes, so both must change together.
     */
    public static final Creator<CsiUid> CREATOR = new Creator<CsiUid>() {
        @Override
        public CsiUid createFromParcel(final Parcel in) {
            return new CsiUid(in);
        }

        @Override
        public CsiUid[] newArray(final int size) {
            return new CsiUid[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (o instanceof CsiUid) {
            final CsiUid uid = (CsiUid) o;
            return mUid == null ? uid.mUid == null : mUid.equals(uid.mUid);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // A null mUid hashes to 0. Equal non-null IDs share the String hash, as equals requires.
        return mUid == null ? 0 : mUid.hashCode();
    }
}
