package com.talvono.csi.sdk;

/**
 * Build-time settings of the CSI SDK: worker timeouts and intervals, device maker names with
 * special handling, and login feature switches.
 */
public final class AdkConstant {
    /**
     * Every field is a compile-time constant that is inlined into the classes reading it. A
     * changed value only takes effect once those classes are recompiled.
     */
    private AdkConstant() {
        // prevent instantiation
    }

    /** Delay after which an idle app suspends its SIP account (event 70). */
    public static final int APP_IDLE_TIMEOUT_MS = 60 * 1000;

    /** Time given to calls to recover after the network comes back (event 91). */
    public static final int APP_RECOVER_TIMEOUT_MS = 15 * 1000;

    /** How long a call waits for the SIP registration before it is initiated anyway (event 94). */
    public static final int CALL_INITIATE_TIMEOUT_MS = 10 * 1000;

    /** Period of the in-call statistics pull (event 82). */
    public static final int PULL_CALL_STAT_INTERVAL = 1000;

    /** How long a call announced by push may ring before it times out (event 16). */
    public static final int PUSH_INCOMING_CALL_TIMEOUT = 30 * 1000;

    /** A push for an incoming call older than this (ms) counts as late. */
    public static final int PUSH_INCOMING_CALL_MAX_DELAY = 20 * 1000;

    /** Connection timeout of the NTP query (ms). */
    public static final int NTP_CONNECTION_TIMEOUT = 3000;

    /** Period of the contacts account sync, in seconds. */
    public static final long APP_SYNC_INTERVAL = 24 * 60 * 60L;

    /** Length of the OAuth2 device state cut from a 32-digit UUID; at most 32. */
    public static final int DEVICE_STATE_LENGTH = 16;

    /** Values of Build.MANUFACTURER. */
    public static final String MAKER_OPPO = "OPPO";
    public static final String MAKER_HUAWEI = "HUAWEI";

    /** The EVOX2 API is always on, with auto migration (as SelectServerFragment stores them). */
    public static final boolean ENABLE_EVOX2 = true;
    /**
     * With both set to true, code gated on them is always compiled in. Setting one false removes
     * that path at build time, not at run time.
     */
    public static final boolean AUTO_MIGRATE = true;
}
