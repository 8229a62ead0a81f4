package com.talvono.csi.service.vhw;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain list of callbacks. Only unregisterAllListeners synchronizes, so callers must handle
 * concurrent register, unregister and iteration themselves.
 */
public abstract class AbstractCallbackRegistry<T> {

    private ArrayList<T> mRegisteredCallbacks = new ArrayList<>();


    /**
     * Register a callback to be invoked by library.
     *
     * @param listener
     *            the callback that will monitor all events
     */
    public final void registerCallback(T listener) {
        mRegisteredCallbacks.add(listener);
    }

    /**
     * Unregister an existing callback.
     *
     * @param listener
     *            the callback being removed and no longer monitor any events
     */
    public final void unregisterCallback(T listener) {
        if (getCallbacks().contains(listener)) {
            getCallbacks().remove(listener);
        }
    }

    public synchronized final void unregisterAllListeners() {
        synchronized (mRegisteredCallbacks) {
            mRegisteredCallbacks.clear();
        }
    }


    /**
     * Returns the live internal list, not a copy; changing it changes the registry.
     */
    public final List<T> getCallbacks() {
        return mRegisteredCallbacks;
    }

}
