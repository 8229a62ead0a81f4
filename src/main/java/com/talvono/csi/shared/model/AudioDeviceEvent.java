package com.talvono.csi.shared.model;

/**
 * Audio device events that will trigger a callback.
 */
public enum AudioDeviceEvent {
    /**
     * ROUTE and BT_BUTTON are the only two events that raise a callback.
     */
    ROUTE,      // Event when the audio route changes.
    BT_BUTTON,  // Event when a bluetooth button is pressed.

}
