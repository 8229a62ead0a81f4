/*
 * Carries one participant update across processes as a Parcelable: the participant, how it
 * disconnected, its availability and state, and four flags for host, self and host capability. The
 * participant and disconnection method are fixed at construction. The remaining public fields are
 * set directly by callers and written to the parcel as they stand.
 */
package com.talvono.csi.shared.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class UserUpdate implements Parcelable {
    private static final String TAG = UserUpdate.class.getSimpleName();

    public static final String DISCONNECTION_METHOD_BUSY = "busy";
    public static final String DISCONNECTION_METHOD_BOOTED = "booted";
    public static final String DISCONNECTION_METHOD_DEPARTED = "departed";
    public static final String DISCONNECTION_METHOD_FAILED = "failed";
    public static final String DISCONNECTION_METHOD_NONE = "";

    public static final String USER_STATE_PARTIAL = "partial";
    public static final String USER_STATE_FULL = "full";
    public static final String USER_STATE_DELETE = "deleted";

    public final CsiParticipant mParticipant;
    public final String mDisconnectMethod;
    public int    mParticipantAvailability;
    public String mParticipantState;

    public boolean mIsSelf = false;
    public boolean mIsHost = false;

    public boolean mShouldUpdateHostCapble;
    public boolean mIsHostCapable;

    public static final Parcelable.Creator<UserUpdate> CREATOR = new Parcelable.Creator<UserUpdate>() {
        @Override
        public UserUpdate createFromParcel(final Parcel in) {
            return new UserUpdate(in);
        }

        @Override
        public UserUpdate[] newArray(final int size) {
            return new UserUpdate[size];
        }
    };

    /**
     * Sets only the two final fields; availability starts at 0, state at null and all four flags
     * at false until a caller assigns them.
     */
    public UserUpdate(final CsiParticipant participant, final String disconnectMethod) {
        mParticipant = participant;
        mDisconnectMethod = disconnectMethod;
    }

    protected UserUpdate(final Parcel in) {
        mDisconnectMethod = in.readString();
        // The participant is unmarshalled with the class loader that loaded the class of
        // CsiParticipant.CREATOR.
        mParticipant = in.readParcelable(CsiParticipant.CREATOR.getClass().getClassLoader());
        mParticipantAvailability = in.readInt();
        mParticipantState = in.readString();

        // The flags come back in one boolean array; its length of 4 and the index of each flag
        // must match writeToParcel, or the values land in the wrong fields.
        final boolean[] boolArr = new boolean[4];
        in.readBooleanArray(boolArr);
        mIsHost = boolArr[0];
        mShouldUpdateHostCapble = boolArr[1];
        mIsHostCapable = boolArr[2];
        mIsSelf = boolArr[3];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // Write order must mirror the Parcel constructor field for field, since the reader
        // consumes values by position.
        out.writeString(mDisconnectMethod);
        out.writeParcelable(mParticipant, 0);
        out.writeInt(mParticipantAvailability);
        out.writeString(mParticipantState);

        final boolean[] boolArr =  new boolean[4];
        boolArr[0] = mIsHost;
        boolArr[1] = mShouldUpdateHostCapble;
        boolArr[2] = mIsHostCapable;
        boolArr[3] = mIsSelf;
        out.writeBooleanArray(boolArr);
    }

}
