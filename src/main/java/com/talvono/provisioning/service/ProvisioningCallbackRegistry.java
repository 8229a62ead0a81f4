/*
 * Keeps one process-wide list of remote IServiceCallback listeners and broadcasts provisioning
 * events to all of them. getInstance creates the single registry lazily under a static lock, and
 * cleanup kills its list and drops it, so the next getInstance starts again with no listeners.
 * addListener and removeListener feed a RemoteCallbackList. Each notify method walks a snapshot of
 * that list between beginBroadcast and finishBroadcast.
 */
package com.talvono.provisioning.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.talvono.logutil.D2Log;
import com.talvono.provisioning.shared.IServiceCallback;

public final class ProvisioningCallbackRegistry {
    private static final String TAG = ProvisioningCallbackRegistry.class.getSimpleName();
    /**
     * getInstance and cleanup are static synchronized and also take this lock, so creation and
     * teardown can never run at the same time.
     */
    private static final Object mLock = new Object();
    private static ProvisioningCallbackRegistry sInstance;

    /**
     * Created in the constructor, then killed and set to null by cleanInstance.
     */
    private RemoteCallbackList<IServiceCallback> mCallbackList;

    private ProvisioningCallbackRegistry() {
        mCallbackList = new RemoteCallbackList<>();
    }

    public static synchronized ProvisioningCallbackRegistry getInstance() {
        synchronized (mLock) {
            if (sInstance == null)
                sInstance = new ProvisioningCallbackRegistry();

            return sInstance;
        }
    }

    public static synchronized void cleanup() {
        synchronized (mLock) {
            if (sInstance != null) {
                sInstance.cleanInstance();
                // Registered listeners are not carried over: the next getInstance builds a new
                // registry with an empty list.
                sInstance = null;
            }
        }
    }

    private void cleanInstance() {
        // kill unregisters every callback and disables the list, so later register calls on it
        // fail.
        mCallbackList.kill();
        mCallbackList = null;

        D2Log.i(TAG, "cleanInstance");
    }

    public void addListener(IServiceCallback callback) {
        // A null callback is ignored without logging.
        if (callback != null) {
            D2Log.i(TAG, "addListener");
            // RemoteCallbackList watches the callback's binder and drops the entry when the client
            // process dies.
            mCallbackList.register(callback);
        }
    }

    public void removeListener(IServiceCallback callback) {
        if (callback != null) {
            D2Log.i(TAG, "removeListener");
            mCallbackList.unregister(callback);
        }
    }

    public void notifyAuthenticationSuccess(boolean firstTime, boolean showAvatarTip) {
        // beginBroadcast returns the number of registered callbacks and fixes that snapshot. The
        // loop visits indexes N-1 down to 0; for three listeners that is 2, 1, 0.
        int N = mCallbackList.beginBroadcast();
        while (N > 0) {
            N--;
            try {
                mCallbackList.getBroadcastItem(N).onAuthenticationSuccess(firstTime, showAvatarTip);
            } catch (RemoteException e) {
                e.printStackTrace();
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        // Must follow every beginBroadcast, because a new broadcast cannot begin while the
        // previous one is still open.
        mCallbackList.finishBroadcast();
    }

    /**
     * Follows the same broadcast pattern as notifyAuthenticationSuccess and passes the error code
     * and message through unchanged.
     */
    public void notifyAuthenticationFailed(int errorCode, String message) {
        int N = mCallbackList.beginBroadcast();
        while (N > 0) {
            N--;
            try {
                mCallbackList.getBroadcastItem(N).onAuthenticationFailed(errorCode, message);
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        mCallbackList.finishBroadcast();
    }

    public void notifyAuthenticationInvalid(int errorCode, String message) {
        int N = mCallbackList.beginBroadcast();
        while (N > 0) {
            N--;
            try {
                mCallbackList.getBroadcastItem(N).onAuthenticationInvalid(errorCode, message);
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        mCallbackList.finishBroadcast();
    }

    /**
     * Tells every listener which number the SMS code request was sent for.
     */
    public void notifyRequestSentSuccess(String number) {
        int N = mCallbackList.beginBroadcast();
        while (N > 0) {
            N--;
            try {
                mCallbackList.getBroadcastItem(N).onRequestSentSuccess(number);
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        mCallbackList.finishBroadcast();
    }

    public void notifyRequestSentFailed(int errorCode, String message) {
        int N = mCallbackList.beginBroadcast();
        while (N > 0) {
            N--;
            try {
                mCallbackList.getBroadcastItem(N).onRequestSentFailed(errorCode, message);
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        mCallbackList.finishBroadcast();
    }
}
