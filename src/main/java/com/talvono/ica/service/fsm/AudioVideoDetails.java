/*
 * Holds one call's audio and video state as a single Parcelable value: the mute flags, Bluetooth
 * availability, the current audio route, and link statistics such as jitter, loss rate, round
 * trip, bandwidth and packet counts. The public constructor starts from the reset defaults. The
 * private Parcel constructor reads fields in exactly the order writeToParcel writes them, so the
 * two must be changed together. Apart from isSpeakerOn, which derives its answer from the route,
 * the accessors return stored fields.
 */
package com.talvono.ica.service.fsm;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvono.csi.shared.model.AudioRoute;

public final class AudioVideoDetails implements Parcelable {

    public boolean mIsAudioMuteOn;
    public boolean mIsVideoMuteOn;
    public boolean mIsBtAudioAvailable;
    /**
     * Never null after construction, because the reset sets it to DEFAULT; writeToParcel calls
     * ordinal() on it.
     */
    public AudioRoute mCurrentAudioRoute;
    public int mJitter;
    public int mLostpacketsRate;
    public int mRoundtrip;
    public int mBwIn;
    public int mBwOut;
    public boolean mIsPacketLossHigh;
    public int mSendPkts;
    public int mRecvPkts;
    public int mLostPkts;

    public AudioVideoDetails() {
        resetAudioVideoDefaults();
    }

    private AudioVideoDetails(Parcel source) {
        // The route travels as its enum ordinal, so writer and reader must share the same
        // AudioRoute constant order; an ordinal outside the range throws
        // ArrayIndexOutOfBoundsException.
        mCurrentAudioRoute = AudioRoute.values()[source.readInt()];

        // The length must equal the four flags that writeToParcel packs; the platform rejects a
        // length mismatch.
        boolean[] bools = new boolean[4];
        source.readBooleanArray(bools);
        mIsAudioMuteOn = bools[0];
        mIsVideoMuteOn = bools[1];
        mIsBtAudioAvailable = bools[2];
        mIsPacketLossHigh = bools[3];

        // These eight ints follow the boolean array in the same order as the writes, from jitter
        // through lost packets.
        mJitter = source.readInt();
        mLostpacketsRate = source.readInt();
        mRoundtrip = source.readInt();
        mBwIn = source.readInt();
        mBwOut = source.readInt();
        mSendPkts = source.readInt();
        mRecvPkts = source.readInt();
        mLostPkts = source.readInt();
    }

    public static final Creator<AudioVideoDetails> CREATOR
            = new Creator<AudioVideoDetails>() {
        public AudioVideoDetails createFromParcel(Parcel source) {
            return new AudioVideoDetails(source);
        }

        public AudioVideoDetails[] newArray(int size) {
            return new AudioVideoDetails[size];
        }
    };

    /**
     * Bluetooth availability is not touched here, so a fresh instance keeps the Java default of
     * false for it.
     */
    public void resetAudioVideoDefaults() {
        mIsAudioMuteOn = false;
        mIsVideoMuteOn = false;
        mCurrentAudioRoute = AudioRoute.DEFAULT;
        mJitter = 0;
        mLostpacketsRate = 0;
        mRoundtrip = 0;
        mBwIn = 0;
        mBwOut = 0;
        mIsPacketLossHigh = false;
        mSendPkts = 0;
        mRecvPkts = 0;
        mLostPkts = 0;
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
    public AudioRoute getAudioRoute() {
        return mCurrentAudioRoute;
    }
    public boolean isAudioMuteOn() {
        return mIsAudioMuteOn;
    }
    public boolean isVideoMuteOn() {
        return mIsVideoMuteOn;
    }
    public boolean isBluetoothAvailable() {
        return mIsBtAudioAvailable;
    }
    /**
     * This is derived rather than stored: it is true only when the route is SPEAKER, and any other
     * route gives false.
     */
    public boolean isSpeakerOn() {
        return mCurrentAudioRoute == AudioRoute.SPEAKER;
    }
    /**
     * This returns a constant true whatever the current state is.
     */
    public boolean isAudioHd() {
        return true;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (route ordinal, four flags, then eight ints) is the contract that
        // the Parcel constructor decodes.
        dest.writeInt(mCurrentAudioRoute.ordinal());
        dest.writeBooleanArray(new boolean[]{mIsAudioMuteOn,
                mIsVideoMuteOn, mIsBtAudioAvailable, mIsPacketLossHigh});
        dest.writeInt(mJitter);
        dest.writeInt(mLostpacketsRate);
        dest.writeInt(mRoundtrip);
        dest.writeInt(mBwIn);
        dest.writeInt(mBwOut);
        dest.writeInt(mSendPkts);
        dest.writeInt(mRecvPkts);
        dest.writeInt(mLostPkts);
    }
}
