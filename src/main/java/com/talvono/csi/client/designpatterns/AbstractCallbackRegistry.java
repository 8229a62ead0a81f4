/*
 * Keeps listeners keyed by their binder. Registering the same binder twice replaces the earlier
 * entry, and unregistering needs only an object with the same binder.
 */
package com.talvono.csi.client.designpatterns;

import android.os.IBinder;
import android.os.IInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AbstractCallbackRegistry<T extends IInterface> {
    private HashMap<IBinder, T> mRegisteredCallbacks = new HashMap<>();

    public final void registerCallback(T listener) {
        mRegisteredCallbacks.put(listener.asBinder(), listener);
    }

    public final void unregisterCallback(T listener) {
        mRegisteredCallbacks.remove(listener.asBinder());
    }

    public final synchronized void unregisterAllListeners() {
        synchronized (mRegisteredCallbacks) {
            mRegisteredCallbacks.clear();
        }
    }

    protected final List<T> getCallbacks() {
        // Returns a snapshot: later register or unregister calls do not change a list that has
        // already been returned.
        return new ArrayList<>(mRegisteredCallbacks.values());
    }
}
