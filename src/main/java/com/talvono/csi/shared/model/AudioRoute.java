package com.talvono.csi.shared.model;

/**
 * Possible audio device (HW) selections.
 */
public enum AudioRoute {
    /**
     * Each constant names a hardware route; DEFAULT is the route used when neither speaker nor
     * Bluetooth is picked.
     */
    DEFAULT,
    SPEAKER,
    BLUETOOTH,
}
