/*
 * Holds network quality figures for one call and turns them into a log line or a property map
 * keyed by the PROP_Q_ constants. The figures come from the full constructor or are set directly
 * through the public fields. Neither constructor sets the wifi flag or the signal, so these two
 * are set only through the fields.
 */
package com.talvono.csi.client.call;

import java.util.HashMap;
import java.util.Map;

public class Csi3CallStatParam {
    public static final String PROP_Q_QUALITY_KEY = "quality";
    public static final String PROP_Q_JITTER_KEY = "jitter";
    public static final String PROP_Q_ROUND_TRIP_KEY = "roundtrip";
    public static final String PROP_Q_LOST_RATE_KEY = "lostrate";
    public static final String PROP_Q_BW_IN_KEY = "bwin";
    public static final String PROP_Q_BW_OUT_KEY = "bwout";
    public static final String PROP_Q_WIFI_KEY = "wifi";
    public static final String PROP_Q_WIFI_SIGNAL_KEY = "wifi_signal";
    public static final String PROP_Q_QUALITY_RESULT = "result";
    public static final String PROP_Q_QUALITY_GOOD = "good";
    public static final String PROP_Q_QUALITY_BAD = "bad";
    public static final String PROP_Q_QUALITY_BAD_COUNT = "bad_event_count";
    public static final String PROP_GOOD_CALL = "good_call";
    public static final String PROP_BAD_CALL = "bad_call";

    public int mJitter;
    public int mLostpacketsRate;
    public int mRoundtrip;
    public int mBwIn;
    public int mBwOut;
    public int mSendPkts;
    public int mRecvPkts;
    public int mLostPkts;
    public String id;
    public boolean mWifi;
    public int mWifiSignal;

    public Csi3CallStatParam(String callId) {
        this.id = callId;
    }
    public Csi3CallStatParam(String callId, int jitter, int lost_rate,
                             int roundtrip, int bw_in, int bw_out,
                             int send_pkts, int recv_pkts, int lost_pkts) {
        this.id = callId;
        this.mJitter = jitter;
        this.mLostpacketsRate = lost_rate;
        this.mRoundtrip = roundtrip;
        this.mBwIn = bw_in;
        this.mBwOut = bw_out;
        this.mSendPkts = send_pkts;
        this.mRecvPkts = recv_pkts;
        this.mLostPkts = lost_pkts;
    }

    /**
     * Builds one log line from every counter plus the wifi flag and signal; both appear even when
     * wifi is false.
     */
    public String printToString() {
        return "jitter[" + mJitter + "],"
                + "lost packets[" + mLostpacketsRate + "], "
                + "roundtrip[" + mRoundtrip + "],"
                + "BWIn[" + mBwIn + "], "
                + "BWOut[" + mBwOut + "], "
                + "SendPkts[" + mSendPkts + "], "
                + "RecvPkts[" + mRecvPkts + "], "
                + "LostPkts[" + mLostPkts + "]"
                + " wifi:" + mWifi
                + " signal:" + mWifiSignal;
    }

    /**
     * Returns a new map on each call, with int and boolean values boxed. The id and the send,
     * receive and lost packet counts are left out. For example, with mWifi false and quality
     * "good", the map holds seven entries: jitter, lostrate, roundtrip, bwin, bwout, wifi=false
     * and quality=good.
     */
    public Map<String, Object> buildPropMap(String quality) {
        Map<String, Object> propMap = new HashMap<>();
        propMap.put(PROP_Q_JITTER_KEY, mJitter);
        propMap.put(PROP_Q_LOST_RATE_KEY, mLostpacketsRate);
        propMap.put(PROP_Q_ROUND_TRIP_KEY, mRoundtrip);
        propMap.put(PROP_Q_BW_IN_KEY, mBwIn);
        propMap.put(PROP_Q_BW_OUT_KEY, mBwOut);
        propMap.put(PROP_Q_WIFI_KEY, mWifi);
        // The signal entry is added only when wifi is true, so readers must treat wifi_signal as
        // optional.
        if (mWifi) {
            propMap.put(PROP_Q_WIFI_SIGNAL_KEY, mWifiSignal);
        }
        propMap.put(PROP_Q_QUALITY_KEY, quality);
        return propMap;
    }
}
