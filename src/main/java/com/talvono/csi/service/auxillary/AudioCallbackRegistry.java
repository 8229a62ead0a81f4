/*
 * Singleton registry of IAudioListener callbacks that fans audio route changes and device events
 * out to every registered listener, sending enum values as their ordinals.
 */
package com.talvono.csi.service.auxillary;

import android.os.RemoteException;

import com.talvono.csi.client.designpatterns.AbstractCallbackRegistry;
import com.talvono.csi.shared.listeners.IAudioListener;
import com.talvono.csi.shared.model.AudioDeviceEvent;
import com.talvono.csi.shared.model.AudioRoute;
import com.talvono.logutil.D2Log;

public final class AudioCallbackRegistry extends AbstractCallbackRegistry<IAudioListener> {

    private static final String TAG = "AudioCallbackRegistry";

    /**
     * Created when the class loads, so getInstance never returns null; clone throws so no second
     * copy can be made.
     */
    private static final AudioCallbackRegistry S_INSTANCE = new AudioCallbackRegistry();

    /**
     * Private constructor.
     */
    private AudioCallbackRegistry() {
    }

    public static synchronized AudioCallbackRegistry getInstance() {
        return S_INSTANCE;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Update notification.
     *
     * @param route AudioRoute
     * @param isBtAudioAvailable whether Bluetooth audio is available
     */
    public void notifyAudioStatusChanged(AudioRoute route, boolean isBtAudioAvailable) {
        D2Log.i(TAG, "notifyAudioStatusChanged(): " + route + ":" + isBtAudioAvailable);

        for (IAudioListener listener : getCallbacks()) {
            // A RemoteException from one listener is logged and the loop goes on to the rest.
            try {
                // Receivers get route.ordinal(), so reordering AudioRoute constants changes the
                // numbers they see; a null route throws NullPointerException once at least one
                // listener is registered.
                listener.onAudioStatusChanged(route.ordinal(), isBtAudioAvailable);
            } catch (RemoteException e) {
                D2Log.e(TAG, "Unable to notify capability data", e);
            }
        }
    }

    /**
     * Update audio device event.
     *
     * @param event AudioDeviceEvent
     * @param param param string
     */
    public void notifyAudioEvent(AudioDeviceEvent event, String param) {
        D2Log.i(TAG, "notifyAudioEvent(): " + event + ":" + param);

        for (IAudioListener listener : getCallbacks()) {
            try {
                // Same per-listener handling as above, with the event sent as its AudioDeviceEvent
                // ordinal and param passed unchanged.
                listener.onAudioEvent(event.ordinal(), param);
            } catch (RemoteException e) {
                D2Log.e(TAG, "Unable to notify audio event", e);
            }
        }
    }
}
