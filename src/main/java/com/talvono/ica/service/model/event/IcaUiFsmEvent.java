/*
 * Wraps an event type, a CallData snapshot and an optional string in an immutable Parcelable. The
 * public constructor takes its snapshot by writing the given CallData to a fresh Parcel and
 * reading a new instance back.
 */
package com.talvono.ica.service.model.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvono.ica.service.fsm.CallData;

public final class IcaUiFsmEvent implements Parcelable {
    private final IcaAppEvent mEventType;
    private final CallData mCallData; // Independent copy of the incoming CallData, guarding against modification from other threads.
    private final String mStringData;

    public IcaUiFsmEvent(final  IcaAppEvent eventType,
                         final CallData callData, final String stringData) {
        mEventType = eventType;
        // Bundle up and unbundle to make a clean copy of CallData
        Parcel in = Parcel.obtain();
        // A null callData throws NullPointerException here.
        callData.writeToParcel(in, 0);
        // Rewinds to the start so the CallData constructor reads what was just written; without
        // this the read would begin at the end of the data.
        in.setDataPosition(0);
        mCallData = new CallData(in);
        mStringData = stringData;
    }

    public IcaAppEvent getEventType() {
        return mEventType;
    }

    public CallData getCallData() {
        return mCallData;
    }

    public String getStringData() {
        return mStringData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of int, then parcelable, then string must match the read order in the
        // Parcel constructor below.
        dest.writeInt(mEventType.ordinal());
        dest.writeParcelable(mCallData, flags);
        dest.writeString(mStringData);
    }

    public static final Parcelable.Creator<IcaUiFsmEvent> CREATOR =
            new Parcelable.Creator<IcaUiFsmEvent>() {
                @Override
                public IcaUiFsmEvent createFromParcel(Parcel in) {
                    return new IcaUiFsmEvent(in);
                }

                @Override
                public IcaUiFsmEvent[] newArray(int size) {
                    return new IcaUiFsmEvent[size];
                }
            };

    protected IcaUiFsmEvent(Parcel in) {
        // The event type comes back by ordinal index, under the same constant-order rule as
        // IcaAppEvent's own CREATOR.
        mEventType = IcaAppEvent.values()[in.readInt()];
        // The CallData class loader lets the nested Parcelable be found. This path reads from the
        // parcel directly, with no second round-trip copy.
        mCallData = in.readParcelable(CallData.class.getClassLoader());
        mStringData = in.readString();
    }


}
