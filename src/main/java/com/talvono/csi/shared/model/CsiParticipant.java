package com.talvono.csi.shared.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * CsiParticipant is the P2P address of a participant.
 */
public final class CsiParticipant implements Parcelable{

    private static final String TAG = "com.talvono.csi.shared.model.CsiParticipant";

    private final String mAlias;
    private final String mAddress;
    private final String mCompareAddress;
    public static final String UNKNOWN_ADDRESS = "Unknown";

    public static final Creator<CsiParticipant> CREATOR = new Creator<CsiParticipant>() {
        @Override
        public CsiParticipant createFromParcel(Parcel in) {
            return new CsiParticipant(in);
        }

        @Override
        public CsiParticipant[] newArray(int size) {
            return new CsiParticipant[size];
        }
    };

    /**
     * Construct participant using alias, address, and a string for address comparison.
     *
     * @param address     The address of this particpant.
     * @param alias       The name of this participant.
     * @param compareAddress   The normalized formatted address of this participant. Use for address
     *                    comparison.
     */
    public CsiParticipant(String address, String alias, String compareAddress) {
        mAlias = alias;
        mAddress = address;
        mCompareAddress = compareAddress;
    }

    /**
     * Get the alias name if it has been provided.
     *
     * @return Alias name.
     */
    public String getAlias() {
        return mAlias;
    }

    /**
     * Get the P2P address of the participant.
     */
    public String getAddress() {
        return mAddress;
    }

    /**
     * Get the normalized address of this participant. Use for comparing this addres with
     * other participant.
     *
     * @return Normalized address.
     */
    public String getCompareAddress() {
        return mCompareAddress;
    }

    /**
     * The read order alias, address, compare address must stay in step with writeToParcel.
     */
    protected CsiParticipant(Parcel in) {
        mAlias = in.readString();
        mAddress = in.readString();
        mCompareAddress = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAlias);
        dest.writeString(mAddress);
        dest.writeString(mCompareAddress);
    }

    /**
     * @return Normalized address. See getCompareAddress().
     */
    @Override
    public String toString() {
        // Returns the normalized address, which may be null.
        return mCompareAddress;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the compare address, so it stays consistent with equals, which also uses
        // only that field.
        result = prime * result +
                 ((mCompareAddress == null) ? 0 : mCompareAddress.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The class is final, so comparing classes here has the same effect as an instanceof
        // check.
        if (getClass() != obj.getClass()) {
            return false;
        }
        CsiParticipant other = (CsiParticipant) obj;
        // Participants with a null or empty compare address never equal anything, even one with
        // the same alias and address; the only exception is the same instance, caught above.
        if (TextUtils.isEmpty(other.mCompareAddress) || TextUtils.isEmpty(mCompareAddress)) {
            return false;
        }
        return other.mCompareAddress.equals(mCompareAddress);
    }

}
