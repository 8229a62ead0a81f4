/*
 * Holds the state of one content share: the progress value, file size, name and path, and the
 * accepted and completed flags. The Parcel constructor reads the fields in the same order
 * writeToParcel writes them: int, long, two strings, then a two-flag array. removeShare resets the
 * progress and both flags but keeps the size, name and path.
 */
package com.talvono.ica.service.model.call;

import android.os.Parcel;
import android.os.Parcelable;

public final class ShareDetails implements Parcelable {
    int mPhotoProgress = 0;
    long mFileSize;
    String mFileName;
    String mFilePath;
    boolean mContentShareAccepted = false;
    boolean mContentShareCompleted = false;

    public ShareDetails() {
        //default constructor
    }

    /**
     * The read order must match writeToParcel exactly; a changed order would silently mix up the
     * fields.
     */
    private ShareDetails(Parcel source) {
        mPhotoProgress = source.readInt();
        mFileSize = source.readLong();
        mFileName = source.readString();
        mFilePath = source.readString();
        // The length must equal the two flags written; the platform rejects a length mismatch.
        boolean[] bools = new boolean[2];
        source.readBooleanArray(bools);
        mContentShareAccepted = bools[0];
        mContentShareCompleted = bools[1];
    }

    public static final Creator<ShareDetails> CREATOR
            = new Creator<ShareDetails>() {
        public ShareDetails createFromParcel(Parcel source) {
            return new ShareDetails(source);
        }

        public ShareDetails[] newArray(int size) {
            return new ShareDetails[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public int getFileProgress() {
        return mPhotoProgress;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getFileName() {
        return mFileName;
    }

    public boolean hasContentShareAccepted() {
        return mContentShareAccepted;
    }

    public boolean hasCompletedShare() {
        return mContentShareCompleted;
    }

    /**
     * The file size, name and path are kept, so the getters still report the last file after a
     * reset.
     */
    public void removeShare() {
        mContentShareAccepted = false;
        mContentShareCompleted = false;
        mPhotoProgress = 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPhotoProgress);
        dest.writeLong(mFileSize);
        dest.writeString(mFileName);
        dest.writeString(mFilePath);
        // Index 0 is accepted and index 1 is completed, matching the reader.
        dest.writeBooleanArray(new boolean[]{mContentShareAccepted,
                mContentShareCompleted});
    }
}
