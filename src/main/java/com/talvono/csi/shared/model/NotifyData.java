/*
 * Carries a group notification across processes as a Parcelable: a full-notify flag, a subject,
 * group-chat management support and a list of UserUpdate entries. Callers create it with the
 * no-argument constructor and set its public fields directly.
 */
package com.talvono.csi.shared.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class NotifyData implements Parcelable {
    private static final String TAG = NotifyData.class.getSimpleName();

    public boolean mIsFullNotify = false;

    public String mSubject;
    public boolean mIsGroupChatManagementSupported;

    public List<UserUpdate> mUpdates = new ArrayList<UserUpdate>();

    public NotifyData() {
    }

    /**
     * Must read in the same order writeToParcel writes: the flag as a byte, the subject, the
     * management flag as an int, then the updates. Each flag is true only when its stored value is
     * exactly 1.
     */
    protected NotifyData(Parcel in) {
        mIsFullNotify = in.readByte() == 1;
        mSubject = in.readString();
        mIsGroupChatManagementSupported = in.readInt() == 1;
        in.readTypedList(mUpdates, UserUpdate.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if(mIsFullNotify) {
            dest.writeByte((byte)1);
        } else {
            dest.writeByte((byte)0);
        }
        dest.writeString(mSubject);
        if(mIsGroupChatManagementSupported) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
        dest.writeTypedList(mUpdates);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotifyData> CREATOR = new Creator<NotifyData>() {
        @Override
        public NotifyData createFromParcel(Parcel in) {
            return new NotifyData(in);
        }

        @Override
        public NotifyData[] newArray(int size) {
            return new NotifyData[size];
        }
    };
}
