/*
 * Keeps remote IAccountListener callbacks in one RemoteCallbackList and fans each account
 * notification out to them. Every notify method follows the same sequence. beginBroadcast
 * snapshots the registered callbacks and returns their count, and each callback is invoked in its
 * own try, so a RemoteException from one listener does not stop the rest. finishBroadcast then
 * closes the snapshot. Listeners join and leave through addListener and removeListener, and
 * destroy kills the whole list.
 */
package com.talvono.csi.service.account;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.talvono.csi.shared.listeners.IAccountListener;
import com.talvono.logutil.D2Log;

public final class CsiAcctRegistry {
    private final static String TAG = CsiAcctRegistry.class.getSimpleName();
    /**
     * RemoteCallbackList does its own locking and drops callbacks whose process has died, so the
     * class needs no other state or synchronization.
     */
    private final RemoteCallbackList<IAccountListener> mCallbacks = new RemoteCallbackList<>();

    public void addListener(IAccountListener listener) {
        // Null listeners are ignored rather than handed to register.
        if (listener != null) {
            D2Log.d(TAG, "Adding the callback " + listener.toString());
            mCallbacks.register(listener);
        }
    }

    public void destroy() {
        // kill unregisters every callback and makes later register calls fail, so the registry
        // cannot be reused after this.
        mCallbacks.kill();
    }

    public void notifyAccountAdded(String accountId) {
        // beginBroadcast must be matched by finishBroadcast before another broadcast on this list
        // starts; starting one while another is open throws IllegalStateException.
        int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                mCallbacks.getBroadcastItem(i).onAccountAdded(accountId);
                D2Log.i(TAG, "notify account added");
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
                D2Log.e(TAG, "failed to notify account added");
            }
        }
        // Without this call every later notify method on this registry would fail to begin its
        // broadcast.
        mCallbacks.finishBroadcast();
    }

    public void notifyAccountRegistered(String accountId) {
        int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                mCallbacks.getBroadcastItem(i).onAccountRegistered(accountId);
                D2Log.i(TAG, "notify account registered");
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
                D2Log.e(TAG, "failed to notify account registered");
            }
        }
        mCallbacks.finishBroadcast();
    }

    public void notifyAccountRemoved(String accountId) {
        int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                mCallbacks.getBroadcastItem(i).onAccountRemoved(accountId);
                D2Log.i(TAG, "notify account removed");
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
                D2Log.e(TAG, "failed to notify account removed");
            }
        }
        mCallbacks.finishBroadcast();
    }

    public void notifyAccountUnregistered(String accountId) {
        int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                // This overload reports only the account id; the three-argument one below calls
                // onAccountUnRegisteredWithReason instead.
                mCallbacks.getBroadcastItem(i).onAccountUnRegistered(accountId);
                D2Log.i(TAG, "account not registered notifying");
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
                D2Log.e(TAG, "failed to notify account unregistered");
            }
        }
        mCallbacks.finishBroadcast();
    }

    public void notifyAccountUnregistered(String accountId, String statusDescription, String error) {
        int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                // Both strings are forwarded unchanged to each listener, with no null check.
                mCallbacks.getBroadcastItem(i).onAccountUnRegisteredWithReason(accountId, statusDescription, error);
                D2Log.i(TAG, "account not registered notifying");
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
                D2Log.e(TAG, "failed to notify account unregistered");
            }
        }
        mCallbacks.finishBroadcast();
    }

    public void notifyConfigurationChanged(String accountId) {
        int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                mCallbacks.getBroadcastItem(i).onConfigurationStateChanged(accountId);
                D2Log.i(TAG, "notifyConfigurationStateChanged notifying");
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
                D2Log.e(TAG, "notifyConfigurationStateChanged failed to notify");
            }
        }
        mCallbacks.finishBroadcast();
    }

    public void notifyVoicemailUpdate(int unreadCount, int readCount) {
        int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                // The unread count goes first, the same order in which CsiAcctMessageProcessor
                // reads a CsiMwi's counts.
                mCallbacks.getBroadcastItem(i).onVoicemailUpdate(unreadCount, readCount);
                D2Log.i(TAG, "notifyConfigurationStateChanged notifying");
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
                D2Log.e(TAG, "notifyConfigurationStateChanged failed to notify");
            }
        }
        mCallbacks.finishBroadcast();
    }

    public void notifyServiceStatus(int status) {
        int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                // The status int is passed through without interpretation.
                mCallbacks.getBroadcastItem(i).onServiceStatus(status);
                D2Log.i(TAG, "notifyServiceStatus notifying");
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
                D2Log.e(TAG, "notifyServiceStatus failed to notify");
            }
        }
        mCallbacks.finishBroadcast();
    }

    public void removeListener(IAccountListener listener) {
        if (listener != null) {
            D2Log.d(TAG, "Removing the callback " + listener.toString());
            // Unregistering a callback that was never registered has no effect beyond a false
            // return from unregister.
            mCallbacks.unregister(listener);
        }
    }
}
