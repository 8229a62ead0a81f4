package com.talvono.rpm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.talvono.csi.rpm.IRpm;
import com.talvono.csi.rpm.IRpmListener;
import com.talvono.csi.rpm.RpmAddress;
import com.talvono.csi.rpm.RpmRadioInterface;
import com.talvono.logutil.D2Log;
import com.talvono.rpm.model.Event;
import com.talvono.rpm.model.EventType;

import java.util.Observable;
import java.util.Observer;

/**
 * Handling Incoming and Outgoing Events.
 */
public class RpmEventManager extends IRpm.Stub implements Observer {
    private static final String TAG = RpmEventManager.class.getSimpleName();

    private Context mContext;
    private RpmWorkerThread mWorker;
    private RadioPolicyManager mRadioPolicyManager = null;

    /**
     * The type of radio interface will be called for the feature.
     *
     * @param radioFeature is the feature will be used.
     * @return The recommend radio interface.
     */
    @Override
    public final RpmRadioInterface getRadioPolicyInterface(int radioFeature) {
       // Null until onBind has supplied a policy manager.
       if (mRadioPolicyManager == null) {
            return null;
        } else {
            return mRadioPolicyManager.getRecommendedRadioByFeature(radioFeature);
        }
    }

    /**
     * The current radio name used.
     *
     * @return The radio name used now.
     */
    @Override
    public final String getCurrentRadioState() {
        if (mRadioPolicyManager != null) {
            return mRadioPolicyManager.getRadioStateName();
        }
        return null;
    }

    /**
     * Should the application be online.
     *
     * @return always return false
     */
    @Override
    public final boolean isNetworkConnected() {
        // Always answers false regardless of the real network state.
        D2Log.d(TAG, "isNetworkConnected is false");
        return false;
    }

    /**
     * Check if user suspend the app.
     *
     * @return always return false
     */
    @Override
    public boolean isAppSuspended() {
        return false;
    }

    /**
     * Allow user suspend/resume command to RPM
     *
     * @param isSuspend true/false as user suspend/resume to app
     */
    @Override
    public final void setAppSuspended(boolean isSuspend) {
        D2Log.d(TAG, "setAppSuspended");
    }

    /**
     * This method call to register the client IRpmListener interface to this service.
     *
     * @param listener The client register interface implemented in the client.
     * @param eventFilter The event indication.
     */
    @Override
    public final void registerRadioPolicyListener(IRpmListener listener, int eventFilter) {
        // The context passed here is null until onBind has run.
        RadioStateRegistry.getInstance().registerListener(mContext, listener, eventFilter);
    }

    /**
     * Gets the call details for the peer's address from the radio policy manager.
     *
     * @param address the peer's address.
     */
    @Override
    public final RpmAddress getCallDetails(String address) throws RemoteException {
        // Returns null before onBind rather than throwing to the remote caller.
        if (mRadioPolicyManager != null)
            return mRadioPolicyManager.getCallDetails(address);
        else {
            D2Log.e(TAG, "mRadioPolicyManager is null");
            return null;
        }
    }

    /**
     * Get Compare Address from the radio policy manager.
     *
     * @param address is original address then to compare
     * @return compare string, or null if the radio policy manager is not set
     */
    @Override
    public final String getCompareAddress(String address) throws RemoteException {
        if (mRadioPolicyManager != null)
            return mRadioPolicyManager.getCompareAddress(address);
        else {
            D2Log.e(TAG, "mRadioPolicyManager is null");
            return null;
        }
    }

    /**
     * This method call when receive account login/logout on RPM client.
     *
     * @param accountUid the account id.
     * @param addressOfRecord the account address of record -- phone number.
     * @param registered the account is on registered status.
     * @param active the account is on active status.
     * @param sessionData this parameter is reserved for the call setup indication.
     */
    @Override
    public final void notifyAccountStatusUpdate(
            String accountUid, String addressOfRecord,
            boolean registered, boolean active, String sessionData) {
        Event event;
        // Only an active account with a uid counts as a login; inactive or uid-less updates become
        // logouts, so a null uid can reach the logout event.
        if (active && (accountUid != null)) {
            event = new Event(EventType.IMS_ACCOUNT_LOGIN,
                    accountUid, addressOfRecord, registered);
        } else {
            event = new Event(EventType.IMS_ACCOUNT_LOGOUT,
                    accountUid, addressOfRecord);
        }
        if (mWorker != null) {
            // Events sent before onBind, or after the worker has stopped, are dropped silently.
            mWorker.sendMessage(0, event);
        }
    }

    /**
     * When the service is invoked, this method will be after to initialize
     * radio policy manager and receiver.
     *
     * @param worker The worker thread provide a loop for other handle events.
     * @param context is used to register or register, etc.
     * @param radioPolicyManager The managers for Enum radio type.
     * @param networkStateIntentReceiver The receiver to listen the things from system or other's
     *                                   broadcast.
     *
     * @return this binder
     */
    protected final IBinder onBind(
            RpmWorkerThread worker,
            Context context,
            RadioPolicyManager radioPolicyManager,
            NetworkReceiver networkStateIntentReceiver)
    {
        mWorker = worker;
        mContext = context;
        mRadioPolicyManager = radioPolicyManager;
        // Observing before processing the current network state below lets that first state change
        // reach this manager as an event.
        mRadioPolicyManager.addObserver(this);

        // Create a network observer.
        networkStateIntentReceiver.mNetUpdater.addObserver(this);

        // Process the current network state once.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Seeds the network state once at bind time instead of waiting for the first connectivity
        // broadcast; the active network info may be null when there is no connection.
        networkStateIntentReceiver.processNetworkInfo(context, connectivityManager.getActiveNetworkInfo());

        // The same stub is returned on every bind, so all clients share one event manager.
        return this;
    }

    /**
     *
     * @param o the object to be updated.
     * @param arg the argument of update method which is input.
     */
    @Override
    public final void update(Observable o, Object arg) {
        // Only Event arguments are forwarded; other notifications are ignored.
        if (arg instanceof Event) {
            D2Log.d(TAG, "Got Update: " + arg.toString());
            if (this.mWorker != null) {
                this.mWorker.sendMessage(0, arg);
            }
        }
    }
}
