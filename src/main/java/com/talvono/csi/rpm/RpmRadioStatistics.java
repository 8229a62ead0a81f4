/*
 * Parcels as zero bytes, because writeToParcel writes nothing and CREATOR reads nothing. The two
 * must change together if fields are ever written, or readers of the surrounding parcel fall out
 * of step.
 */
package com.talvono.csi.rpm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Radio statistics passed with a poor call quality indication; it carries no values yet.
 */
public class RpmRadioStatistics implements Parcelable {

    public RpmRadioStatistics() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<RpmRadioStatistics> CREATOR = new Creator<RpmRadioStatistics>() {
        @Override
        public RpmRadioStatistics createFromParcel(Parcel in) {
            return new RpmRadioStatistics();
        }

        @Override
        public RpmRadioStatistics[] newArray(int size) {
            return new RpmRadioStatistics[size];
        }
    };
}
