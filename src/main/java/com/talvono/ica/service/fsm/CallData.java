/*
 * Bundles a snapshot of call state into one Parcelable: the foreground and background CallDetails,
 * the audio/video details, the failure and not-sent messages, the call count, the in-focus id and
 * the balance. The Parcel constructor reads these in the same order writeToParcel writes them.
 * mOutFocusCallId and mMergeCallId are not written, so they arrive null on the receiving side. The
 * call count is set by the holder and is not derived from which details are present.
 */
package com.talvono.ica.service.fsm;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvono.ica.service.model.call.CallDetails;

public final class CallData implements Parcelable {
    public CallDetails mFgCallDetails;
    public CallDetails mBgCallDetails;
    public AudioVideoDetails mAudioVideoDetails;
    /**
     * These start as empty strings so that a new instance prints and returns "" instead of null;
     * after unparcelling they are null if null was written.
     */
    public String mCallFailedReason = "";
    public String mCallNotSentError = "";
    public int mNumOfCalls;
    public String mInFocusCallId;
    public String mOutFocusCallId;
    public String mMergeCallId;
    public double mBalanceAmount;

    public CallData() {
        mAudioVideoDetails = new AudioVideoDetails();
    }

    @Override
    public String toString() {
        // The fg and bg parts are guarded for null, but getDefaultParticipant reads index 0, so a
        // details object with no participants throws here.
        return "mNumOfCalls:" + mNumOfCalls + ",mInFocusCallId:" + mInFocusCallId
                + ",fg mIsSupervisorInvolved:" + ((mFgCallDetails != null) ? mFgCallDetails.mIsSupervisorInvolved : "")
                + ",bg mIsSupervisorInvolved:" + ((mBgCallDetails != null) ? mBgCallDetails.mIsSupervisorInvolved : "")
                + ",fg addr:" + ((mFgCallDetails != null) ? mFgCallDetails.getDefaultParticipant().getCompareAddress() : "")
                + ",bg addr:" + ((mBgCallDetails != null) ? mBgCallDetails.getDefaultParticipant().getCompareAddress() : "")
                + ",mCallFailedReason:" + mCallFailedReason
                + ",mCallNotSentError:" + mCallNotSentError
                + ",mFgCallDetails size:" + ((mFgCallDetails != null) ? mFgCallDetails.getParticipants().size() : "")
                ;
    }

    /**
     * The read order must match writeToParcel field for field; only the fields listed here cross
     * the parcel.
     */
    public CallData(Parcel source) {
        mNumOfCalls = source.readInt();
        mInFocusCallId  = source.readString();
        mCallFailedReason = source.readString();
        mCallNotSentError = source.readString();
        mBalanceAmount = source.readDouble();
        // readParcelable gives null back when null was written, so the fg, bg and audio/video
        // details may all be null after unparcelling.
        mFgCallDetails = source.readParcelable(CallDetails.class.getClassLoader());
        mBgCallDetails = source.readParcelable(CallDetails.class.getClassLoader());
        mAudioVideoDetails = source.readParcelable(AudioVideoDetails.class.getClassLoader());

    }

    public static final Creator<CallData> CREATOR
            = new Creator<CallData>() {
        public CallData createFromParcel(Parcel source) {
            return new CallData(source);
        }

        public CallData[] newArray(int size) {
            return new CallData[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public CallDetails getFgCallDetails() {
        return mFgCallDetails;
    }

    public CallDetails getBgCallDetails() {
        return mBgCallDetails;
    }

    public AudioVideoDetails getAudioVideoDetails() {
        return mAudioVideoDetails;
    }

    public boolean doAnyCallsExist() {
        // True for any positive count, for example 2 when a foreground and a background call
        // exist; 0 or a negative value gives false.
        return (mNumOfCalls > 0);
    }

    public int getNumberOfActiveCalls() {
        return mNumOfCalls;
    }

    public String getCallFailedReason() {
        return mCallFailedReason;
    }

    public String getCallNotSentError() {
        return mCallNotSentError;
    }

    public double getBalanceAmount() {
        return mBalanceAmount;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mNumOfCalls);
        dest.writeString(mInFocusCallId);
        dest.writeString(mCallFailedReason);
        dest.writeString(mCallNotSentError);
        dest.writeDouble(mBalanceAmount);
        dest.writeParcelable(mFgCallDetails, flags);
        dest.writeParcelable(mBgCallDetails, flags);
        // The audio/video details are written last, matching the final read in the Parcel
        // constructor.
        dest.writeParcelable(mAudioVideoDetails, flags);
    }
}
