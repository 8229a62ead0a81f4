/*
 * Models one call: an ordered participant list whose first entry is the default remote party,
 * share state for each direction, many call and recording flags, and a duration timer. The three
 * public constructors cover a single participant with pause/wait handling, a single participant
 * with group extensions, and a conference built from a list. Parcelling carries the current
 * duration value but not the running timer. startCallTimer and stopCallTimer form a pair, and
 * mSavedDuration carries the elapsed time from one timer run into the next.
 */
package com.talvono.ica.service.model.call;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvono.contacts.model.ContactCallInfo;
import com.talvono.contacts.util.ContactUtils;
import com.talvono.csi.client.participant.Participant;
import com.talvono.shared.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

public final class CallDetails implements Parcelable {
    /**
     * Index 0 is the default participant; the methods that read or replace it throw on an empty
     * list.
     */
    final ArrayList<Participant> mParticipants = new ArrayList<>();

    /**
     * This is non-null only between startCallTimer and stopCallTimer.
     */
    private CallTimer mCallTimer;
    String mConduitId;
    double mCallRatePerMinute;

    ShareDetails mIncomingShareDetails;
    ShareDetails mOutgoingShareDetails;
    public  boolean mIsCallConference = false;
    public  boolean mIsOutboundCall = false;
    boolean mIsCallVideo = false;
    public  boolean mIsCallOnHold = false;
    boolean mIsCallRinging = false;
    public  boolean mHasCallBeenAnswered = false;
    boolean mIsCallIncoming = false;
    /**
     * A cached duration that getCallDurationMs refreshes from the running timer; this is the value
     * that is parcelled.
     */
    public  int mCallDurationMs = 0;
    /**
     * Set by stopCallTimer and used to seed the next CallTimer, so a restarted timer resumes
     * instead of starting from zero.
     */
    public int mSavedDuration = 0;
    /**
     * Defaults to 1 and becomes 3 in the pause/wait constructor when the address starts with
     * "*88"; it is parcelled as an int.
     */
    public int direction = 1;

    boolean mIsChatCapable;
    boolean mIsVideoCallCapable;
    boolean mIsVideoShareCapable;
    boolean mIsImageShareCapable;

    public  String groupExtension;
    public  String branchGroupExtension;

    public  boolean mIsMuted = false;
    public  boolean mIsCallRecording = false;
    public  boolean mIsCallRecordingAutoStart = false;
    public  boolean mIsCallAcdRecordingEnabled = false;
    public  boolean mIsInternal = false;
    //local flag : whether user is manualRecording.
    public  boolean mIsManualRecording = false;
    //in multi-party call, some call are recording, some calls are not recording.
    public  boolean mIsMyRecording = false;
    public  boolean mForceNoRecording = false;
    public PhoneUtils.PauseWait mPauseWait;
    public int mBadCallQualityCount = 0;
    public boolean mIsSupervisorInvolved = false;
    public List<String> mJoinUserIdList = new ArrayList<>();

    /**
     * In case of series attended transfer from user A to B to C,
     * the number of attended transfer for C will be 2, but for B will be only 1.
     */
    public int mCountAttendedTransfer = 0;

    /**
     * Check the push direct call picked case for Group call push in service.
     */
    public boolean pushIncomingCall;

    /**
     * To save callInfo of key contact call details.
     */
    public  ContactCallInfo callInfo;

    public CallDetails(Participant participant, PhoneUtils.PauseWait pauseWait, ContactCallInfo info) {
        if (info != null) {
            // The contact info is applied to the participant before it is stored, so the stored
            // participant already carries it.
            ContactUtils.setCallInfo(info, participant);
        }
        mParticipants.add(participant);
        mIncomingShareDetails = new ShareDetails();
        mOutgoingShareDetails = new ShareDetails();
        mPauseWait = pauseWait;

        // A null address would throw NullPointerException here.
        if (participant.getAddress().startsWith("*88")) {
            direction = 3;
        }
    }

    /**
     * Unlike the first constructor, this one sets no pause/wait and does no "*88" check, so
     * direction stays at 1.
     */
    public CallDetails(Participant participant, String grpExt, String brGrpExt, ContactCallInfo info) {
        if (info != null) {
            ContactUtils.setCallInfo(info, participant);
        }
        participant.setGroupExtension(grpExt);
        participant.setBranchGroupExtension(brGrpExt);
        mParticipants.add(participant);
        mIncomingShareDetails = new ShareDetails();
        mOutgoingShareDetails = new ShareDetails();

    }

    /**
     * The given list's elements are copied into mParticipants; an empty list produces a conference
     * with no default participant.
     */
    public CallDetails(List<Participant> participants) {
        mParticipants.addAll(participants);
        mIsCallConference = true;
        mIncomingShareDetails = new ShareDetails();
        mOutgoingShareDetails = new ShareDetails();
    }

    private CallDetails(Parcel source) {
        mConduitId = source.readString();
        mCallDurationMs = source.readInt();
        mCallRatePerMinute = source.readDouble();
        // The list field is already created by its initializer, so the participants are appended
        // to an empty list.
        source.readTypedList(mParticipants, Participant.CREATOR);
        mIncomingShareDetails = source.readParcelable(ShareDetails.class.getClassLoader());
        mOutgoingShareDetails = source.readParcelable(ShareDetails.class.getClassLoader());

        // The length must equal the 19 flags packed by writeToParcel, in the same index order;
        // adding a flag means changing both sides and this size.
        boolean[] bools = new boolean[19];
        source.readBooleanArray(bools);
        mIsCallConference = bools[0];
        mIsCallVideo = bools[1];
        mIsCallOnHold = bools[2];
        mIsCallRinging = bools[3];
        mIsCallIncoming = bools[4];
        mHasCallBeenAnswered = bools[5];
        mIsChatCapable = bools[6];
        mIsVideoCallCapable = bools[7];
        mIsVideoShareCapable = bools[8];
        mIsImageShareCapable = bools[9];
        pushIncomingCall = bools[10];
        mIsMuted = bools[11];
        mIsCallRecording = bools[12];
        mIsCallRecordingAutoStart = bools[13];
        mIsCallAcdRecordingEnabled = bools[14];
        mIsInternal = bools[15];
        mIsManualRecording = bools[16];
        mIsMyRecording = bools[17];
        mForceNoRecording = bools[18];

        groupExtension = source.readString();
        branchGroupExtension = source.readString();
        mBadCallQualityCount = source.readInt();

        callInfo = source.readParcelable(ContactCallInfo.class.getClassLoader());
        // The boolean is carried as an int: 1 means true and any other value means false.
        mIsSupervisorInvolved = (source.readInt() == 1);
        direction = source.readInt();
        mCountAttendedTransfer = source.readInt();
    }

    public static final Creator<CallDetails> CREATOR
            = new Creator<CallDetails>() {
        public CallDetails createFromParcel(Parcel source) {
            return new CallDetails(source);
        }

        public CallDetails[] newArray(int size) {
            return new CallDetails[size];
        }
    };

    public void startCallTimer() {
        // A second call while the timer runs does nothing, so only one Timer runs; with a saved
        // 30000 ms, the new timer counts on from 30000.
        if (mCallTimer == null) {
            mCallTimer = new CallTimer(mSavedDuration);
        }
    }

    public void stopCallTimer() {
        if (mCallTimer != null) {
            // The value is read before stopTimer, because stopTimer resets the timer's counter to
            // 0.
            mSavedDuration = mCallTimer.mCallDurationMs;
            mCallTimer.stopTimer();
            mCallTimer = null;
        }
    }

    public String getDefaultRemoteAddress() {
        return mParticipants.get(0).getCompareAddress();
    }

    public void addParticipant(Participant participant) {
        mParticipants.add(participant);
    }

    public void removeParticipant(Participant participant) {
        mParticipants.remove(participant);
    }

    public Participant getDefaultParticipant() {
        return mParticipants.get(0);
    }

    public void setDefaultParticipant(Participant participant) {
        // This replaces the entry at index 0 and keeps the rest in place; on an empty list
        // remove(0) throws.
        mParticipants.remove(0);
        mParticipants.add(0, participant);
    }

    /**
     * This returns the live list, so changes made by the caller alter this call's participants.
     */
    public ArrayList<Participant> getParticipants() {
        return mParticipants;
    }

    public int getCallDurationMs() {
        // While the timer runs, the cache takes the tick count; started from 0, ticks at 0, 500
        // and 1000 ms give 1500. Once stopped, the last cached value is returned.
        if (mCallTimer != null) mCallDurationMs = mCallTimer.mCallDurationMs;
        return mCallDurationMs;
    }

    public boolean isCallOnHold() {
        return mIsCallOnHold;
    }

    public boolean isCallRinging() {
        return mIsCallRinging;
    }

    public boolean isCallIncoming() {
        return mIsCallIncoming;
    }

    public boolean isCallRecording() {
        return mIsCallRecording;
    }

    public boolean isMyCallRecording() {
        return mIsMyRecording;
    }

    public boolean hasCallBeenAnswered() {
        return mHasCallBeenAnswered;
    }

    public boolean isCallVideo() {
        return mIsCallVideo;
    }

    public boolean isCallConference() {
        return mIsCallConference;
    }

    /**
     * This returns a constant, as do the three pending-dial methods below.
     */
    public boolean isCallIpCall() {
        return true;
    }

    public boolean isSupervisorInvolved() {
        return mIsSupervisorInvolved;
    }

    public boolean hasPendingPause() {
        return false;
    }

    public String getPendingDialString() {
        return "";
    }

    public boolean hasPendingWaitChars() {
        return false;
    }

    public boolean isChatCapable() {
        return mIsChatCapable;
    }

    public boolean isVideoCallCapable() {
        return mIsVideoCallCapable;
    }
    public boolean isVideoShareCapable() {
        return mIsVideoShareCapable;
    }
    public boolean isImageShareCapable() {
        return mIsImageShareCapable;
    }
    public ShareDetails getIncomingShareDetails() {
        return mIncomingShareDetails;
    }
    public ShareDetails getOutgoingShareDetails() {
        return mOutgoingShareDetails;
    }
    public void setCallRate(double rate) {
        mCallRatePerMinute = rate;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mConduitId);
        // Reading through getCallDurationMs captures a running timer's current value, because the
        // Timer itself is not parcelled.
        dest.writeInt(getCallDurationMs());
        dest.writeDouble(mCallRatePerMinute);
        dest.writeTypedList(mParticipants);
        dest.writeParcelable(mIncomingShareDetails, flags);
        dest.writeParcelable(mOutgoingShareDetails, flags);
        // The order of these flags is the index map that the Parcel constructor uses (index 0 is
        // conference, index 18 is force-no-recording).
        dest.writeBooleanArray(new boolean[]{mIsCallConference,
                mIsCallVideo, mIsCallOnHold, mIsCallRinging, mIsCallIncoming,
                mHasCallBeenAnswered, mIsChatCapable, mIsVideoCallCapable, mIsVideoShareCapable, mIsImageShareCapable,
                pushIncomingCall, mIsMuted, mIsCallRecording, mIsCallRecordingAutoStart, mIsCallAcdRecordingEnabled,
                mIsInternal, mIsManualRecording, mIsMyRecording, mForceNoRecording});

        dest.writeString(groupExtension);
        dest.writeString(branchGroupExtension);
        dest.writeInt(mBadCallQualityCount);
        dest.writeParcelable(callInfo, flags);
        // The boolean is written as 1 or 0, matching the readInt comparison on the other side.
        dest.writeInt(mIsSupervisorInvolved ? 1 : 0);
        dest.writeInt(direction);
        dest.writeInt(mCountAttendedTransfer);
    }

    public String toString() {
        return "callInfo:" + callInfo;
    }
}
