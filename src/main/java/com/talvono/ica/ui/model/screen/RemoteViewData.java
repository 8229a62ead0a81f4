/*
 * Bundles what a remote view needs into a Parcel: layout and view resource ids, an image given by
 * resource id, Uri or Bitmap, a map of integer keys to text, and chronometer settings. The
 * no-argument constructor prepares an empty text map for callers to fill. The Parcel constructor
 * reads each field in exactly the order writeToParcel writes it, so the two methods must be
 * changed together.
 */
package com.talvono.ica.ui.model.screen;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class RemoteViewData implements Parcelable {

    public static final Parcelable.Creator<RemoteViewData> CREATOR =
            new Parcelable.Creator<RemoteViewData>() {

                @Override
                public RemoteViewData createFromParcel(Parcel source) {
                    return new RemoteViewData(source);
                }

                @Override
                public RemoteViewData[] newArray(int size) {
                    return new RemoteViewData[size];
                }
            };

    public int mLayoutResId;
    public int mImageViewResId;
    public Uri mImageViewUri;
    public int mImageResId;
    public Bitmap mImageViewBitmap;
    public Map<Integer, String> mTextViewStrings;
    public boolean mHasChronometer;
    public int mChronometerViewResId;
    public int mTimeViewResId;
    public long mChronometerBaseTime;
    public String mChronometerFormat;

    public RemoteViewData() {
        // Starts with an empty map so callers can add text entries directly; every other field
        // keeps its Java default, such as 0, false or null.
        mTextViewStrings = new HashMap<>();
    }

    public RemoteViewData(Parcel source) {
        boolean[] b = new boolean[1];

        mLayoutResId = source.readInt();
        mImageViewResId = source.readInt();
        // Uses this class's loader to resolve the Uri, and a null Uri written by writeParcelable
        // reads back as null.
        mImageViewUri = source.readParcelable(getClass().getClassLoader());
        mImageResId = source.readInt();
        // A null loader falls back to the default one, which is enough for Integer keys and String
        // values.
        mTextViewStrings = source.readHashMap(null);
        // The chronometer flag travels as a one-element boolean array, matching the single-element
        // array written in writeToParcel.
        source.readBooleanArray(b);
        mHasChronometer = b[0];
        mChronometerViewResId = source.readInt();
        mTimeViewResId = source.readInt();
        mChronometerBaseTime = source.readLong();
        mChronometerFormat = source.readString();
        // The Bitmap is read last because writeToParcel writes it last, after the chronometer
        // format string.
        mImageViewBitmap = source.readParcelable(getClass().getClassLoader());
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mLayoutResId);
        dest.writeInt(mImageViewResId);
        dest.writeParcelable(mImageViewUri, flags);
        dest.writeInt(mImageResId);
        dest.writeMap(mTextViewStrings);
        dest.writeBooleanArray(new boolean[] {mHasChronometer});
        dest.writeInt(mChronometerViewResId);
        dest.writeInt(mTimeViewResId);
        dest.writeLong(mChronometerBaseTime);
        dest.writeString(mChronometerFormat);
        dest.writeParcelable(mImageViewBitmap, flags);
    }
}
