package com.talvono.csi.rpm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A radio link as RPM recommends it: its type name ("WIFI", "4G", "none", ...), the IP address to
 * use on it, its radio state (0 = no radio), capacity and network description.
 */
public class RpmRadioInterface implements Parcelable {
    public String mName;
    public String mIpAddress;
    public int mRadioState;
    public int mMaxCapacity;
    public String mNetworkDescription;

    public RpmRadioInterface(String typeName, String ipAddress, int radioState, int maxCapacity,
                             String networkDescription) {
        mName = typeName;
        mIpAddress = ipAddress;
        mRadioState = radioState;
        mMaxCapacity = maxCapacity;
        mNetworkDescription = networkDescription;
    }

    protected RpmRadioInterface(Parcel in) {
        // Both ints are read in write order, state before capacity. Swapping the writes would
        // silently swap the values, because their types match.
        this(in.readString(), in.readString(), in.readInt(), in.readInt(), in.readString());
    }

    /**
     * A radio in state 0 has no IP link.
     */
    public boolean isIpNetwork() {
        // Any nonzero state counts as IP, negative values included.
        return mRadioState != 0;
    }

    @Override
    public String toString() {
        return "RpmRadioInterface{name:" + mName + " ip:" + mIpAddress + " state:" + mRadioState
                + " capacity:" + mMaxCapacity + " desc:" + mNetworkDescription + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the wire format. The object is nested in RpmAddress and in the
        // listener call, so reordering here breaks both.
        dest.writeString(mName);
        dest.writeString(mIpAddress);
        dest.writeInt(mRadioState);
        dest.writeInt(mMaxCapacity);
        dest.writeString(mNetworkDescription);
    }

    public static final Creator<RpmRadioInterface> CREATOR = new Creator<RpmRadioInterface>() {
        @Override
        public RpmRadioInterface createFromParcel(Parcel in) {
            return new RpmRadioInterface(in);
        }

        @Override
        public RpmRadioInterface[] newArray(int size) {
            return new RpmRadioInterface[size];
        }
    };
}
