/*
 * Represents one CSI account built around its own IsiService instance, which it creates,
 * configures, and finally deactivates and frees. The constructor registers that service as an
 * observer of the account-message and timer singletons. destroy removes both registrations before
 * shutting the service down and reporting the account as gone to the RPM layer. The radio
 * interface is set either from an RPM indication (configureRadioInterface) or from Android's
 * connectivity state (initRadioInterface). State queries are answered by the service or by the
 * state machine.
 */
package com.talvono.csi.service.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;

import com.talvono.csi.rpm.RpmRadioInterface;
import com.talvono.csi.service.CsiService;
import com.talvono.csi.service.account.fsm.AccountState;
import com.talvono.csi.service.timer.TimerMessageCreator;
import com.talvono.logutil.D2Log;
import com.talvono.ooisi.IsiService;
import com.talvono.rpm.util.NetworkUtils;
import com.talvono.shared.utils.SharedIntents;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CsiAcct {
    private static final String LOG_TAG = CsiAcct.class.getSimpleName();
    /**
     * hasSufficientStorage compares with <=, so it fails only when the folder's partition reports
     * zero free bytes.
     */
    private static final long FREE_SPACE_THRESHOLD = 0;
    private static final int DYNAMIC_CODEC_STARTING_VALUE = 100;
    // Account state in CsiService
    protected static final Map<Integer, Integer> ISI_TO_ACCOUNT_STATE = new HashMap<Integer, Integer>();

    static {
        // Pairs each IsiService state with the CsiAccount state of the same name. getState and
        // getStateString use the raw IsiService value without going through this table.
        ISI_TO_ACCOUNT_STATE.put(IsiService.STATE_INACTIVE, CsiAccount.STATE_INACTIVE);
        ISI_TO_ACCOUNT_STATE.put(IsiService.STATE_AUTH_FAILED, CsiAccount.STATE_AUTH_FAILED);
        ISI_TO_ACCOUNT_STATE.put(IsiService.STATE_NO_NETWORK, CsiAccount.STATE_NO_NETWORK);
        ISI_TO_ACCOUNT_STATE.put(IsiService.STATE_FAILED, CsiAccount.STATE_FAILED);
        ISI_TO_ACCOUNT_STATE.put(IsiService.STATE_NONE, CsiAccount.STATE_NONE);
        ISI_TO_ACCOUNT_STATE.put(IsiService.STATE_INIT, CsiAccount.STATE_INIT);
        ISI_TO_ACCOUNT_STATE.put(IsiService.STATE_ACTIVATING, CsiAccount.STATE_ACTIVATING);
        ISI_TO_ACCOUNT_STATE.put(IsiService.STATE_DEACTIVATING, CsiAccount.STATE_DEACTIVATING);
        ISI_TO_ACCOUNT_STATE.put(IsiService.STATE_ACTIVE, CsiAccount.STATE_ACTIVE);
    }

    protected String mUid;
    /**
     * Created in the constructor and owned by this account; destroy deactivates and then frees it.
     */
    protected IsiService mService;
    protected Context mContext;
    /**
     * Built in the constructor from this account. isActive asks it, while getState and
     * isActivating ask the IsiService instead.
     */
    AccountState.AccountStateContext mStateMachine;


    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
        }
    };

    /**
     * Turns an implicit service intent into an explicit one only when exactly one service matches.
     * One match returns a copy with that component set; zero matches, two or more matches, or a
     * null result list all return null.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        List<ResolveInfo> linfo = context.getPackageManager().queryIntentServices(implicitIntent,
                0);
        if ((linfo != null) && (linfo.size() == 1)) {
            ResolveInfo serviceInfo = linfo.get(0);
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);

            Intent explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(component);

            return explicitIntent;
        }
        return null;
    }

    /**
     * Constructor for CsiAcct.
     *
     * @param packageName {@link String} value for package name.
     */
    public CsiAcct(String aCsiUid, Context context, String packageName) {
        // The state machine receives this account before mUid and mContext are assigned, so it
        // would see them as null if it read them during its own construction.
        this.mStateMachine = new AccountState.AccountStateContext(CsiAcct.this);
        this.mUid = aCsiUid;
        mContext = context;

        mService = new IsiService(packageName);
        // Each account adds its own service to both singletons, and destroy is the only place here
        // that removes those two registrations.
        CsiAcctMessageCreator.getInstance().addObserver(mService);
        TimerMessageCreator.getInstance().addObserver(mService);
    }

    public final void configureCodecs() {
        CsiAcctUtils.loadCodecs(this, mContext, DYNAMIC_CODEC_STARTING_VALUE);
    }

    /**
     * The IP address for the account is updated.
     *
     * @param rpmRadioInterface contains Ip address and radio type info
     */
    public final void configureRadioInterface(RpmRadioInterface rpmRadioInterface) {
        D2Log.d(LOG_TAG, "configureRadioInterface: " + rpmRadioInterface);
        // The address from NetworkUtils takes priority over the RPM-reported one whenever it is
        // non-empty and different, and it is written back into the caller's object. Example: RPM
        // reports A and the active address is B, so the object's IP becomes B and the service gets
        // B with the RPM's name.
        String ipAddress = NetworkUtils.getActiveIpAddress();
        if (!TextUtils.isEmpty(ipAddress) && !ipAddress.equals(rpmRadioInterface.mIpAddress)) {
            rpmRadioInterface.mIpAddress = ipAddress;
        }
        mService.setRadioInterface(rpmRadioInterface.mIpAddress, rpmRadioInterface.mName);
    }

    /**
     * inits the IP address for the account.
     *
     */
    public void initRadioInterface() {
        D2Log.d(LOG_TAG, "initRadioInterface");
        // The connectivity details below are only logged; the decision depends only on whether an
        // active network exists and is connected.
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null) {
            String activeNetworkInfo = "Type: " + activeNetwork.getTypeName() +
                    ", Subtype: " + activeNetwork.getSubtypeName() +
                    ", State: " + activeNetwork.getState() +
                    ", DetailedState: " + activeNetwork.getDetailedState() +
                    ", Connected: " + activeNetwork.isConnected() +
                    ", Available: " + activeNetwork.isAvailable() +
                    ", Roaming: " + activeNetwork.isRoaming() +
                    ", Reason: " + activeNetwork.getReason() +
                    ", ExtraInfo: " + activeNetwork.getExtraInfo();
            D2Log.d(LOG_TAG, "Active network info: " + activeNetworkInfo);
        } else {
            D2Log.w(LOG_TAG, "No active network found.");
        }
        D2Log.d(LOG_TAG, activeNetwork == null ? "No active network" : "Active network: " + activeNetwork.toString());
        // Both the address and the type must be non-null, though an empty address still passes.
        // Otherwise, including when there is no network or it is disconnected, the service gets an
        // empty IP and type "ANY".
        if (activeNetwork != null && activeNetwork.isConnected()) {
            String ipAddress = NetworkUtils.getActiveIpAddress();
            String networkType = NetworkUtils.getNetworkType(activeNetwork);
            if (ipAddress != null && networkType != null) {
                D2Log.d(LOG_TAG, "setRadioInterface:" + ipAddress);
                mService.setRadioInterface(ipAddress, networkType);
                return;
            }
        }
        mService.setRadioInterface("", "ANY");
    }

    /**
     * Both values are read from the IsiService rather than from any copy kept in this class.
     */
    public String getRadioIpAddress() {
        return mService.getRadioIpAddress();
    }

    public String getRadioTypeName() {
        return mService.getRadioTypeName();
    }

    /**
     * Set user configurations for CSI Service.
     */
    public final void configureSettings() {
        D2Log.d(LOG_TAG, "configureSettings");
        // Update settings to account
        CsiAcctManager.getInstance().updateAccount(mUid, false);

        // Loading services
        CsiAcctUtils.loadService(this, mContext);
        CsiAcctUtils.loadCredentials(this, mContext);
        CsiAcctUtils.loadInstanceId(this, mContext);
        CsiAcctUtils.setRcsProvisioningData(this);
    }

    /**
     * Free csi service.
     */
    public final void destroy() {
        // Detach from account message notification
        CsiAcctMessageCreator.getInstance().deleteObserver(mService);

        // Detach from account timers
        TimerMessageCreator.getInstance().deleteObserver(mService);

        // Deactivate CSI core.
        try {
            // Deactivating service. Notification to the status from listener.
            mService.deactivate();
        } catch (IllegalStateException e) {
            D2Log.e(LOG_TAG, "Error IllegalStateException - deactivating service");
        }
        // Each shutdown step has its own try, so free still runs when deactivate throws
        // IllegalStateException. The RPM is told STATE_NONE last, which CsiRpm forwards as an
        // inactive account.
        try {
            mService.free();
        } catch (IllegalStateException e) {
            D2Log.e(LOG_TAG, "Error IllegalStateException - destroying service");
        }
        // Stop tracking account via RPM
        CsiService.getRpm().notifyAccountStatusUpdate(mUid, CsiAccount.STATE_NONE,
                "The Account was destroyed");
    }

    public final IsiService getIsiService() {
        return mService;
    }

    public final int getState() {
        return mService.getState();
    }

    public final String getStateString() {
        // Looks up the raw IsiService state in CsiAccount's name table, and returns null for a
        // value with no entry.
        return CsiAccount.ACCOUNT_STATE_TO_STRING.get(mService.getState());
    }

    /**
     * Returns false if storage is too low, to prevent accepting any more
     * incoming sessions.
     *
     * @return true if storage size is good
     */
    public final boolean hasSufficientStorage() {
        // A missing path or a folder that does not exist also counts as insufficient storage.
        String accountPath = CsiAcctUtils.getJoynFolderPath(mUid);
        if (TextUtils.isEmpty(accountPath)) {
            return false;
        }
        File file = new File(accountPath);
        if (!file.exists()) {
            return false;
        }
        if (file.getFreeSpace() <= FREE_SPACE_THRESHOLD) {
            return false;
        }
        return true;
    }

    public final String getUid() {
        return mUid;
    }

    public final Context getContext() {
        return mContext;
    }

    /**
     * Initialize the download file path used to download large contents.
     */
    public final void initDownloadFolder() {
        // Init default download folder
        String accountPath = CsiAcctUtils.getJoynFolderPath(mUid);
        if (!TextUtils.isEmpty(accountPath)) {
            File file = new File(accountPath);

            // The folder's absolute path becomes the public download path, while the download and
            // app file paths use the app's private files directory.
            if (!TextUtils.isEmpty(file.getAbsolutePath())) {
                // allows the files to be available outside of CSI
                mService.setPublicDownloadPath(file.getAbsolutePath());
                // sets path for application level access of files
                mService.setDownloadFilePath(mContext.getFilesDir().getAbsolutePath(), "PATH_");
                mService.setAppFilePath(mContext.getFilesDir().getAbsolutePath());
                D2Log.d(LOG_TAG, "Default file download folder: "
                        + mContext.getCacheDir().getAbsolutePath());
            }
        }
    }

    /**
     * Check if the account enabled.
     *
     * @return {@code true} if enabled.
     */
    public final boolean isEnabled() {
        // Enabled is read from CsiAcctUtils by UID, not from the service state.
        return CsiAcctUtils.isAccountEnabled(this.getUid());
    }

    public final boolean isActive() {
        return this.mStateMachine.isActive();
    }

    /**
     * Checks if the account is activating or not.
     *
     * @return true if activating, otherwise false.
     */
    public final boolean isActivating() {
        return this.getState() == CsiAccount.STATE_ACTIVATING;
    }

    @Override
    public final String toString() {
        return new StringBuilder(this.mUid).append(" Enabled: ").append(this.isEnabled())
                .toString();
    }

    public final boolean signalProvisioningService() {
        D2Log.d(LOG_TAG, "signalProvisioningService");

        PackageManager pm = mContext.getPackageManager();
        // The provisioning intent is limited to this app's package, so only a service declared
        // there can match. Nothing is started when none resolves, and the return value tells the
        // caller which case happened.
        Intent intent = new Intent(SharedIntents.INTENT_ACTION_PROVISION).setPackage(mContext.getPackageName());
        ResolveInfo serviceInfo = pm.resolveService(intent, 0);

        if (serviceInfo != null) {
            D2Log.e(LOG_TAG, "Start Provisioning Service");
            mContext.startService(intent);
            return true;
        }

        D2Log.e(LOG_TAG, "Unable to start provisioning service");
        return false;
    }
}
