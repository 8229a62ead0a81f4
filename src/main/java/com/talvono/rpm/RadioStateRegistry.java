package com.talvono.rpm;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.talvono.csi.rpm.IRpmListener;
import com.talvono.csi.rpm.RpmRadioInterface;
import com.talvono.logutil.D2Log;
import com.talvono.rpm.util.RpmDiagLog;

import java.util.HashMap;
import java.util.Map;

/**
 * This class handling callbacks for registered clients.
 *
 */
public final class RadioStateRegistry {
    /**
     * Tag is the simple class name, so log lines read "RadioStateRegistry".
     */
    private static final String TAG = RadioStateRegistry.class.getSimpleName();
    private static RadioStateRegistry sInstance;

    private Context mContext;

    /**
     * The singleton with thread safety instance of this class. This will
     * create the instance if no instance exists.
     *
     * @return Instance of this class.
     */
    public static synchronized RadioStateRegistry getInstance() {
        if (sInstance == null) {
            sInstance = new RadioStateRegistry();
        }

        return sInstance;
    }

    /**
     * This method will ensure to create only one instance of this class.
     *
     * @return The clone of this class.
     * @throws CloneNotSupportedException The exception when clone.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    private RpmRadioInterface mRadioInterface = null;
    /**
     * Starts empty so a listener registered before any broadcast is never handed a null uid; the
     * replay also needs mRadioInterface set, which only notifyAccountToIp does.
     */
    private String mAaccountUid = "";

    // The list of registered clients (IRpmListener) and their events (Bit-mask).
    private final RemoteCallbackList<IRpmListener> mCallbacks
            = new RemoteCallbackList<>();
    /**
     * Filter map is keyed by the listener object, so a re-registration with a new non-zero filter
     * replaces the old mask rather than adding to it.
     */
    private final Map<IRpmListener, Integer> mCallbackFilter
            = new HashMap<>();

    /**
     * Constructor of this class.
     */
    private RadioStateRegistry() {
    }

    /**
     * This method call to destroy mCallbacks(RemoteCallbackList) is send a
     * deleted event to all of the registered callbacks.
     *
     * The mCallbackFilter is belong to the mCallbacks, so clear it.
     */
    public void destroy() {
        // kill() unregisters every callback; the filter map is cleared after it so no stale masks
        // outlive their listeners.
        mCallbacks.kill();
        mCallbackFilter.clear();
    }

    /**
     *  This method will save all the clients of this RPM service.
     *
     *  When the event filter is 0 the listener is unregistered and removed from the list,
     *  otherwise it is registered with its event filter.
     *
     * @param context The RPM sevice context, which can be used in further.
     * @param listener The listener, which contains callback functions.
     * @param eventFilter The bit-mask of events that will be notified.
     */
    public void registerListener(Context context, IRpmListener listener, int eventFilter) {
        // The context is kept from the latest caller only; each registration overwrites it.
        mContext = context;
        Integer filter = eventFilter;
        // A filter of 0 means unregister; a null listener with filter 0 is ignored.
        if(filter == 0) {
            if (listener != null) {
                // removing listener
                RpmDiagLog.d(TAG, "Removing the callback " + listener.toString());
                mCallbacks.unregister(listener);
                mCallbackFilter.remove(listener);
            }
        } else if (listener != null) {
            // adding listener
            RpmDiagLog.d(TAG, "Adding the callback " + listener.toString());
            // Registering the same binder twice leaves one entry in the callback list, and put()
            // overwrites its mask.
            mCallbacks.register(listener);
            mCallbackFilter.put(listener, filter);
            // notify the callback about the recommed radio after we register first time.
            // Bit 4 is the account-to-IP event.
            if (mRadioInterface != null &&
                    (filter & 4) != 0) {
                try {
                    listener.onAccountToIpIndication(mRadioInterface, mAaccountUid);
                } catch (android.os.RemoteException e) {
                    D2Log.e(TAG, "callback on onAccountToIpIndication failed.");
                }
            }
        }
    }

    /**
     * Listeners missing from the map, or with none of the event bits set, are skipped.
     */
    private boolean verifyCallbackEvent(IRpmListener callback, int event) {
        Integer filter = mCallbackFilter.get(callback);
        return (filter != null) && ((filter & event) != 0);
    }

    /**
     * This method calls when need to send the Account To IP stack to the callback.
     *
     * @param radio is the recommend radio interface.
     * @param accountUid the account id.
     */
    public void notifyAccountToIp(RpmRadioInterface radio, String accountUid) {
        // Cached before broadcasting so listeners that register later get this same radio and uid
        // replayed.
        this.mRadioInterface = radio;
        this.mAaccountUid = accountUid;
        // beginBroadcast may not be nested, so concurrent notifiers are serialized on the callback
        // list.
        synchronized (mCallbacks) {
            final int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                if (verifyCallbackEvent(mCallbacks.getBroadcastItem(i), 4)) {
                    try {
                        RpmDiagLog.i(TAG, "Rpm notifyAccountToIp notifying");
                        mCallbacks.getBroadcastItem(i).onAccountToIpIndication(radio, accountUid);
                    } catch (RemoteException e) {
                        RpmDiagLog.e(TAG, "Rpm notifyAccountToIp failed to notify");
                    }
                }
            }
            // Must run after every beginBroadcast, even with zero listeners, or the next broadcast
            // fails.
            mCallbacks.finishBroadcast();
        }
    }

}
