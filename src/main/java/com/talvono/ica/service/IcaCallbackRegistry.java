package com.talvono.ica.service;

import android.os.RemoteException;

import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.logutil.D2Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry of the UI callbacks. The call state machine notifies from the main thread, timer threads
 * and REST threads, so the list is safe to change while an event is being delivered.
 */
public final class IcaCallbackRegistry {
    private static final String TAG = IcaCallbackRegistry.class.getSimpleName();

    private static final IcaCallbackRegistry sInstance = new IcaCallbackRegistry();

    private final CopyOnWriteArrayList<IcaUiCallback> mCallbacks = new CopyOnWriteArrayList<IcaUiCallback>();

    private IcaCallbackRegistry() {
    }

    public static IcaCallbackRegistry getInstance() {
        return sInstance;
    }

    public boolean registerCallback(IcaUiCallback callback) {
        // addIfAbsent keeps a callback from being registered twice, so it never gets one event
        // twice. Null is refused and reported as false.
        return callback != null && mCallbacks.addIfAbsent(callback);
    }

    public boolean unregisterCallback(IcaUiCallback callback) {
        return mCallbacks.remove(callback);
    }

    /**
     * Hands the event to every registered callback; returns how many took it.
     */
    public int notifyEventUpdate(IcaUiFsmEvent event) {
        int delivered = 0;
        // The loop runs over a snapshot. A callback that unregisters itself or another during
        // delivery does not disturb it, and the change takes effect from the next event.
        for (IcaUiCallback callback : mCallbacks) {
            try {
                callback.onEventUpdate(event);
                delivered++;
            } catch (RemoteException e) {
                D2Log.e(TAG, "notifyEventUpdate failed", e);
            }
        }
        return delivered;
    }
}
