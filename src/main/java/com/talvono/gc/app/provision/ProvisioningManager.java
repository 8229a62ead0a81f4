/*
 * Process-wide singleton that binds to ProvisioningService, forwards authentication calls to it
 * and relays the service's callbacks to registered listeners. initializeInstance must run before
 * getInstance, and cleanup clears listeners, unbinds and drops the instance. When the service is
 * not bound, a call is saved as the single pending request (a type plus a Bundle) and a bind is
 * started. onServiceConnected then registers the callback and replays that request. Each callback
 * from the service fans out to every listener in mClientListeners.
 */
package com.talvono.gc.app.provision;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.talvono.gc.app.provision.shared.LoginConstants;
import com.talvono.logutil.D2Log;
import com.talvono.provisioning.service.ProvisioningService;
import com.talvono.provisioning.shared.IServiceCallback;
import com.talvono.provisioning.shared.IServiceCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Provisioning service manager to interface with ProvisioningService
 */
public final class ProvisioningManager {
    private static final String TAG = ProvisioningManager.class.getSimpleName();

    /**
     * Lock shared by the three static methods, so creation, lookup and teardown of sInstance
     * cannot interleave.
     */
    private static final Object mLock = new Object();
    private static volatile ProvisioningManager sInstance = null;

    /**
     * Set in the constructor and nulled by clearInstance; it is used both to bind and to unbind
     * the service.
     */
    private Context mContext;

    private IServiceCommand mServiceCommand = null;
    /**
     * True from a successful bindService call until onServiceConnected or onServiceDisconnected
     * runs; it stops repeated unbound requests from starting a second bind while one is in flight.
     */
    private boolean mWaitForConnection = false;
    /**
     * True only between onServiceConnected and an unbind or disconnect, which is also exactly when
     * mServiceCommand is non-null.
     */
    private boolean mServiceBound = false;

    private List<ProvisioningListener> mClientListeners = new CopyOnWriteArrayList<>();
    /**
     * Only one request is remembered: each call made while unbound overwrites type and data, so
     * requestAuthentication followed by verifyAuthentication before connecting replays only the
     * verify.
     */
    private RequestType mPendingRequest = RequestType.REQUEST_NONE;
    private Bundle mPendingData;

    private ProvisioningManager(Context context) {
        mContext = context;
    }

    /**
     * initialize ProvisioningManager instance
     * @param context context used to bind the service
     * @return instance of ProvisioningManager instance
     */
    public static ProvisioningManager initializeInstance(Context context) {
        synchronized (mLock) {
            // Only the first call uses its context; later calls return the existing instance and
            // ignore their argument, null included.
            if (sInstance == null) {
                if (context == null) {
                    throw new NullPointerException("ProvisioningManager context parameter should not be null");
                }

                sInstance = new ProvisioningManager(context);
            }
        }

        return sInstance;
    }

    /**
     * get ProvisioningManager instance
     * @return instance of ProvisioningManager instance
     */
    public static ProvisioningManager getInstance() {
        synchronized (mLock) {
            if (sInstance == null) {
                // Calling getInstance before initializeInstance, or after cleanup, fails here.
                throw new NullPointerException("ProvisioningManager is not initialized");
            }
            return sInstance;
        }
    }

    /**
     * Clean up ProvisioningManager
     */
    public static void cleanup() {
        synchronized (mLock) {
            if (sInstance != null) {
                // Teardown runs under the lock before sInstance is cleared, so a later
                // initializeInstance builds a fresh instance with a new context.
                sInstance.clearInstance();
                sInstance = null;
            }
        }
    }

    private void clearInstance() {
        // Listeners are dropped before unbinding, so a callback arriving during teardown reaches
        // no one.
        mClientListeners.clear();
        unBindService();
        mContext = null;
        D2Log.i(TAG, "clearInstance");
    }

    /**
     * Request authentication from Provisioning service
     * @param phoneNumber phone number used to request authentication
     */
    public void requestAuthentication(String phoneNumber) {
        // Bound path calls the service directly; on a RemoteException the request is saved as
        // pending and a new bind is attempted, so onServiceConnected replays it.
        if (mServiceBound) {
            try {
                mServiceCommand.requestAuthentication(phoneNumber);
            } catch (RemoteException e) {
                mPendingData = new Bundle();
                mPendingData.putString(LoginConstants.PHONE_NUMBER, phoneNumber);
                mPendingRequest = RequestType.REQUEST_CODE;

                bindService();
                e.printStackTrace();
            }
            return;
        }

        // Unbound path saves the request first; a bind already in flight will pick it up on
        // connection, so a new bind starts only when none is waiting.
        mPendingData = new Bundle();
        mPendingData.putString(LoginConstants.PHONE_NUMBER, phoneNumber);
        mPendingRequest = RequestType.REQUEST_CODE;
        if (!mWaitForConnection) {
            bindService();
        }
    }

    /**
     * Verify authentication verification code
     * @param phoneNumber phone number
     * @param verifyCode verification code
     */
    public void verifyAuthentication(String phoneNumber, String verifyCode) {
        // Same flow as requestAuthentication, but both the phone number and the verification code
        // are saved for replay.
        if (mServiceBound) {
            try {
                mServiceCommand.verifyAuthentication(phoneNumber, verifyCode);
            } catch (RemoteException e) {
                mPendingData = new Bundle();
                mPendingData.putString(LoginConstants.PHONE_NUMBER, phoneNumber);
                mPendingData.putString(LoginConstants.VERIFY_CODE, verifyCode);
                mPendingRequest = RequestType.VERIFY_CODE;

                bindService();
                e.printStackTrace();
            }
            return;
        }

        mPendingData = new Bundle();
        mPendingData.putString(LoginConstants.PHONE_NUMBER, phoneNumber);
        mPendingData.putString(LoginConstants.VERIFY_CODE, verifyCode);
        mPendingRequest = RequestType.VERIFY_CODE;
        if (!mWaitForConnection) {
            bindService();
        }
    }

    /**
     * Query authentication status from the service
     * @return the service's answer, or false when not bound or the call fails
     */
    public boolean isAuthenticating() {
        // When not bound, false is returned without asking the service, so false can mean either
        // "not authenticating" or "unknown".
        if (mServiceBound) {
            try {
                // The service's answer is returned to the caller.
                return mServiceCommand.isAuthenticating();
            } catch (RemoteException e) {
                D2Log.e(TAG, "isAuthenticating failed: " + e);
            }
        }
        return false;
    }

    /**
     * Register provisioning listener
     * @param listener login listener
     */
    public void registerListener(ProvisioningListener listener) {
        if (listener == null) {
            throw new NullPointerException("Provisioning listener cannot be null");
        }

        // Duplicates are skipped, so each listener is notified once per event even if registered
        // twice.
        if (!mClientListeners.contains(listener)) {
            mClientListeners.add(listener);
        }
    }

    /**
     * Unregister provisioning listener
     * @param listener login listener
     */
    public void unregisterListener(ProvisioningListener listener) {
        if (listener == null) {
            throw new NullPointerException("Provisioning listener cannot be null");
        }

        // Removing a listener that was never registered changes nothing.
        mClientListeners.remove(listener);
    }

    private void bindService() {
        // The explicit class makes the Intent target ProvisioningService directly; the action
        // string is also set on it.
        Intent serviceIntent = new Intent("com.talvono.gc.fairlady1.provisioning.BIND_SERVICE");
        serviceIntent.setClass(mContext, ProvisioningService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the outcome arrives later
        // through mConnection.
        boolean success = mContext.bindService(serviceIntent,
                mConnection,
                Context.BIND_AUTO_CREATE |
                        Context.BIND_IMPORTANT);

        // A false result leaves mWaitForConnection false, so the next unbound request tries to
        // bind again.
        if (success) {
            mWaitForConnection = true;
            D2Log.d(TAG, "Provisioning service binding");
        } else {
            mWaitForConnection = false;
            D2Log.e(TAG, "Provisioning service bind failed");
        }
    }

    private void unBindService() {
        // The callback is unregistered from the service before unbinding; a RemoteException there
        // is only printed, so the unbind still happens.
        if (mServiceBound) {
            try {
                mServiceCommand.unregisterListener(mServiceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            mContext.unbindService(mConnection);

            mWaitForConnection = false;
            mServiceBound = false;
            mServiceCommand = null;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            D2Log.d(TAG, "provision service connected");
            // Flags are switched to bound before any call into the service, so requests made from
            // here on take the direct path.
            mWaitForConnection = false;
            mServiceBound = true;

            mServiceCommand = IServiceCommand.Stub.asInterface(service);
            try {
                // Registration comes before replay so the outcome of the replayed request reaches
                // the listeners.
                mServiceCommand.registerListener(mServiceCallback);

                handlePendingRequest();

            } catch (RemoteException e) {
                e.printStackTrace();
                // A RemoteException from either registration or replay leads to another bind
                // attempt.
                bindService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Resetting both flags sends the next request down the unbound path, where it is saved
            // and a rebind is started.
            mWaitForConnection = false;
            mServiceBound = false;
            mServiceCommand = null;
            D2Log.d(TAG, "provision service disconnected");
        }
    };

    /**
     * Provisioning callback
     */
    private IServiceCallback mServiceCallback = new IServiceCallback.Stub() {
        @Override
        public void onAuthenticationSuccess(boolean isMigrate,
                                            boolean remoteAccountRemoved) throws RemoteException {
            D2Log.d(TAG, "onAuthenticationSuccess");
            // Listeners are iterated over a snapshot, so registering or unregistering meanwhile
            // does not disturb the loop.
            for (ProvisioningListener listener : mClientListeners) {
                listener.onAuthenticationSuccess(isMigrate, remoteAccountRemoved);
            }
        }

        @Override
        public void onAuthenticationFailed(int errorId, String errorReason) throws RemoteException {
            // Each callback below logs its name, then passes the arguments unchanged to every
            // listener.
            D2Log.d(TAG, "onAuthenticationFailed");
            for (ProvisioningListener listener : mClientListeners) {
                listener.onAuthenticationFailed(errorId, errorReason);
            }
        }

        @Override
        public void onAuthenticationInvalid(int errorId, String errorReason) throws RemoteException {
            D2Log.d(TAG, "onAuthenticationInvalid");
            for (ProvisioningListener listener : mClientListeners) {
                listener.onAuthenticationInvalid(errorId, errorReason);
            }
        }

        @Override
        public void onRequestSentSuccess(String phoneNumber) throws RemoteException {
            D2Log.d(TAG, "onRequestSentSuccess");
            for (ProvisioningListener listener : mClientListeners) {
                listener.onRequestSentSuccess(phoneNumber);
            }
        }

        @Override
        public void onRequestSentFailed(int errorId, String errorReason) throws RemoteException {
            D2Log.d(TAG, "onRequestSentFailed");
            for (ProvisioningListener listener : mClientListeners) {
                listener.onRequestSentFailed(errorId, errorReason);
            }
        }
    };

    /**
     * Replays the saved request; REQUEST_NONE and any other type do nothing. Example: pending
     * VERIFY_CODE with a Bundle holding phone_number and verify_code leads to
     * verifyAuthentication(phone, code).
     */
    private void handlePendingRequest() throws RemoteException {
        if (mPendingRequest == RequestType.REQUEST_CODE) {
            // Guards against a request type being set without data, which is only logged.
            if (mPendingData != null) {
                String phoneNumber = mPendingData.getString(LoginConstants.PHONE_NUMBER);
                mServiceCommand.requestAuthentication(phoneNumber);
            } else {
                D2Log.i(TAG, "Request code no pending data");
            }
        } else if (mPendingRequest == RequestType.VERIFY_CODE) {
            if (mPendingData != null) {
                String phoneNumber = mPendingData.getString(LoginConstants.PHONE_NUMBER);
                String verifyCode = mPendingData.getString(LoginConstants.VERIFY_CODE);
                mServiceCommand.verifyAuthentication(phoneNumber, verifyCode);
            } else {
                D2Log.i(TAG, "verify code no pending data");
            }
        }
    }

    /**
     * Kinds of request that can be held pending; handlePendingRequest acts only on REQUEST_CODE
     * and VERIFY_CODE.
     */
    enum RequestType {
        REQUEST_NONE,
        REQUEST_CAPACITY,
        REQUEST_CODE,
        VERIFY_CODE,
    }
}
