/*
 * ScreenData holds the state a call screen is drawn from: the screen type, the state of each
 * screen element keyed by integer id, the foreground and background participant lists, call
 * statistics, and recording and network flags, along with share data and the audio route. Many
 * setters also raise mUpdatesPending. A consumer can poll hasPendingUpdates, redraw, then call
 * setUpdatesProcessed to lower it. The object crosses process boundaries as a Parcelable, so
 * writeToParcel and the Parcel constructor must handle fields in exactly the same order. The audio
 * helpers turn AudioVideoDetails into element states through getScreenElementStateType and
 * shouldDisableMute.
 */
package com.talvono.ica.ui.model.screen;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvono.csi.client.participant.Participant;
import com.talvono.csi.shared.model.AudioRoute;
import com.talvono.ica.service.fsm.AudioVideoDetails;
import com.talvono.ica.ui.model.types.ElementStateType;
import com.talvono.ica.ui.model.types.ScreenElementType;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.ica.ui.model.types.ShareType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreenData implements Parcelable {
    private int mBwIn;
    private int mBwOut;
    private int mCallDuration;
    private int mJitter;
    private int mLostPkts;
    /**
     * Filled by setLostPackets and from details.getLostpackets(). It is kept separate from
     * mLostPkts, which is filled from getLostPkts().
     */
    private int mLostpacketsRate;
    private int mRecvPkts;
    private int mRoundtrip;
    private int mSendPkts;

    private String mCallFailedReason;
    private String mContentShareFailedReason;
    private String mShowDialString;
    private String mTransferTarget;
    private String mDateString;

    private ScreenType mScreenType;
    private ShareData mShareData;
    private AudioRoute mAudioRoute;

    /**
     * Package-private. It is written only by setAudioStatus and the Parcel constructor, and it is
     * the first entry of the parceled flag array.
     */
    boolean mIsBtAudioAvailable;
    private boolean mIsManualRecording;
    private boolean mForceNoRecording;
    private boolean mIsMerged;
    private boolean mIsMyRecording;
    /**
     * Set to true by setIsPacketLossHigh when the previous high-loss value was false. Only
     * setIsPacketLossChanged clears it.
     */
    private boolean mIsPacketLossChanged;
    private boolean mIsPacketLossHigh;
    private boolean mIsSoundTest;
    private boolean mIsConnecting;
    private boolean mIsConnectingChanged;
    private boolean mIsInboundCall;
    private boolean mIsCallAcdRecordingEnabled;
    private boolean mIsInternal;
    private boolean mIsNetworkUp;
    private boolean mIsRecording;
    private boolean mIsRecordingAutoStart;
    private boolean mIsRegistered;
    /**
     * Public, and not part of the parceled data, so a copy read from a Parcel always starts with
     * false.
     */
    public boolean mIsShowDeviceMenu;
    /**
     * Not written to the Parcel, so it stays only in this instance and a copy read from a Parcel
     * has false.
     */
    private boolean mPushIncomingCall;
    private boolean mShowConnectedAlready;
    /**
     * Dirty flag for the consumer. It does not travel through the Parcel, and the Parcel
     * constructor sets it to true.
     */
    private boolean mUpdatesPending;

    private double mBalanceAmount;

    /**
     * Maps a ScreenElementType id to an ElementStateType id. Plain Integers are used so the map
     * can go through writeMap and readHashMap.
     */
    private Map<Integer, Integer> mScreenElementsList;

    /**
     * Index 0 is the participant that the getDefault... accessors read. More than one entry makes
     * isForegroundCallConference true.
     */
    private ArrayList<Participant> mForegroundCallParticipants;
    private ArrayList<Participant> mBackgroundCallParticipants;

    public ScreenData(ScreenType screenType) {
        mScreenType = null;
        mShareData = null;

        // The lists and the map must exist before clearScreenData runs, because it clears and
        // fills them in place and would throw on null.
        mForegroundCallParticipants = new ArrayList<>();
        mBackgroundCallParticipants = new ArrayList<>();
        mScreenElementsList = new HashMap<>();

        mUpdatesPending = true;
        mAudioRoute = AudioRoute.DEFAULT;
        // clearScreenData sets the screen type to IDLE, so the requested type is assigned after
        // it. The audio route set just above survives because clearScreenData does not touch it.
        clearScreenData();
        mScreenType = screenType;
        // Share data always starts IDLE. The flag is raised again so the first consumer pass draws
        // the new screen.
        mShareData = new ShareData(ShareType.IDLE);
        mUpdatesPending = true;
    }

    /**
     * Resets call state to defaults, with registered, network up and show-connected starting true.
     * It leaves audio route, share data, Bluetooth availability, the ACD recording flag, the dial
     * and date strings, and the pending flag unchanged.
     */
    private void clearScreenData() {
        mScreenType = ScreenType.IDLE;
        mForegroundCallParticipants.clear();
        mBackgroundCallParticipants.clear();
        // Seeds every known element type with INVALID, so getElementValue finds an entry for each
        // of them until a setter overwrites it.
        for (Integer key : ScreenElementType.mScreenElementTypes.keySet()) {
            mScreenElementsList.put(key, ElementStateType.INVALID.mId);
        }
        mCallDuration = 0;
        mCallFailedReason = "";
        mContentShareFailedReason = "";
        mBalanceAmount = 0;
        mJitter = 0;
        mLostpacketsRate = 0;
        mRoundtrip = 0;
        mBwIn = 0;
        mBwOut = 0;
        mSendPkts = 0;
        mRecvPkts = 0;
        mLostPkts = 0;
        mIsPacketLossHigh = false;
        mIsPacketLossChanged = false;
        mIsConnecting = false;
        mIsConnectingChanged = false;
        mIsMerged = false;
        mIsSoundTest = false;
        mIsRegistered = true;
        mIsNetworkUp = true;
        mShowConnectedAlready = true;
        mIsRecording = false;
        mIsRecordingAutoStart = false;
        mIsInboundCall = false;
        mIsInternal = false;
        mIsManualRecording = false;
        mIsMyRecording = false;
        mForceNoRecording = false;
        mTransferTarget = "";
    }

    /**
     * The write order here must match ScreenData(Parcel) field for field. Screen type is sent by
     * id and audio route by enum ordinal, so both sides need the same ScreenType table and
     * AudioRoute order.
     */
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mScreenType.mId);
        parcel.writeInt(mCallDuration);
        parcel.writeDouble(mBalanceAmount);
        parcel.writeString(mCallFailedReason);
        parcel.writeString(mContentShareFailedReason);
        parcel.writeMap(mScreenElementsList);

        parcel.writeTypedList(mForegroundCallParticipants);
        parcel.writeTypedList(mBackgroundCallParticipants);
        parcel.writeParcelable(mShareData, flags);
        parcel.writeInt(mAudioRoute.ordinal());

        // Eighteen flags are packed into one array. Their positions must match flags[0..17] in the
        // Parcel constructor, so a new flag has to be appended here and the array read there
        // enlarged.
        parcel.writeBooleanArray(new boolean[]{mIsBtAudioAvailable, mIsPacketLossHigh, mIsMerged, mIsSoundTest,
            mIsRegistered, mIsNetworkUp, mShowConnectedAlready, mIsPacketLossChanged, mIsConnecting, mIsConnectingChanged,
             mIsRecording, mIsRecordingAutoStart, mIsInboundCall, mIsCallAcdRecordingEnabled, mIsInternal, mIsManualRecording,
             mIsMyRecording, mForceNoRecording});

        parcel.writeInt(mJitter);
        parcel.writeInt(mLostpacketsRate);
        parcel.writeInt(mRoundtrip);
        parcel.writeInt(mBwIn);
        parcel.writeInt(mBwOut);

        parcel.writeString(mTransferTarget);
        parcel.writeString(mShowDialString);

        parcel.writeInt(mSendPkts);
        parcel.writeInt(mRecvPkts);
        parcel.writeInt(mLostPkts);

        parcel.writeString(mDateString);

    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    public final int describeContents() {
        return 0;
    }

    public final String toString() {
        return mScreenType.toString();
    }

    public final void setScreenType(ScreenType screenType) {
        mScreenType = screenType;
        mUpdatesPending = true;
    }

    /**
     * Does not raise mUpdatesPending itself. The audio helpers below follow it with
     * setElementValue, which does.
     */
    public final void setAudioStatus(AudioRoute audioRoute, boolean isBtAudioAvailable) {
        mAudioRoute = audioRoute;
        mIsBtAudioAvailable = isBtAudioAvailable;
    }

    public final boolean isBluetoothAvailable() {
        return mIsBtAudioAvailable;
    }

    /**
     * Stores ids rather than enum objects, replacing any earlier state for the same element.
     */
    public final void setElementValue(ScreenElementType screenElementType, ElementStateType elementStateType) {
        mScreenElementsList.put(screenElementType.mId, elementStateType.mId);
        mUpdatesPending = true;
    }

    /**
     * Copies into the existing list, so a list obtained earlier from getForegroundCallParticipants
     * shows the new content.
     */
    public final void setForegroundCallParticipants(List<Participant> list) {
        mForegroundCallParticipants.clear();
        mForegroundCallParticipants.addAll(list);
        mUpdatesPending = true;
    }

    public final void clearBackgroundCallParticipants() {
        mBackgroundCallParticipants.clear();
        mUpdatesPending = true;
    }

    /**
     * Replaces the contents in place, like the foreground setter, and keeps the same list object.
     */
    public final void setBackgroundCallParticipants(List<Participant> list) {
        mBackgroundCallParticipants.clear();
        mBackgroundCallParticipants.addAll(list);
        mUpdatesPending = true;
    }

    public final void setCallDurationMs(int callDuration) {
        mCallDuration = callDuration;
        mUpdatesPending = true;
    }

    public final void setBalanceAmount(double balance) {
        mBalanceAmount = balance;
        mUpdatesPending = true;
    }

    public final void setCallFailedReson(String callFailedReason) {
        mCallFailedReason = callFailedReason;
        mUpdatesPending = true;
    }

    public final void setContentShareFailedReson(String contentShareFailedReason) {
        mContentShareFailedReason = contentShareFailedReason;
        mUpdatesPending = true;
    }

    /**
     * Unlike most setters, this one and the flag setters below that skip the assignment to
     * mUpdatesPending do not by themselves trigger a redraw.
     */
    public final void setTransferTarget(String transferTarget) {
        mTransferTarget = transferTarget;
    }

    public final void setUpdatesProcessed() {
        mUpdatesPending = false;
    }

    /**
     * ORs in the share data's own flag, so a share object with nothing pending cannot clear an
     * update that is already pending here.
     */
    public final void setShareData(ShareData shareData) {
        mShareData = shareData;
        mUpdatesPending |= mShareData.hasPendingUpdates();
    }

    // Single active calls keep the given value, other call screens never disable mute, any other screen does.
    private boolean shouldDisableMute(boolean mute) {
        // Worked cases: on ACTIVE_VIDEO_CALL, mute=true returns true. On DIALPAD_SINGLE_CALL the
        // result is false whatever is passed. On IDLE the result is true.
        if (ScreenType.ACTIVE_SINGLE_CALL == mScreenType
                || ScreenType.MANAGE_CONFERENCE_SINGLE_CALL == mScreenType
                || ScreenType.ACTIVE_VIDEO_CALL == mScreenType) {
            return mute;
        }
        return !(ScreenType.ACTIVE_MULTIPLE_CALL == mScreenType
                || ScreenType.THREE_WAY_CALL == mScreenType
                || ScreenType.DIALPAD_THREE_WAY_CALL == mScreenType
                || ScreenType.MANAGE_CONFERENCE_MULTIPLE_CALL == mScreenType
                || ScreenType.DIALPAD_SINGLE_CALL == mScreenType
                || ScreenType.DIALPAD_MULTIPLE_CALL == mScreenType
                || ScreenType.DIALPAD_CONSULTATIVE_CONFIRM_TRANSFER == mScreenType
                || ScreenType.CONSULTATIVE_CONFIRM_TRANSFER == mScreenType
                || ScreenType.DIALPAD_VIDEO_CALL == mScreenType);
    }

    /**
     * Disables AUDIO_ROUTE, and shows MUTE, SPEAKER and MUTE_VIDEO as disabled while keeping their
     * on or off state. For example, speaker on gives DISABLED_ON.
     */
    public final void setAudioElementsDisabled(AudioVideoDetails avd) {
        setAudioStatus(avd.getAudioRoute(), avd.isBluetoothAvailable());
        setElementValue(ScreenElementType.AUDIO_ROUTE, ElementStateType.DISABLED);
        setElementValue(ScreenElementType.MUTE, getScreenElementStateType(avd.isAudioMuteOn(), false));
        setElementValue(ScreenElementType.SPEAKER, getScreenElementStateType(avd.isSpeakerOn(), false));
        setElementValue(ScreenElementType.MUTE_VIDEO, getScreenElementStateType(avd.isVideoMuteOn(), false));
    }

    /**
     * During a sound test, MUTE is forced to DISABLED_ON. Otherwise shouldDisableMute decides, and
     * MUTE is enabled only when it returns false. MUTE_VIDEO is not touched here and keeps its
     * previous state.
     */
    public final void setAudioElementsEnabled(AudioVideoDetails avd, boolean shouldDisableMic) {
        setAudioStatus(avd.getAudioRoute(), avd.isBluetoothAvailable());
        setElementValue(ScreenElementType.AUDIO_ROUTE, ElementStateType.ENABLED);
        if (mIsSoundTest) {
            setElementValue(ScreenElementType.MUTE, ElementStateType.DISABLED_ON);
        } else {
            // Example: on ACTIVE_SINGLE_CALL with shouldDisableMic false and mute on, this yields
            // false, so MUTE becomes ENABLED_ON. On IDLE it yields true, so MUTE becomes
            // DISABLED_ON.
            shouldDisableMic = shouldDisableMute(shouldDisableMic);
            setElementValue(ScreenElementType.MUTE, getScreenElementStateType(avd.isAudioMuteOn(), !shouldDisableMic));
        }
        setElementValue(ScreenElementType.SPEAKER, getScreenElementStateType(avd.isSpeakerOn(), true));
    }

    public final void setSoundCallTestAudioElements(AudioVideoDetails avd) {
        // Bluetooth is reported unavailable during the test call regardless of what avd says.
        setAudioStatus(avd.getAudioRoute(), false);
        setElementValue(ScreenElementType.AUDIO_ROUTE, ElementStateType.ENABLED);
        setElementValue(ScreenElementType.MUTE, ElementStateType.DISABLED_ON);
        setElementValue(ScreenElementType.SPEAKER, getScreenElementStateType(avd.isSpeakerOn(), true));
    }

    public final void setJitter(int jitter) {
        mJitter = jitter;
        mUpdatesPending = true;
    }

    public final void setLostPackets(int lostPackets) {
        mLostpacketsRate = lostPackets;
        mUpdatesPending = true;
    }

    public final void setRoundTrip(int roundTripDelay) {
        mRoundtrip = roundTripDelay;
        mUpdatesPending = true;
    }

    public final void setIncomingBW(int bw) {
        mBwIn = bw;
        mUpdatesPending = true;
    }

    public final void setOutgoingBW(int bw) {
        mBwOut = bw;
        mUpdatesPending = true;
    }

    public final void setSendPkts(int sndPkts) {
        mSendPkts = sndPkts;
        mUpdatesPending = true;
    }

    public final void setRecvPkts(int recvPkts) {
        mRecvPkts = recvPkts;
        mUpdatesPending = true;
    }

    public final void setLostPkts(int lostPkts) {
        mLostPkts = lostPkts;
        mUpdatesPending = true;
    }

    /**
     * Copies all eight counters at once and raises the flag a single time, instead of calling the
     * eight setters.
     */
    public final void updateCallStat(AudioVideoDetails details) {
        mJitter = details.getJitter();
        mLostpacketsRate = details.getLostpackets();
        mRoundtrip = details.getRoundtrip();
        mBwIn = details.getBwIn();
        mBwOut = details.getBwOut();
        mSendPkts = details.getSendPkts();
        mRecvPkts = details.getRecvPkts();
        mLostPkts = details.getLostPkts();
        mUpdatesPending = true;
    }

    public final void setIsPacketLossHigh(boolean isPacketLossHigh) {
        // Tests the old value before assigning the new one. For example, false to true marks a
        // change, true to false does not, and false to false still marks a change.
        if (!mIsPacketLossHigh) {
            mIsPacketLossChanged = true;
        }
        mIsPacketLossHigh = isPacketLossHigh;
        mUpdatesPending = true;
    }

    public final void setIsPacketLossChanged(boolean isPacketLossChanged) {
        mIsPacketLossChanged = isPacketLossChanged;
    }

    public final void setIsConnecting(boolean isConnecting) {
        mIsConnecting = isConnecting;
        mUpdatesPending = true;
    }

    public final void setIsConnectingChanged(boolean isConnectingChanged) {
        mIsConnectingChanged = isConnectingChanged;
    }

    public final void setMerged(boolean isMerged) {
        mIsMerged = isMerged;
    }

    public final void setSoundTestCall(boolean isSoundTest) {
        mIsSoundTest = isSoundTest;
    }

    public final void setRegistered(boolean isRegistered) {
        mIsRegistered = isRegistered;
    }

    public final void setRecording(boolean isRecording) {
        mIsRecording = isRecording;
        mUpdatesPending = true;
    }

    public final void setMyRecording(boolean isMyRecording) {
        mIsMyRecording = isMyRecording;
        mUpdatesPending = true;
    }

    public final void setInternal(boolean isInternal) {
        mIsInternal = isInternal;
        mUpdatesPending = true;
    }

    public final void setManualRecording(boolean isManualRecording) {
        mIsManualRecording = isManualRecording;
        mUpdatesPending = true;
    }

    public final void setForceNoRecording(boolean isForceNoRecording) {
        mForceNoRecording = isForceNoRecording;
        mUpdatesPending = true;
    }

    public final void setRecordingAutoStart(boolean isRecordingAutoStart) {
        mIsRecordingAutoStart = isRecordingAutoStart;
        mUpdatesPending = true;
    }

    public final void setRecordingAcdEnable(boolean isCallAcdRecordingEnabled) {
        mIsCallAcdRecordingEnabled = isCallAcdRecordingEnabled;
        mUpdatesPending = true;
    }

    public final void setInboundCall(boolean isInboundCall) {
        mIsInboundCall = isInboundCall;
        mUpdatesPending = true;
    }

    public final void setNetworkUp(boolean isNetworkUp) {
        mIsNetworkUp = isNetworkUp;
    }

    public final void setShowNetworkConnected(boolean showConnectedAlready) {
        mShowConnectedAlready = showConnectedAlready;
    }

    public final void setWaitDialString(String dialString) {
        mShowDialString = dialString;
        mUpdatesPending = true;
    }

    public final void setDateString(String dateString) {
        mDateString = dateString;
    }

    /**
     * Maps the two booleans to one of four states. For example, (true, false) gives DISABLED_ON
     * and (false, true) gives ENABLED_OFF.
     */
    public static ElementStateType getScreenElementStateType(boolean isSwitchedOn, boolean isEnabled) {
        if (isEnabled) {
            return isSwitchedOn ? ElementStateType.ENABLED_ON : ElementStateType.ENABLED_OFF;
        }
        return isSwitchedOn ? ElementStateType.DISABLED_ON : ElementStateType.DISABLED_OFF;
    }

    public final ScreenType getScreenType() {
        return mScreenType;
    }

    public final ElementStateType getElementValue(ScreenElementType screenElementType) {
        // Converts the stored id back through ElementStateType.getEventType. After unparceling,
        // the keys present are whatever the sender's map held.
        return ElementStateType.getEventType(mScreenElementsList.get(screenElementType.mId));
    }

    public final AudioRoute getAudioRoute() {
        return mAudioRoute;
    }

    /**
     * An empty list yields "" rather than throwing. The other String accessors for the first
     * participant follow the same rule, and the Participant accessors return null.
     */
    public final String getDefaultForegroundRemoteAddress() {
        if (mForegroundCallParticipants.size() == 0) {
            return "";
        }
        return mForegroundCallParticipants.get(0).getAddress();
    }

    public final Participant getDefaultForegroundParticipant() {
        if (mForegroundCallParticipants.size() == 0) {
            return null;
        }
        return mForegroundCallParticipants.get(0);
    }

    public final void setDefaultForegroundParticipant(Participant participant) {
        // Replaces the entry at index 0 without raising mUpdatesPending. On an empty list,
        // remove(0) throws IndexOutOfBoundsException.
        mForegroundCallParticipants.remove(0);
        mForegroundCallParticipants.add(0, participant);
    }

    public final String getDefaultForegroundToGroupExtension() {
        if (mForegroundCallParticipants.size() == 0) {
            return "";
        }
        return mForegroundCallParticipants.get(0).getGroupExtension();
    }

    public final String getDefaultForegroundToBranchGroupExtension() {
        if (mForegroundCallParticipants.size() == 0) {
            return "";
        }
        return mForegroundCallParticipants.get(0).getBranchGroupExtension();
    }

    public final String getDefaultForegroundRemoteAlias() {
        if (mForegroundCallParticipants.size() == 0) {
            return "";
        }
        return mForegroundCallParticipants.get(0).getAlias();
    }

    public final String getDefaultBackgroundRemoteAddress() {
        if (mBackgroundCallParticipants.size() == 0) {
            return "";
        }
        return mBackgroundCallParticipants.get(0).getAddress();
    }

    public final Participant getDefaultBackgroundParticipant() {
        if (mBackgroundCallParticipants.size() == 0) {
            return null;
        }
        return mBackgroundCallParticipants.get(0);
    }

    /**
     * Returns the internal list itself, so caller edits change this state without raising
     * mUpdatesPending.
     */
    public final ArrayList<Participant> getForegroundCallParticipants() {
        return mForegroundCallParticipants;
    }

    public final ArrayList<Participant> getBackgroundCallParticipants() {
        return mBackgroundCallParticipants;
    }

    public final boolean isForegroundCallConference() {
        // True only for two or more participants. A single or empty list counts as not a
        // conference.
        return mForegroundCallParticipants.size() > 1;
    }

    public final boolean isBackgroundCallConference() {
        return mBackgroundCallParticipants.size() > 1;
    }

    public final int getCallDurationMs() {
        return mCallDuration;
    }

    public final double getBalanceAmount() {
        return mBalanceAmount;
    }

    public final String getCallFailedReason() {
        return mCallFailedReason;
    }

    public final String getTransferTarget() {
        return mTransferTarget;
    }

    public final ShareData getShareData() {
        return mShareData;
    }

    /**
     * Returns the live map, not a copy.
     */
    public final Map<Integer, Integer> getElementsList() {
        return mScreenElementsList;
    }

    public int getJitter() {
        return mJitter;
    }

    public int getLostpackets() {
        return mLostpacketsRate;
    }

    public int getRoundtrip() {
        return mRoundtrip;
    }

    public int getBwIn() {
        return mBwIn;
    }

    public int getBwOut() {
        return mBwOut;
    }

    public int getSendPkts() {
        return mSendPkts;
    }

    public int getRecvPkts() {
        return mRecvPkts;
    }

    public int getLostPkts() {
        return mLostPkts;
    }

    public boolean getIsPacketLossHigh() {
        return mIsPacketLossHigh;
    }

    public boolean getIsPacketLossChanged() {
        return mIsPacketLossChanged;
    }

    public boolean getIsConnecting() {
        return mIsConnecting;
    }

    public boolean getIsConnectingChanged() {
        return mIsConnectingChanged;
    }

    public boolean isMerged() {
        return mIsMerged;
    }

    public boolean isSoundTestCall() {
        return mIsSoundTest;
    }

    public boolean isRegistered() {
        return mIsRegistered;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public boolean isInternal() {
        return mIsInternal;
    }

    public boolean isManualRecording() {
        return mIsManualRecording;
    }

    public boolean isForceNoRecording() {
        return mForceNoRecording;
    }

    public boolean isMyRecording() {
        return mIsMyRecording;
    }

    public boolean isRecordingAutoStart() {
        return mIsRecordingAutoStart;
    }

    public boolean isRecordingAcdEnabled() {
        return mIsCallAcdRecordingEnabled;
    }

    public boolean isInboundCall() {
        return mIsInboundCall;
    }

    public boolean isNetworkUp() {
        return mIsNetworkUp;
    }

    public boolean isShowNetworkConnected() {
        return mShowConnectedAlready;
    }

    /**
     * Stays true until setUpdatesProcessed. Any later setter that raises the flag makes it true
     * again.
     */
    public final boolean hasPendingUpdates() {
        return mUpdatesPending;
    }

    public final void setPushIncomingCall(boolean pushIncomingCall) {
        this.mPushIncomingCall = pushIncomingCall;
    }

    public final boolean isPushIncomingCall() {
        return this.mPushIncomingCall;
    }

    public final String getWaitDialString() {
        return mShowDialString;
    }

    public final String getDateString() {
        return mDateString;
    }

    /**
     * Reads fields in the same order writeToParcel wrote them. The pending flag starts true so the
     * receiving side redraws.
     */
    public ScreenData(Parcel parcel) {
        mUpdatesPending = true;
        // The screen type is looked up by the id that writeToParcel wrote.
        mScreenType = ScreenType.mScreenTypes.get(parcel.readInt());
        mCallDuration = parcel.readInt();
        mBalanceAmount = parcel.readDouble();
        mCallFailedReason = parcel.readString();
        mContentShareFailedReason = parcel.readString();
        // A null loader is passed, and the map holds only Integer keys and values.
        mScreenElementsList = parcel.readHashMap(null);
        mForegroundCallParticipants = new ArrayList<>();
        parcel.readTypedList(mForegroundCallParticipants, Participant.CREATOR);
        mBackgroundCallParticipants = new ArrayList<>();
        parcel.readTypedList(mBackgroundCallParticipants, Participant.CREATOR);

        // Uses ShareData's own class loader so the nested Parcelable can be rebuilt.
        mShareData = parcel.readParcelable(ShareData.class.getClassLoader());
        // The written ordinal is used as an index into values(), so both processes must declare
        // AudioRoute constants in the same order.
        mAudioRoute = AudioRoute.values()[parcel.readInt()];

        // The length must equal the eighteen flags written, because readBooleanArray expects the
        // stored length to match the array it fills.
        boolean [] flags = new boolean [18];
        parcel.readBooleanArray(flags);
        mIsBtAudioAvailable = flags[0];
        mIsPacketLossHigh = flags[1];
        mIsMerged = flags[2];
        mIsSoundTest = flags[3];
        mIsRegistered = flags[4];
        mIsNetworkUp = flags[5];
        mShowConnectedAlready = flags[6];
        mIsPacketLossChanged = flags[7];
        mIsConnecting = flags[8];
        mIsConnectingChanged = flags[9];
        mIsRecording = flags[10];
        mIsRecordingAutoStart = flags[11];
        mIsInboundCall = flags[12];
        mIsCallAcdRecordingEnabled = flags[13];
        mIsInternal = flags[14];
        mIsManualRecording = flags[15];
        mIsMyRecording = flags[16];
        mForceNoRecording = flags[17];

        mJitter = parcel.readInt();
        mLostpacketsRate = parcel.readInt();
        mRoundtrip = parcel.readInt();
        mBwIn = parcel.readInt();
        mBwOut = parcel.readInt();

        mTransferTarget = parcel.readString();
        mShowDialString = parcel.readString();

        mSendPkts = parcel.readInt();
        mRecvPkts = parcel.readInt();
        mLostPkts = parcel.readInt();

        mDateString = parcel.readString();
    }

    /**
     * Required by the Parcelable contract. Android uses createFromParcel to rebuild instances and
     * newArray to build typed arrays of them.
     */
    public static final Parcelable.Creator<ScreenData> CREATOR = new Parcelable.Creator<ScreenData>() {
        public ScreenData createFromParcel(Parcel in) {
            return new ScreenData(in);
        }
        public ScreenData[] newArray(int size) {
            return new ScreenData[size];
        }
    };
}
