/*
 * Parcelable pair of a network status and a registration status. Each is an int, built either from
 * raw ints or from booleans mapped through the public static constants. Parceling writes the
 * network status first, then registration. NETWORK_OFF and UNREGISTERED share the value 0, and
 * NETWORK_ON and REGISTERED share 1.
 */
package com.talvono.contacts.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceStatusData implements Parcelable {
    public static int REGISTERED = 1;
    public static int UNREGISTERED = 0;
    public static int NETWORK_OFF = 0;
    public static int NETWORK_ON = 1;

    private int mNetStatus;
    private int mRegStatus;

    /**
     * Stores the raw ints as given, without checking them against the constants.
     */
    public ServiceStatusData(int netStatus, int regStatus) {
        mNetStatus = netStatus;
        mRegStatus = regStatus;
    }

    /**
     * Maps true to the ON/REGISTERED value and false to OFF/UNREGISTERED.
     */
    public ServiceStatusData(boolean networkOn, boolean regOn) {
        if (networkOn) {
            mNetStatus = NETWORK_ON;
        } else {
            mNetStatus = NETWORK_OFF;
        }
        if (regOn) {
            mRegStatus =  REGISTERED;
        } else {
            mRegStatus =  UNREGISTERED;
        }
    }

    /**
     * Reads in the same order writeToParcel writes, network first.
     */
    protected ServiceStatusData(Parcel in) {
        mNetStatus = in.readInt();
        mRegStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mNetStatus);
        dest.writeInt(mRegStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ServiceStatusData> CREATOR = new Creator<ServiceStatusData>() {
        @Override
        public ServiceStatusData createFromParcel(Parcel in) {
            return new ServiceStatusData(in);
        }

        @Override
        public ServiceStatusData[] newArray(int size) {
            return new ServiceStatusData[size];
        }
    };

    /**
     * Returns the network status, not the registration status.
     */
    public int getServiceStatus() {
        return mNetStatus;
    }

    public int getRegStatus() {
        return mRegStatus;
    }
}
