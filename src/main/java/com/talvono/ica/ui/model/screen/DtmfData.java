/*
 * Wraps a single DTMF string so it can be passed in a Parcel. writeToParcel writes that one
 * string, and the Parcel constructor reads it back.
 */
package com.talvono.ica.ui.model.screen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for a DTMF string
 */
public class DtmfData implements Parcelable {

    public static final Parcelable.Creator<DtmfData> CREATOR =
            new Parcelable.Creator<DtmfData>() {

                @Override
                public DtmfData createFromParcel(Parcel source) {
                    return new DtmfData(source);
                }

                @Override
                public DtmfData[] newArray(int size) {
                    return new DtmfData[size];
                }
            };

    /**
     * Public and mutable, and it is the same value returned by both toString and getStringData.
     */
    public String mDtmfString;

    public DtmfData(String mDtmfString) {
        this.mDtmfString = mDtmfString;
    }

    public DtmfData(Parcel source) {
        mDtmfString = source.readString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null, so a null DTMF string survives the round trip as null.
        dest.writeString(mDtmfString);
    }

    @Override
    public final String toString() {
        return mDtmfString;
    }

    public final String getStringData() {
        return mDtmfString;
    }
}
