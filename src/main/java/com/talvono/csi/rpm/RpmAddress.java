/*
 * Bundles the result of a dial plan lookup so it can cross a binder. writeToParcel flattens the
 * four fields, and the Parcel constructor, reached through CREATOR, reads them back in the same
 * order.
 */
package com.talvono.csi.rpm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A dialled address after the dial plan: the address to send to the network, the form used to
 * compare addresses, its usage (1 normal, 3 emergency) and the radio recommended for the call.
 */
public class RpmAddress implements Parcelable {
    public String mNetworkAddress;
    public String mCompareAddress;
    public int mUsage;
    public RpmRadioInterface mRadioInterface;

    public RpmAddress(String networkAddress, String compareAddress, int usage,
                      RpmRadioInterface radioInterface) {
        mNetworkAddress = networkAddress;
        mCompareAddress = compareAddress;
        mUsage = usage;
        mRadioInterface = radioInterface;
    }

    protected RpmAddress(Parcel in) {
        // Java evaluates arguments left to right, so the reads follow the write order: network
        // address, compare address, usage, then the radio marker, and the radio fields only when
        // that marker is non-zero.
        this(in.readString(), in.readString(), in.readInt(),
                in.readInt() != 0 ? RpmRadioInterface.CREATOR.createFromParcel(in) : null);
    }

    @Override
    public String toString() {
        return "RpmAddress{network:" + mNetworkAddress + " compare:" + mCompareAddress
                + " usage:" + mUsage + " radio:" + mRadioInterface + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNetworkAddress);
        dest.writeString(mCompareAddress);
        dest.writeInt(mUsage);
        // A null radio is written as a lone 0. Any other radio is written as 1 followed by its own
        // fields, which is what the Parcel constructor expects.
        if (mRadioInterface != null) {
            dest.writeInt(1);
            mRadioInterface.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
    }

    public static final Creator<RpmAddress> CREATOR = new Creator<RpmAddress>() {
        @Override
        public RpmAddress createFromParcel(Parcel in) {
            return new RpmAddress(in);
        }

        @Override
        public RpmAddress[] newArray(int size) {
            return new RpmAddress[size];
        }
    };
}
