/*
 * Connects the CSI service to the RPM Android service and turns RPM's radio indications into
 * account actions. The constructor binds to RpmService. When the binder arrives, the connection
 * callback stores the IRpm proxy and registers this object as a listener; destroy undoes both, in
 * reverse order. Query methods forward to the proxy, and fall back to fixed answers or null while
 * it is missing or when a remote call fails. onAccountToIpIndication remembers the last interface
 * name and IP address it acted on, so it can tell a repeated indication from a real change and
 * choose login, re-registration or quiet commands for the account.
 */
package com.talvono.csi.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.talvono.csi.client.Csi3Event;
import com.talvono.csi.rpm.IRpm;
import com.talvono.csi.rpm.IRpmListener;
import com.talvono.csi.rpm.RpmAddress;
import com.talvono.csi.rpm.RpmRadioInterface;
import com.talvono.csi.rpm.RpmRadioStatistics;
import com.talvono.csi.service.account.CsiAccount;
import com.talvono.csi.service.account.CsiAcct;
import com.talvono.csi.service.account.CsiAcctManager;
import com.talvono.csi.service.account.CsiAcctMessageCreator;
import com.talvono.csi.service.trans.TransactionMessageCreator;
import com.talvono.csi.util.ThreadInfo;
import com.talvono.logutil.D2Log;
import com.talvono.rpm.RpmService;

import java.util.List;

/**
 * Extends the AIDL listener stub so the RPM service can call back into it, and implements
 * CsiRpmInterface for callers inside CSI.
 */
public final class CsiRpm extends IRpmListener.Stub implements CsiRpmInterface {
    private static final String TAG = CsiRpm.class.getSimpleName();
    // Mask of RPM events this listener registers for
    private static final int CSI_RPM_EVENTS = 23;
    private static final String RPM_NOT_BOUND = "RPM is not bound at this time";
    /**
     * Static, so one proxy is shared by every CsiRpm instance. It is null from construction until
     * onServiceConnected runs, and again after a disconnect or unbind, so each method that calls
     * it checks it first.
     */
    private static IRpm mRpm;
    private final Context mContext;
    /**
     * Set only in onAccountToIpIndication for a known account: true on an IP interface indication,
     * false on a non-IP one. isNetworkConnected reports it.
     */
    private boolean isNetworkUp = false;
    /**
     * Only stored here. onAccountToIpIndication reads it to hold back login and re-registration
     * while suspended, but quiet commands and network events are still sent.
     */
    private boolean isAppSuspended = false;
    /**
     * Name and IP of the last IP interface acted on for an enabled account; empty until the first
     * one, and cleared when no IP interface is available. These are single fields, not per
     * account, so every account's indication is compared against the same pair.
     */
    private String interfaceTypeName = "";
    private String interfaceIpAddress = "";

    /**
     * Implementation of ServiceConnection.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Binding completes asynchronously, so calls made right after the constructor still
            // see a null proxy.
            mRpm = IRpm.Stub.asInterface(service);

            try {
                // A failed registration is only logged, and the proxy stays set.
                mRpm.registerRadioPolicyListener(CsiRpm.this, CSI_RPM_EVENTS);
            } catch (RemoteException e) {
                D2Log.e(TAG, RPM_NOT_BOUND);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the proxy sends later calls down their not-bound fallbacks until
            // onServiceConnected runs again.
            mRpm = null;
        }
    };

    public CsiRpm(Context context) {
        mContext = context;

        bind(context, mServiceConnection);
    }

    /**
     * Attempts to bind to the RPM Android Service.
     */
    private void bind(Context context, ServiceConnection connection) {
        D2Log.d(TAG, "Attempting to bind to the RPM Android Service.");

        ThreadInfo.logThreadInfo();

        // create service
        Intent serviceIntent = new Intent(context, RpmService.class);
        serviceIntent.setAction("com.talvono.gc.fairlady1.rpm.ANDROID_SERVICE");

        // bind service
        if (context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            D2Log.d(TAG, "Bind good");
        } else {
            D2Log.e(TAG, "Error binding");
        }
    }

    /**
     * Attempts to unbind from the RPM Android Service.
     */
    private void unbind(Context context, ServiceConnection connection) {
        D2Log.d(TAG, "Unbinding from the RPM Android Service.");

        // unbind service
        context.unbindService(connection);

        // Cleared here directly, because Android does not call onServiceDisconnected for an
        // explicit unbind.
        mRpm = null;
    }

    @Override
    public void destroy() {
        // Stop getting RPM notification
        if (mRpm != null) {
            try {
                // Registering again with a mask of 0 stops indications before the binding is
                // dropped; this step is skipped when there is no proxy.
                mRpm.registerRadioPolicyListener(this, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Unbind from the RPM
        unbind(mContext, mServiceConnection);
    }

    /**
     * Get the current network state as a string.
     *
     * @return A string of the current network state.
     */
    @Override
    public String getCurrentRadioState() {
        // Returns the RPM's description, or the literal "No RPM" both when unbound and when the
        // remote call throws.
        if (mRpm != null) {
            try {
                return mRpm.getCurrentRadioState();
            } catch (RemoteException e) {
                D2Log.e(TAG, RPM_NOT_BOUND);
            }
        } else {
            D2Log.e(TAG, "getCurrentRadioState No RPM");
        }

        return "No RPM";
    }

    /**
     * Get the current network connection status.
     *
     * @return True if the network is connected, false otherwise.
     */
    @Override
    public boolean isNetworkConnected() {
        D2Log.d(TAG, "isNetworkConnected:" + isNetworkUp);
        return isNetworkUp;
    }

    @Override
    public void setAppSuspended(boolean isSuspended) {
        isAppSuspended = isSuspended;
    }

    @Override
    public boolean isAppSuspended() {
        return isAppSuspended;
    }

    @Override
    public RpmRadioInterface getRadioInterface(int aNetworkType) {
        // While unbound this returns a placeholder RpmRadioInterface built from fixed values, but
        // a RemoteException returns null, so callers must handle both results.
        if (mRpm == null) {
            return new RpmRadioInterface("any", "none", 0, 0, "");
        }
        try {
            return mRpm.getRadioPolicyInterface(aNetworkType);
        } catch (RemoteException e) {
            D2Log.e(TAG, RPM_NOT_BOUND);
        }
        return null;
    }

    @Override
    public RpmAddress getCallDetails(String phoneNumber) {
        // Returns null when unbound or when the remote call fails; getCompareAddress below follows
        // the same pattern.
        if (mRpm == null) {
            D2Log.e(TAG, "getCallDetails mRpm is null");
            return null;
        }

        try {
            return mRpm.getCallDetails(phoneNumber);
        } catch (RemoteException e) {
            D2Log.e(TAG, "RPM is not bound at this time");
            return null;
        }
    }

    @Override
    public String getCompareAddress(String phoneNumber) {
        if (mRpm == null) {
            D2Log.e(TAG, "getCompareAddress mRpm is null");
            return null;
        }

        try {
            return mRpm.getCompareAddress(phoneNumber);
        } catch (RemoteException e) {
            D2Log.e(TAG, RPM_NOT_BOUND);
            return null;
        }
    }

    @Override
    public void notifyAccountStatusUpdate(String accountUid, int accountState, String stateDetails) {
        // The domain and forced-SIP-URI flag are looked up even when unbound. Only STATE_ACTIVE
        // counts as active, so ACTIVATING or NO_NETWORK is sent as inactive. Nothing is queued: an
        // update made while unbound is lost.
        String csiDomain = CsiAcctManager.getInstance().getAccountDomainByUid(accountUid);
        boolean needScscf = CsiAcctManager.getInstance().forceUseOfSipUri(accountUid);
        boolean accountActive = (accountState == CsiAccount.STATE_ACTIVE);
        if (mRpm != null) {
            try {
                mRpm.notifyAccountStatusUpdate(accountUid, csiDomain, needScscf, accountActive,
                        stateDetails);
            } catch (RemoteException e) {
                D2Log.e(TAG, RPM_NOT_BOUND);
            }
        }
    }

    @Override
    public void onAccountToIpIndication(RpmRadioInterface rpmRadioInteface, String accountUid) {
        // An indication for a UID unknown to CsiAcctManager is ignored, and the network flag and
        // cached interface stay as they were.
        CsiAcct account = CsiAcctManager.getInstance().getAccount(accountUid);
        if (account != null) {
            if (rpmRadioInteface.isIpNetwork()) {
                D2Log.d(TAG, "RPM says there's a new IP interface account enable:" + account.isEnabled());
                // Set even for a disabled account, whereas the cached interface below changes only
                // when the account is enabled.
                isNetworkUp = true;
                // close the old pipe if needed and then activate a new pipe
                if (account.isEnabled()) {
                    // send event for network available
                    TransactionMessageCreator.getInstance().sendEvent(account, Csi3Event.NETWORK_UP, new Object());

                    D2Log.d(TAG, "regState Attempting to log in on account"
                            + " state:" + account.getState()
                            + " a new IP RadioInterface type:" + rpmRadioInteface.mName
                            + " ip:" + rpmRadioInteface.mIpAddress
                            + " previous RadioInterface type: " + interfaceTypeName
                            + " ip: " + interfaceIpAddress
                            + " isAppSuspended:" + isAppSuspended);
                    // Same name and IP as last time means no interface change. An account that is
                    // neither ACTIVE nor ACTIVATING logs in, and one that is re-registers, unless
                    // the app is suspended.
                    if (interfaceIpAddress.equals(rpmRadioInteface.mIpAddress)
                            && interfaceTypeName.equals(rpmRadioInteface.mName)) {
                        if (!isAppSuspended) {
                            if (account.getState() != CsiAccount.STATE_ACTIVE
                                    && account.getState() != CsiAccount.STATE_ACTIVATING) {
                                D2Log.d(TAG, "regState non-active/non-activating RadioInterface updated but no change, try accountLoginCommand now");
                                CsiAcctMessageCreator.getInstance().accountLoginCommand(account);
                            } else {
                                D2Log.d(TAG, "regState active/activating RadioInterface updated but no change, try accountReRegCommand now");
                                CsiAcctMessageCreator.getInstance().accountReRegCommand(account);
                            }
                        }
                    } else {
                        // A new interface is cached before any command. Example: the cache is
                        // empty and the indication carries name W and IP A. The pair differs, so
                        // the cache becomes W/A; an ACTIVE account gets quiet then login, and any
                        // other state gets login. A repeat of W/A then takes the unchanged branch
                        // above.
                        interfaceTypeName = rpmRadioInteface.mName;
                        interfaceIpAddress = rpmRadioInteface.mIpAddress;
                        // An IP interface without an address quiets the account even when the app
                        // is suspended. The empty IP is cached, so a repeat of it takes the
                        // unchanged branch and tries login or re-registration.
                        if (TextUtils.isEmpty(rpmRadioInteface.mIpAddress)) {
                            D2Log.e(TAG, "regState empty ip address, try accountQuietCommand now");
                            CsiAcctMessageCreator.getInstance().accountQuietCommand(account);
                        } else if (!isAppSuspended) {
                            if (account.getState() != CsiAccount.STATE_ACTIVE) {
                                D2Log.d(TAG, "regState non-active RadioInterface updated, try accountLoginCommand now");
                                CsiAcctMessageCreator.getInstance().accountLoginCommand(account);
                            } else {
                                D2Log.d(TAG, "regState active RadioInterface updated, try accountQuietCommand then accountLoginCommand now");
                                // Quiet is issued before login, so login is the last command the
                                // account gets on the new interface.
                                CsiAcctMessageCreator.getInstance().accountQuietCommand(account);
                                CsiAcctMessageCreator.getInstance().accountLoginCommand(account);
                            }
                        }
                    }
                }
            } else {
                // Clearing the cache makes the next IP indication count as a change, unless its
                // name and IP are both empty.
                isNetworkUp = false;
                interfaceTypeName = "";
                interfaceIpAddress = "";
                D2Log.d(TAG, "RPM says there's no available IP interface " + account.isEnabled());

                // put account in quiet mode
                if (account.isEnabled()) {
                    // send event for network fail
                    TransactionMessageCreator.getInstance().sendEvent(account, Csi3Event.NETWORK_DOWN, new Object());

                    D2Log.d(TAG, "Quieting the account until an IP interface becomes available");
                    // Sent regardless of whether the app is suspended.
                    CsiAcctMessageCreator.getInstance().accountQuietCommand(account);
                }
            }
        }
    }

    @Override
    public void onCallPoorQualityIndication(List<String> list, RpmRadioStatistics radioStatistics) {
    }

}
