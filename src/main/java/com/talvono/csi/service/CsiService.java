/*
 * Runs the CSI background service: onCreate starts one worker thread and publishes it through the
 * static mICsiWorker, creates the binder and RPM objects, registers broadcast receivers and, when
 * an account is already stored, starts the ISI stack. Account intents arrive both as broadcasts
 * and as start commands, and both are turned into account commands. Timer, retry and data SMS
 * broadcasts go to the matching creator or to the provisioning service. Work posted to the worker
 * is dispatched first by the MESSAGE_TYPE in Message.what and then, for SERVICES, by the payload's
 * own what. onDestroy undoes onCreate, stopping the worker before the static singletons and the
 * static context are cleared.
 */
package com.talvono.csi.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.talvono.csi.R;
import com.talvono.csi.client.Csi3Event;
import com.talvono.csi.client.audio.Csi3AudioParam;
import com.talvono.csi.client.designpatterns.AbstractWorkerThread;
import com.talvono.csi.service.account.CsiAcct;
import com.talvono.csi.service.account.CsiAcctManager;
import com.talvono.csi.service.account.CsiAcctMessageCreator;
import com.talvono.csi.service.account.CsiAcctMessageProcessor;
import com.talvono.csi.service.account.CsiAcctUtils;
import com.talvono.csi.service.auxillary.AuxiliaryServiceManager;
import com.talvono.csi.service.timer.TimerMessageCreator;
import com.talvono.csi.service.timer.TimerMessageProcessor;
import com.talvono.csi.service.trans.TransactionManager;
import com.talvono.csi.service.trans.TransactionMessageCreator;
import com.talvono.csi.service.trans.TransactionMessageProcessor;
import com.talvono.csi.shared.model.AudioDeviceEvent;
import com.talvono.csi.shared.model.AudioRoute;
import com.talvono.csi.shared.model.CsiCallStatistics;
import com.talvono.csi.util.ThreadInfo;
import com.talvono.logutil.D2Log;
import com.talvono.ooisi.Isi;
import com.talvono.rpm.util.NetworkUtils;
import com.talvono.shared.utils.SharedConstant;
import com.talvono.shared.utils.SharedIntents;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class CsiService extends Service {
    /**
     * Application context shared with the rest of the package; set in onCreate before anything
     * reads it, and set to null at the end of onDestroy.
     */
    public  static Context   mContext;
    /**
     * Static handle other components use to post work to the worker thread; it is the same object
     * as mWorkerThread and is null before onCreate and after onDestroy.
     */
    public  static ICsiWorker mICsiWorker;

    /**
     * Passed to Isi.init when the protocols start, so it must be set before the first
     * startProtocols call to have any effect.
     */
    public  static boolean mUseTestIsi   = false;
    public  static boolean mDiagnosticMode = false;

    /**
     * Created in onCreate; the timer receiver drops timeouts while it is null or while it reports
     * the app as suspended.
     */
    private static CsiRpmInterface mRpm;

    private static boolean mIs4GPlus = false;

    /**
     * The single thread that runs posted messages; started in onCreate and stopped in onDestroy.
     */
    private CsiWorkerThread mWorkerThread = new CsiWorkerThread();

    private CsiServiceIntentReceiver  mCsiServiceIntentReceiver;
    private CsiServicePackageReceiver mCsiServicePackageReceiver;
    private IsiTimerIntentReceiver    mIsiTimerIntentReceiver;
    private AccountIntentReceiver     mAccountIntentReceiver;

    private AuxiliaryServiceManager mAuxiliaryServiceManager;
    /**
     * Fetched again on every call to validateFailure, that is, once for each message the worker
     * handles.
     */
    private static SharedPreferences mPrefs = null;

    private static final String EXTENSION_PREFIX = "ext.";
    private static final String EXTENSION_KEY ="com.talvono.gc.fairlady1.csi.EXTENSION";
    private static final String DEFAULT_RCS_KEY ="com.talvono.gc.fairlady1.csi.DEFAULT_RCS";
    private static final String PACKAGE_DATA_SCHEME = "package";

    private static final String TAG = CsiService.class.getSimpleName();
    private static final String SMS_DATA_SCHEME =  "sms";
    /**
     * Destination port a data SMS must carry to match the SMS filter registered in onCreate.
     */
    private static final String DATA_SMS_PORT =  "37273";
    private static final String ACTION_DATA_SMS_RECEIVED = "android.intent.action.DATA_SMS_RECEIVED";
    private static final int CSI_SERVICE3_HANDLER_THREAD_PRIORITY = 1;

    public static final String CSI_SERVICE_STOP_ADK = "com.talvono.csi.service.ACTION_STOP";

    private Isi mIsi = null;

    public static final int CSI_ACCOUNT_WHAT_BASE = 53760;       // 210 * 256 = 53760
    public static final int CSI_PIPE_WHAT_BASE    = 53760+176;   // 53936
    public static final int CSI_STANDALONE_IM_BASE= 54016;
    public static final int CSI_PIPE_CELL_CALL_BASE = CSI_PIPE_WHAT_BASE+64;  // 54000
    public static final int CSI_PRESENCE_BASE     = CSI_PIPE_CELL_CALL_BASE+48; //54048
    public static final int CSI_TIMER_BASE        = CSI_PIPE_CELL_CALL_BASE+64; //54064
    /**
     * process compares this value and the next two, 54081 and 54082, with the what field of
     * SERVICES payloads.
     */
    public static final int CSI_SERVICES_BASE     = CSI_PIPE_CELL_CALL_BASE+80; //54080

    /**
     * Values the worker compares with Message.what to pick a processor; they name a category,
     * while the ids built from the bases above travel inside the payload.
     */
    public static final class MESSAGE_TYPE {
        public static final int ACCOUNT  = 0x01;
        public static final int PRESENCE = 0x02;
        public static final int IM       = 0x03;
        public static final int PIPE     = 0x04;
        public static final int TIMER    = 0x05;
        public static final int TRANS    = 0x06;
        public static final int SERVICES = 0x07;
    }

    /**
     * Common head of worker payloads; what carries the specific id, such as CSI_SERVICES_BASE + 1,
     * and process uses it to decide how to cast the payload.
     */
    public static class CsiMessageBase {
        // Data members
        public int     what;
        public boolean isCmd;
    }

    /**
     * Posting interface exposed as mICsiWorker; delayed sends take milliseconds, and cancels
     * remove queued messages by id, optionally narrowed to one payload.
     */
    public interface ICsiWorker {
        void send(int what, Object pyld);
        void send(int what, Object pyld, int delayMs);
        void cancel(int what);
        void cancel(int what, Object pyld);
    }

    /**
     * Adapts AbstractWorkerThread to ICsiWorker so callers never touch the handler directly, and
     * routes each message to its processor.
     */
    private class CsiWorkerThread
            extends AbstractWorkerThread
            implements ICsiWorker
    {
        @Override
        public void send(int what, Object pyld) {
            this.sendMessage(what, pyld);
        }

        @Override
        public void send(int what, Object pyld, int delayMs) {
            this.sendMessageDelayed(what, pyld, delayMs);
        }

        @Override
        public void cancel(int what) {
            this.removeMessages(what);
        }

        @Override
        public void cancel(int what, Object pyld) {
            this.removeMessages(what, pyld);
        }

        /**
         * Reads the disable preference before each message, so setting it stops processing without
         * restarting the service; a disabled or unreadable setting returns false and the message
         * is dropped.
         */
        @Override
        public boolean processMessage(Message msg) {
            if (CsiService.this.validateFailure()) {
                D2Log.w(TAG, "CSI has been disabled");
                return false;
            }

            // Message types with no case here, such as PRESENCE, IM and PIPE, fall through and are
            // still reported as handled.
            switch (msg.what) {
                case MESSAGE_TYPE.ACCOUNT:
                    CsiAcctMessageProcessor.process(msg.obj);
                    break;
                case MESSAGE_TYPE.TRANS:
                    TransactionMessageProcessor.process(msg.obj);
                    break;
                case MESSAGE_TYPE.TIMER:
                    TimerMessageProcessor.process(msg.obj);
                    break;
                case MESSAGE_TYPE.SERVICES:
                    CsiService.this.process(msg.obj);
                    break;
            }

            return true;
        }

        @Override
        public String getThreadName() {
            return CsiWorkerThread.class.getName();
        }
    }

    /**
     * Handles the account, shutdown and data SMS broadcasts from the three filters registered in
     * onCreate; the account branches repeat what onStartCommand does for the same actions.
     */
    private class CsiServiceIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            D2Log.d(TAG, "Broadcast Intent Received: " + intent);
            String action = intent.getAction();

            if (action.equals("com.talvono.gc.fairlady1.csi.sdk.ACTION_ACCOUNT_REMOVED")) {
                Uri data = intent.getData();
                removeAccount(data);
            } else if (action.equals("com.talvono.gc.fairlady1.csi.sdk.ACTION_ACCOUNT_CHANGED")) {
                // The account commands are queued before startProtocols, which does nothing if ISI
                // is already running.
                changeAccount(intent);
                startProtocols();
            } else if (action.equals("com.talvono.gc.fairlady1.app.ACTION_ACCOUNT_READY")) {
                Uri data = intent.getData();
                if (data != null) {
                    // The uid is the scheme-specific part of a URI in the accountType scheme, so
                    // "accountType:abc" gives "abc".
                    String accountUid = data.getSchemeSpecificPart();
                    CsiAcctManager.getInstance().updateAccount(accountUid, true);
                }

                startProtocols();
            } else if (action.equals(Intent.ACTION_SHUTDOWN) ||
                       action.equals(Intent.ACTION_REBOOT)) {
                D2Log.d(TAG, "Shutdown/Reboot switch off joyn service, " +
                             "go to de-register account");
                // go to de-register all accounts
                Collection<CsiAcct> accounts = CsiAcctManager.getInstance().getAllAccounts();
                // Every stored account gets a logout command, so each one deregisters before the
                // device powers off.
                for (CsiAcct account : accounts) {
                    CsiAcctMessageCreator.getInstance().accountLogoutCommand(account);
                }
            } else if (action.equals(ACTION_DATA_SMS_RECEIVED)) {
                D2Log.d(TAG, "Received data SMS, forward it to provisioning service");
                PackageManager pm = getPackageManager();
                // Forwards the whole extras bundle of the SMS intent, nested under one extra, to
                // the provisioning service in this package.
                final Intent prov_intent = new Intent(SharedIntents.INTENT_ACTION_PROVISION)
                        .setPackage(getPackageName());
                prov_intent.putExtra("com.talvono.csi.sdk.EXTRA_SMS_OTP", intent.getExtras());

                // resolveService returns null when no service in this package handles the
                // provision action; the start is then skipped and only logged.
                final ResolveInfo rinfo = pm.resolveService(prov_intent, 0);
                if (rinfo != null) {
                    D2Log.e(TAG,"Start Provisioning Service");
                    startService(prov_intent);
                } else {
                    D2Log.e(TAG,"Unable to start provisioning service");
                }
            }
        }
    }

    /**
     * Listens for package added, removed and replaced broadcasts.
     */
    private class CsiServicePackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            D2Log.d(TAG, "Broadcast Intent Received: " + intent);
            String action = intent.getAction();
            Uri data = intent.getData();
            data.getSchemeSpecificPart();

            // During an app update the system also sends removed and added broadcasts with
            // EXTRA_REPLACING set; those are skipped so that only PACKAGE_REPLACED stands for the
            // update.
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            if (replacing && !action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                D2Log.d(TAG, "Replacing. skip this intent");
                return;
            }
        }
    }

    private class IsiTimerIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            D2Log.d(TAG, "IsiTimerIntentReceiver onReceive");
            String action = intent.getAction();
            if (action.equals("com.talvono.gc.fairlady1.csi.service.CsiService" +
                              ".ACTION_TIMER_TIMED_OUT")) {
                // Timeouts are dropped while RPM is missing or reports the app suspended, so no
                // timer fires for a suspended app.
                if (mRpm == null || mRpm.isAppSuspended()) {
                    return;
                }

                D2Log.d(TAG, "App not suspended");
                // A missing timer id reads as -1 and is ignored; ids from zero up are queued as
                // timeouts.
                int timerId = intent.getIntExtra("timer id", -1);
                if (timerId >= 0) {
                    TimerMessageCreator.getInstance().timeoutTimer(timerId);
                }
            }
        }
    }

    private class AccountIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            D2Log.d(TAG, "AccountIntentReceiver onReceive");
            String action = intent.getAction();
            if (action.equals("com.talvono.gc.fairlady1.csi.service.CsiService" +
                              ".ACTION_ACCOUNT_RETRY")) {
                // A null or empty uid, or a uid with no stored account, ends the retry without
                // action.
                String accountUid = intent.getStringExtra("accountUid");
                if (!TextUtils.isEmpty(accountUid)) {
                    CsiAcct account = CsiAcctManager.getInstance().getAccount(accountUid);
                    if (account != null) {
                        // With an active network the retry delay is 0; without one it is 5 * 60 *
                        // 1000 = 300000 ms, five minutes, so the login is tried again later.
                        if (NetworkUtils.isActiveNetwork(context)) {
                            D2Log.d(TAG, "Active network, try login now");
                            CsiAcctMessageCreator.getInstance().accountRetryCommand(account, 0);
                        } else {
                            D2Log.d(TAG, "No network, try login later");
                            CsiAcctMessageCreator.getInstance()
                                    .accountRetryCommand(account, 5 * 60 * 1000);
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects the package name of every installed package into a local list.
     */
    private void initializeAppTagDataTable() {
        PackageManager pm = mContext.getPackageManager();
        List<PackageInfo> packageList = pm.getInstalledPackages(0);
        List<String> packageNameList = new ArrayList<String>();
        for (PackageInfo pi : packageList) {
            packageNameList.add(pi.packageName);
        }
    }

    /**
     * Reads the extension tags an app declares in its manifest meta-data. A package that cannot be
     * found is logged and yields an empty set, as does one with no meta-data or no extension key.
     */
    private Set<String> getAppTags(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo ai = null;
        Set<String> tags = new HashSet<String>();

        try {
            // MATCH_UNINSTALLED_PACKAGES lets the lookup also find packages that were removed
            // while keeping their data.
            ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA
                    | PackageManager.MATCH_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            D2Log.e(TAG, "Failed to load meta-data, NameNotFound");
        }

        if (ai != null && ai.metaData != null) {
            Bundle bundle = ai.metaData;
            String tag_string = bundle.getString(EXTENSION_KEY);
            bundle.getString(DEFAULT_RCS_KEY);

            if (tag_string != null) {
                tags.addAll(parseExtensionAppTags(tag_string));
            }
        }

        return tags;
    }

    /**
     * Splits the value on ';' and keeps the text after the "ext." prefix of each entry. For
     * example, "ext.video;chat;ext.;ext.video" gives {"video"}: "chat" has no prefix, "ext."
     * leaves an empty tag, and the repeated entry collapses in the set.
     */
    private Set<String> parseExtensionAppTags(String tags) {
        String[] list = tags.split(";");
        Set<String> set = new HashSet<String>();

        for (int i = 0; i < list.length; i++) {
            if (list[i].startsWith(EXTENSION_PREFIX)) {
                // startsWith has already put the prefix at index 0, so index is always 4 and
                // substring drops exactly "ext.".
                int index = list[i].indexOf(EXTENSION_PREFIX) + EXTENSION_PREFIX.length();
                String tag = list[i].substring(index);
                if (!TextUtils.isEmpty(tag)) {
                    set.add(tag);
                }
            }
        }

        return set;
    }

    private static synchronized void setContext(final Context context) {
        mContext = context;
    }

    public static final boolean is4GPlus() {
        return mIs4GPlus;
    }

    /**
     * A null intent, as delivered when the system restarts a sticky service, returns START_STICKY
     * without further work. The three account actions and the EUCR response return
     * START_NOT_STICKY, and any other action returns START_STICKY.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, final int startId){
        D2Log.d(TAG, "onStartCommand:" + intent);
        super.onStartCommand(intent, flags, startId);

        String action;
        if (intent == null) {
            return Service.START_STICKY;
        }

        action = intent.getAction();
        // Same handling as the broadcast: mark the account named in the data URI ready, then start
        // ISI if it is not already running.
        if ("com.talvono.gc.fairlady1.app.ACTION_ACCOUNT_READY".equals(action)){
            Uri data = intent.getData();
            if (data != null) {
                String accountUid = data.getSchemeSpecificPart();
                CsiAcctManager.getInstance().updateAccount(accountUid, true);
            }

            startProtocols();
            return Service.START_NOT_STICKY;
        } else if ("com.talvono.gc.fairlady1.csi.sdk.ACTION_ACCOUNT_CHANGED".equals(action)) {
            changeAccount(intent);
            startProtocols();
            return Service.START_NOT_STICKY;
        } else if ("com.talvono.gc.fairlady1.csi.sdk.ACTION_ACCOUNT_REMOVED".equals(action)) {
            Uri data = intent.getData();
            removeAccount(data);
            return Service.START_NOT_STICKY;
        } else if ("com.talvono.gc.fairlady1.csi.sdk.ACTION_EUCR_RESPONSE".equals(action)) {
            // The extras are only checked for null and logged; nothing else is done with the EUCR
            // response here.
            Bundle b = intent.getExtras();
            if (b == null) {
                D2Log.d(TAG, "The extra bundle of intent is null.");
            }
            return Service.START_NOT_STICKY;
        }
        return Service.START_STICKY;
    }

    /**
     * Maps the removal URI to an account uid; a URI with no matching account is ignored, and
     * otherwise the manager removes that account.
     */
    private void removeAccount(Uri uri) {
        D2Log.d(TAG, "Received account removed intent with data: " + uri.toString());
        String accountUid = CsiAcctManager.getInstance().getAccountUidByUri(uri);

        if (accountUid != null) {
            CsiAcctManager.getInstance().removeAccount(accountUid);
        }
    }

    /**
     * Rebuilds an account after its settings change. An enabled account is logged out first, and
     * each known account then gets an init and an update command, queued in that order.
     */
    private void changeAccount(Intent intent) {
        Uri data = intent.getData();

        D2Log.d(TAG, "Received account changed intent with data: " + data.toString());
        String accountUid = CsiAcctManager.getInstance().getAccountUidByUri(data);

        if (accountUid != null) {
            CsiAcct account = CsiAcctManager.getInstance().getAccount(accountUid);

            if (account != null) {
                if (account.isEnabled()) {
                    // For an enabled auto-provisioned account, the changed parameters of slot 0
                    // are read and the changed flag is cleared before deciding. With no
                    // provisioning_version the account is re-provisioned after a delay, and none
                    // of the logout, init or update commands is sent.
                    if (CsiAcctUtils.isAccountAutoProvisioned(accountUid)) {
                        Bundle updatedParams = CsiAcctUtils.getUpdatedParameters(accountUid, 0);
                        CsiAcctUtils.clearChangedFlag(accountUid, 0);
                        String version = updatedParams.getString("provisioning_version");

                        if (version == null) {
                            // No version, re-provision account.
                            CsiAcctUtils.sendDelayedReProvision(account);
                            return;
                        }
                    }

                    CsiAcctMessageCreator.getInstance().accountLogoutCommand(account);
                }

                // A disabled account skips the logout but still gets init and update.
                CsiAcctMessageCreator.getInstance().accountInitCommand(account);
                CsiAcctMessageCreator.getInstance().accountUpdateCommand(account);
            }
        }
    }

    @Override
    public final void onCreate() {
        D2Log.w(TAG, "onCreate:  pid: " + android.os.Process.myPid());
        // The context must be set first, because CsiRpm, the installed package scan, initD2Log and
        // startProtocols all read mContext.
        setContext(getApplication().getApplicationContext());

        Thread.currentThread().setName("CsiService");
        ThreadInfo.logThreadInfo();

        // The worker starts and mICsiWorker is set before startProtocols, which hands mICsiWorker
        // to AuxiliaryServiceManager.
        mWorkerThread.startWorker(CSI_SERVICE3_HANDLER_THREAD_PRIORITY, TimeUnit.SECONDS);
        mICsiWorker = mWorkerThread;

        D2Log.e(TAG, "onCreate " + mWorkerThread.getName());

        mCsi3 = new Csi3Interface();
        mRpm = new CsiRpm(mContext);

        // Touches the account creator, the transaction manager and the timer creator so each
        // exists before any receiver or start command can use it.
        CsiAcctMessageCreator.getInstance();
        TransactionManager.getInstance();
        TimerMessageCreator.getInstance();

        mCsiServiceIntentReceiver = new CsiServiceIntentReceiver();
        final IntentFilter account_changed_intf = new IntentFilter();
        account_changed_intf.addAction("com.talvono.gc.fairlady1.app.ACTION_ACCOUNT_READY");
        account_changed_intf.addAction("com.talvono.gc.fairlady1.csi.sdk.ACTION_ACCOUNT_REMOVED");
        account_changed_intf.addAction("com.talvono.gc.fairlady1.csi.sdk.ACTION_ACCOUNT_CHANGED");

        // Because a data scheme is set, only account intents whose data URI uses the accountType
        // scheme match; an intent without data does not.
        account_changed_intf.addDataScheme("accountType");
        registerReceiver(mCsiServiceIntentReceiver, account_changed_intf,
                         Context.RECEIVER_NOT_EXPORTED);

        // Shutdown and reboot get their own filter because they carry no data and would not match
        // a filter that requires a scheme.
        final IntentFilter shutdown_intf = new IntentFilter();
        shutdown_intf.addAction(Intent.ACTION_SHUTDOWN);
        shutdown_intf.addAction(Intent.ACTION_REBOOT);
        registerReceiver(mCsiServiceIntentReceiver, shutdown_intf,
                         Context.RECEIVER_NOT_EXPORTED);

        final IntentFilter sms_filter = new IntentFilter();
        sms_filter.addAction(ACTION_DATA_SMS_RECEIVED);
        sms_filter.addAction("com.talvono.gc.fairlady1.csi.sdk.ACTION_EUCR_RESPONSE");
        sms_filter.addAction("com.talvono.csi.sdk.EXTRA_SMS_OTP");
        sms_filter.addDataScheme(SMS_DATA_SCHEME);
        // Host "*" matches any host, so a data SMS matches on scheme and port alone; of the three
        // actions in this filter, the receiver acts only on DATA_SMS_RECEIVED.
        sms_filter.addDataAuthority("*", DATA_SMS_PORT);
        //   Set the priority to 1000 to make sure we can
        //  intercept the received data SMS first.
        sms_filter.setPriority(1000);
        registerReceiver(mCsiServiceIntentReceiver, sms_filter, Context.RECEIVER_NOT_EXPORTED);

        mIsiTimerIntentReceiver = new IsiTimerIntentReceiver();
        final IntentFilter isi_timer_filter = new IntentFilter();
        isi_timer_filter.addAction("com.talvono.gc.fairlady1.csi.service" +
                                   ".CsiService.ACTION_TIMER_TIMED_OUT");
        registerReceiver(mIsiTimerIntentReceiver, isi_timer_filter, Context.RECEIVER_NOT_EXPORTED);

        mAccountIntentReceiver = new AccountIntentReceiver();
        final IntentFilter account_intf = new IntentFilter();
        account_intf.addAction("com.talvono.gc.fairlady1.csi.service.CsiService" +
                               ".ACTION_ACCOUNT_RETRY");
        registerReceiver(mAccountIntentReceiver, account_intf, Context.RECEIVER_NOT_EXPORTED);

        mCsiServicePackageReceiver = new CsiServicePackageReceiver();
        final IntentFilter pkg_intf = new IntentFilter();
        pkg_intf.addAction(Intent.ACTION_PACKAGE_ADDED);
        pkg_intf.addAction(Intent.ACTION_PACKAGE_REMOVED);
        pkg_intf.addAction(Intent.ACTION_PACKAGE_REPLACED);
        pkg_intf.addDataScheme(PACKAGE_DATA_SCHEME);
        registerReceiver(mCsiServicePackageReceiver, pkg_intf, Context.RECEIVER_NOT_EXPORTED);
        initializeAppTagDataTable();

        initD2Log();

        // ISI starts at creation only when an account is already stored; otherwise it waits for an
        // account ready or account changed intent.
        if (loadAccount()){
            startProtocols();
        }
    }

    /**
     * Starts ISI at most once per service life: mIsi stays non-null until the service is
     * destroyed, so later calls return at once.
     */
    private void startProtocols() {
        if (mIsi != null)
            return;

        // ISI and its OSAL layer are initialised within the app's private data directory.
        String path = mContext.getApplicationInfo().dataDir;
        D2Log.i(TAG, "Using ISI/OSAL within the " + path + " directory.");

        mIsi = Isi.getInstance();
        mIsi.init(path, mUseTestIsi, mContext);

        // AuxiliaryServiceManager is given the worker, so its sub-service and audio events come
        // back through process; onBind only waits on it once this line has run.
        mAuxiliaryServiceManager = AuxiliaryServiceManager.initializeInstance(mContext, mICsiWorker);
    }

    /**
     * Returns false when no accounts are stored; otherwise marks the default account ready and
     * returns true, so onCreate starts ISI.
     */
    private boolean loadAccount(){
        Collection<CsiAcct> accounts = CsiAcctManager.getInstance().getAllAccounts();
        if (accounts.isEmpty()){
            return false;
        }

        CsiAcct default_account = CsiAcctManager.getInstance().getDefaultAccount();
        D2Log.d(TAG,"accountUid: " + default_account.getUid());
        CsiAcctManager.getInstance().updateAccount(default_account.getUid(), true);

        return true;
    }

    /**
     * True when some service in this package answers the provision action, as checked with
     * resolveService.
     */
    private boolean isAutoProvisioningAvailable(){
        D2Log.e(TAG,"Check for auto provisioning service");
        PackageManager pm = getPackageManager();

        Intent prov_intent = new Intent(SharedIntents.INTENT_ACTION_PROVISION).setPackage(getPackageName());
        ResolveInfo rinfo = pm.resolveService(prov_intent, 0);

        if (rinfo != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts the provisioning service if isAutoProvisioningAvailable finds it, and otherwise only
     * logs.
     */
    private void checkAndLaunchProvisioningService(){
        if (isAutoProvisioningAvailable()){
            D2Log.e(TAG,"Start Provisioning Service");
            Intent prov_intent = new Intent(SharedIntents.INTENT_ACTION_PROVISION).setPackage(getPackageName());
            startService(prov_intent);
        } else {
            D2Log.e(TAG,"Unable to start provisioning service");
        }
    }

    @Override
    public final void onDestroy() {
        D2Log.e(TAG, "Destroy service");

        // The account manager, RPM and auxiliary services are torn down before the receivers are
        // unregistered; each receiver field is nulled after unregistering, so each receiver is
        // unregistered only once.
        CsiAcctManager.getInstance().destroy();
        if (mRpm != null) mRpm.destroy();
        if (mAuxiliaryServiceManager != null) {
            mAuxiliaryServiceManager.destroy();
            mAuxiliaryServiceManager = null;
        }

        if (mCsiServiceIntentReceiver != null) {
            unregisterReceiver(mCsiServiceIntentReceiver);
            mCsiServiceIntentReceiver = null;
        }

        if (mCsiServicePackageReceiver != null) {
            unregisterReceiver(mCsiServicePackageReceiver);
            mCsiServicePackageReceiver = null;
        }

        if (mIsiTimerIntentReceiver != null) {
            unregisterReceiver(mIsiTimerIntentReceiver);
            mIsiTimerIntentReceiver = null;
        }

        if (mAccountIntentReceiver != null) {
            unregisterReceiver(mAccountIntentReceiver);
            mAccountIntentReceiver = null;
        }

        // Isi is cleared only when startProtocols ran during this service life.
        if (mIsi != null) {
            Isi.clear();
        }

        // The worker is stopped before the singletons are cleared, with a 1 second limit, so a
        // message it is still handling cannot build them again around the stopped worker.
        mWorkerThread.stopWorkerWithClear(1,TimeUnit.SECONDS);

        CsiAcctManager.clear();
        CsiAcctMessageCreator.clear();
        TimerMessageCreator.clear();
        TransactionMessageCreator.clear();

        // mICsiWorker and mContext are nulled last; a later validateFailure call then finds no
        // context and treats CSI as disabled.
        mICsiWorker = null;
        mContext = null;

        D2Log.e(TAG, "Service Destroyed");
    }

    /**
     * Binder returned by onBind for the service3 action; created in onCreate.
     */
    private static Csi3Interface mCsi3;

    /**
     * Only the ANDROID_SERVICE3 action is served; a null or any other action returns null, so that
     * bind gets no interface. Once the protocols have started, waitOnServiceConnections is called
     * before the binder is returned.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        final String action = intent.getAction();

        if (action == null) {
            return null;
        }

        if (action.equals("com.talvono.gc.fairlady1.csi.service.ANDROID_SERVICE3")) {
            D2Log.e(TAG, "onBind CSI_SERVICE3_BIND_INTENT");

            if (mAuxiliaryServiceManager != null) {
                mAuxiliaryServiceManager.waitOnServiceConnections();
            }

            return mCsi3;
        } else {
            return null;
        }
    }

    public static CsiRpmInterface getRpm() {
        return mRpm;
    }

    /**
     * Reads live statistics through the Isi singleton directly rather than through mIsi, so it
     * does not check whether startProtocols ran.
     */
    public static CsiCallStatistics getActiveCallStatistics(int callId) {
        return Isi.getInstance().getActiveCallStatistics(callId);
    }

    /**
     * Handles SERVICES payloads on the worker thread, casting each one by its what. A recovered
     * sub service kills this process, while audio route and audio device changes become a
     * Csi3AudioParam, are serialised with Gson and are sent to listeners as an AUDIO_DEVICE event.
     */
    private void process(Object objIn) {
        CsiMessageBase msg = (CsiMessageBase) objIn;
        switch (msg.what) {
            case CSI_SERVICES_BASE: {
                AuxiliaryServiceManager.SubServiceEvt evt
                        = (AuxiliaryServiceManager.SubServiceEvt) objIn;
                D2Log.e(TAG, "sub service :" + evt.mServiceName + " recovered. Ty to restart CSI.");
                // Because the process is killed here, onDestroy does not run for this restart.
                killCsiService();
                break;
            }
            case CSI_SERVICES_BASE + 1: {
                AuxiliaryServiceManager.AudioServiceEvt evt
                        = (AuxiliaryServiceManager.AudioServiceEvt) objIn;
                D2Log.d(TAG, "audio service mAudioRoute:" + evt.mAudioRoute
                      + " mIsBtAudioAvailable:" + evt.mIsBtAudioAvailable);

                // mAudioRoute is used as an ordinal of AudioRoute, so 0 selects the first
                // constant; a value outside the enum throws on the worker thread.
                Csi3AudioParam ovr_param = new Csi3AudioParam(AudioRoute.values()[evt.mAudioRoute],
                                                              evt.mIsBtAudioAvailable);
                Csi3ListenerRegistry.getInstance()
                                    .notifyEvent(Csi3Event.AUDIO_DEVICE,
                                                 (new Gson()).toJson(ovr_param));
                break;
            }
            case CSI_SERVICES_BASE + 2: {
                AuxiliaryServiceManager.AudioDeviceEvt evt
                        = (AuxiliaryServiceManager.AudioDeviceEvt) objIn;
                D2Log.d(TAG, "audio device event:" + evt.mEvent
                        + " param:" + evt.mParam);

                // mEvent is used as an ordinal of AudioDeviceEvent, in the same way.
                Csi3AudioParam ovr_param = new Csi3AudioParam(AudioDeviceEvent.values()[evt.mEvent],
                                                              evt.mParam);
                Csi3ListenerRegistry.getInstance()
                                    .notifyEvent(Csi3Event.AUDIO_DEVICE,
                                                 (new Gson()).toJson(ovr_param));
                break;
            }
        }
    }

    /**
     * Returns true when CSI is disabled. The stored disable flag defaults to false, and any
     * failure while reading it, such as a value of another type under that key, also counts as
     * disabled.
     */
    private boolean validateFailure() {
        try {
            // get SharedPreferences
            mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            // get disable key
            return mPrefs.getBoolean(getString(R.string.csi_pref_key_disable), false);

        } catch (ClassCastException e) {
            D2Log.e(TAG, "ClassCastException: Get csi preferences failures");

        } catch (Exception e) {
            D2Log.e(TAG, "Get csi preferences failures");
        }

        return true;
    }

    /**
     * Logs the reset time and ends this process at once, with no cleanup.
     */
    private void killCsiService() {
        final DateFormat dateFormat = DateFormat.getDateTimeInstance();
        String resetDate = dateFormat.format(new Date());
        D2Log.d(TAG, "Reset CSI : " + resetDate);

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Preferences can only turn file and console logging on; a false value leaves whatever D2Log
     * already holds.
     */
    private void initD2Log() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        // When the keys are unset, file logging defaults to
        // SharedConstant.SP_DEFAULT_ENABLE_LOG_TO_FILE and console logging defaults to false.
        if (prefs.getBoolean("app_enable_log_to_file",
                SharedConstant.SP_DEFAULT_ENABLE_LOG_TO_FILE)) {
            D2Log.mWriteToFile = true;
        }
        if (prefs.getBoolean("app_enable_log_to_console", false))
            D2Log.mEnabled = true;

        D2Log.d(TAG, "init D2Log: mWriteToFile:" + D2Log.mWriteToFile + " "+D2Log.mEnabled);
    }
}
