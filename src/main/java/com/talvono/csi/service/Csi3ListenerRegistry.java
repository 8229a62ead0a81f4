/*
 * Process-wide singleton list of ICsi3Listener binder callbacks, built on
 * AbstractCallbackRegistry. Csi3Interface adds and removes listeners through it, and notifyEvent
 * fans an event code plus a JSON string out to each registered listener. A listener whose call
 * raises DeadObjectException is unregistered during that same notification.
 */
package com.talvono.csi.service;

import android.os.DeadObjectException;

import com.talvono.csi.client.ICsi3Listener;
import com.talvono.csi.client.designpatterns.AbstractCallbackRegistry;
import com.talvono.logutil.D2Log;

public final class Csi3ListenerRegistry extends AbstractCallbackRegistry<ICsi3Listener> {

    private static final String TAG = Csi3ListenerRegistry.class.getSimpleName();

    private static final Csi3ListenerRegistry S_INSTANCE = new Csi3ListenerRegistry();

    /**
     * Get Csi3ListenerRegistry singleton instance.
     *
     * @return Returns Csi3ListenerRegistry singleton object.
     */
    public static synchronized Csi3ListenerRegistry getInstance() {
        return S_INSTANCE;
    }

    private Csi3ListenerRegistry() {
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Refusing clone keeps S_INSTANCE the only instance.
        throw new CloneNotSupportedException();
    }

    // Notify event to callback object
    public void notifyEvent(int event, String eventParams) {
        for (ICsi3Listener listener : getCallbacks()) {
            try {
                // A null payload becomes "" before the first listener is called, so no listener
                // ever receives null.
                if(eventParams == null){
                    eventParams = "";
                }
                listener.onEvent(event, eventParams);
            } catch (Exception e) {
                D2Log.e(TAG, "notifyEvent Exception:", e);

                // Only DeadObjectException removes a listener; other failures are logged, the
                // listener stays registered, and the loop goes on to the remaining listeners.
                if (e instanceof DeadObjectException) {
                    try {
                        getInstance().unregisterCallback(listener);
                        D2Log.d(TAG, "unregisterCallback dead object");
                    } catch (Exception ex) {
                        D2Log.e(TAG, "unregisterCallback dead object error:", e);
                    }
                }
            }
        }
    }

}
