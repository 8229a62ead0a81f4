/*
 * Adds audio state to the app event parameters: current route, Bt availability, and a device event
 * with its string argument.
 */
package com.talvono.ica.service.model.event;

import com.talvono.csi.shared.model.AudioDeviceEvent;
import com.talvono.csi.shared.model.AudioRoute;

public class IcaAppAudioParam extends IcaAppParam {
    public AudioRoute currentRoute;
    public boolean isBtAudioAvailable;
    public AudioDeviceEvent event;
    public String eventParam;
}
