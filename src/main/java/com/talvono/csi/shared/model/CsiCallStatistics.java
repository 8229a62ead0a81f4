/*
 * Carries one sample of in-call transport figures (jitter, loss rate, round trip, inbound and
 * outbound bandwidth, and running counters of sent, received and lost packets) and grades call
 * quality from two successive samples. getCallQuality works out the loss rate for the interval
 * between the samples from the counter differences and stores it back into the newer sample. It
 * then checks that rate, together with the newer sample's jitter, round trip and inbound
 * bandwidth, against fixed bad and good thresholds. The object crosses process boundaries as a
 * Parcelable, so the parcel constructor and writeToParcel must use the same field order.
 */
package com.talvono.csi.shared.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Info when a call is in-progress
 */
public final class CsiCallStatistics implements Parcelable {

    private static final String TAG = CsiCallStatistics.class.getName();

    // bad call (bad conn) : situations we detect to know current connection quality is bad
    private static final int BAD_CALL_LOSS_MIN = 8; // %
    private static final int BAD_CALL_BW_MAX = 20; // kbps
    private static final int BAD_CALL_ROUNDTRIP_MIN = 700; // ms

    // good call : situations we detect to know current connection quality is good
    private static final int GOOD_CALL_LOSS_MAX = 5; // %
    private static final int GOOD_CALL_BW_MIN = 40; // kbps
    private static final int GOOD_CALL_ROUNDTRIP_MAX = 250; // ms

    public static final int NUM_CONSECUTIVE_SAMPLES = 4;

    /**
     * getCallQuality returns only these three values.
     */
    public static final int Q_LEVEL_BAD = 1;
    public static final int Q_LEVEL_AVG = 2;
    public static final int Q_LEVEL_GOOD = 3;

    public int mJitter;
    public int mLostpacketsRate;
    public int mRoundtrip;
    public int mBwIn;
    public int mBwOut;
    public int mSendPkts;
    public int mRecvPkts;
    public int mLostPkts;

    public static final Creator<CsiCallStatistics> CREATOR = new Creator<CsiCallStatistics>() {
        @Override
        public CsiCallStatistics createFromParcel(Parcel in) {
            return new CsiCallStatistics(in);
        }

        @Override
        public CsiCallStatistics[] newArray(int size) {
            return new CsiCallStatistics[size];
        }
    };

    /**
     * Estimate the quality of the current audio call based on sample pair statistics.
     *
     * @param prevStatistics First sample of the pair.
     * @param currStatistics Second sample of the pair.
     * @param context        Activity context.
     * @return Q_LEVEL_GOOD if current statistics is good, Q_LEVEL_BAD if bad, Q_LEVEL_AVG if not
     * known.
     */
    public static int getCallQuality(CsiCallStatistics prevStatistics, CsiCallStatistics currStatistics, Context context) {

        // With no earlier sample there is no interval to measure, so the grade is average.
        // currStatistics is dereferenced only past this point, so it must be non-null whenever
        // prevStatistics is.
        if (null == prevStatistics) {
            return Q_LEVEL_AVG;
        }

        int delta = (currStatistics.getSendPkts() +
                     currStatistics.getRecvPkts()) -
                    (prevStatistics.getSendPkts() +
                     prevStatistics.getRecvPkts());

        // A zero or negative packet delta means either no traffic in the interval or counters that
        // went backwards. Returning here also keeps the division below from dividing by zero.
        if (0 >= delta) {
             return Q_LEVEL_AVG;
        }

        // get lost packet rate
        int lostpacketsRate = (currStatistics.getLostPkts() - prevStatistics.getLostPkts()) * 100 / delta;
        // Worked example of the computation above: previous counters of send 100, receive 100 and
        // lost 2, and current counters of send 150, receive 150 and lost 10, give delta 100 and
        // rate 8 * 100 / 100 = 8. Integer division truncates, and a negative loss difference is
        // clamped to 0.
        if (0 > lostpacketsRate) {
            lostpacketsRate = 0;
        }
        // The derived rate overwrites the field in the newer sample, so later reads of
        // getLostpacketsRate and the parcel carry the interval rate instead of the value passed at
        // construction.
        currStatistics.mLostpacketsRate = lostpacketsRate;

        // The bandwidth test applies only when jitter and round trip are both positive, so a
        // sample with either one zeroed is not graded bad for low inbound bandwidth. The loss and
        // round-trip bounds are exclusive, so a rate of exactly 8 is not bad.
        if (BAD_CALL_LOSS_MIN < lostpacketsRate ||
            (0 < currStatistics.getJitter() && 0 < currStatistics.getRoundtrip() &&
             BAD_CALL_BW_MAX > currStatistics.getBwIn()) ||
            BAD_CALL_ROUNDTRIP_MIN < currStatistics.getRoundtrip()) {
            return Q_LEVEL_BAD;
        } else if (GOOD_CALL_LOSS_MAX > lostpacketsRate &&
                   0 < currStatistics.getJitter() && GOOD_CALL_BW_MIN < currStatistics.getBwIn() &&
                   GOOD_CALL_ROUNDTRIP_MAX > currStatistics.getRoundtrip()) {
            return Q_LEVEL_GOOD;
        }

        return Q_LEVEL_AVG;
    }

    public CsiCallStatistics(int jitter, int lostpacketsRate, int roundtrip, int bwIn, int bwOut, int sendPkts,
                             int recvPkts, int lostPkts) {
        mJitter = jitter;
        mLostpacketsRate = lostpacketsRate;
        mRoundtrip = roundtrip;
        mBwIn = bwIn;
        mBwOut = bwOut;
        mSendPkts = sendPkts;
        mRecvPkts = recvPkts;
        mLostPkts = lostPkts;
    }

    public int getJitter() {
        return mJitter;
    }

    public int getLostpacketsRate() {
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


    /**
     * Reads the eight ints in exactly the order writeToParcel writes them; reordering either side
     * shifts every field that follows.
     */
    protected CsiCallStatistics(Parcel in) {
        mJitter = in.readInt();
        mLostpacketsRate = in.readInt();
        mRoundtrip = in.readInt();
        mBwIn = in.readInt();
        mBwOut = in.readInt();
        mSendPkts = in.readInt();
        mRecvPkts = in.readInt();
        mLostPkts = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mJitter);
        dest.writeInt(mLostpacketsRate);
        dest.writeInt(mRoundtrip);
        dest.writeInt(mBwIn);
        dest.writeInt(mBwOut);
        dest.writeInt(mSendPkts);
        dest.writeInt(mRecvPkts);
        dest.writeInt(mLostPkts);
    }

    @Override
    public String toString() {
        return "jitter[" + mJitter + "]" +
               ",lost rate[" + mLostpacketsRate + "], " +
               "roundtrip[" + mRoundtrip + "]" +
               ",BWIn[" + mBwIn + "], " +
               "BWOut[" + mBwOut + "], " +
               "SendPkts[" + mSendPkts + "], " +
               "RecvPkts[" + mRecvPkts + "]," +
               " LostPkts[" + mLostPkts + "]";
    }

}
