/*
 * Single-bit int masks for RPM listener events, with LISTEN_NONE as the empty mask, plus DOWN and
 * UP codes for network status.
 */
package com.talvono.csi.util;

/**
 * RPM listener event masks
 */
public final class RpmEvents {

    private RpmEvents() {
    }

    public static final int LISTEN_NONE = 0;

    public static final int LISTEN_CALL_TO_CS = 1 << 0;
    public static final int LISTEN_CALL_TO_IP = 1 << 1;
    public static final int LISTEN_ACCOUNT_TO_IP = 1 << 2;
    public static final int LISTEN_CALL_POOR_QUALITY = 1 << 3;
    public static final int LISTEN_RADIO_CAPABILITIES_CHANGED = 1 << 4;


    /**
     * RPM Network status
     */
    public class NetworkStatus {

        /**
         * NetworkStatus is a non-static inner class, but these are compile-time constants,
         * readable as RpmEvents.NetworkStatus.UP without any instance.
         */
        public static final int DOWN = 0;
        public static final int UP = 1;

    }
}
