/*
 * Fixed lookup from integer device type codes 0 to 30 to their names.
 */
package com.talvono.csi.service.auxillary;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Map AudioDeviceType value to string.
 */

class AudioDeviceTypeMap {

    /**
     * Built once in the static block and wrapped unmodifiable, so a put on it throws
     * UnsupportedOperationException.
     */
    public static final Map<Integer, String> TYPE_MAP;
    static {
        Map<Integer, String> tmpMap = new HashMap<>();
        tmpMap.put(0, "TYPE_UNKNOWN");
        tmpMap.put(1, "TYPE_BUILTIN_EARPIECE");
        tmpMap.put(2, "TYPE_BUILTIN_SPEAKER");
        tmpMap.put(3, "TYPE_WIRED_HEADSET");
        tmpMap.put(4, "TYPE_WIRED_HEADPHONES");
        tmpMap.put(5, "TYPE_LINE_ANALOG");
        tmpMap.put(6, "TYPE_LINE_DIGITAL");
        tmpMap.put(7, "TYPE_BLUETOOTH_SCO");
        tmpMap.put(8, "TYPE_BLUETOOTH_A2DP");
        tmpMap.put(9, "TYPE_HDMI");
        tmpMap.put(10, "TYPE_HDMI_ARC");
        tmpMap.put(11, "TYPE_USB_DEVICE");
        tmpMap.put(12, "TYPE_USB_ACCESSORY");
        tmpMap.put(13, "TYPE_DOCK");
        tmpMap.put(14, "TYPE_FM");
        tmpMap.put(15, "TYPE_BUILTIN_MIC");
        tmpMap.put(16, "TYPE_FM_TUNER");
        tmpMap.put(17, "TYPE_TV_TUNER");
        tmpMap.put(18, "TYPE_TELEPHONY");
        tmpMap.put(19, "TYPE_AUX_LINE");
        tmpMap.put(20, "TYPE_IP");
        tmpMap.put(21, "TYPE_BUS");
        tmpMap.put(22, "TYPE_USB_HEADSET");
        tmpMap.put(23, "TYPE_HEARING_AID");
        tmpMap.put(24, "TYPE_BUILTIN_SPEAKER_SAFE");
        tmpMap.put(25, "TYPE_REMOTE_SUBMIX");
        tmpMap.put(26, "TYPE_BLE_HEADSET");
        tmpMap.put(27, "TYPE_BLE_SPEAKER");
        tmpMap.put(28, "TYPE_ECHO_REFERENCE");
        tmpMap.put(29, "TYPE_HDMI_EARC");
        tmpMap.put(30, "TYPE_BLE_BROADCAST");
        // Entries go into a temporary HashMap first so the public field is only ever assigned the
        // finished read-only view.
        TYPE_MAP = Collections.unmodifiableMap(tmpMap);
    }

    /**
     * Codes outside 0 to 30 return "UNKNOWN_TYPE", which differs from the "TYPE_UNKNOWN" stored
     * for 0; for example getTypeString(7) gives "TYPE_BLUETOOTH_SCO" and getTypeString(31) gives
     * "UNKNOWN_TYPE".
     */
    public static String getTypeString(int value) {
        return TYPE_MAP.getOrDefault(value, "UNKNOWN_TYPE");
    }
}
