/*
 * Carries one audio-device event, with either a free-form string parameter or, for route events,
 * the route and whether Bluetooth audio is available.
 */
package com.talvono.csi.client.audio;

import com.talvono.csi.client.Csi3Param;
import com.talvono.csi.shared.model.AudioDeviceEvent;
import com.talvono.csi.shared.model.AudioRoute;

public class Csi3AudioParam extends Csi3Param {
    public AudioDeviceEvent mEvent;
    public String mParam;
    // only for route event
    public AudioRoute mAudioRoute;
    public boolean mIsBtAudioAvailable;

    public Csi3AudioParam(AudioDeviceEvent event, String param) {
        this.mEvent = event;
        this.mParam = param;
    }

    /**
     * Sets the event to ROUTE itself, so callers give only the route; mParam stays null.
     */
    public Csi3AudioParam(AudioRoute route, boolean isBtAudioAvailable) {
        this.mEvent = AudioDeviceEvent.ROUTE;
        this.mAudioRoute = route;
        this.mIsBtAudioAvailable = isBtAudioAvailable;
    }
}
