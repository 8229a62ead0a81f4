/*
 * Holds four device model identifier strings as constants, each named as a one-way-audio case.
 */
package com.talvono.csi.sdk;

public final class UnsupportedDevice {
    private UnsupportedDevice() {
        // prevent instantiation
    }

    public static final String ONE_WAY_AUDIO_ZENFONE_2_ZE550ML = "ASUS_Z008D";
    public static final String ONE_WAY_AUDIO_GALAXY_TAB_4 = "SM-T2397";
    public static final String ONE_WAY_AUDIO_GALAXY_J1_ACE = "SM-J110G";
    public static final String ONE_WAY_AUDIO_GRAND_PRIME_2015 = "SM-G531Y";
}
