/*
 * Snapshot of one file share (path, name, size, progress and completion) taken from a ShareDetails
 * and carried through a Parcel. The Parcel constructor must read the fields in the same order
 * writeToParcel writes them: completion flag, name, path, size, progress.
 */
package com.talvono.ica.ui.model.screen;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvono.ica.service.model.call.ShareDetails;

/**
 * ShareDetails info
 */
public class FileShareInfo implements Parcelable {

    public static final Parcelable.Creator<FileShareInfo> CREATOR =
            new Parcelable.Creator<FileShareInfo>() {

                @Override
                public FileShareInfo createFromParcel(Parcel source) {
                    return new FileShareInfo(source);
                }

                @Override
                public FileShareInfo[] newArray(int size) {
                    return new FileShareInfo[size];
                }
            };

    public final String mFilePath;
    public final long mFileSize;
    public final String mFileName;
    /**
     * Left non-final, unlike path, size and name, so progress and completion can be changed after
     * the snapshot is taken.
     */
    public int mFileProgress;
    public boolean mCompleted;

    // From ShareDetails
    FileShareInfo(ShareDetails sessionInfo) {
        // Copies each value from the ShareDetails once at construction time, so the result
        // reflects the share's state at that moment.
        mFilePath = sessionInfo.getFilePath();
        mFileName = sessionInfo.getFileName();
        mFileSize = sessionInfo.getFileSize();
        mFileProgress = sessionInfo.getFileProgress();
        mCompleted = sessionInfo.hasCompletedShare();
    }

    public FileShareInfo(Parcel source) {
        // The completion flag travels as a boolean array of length one, so the reader must
        // allocate exactly one element to match what the writer wrote.
        boolean[] b = new boolean[1];
        source.readBooleanArray(b);
        mCompleted = (b[0]);
        // Name comes before path here and in writeToParcel, and swapping either side alone would
        // swap the two strings.
        mFileName = source.readString();
        mFilePath = source.readString();
        mFileSize = source.readLong();
        mFileProgress = source.readInt();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Wraps the flag in a one-element array, and the Parcel constructor unwraps it into the
        // same length.
        dest.writeBooleanArray(new boolean[] {mCompleted});
        dest.writeString(mFileName);
        dest.writeString(mFilePath);
        dest.writeLong(mFileSize);
        dest.writeInt(mFileProgress);
    }

    @Override
    public final String toString() {
        return mFilePath + ", Progress: " + mFileProgress + ", completed: " + mCompleted;
    }
}
