package com.talvono.csi.service.account;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talvono.csi.service.CsiService;
import com.talvono.csi.service.account.fsm.AccountState;
import com.talvono.csi.shared.listeners.IAccountListener;
import com.talvono.logutil.D2Log;
import com.talvono.ooisi.Isi;
import com.talvono.ooisi.IsiService;
import com.talvono.ooisi.IsiTransMwi;
import com.talvono.util.Observable;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CsiAcctMessageCreator creates messages that process account events. It send
 * events or commands to CsiAcctMessageExecutor for processing the events and
 * commands. It is used internally by Csi in the main thread.
 */
public final class CsiAcctMessageCreator implements Observable.Observer {
    private static final String TAG = "CsiAcctMessageCreator";

    private static final String PROTOCOL = "sip";

    private CsiService.ICsiWorker mICsiWorker = null;

    private static CsiAcctMessageCreator mAcctEventMngr = null;

    // constants for message type
    public static final int ACCOUNT_WHAT_STATE_MACHINE_EVT = 53760;

    public static final int ACCOUNT_WHAT_MWI_EVT = 53761;

    public static final int ACCOUNT_WHAT_SYNC_ALERT_EVT = 53762;

    public static final int ACCOUNT_WHAT_PRESENCE_EVT = 53763;

    public static final int ACCOUNT_WHAT_CONTACT_EVT = 53764;

    public static final int ACCOUNT_WHAT_ADD_LISTENER_CMD = 53765;

    public static final int ACCOUNT_WHAT_ADD_NEW_PIPE_LISTENER_CMD = 53766;

    public static final int ACCOUNT_WHAT_LOGIN_CMD = 53767;

    public static final int ACCOUNT_WHAT_LOGOUT_CMD = 53768;

    public static final int ACCOUNT_WHAT_INIT_CMD = 53769;

    public static final int ACCOUNT_WHAT_RETRY_CMD = 53770;

    public static final int ACCOUNT_WHAT_RESET_CMD = 53771;

    public static final int ACCOUNT_WHAT_QUIET_CMD = 53772;

    public static final int ACCOUNT_WHAT_SET_SUPPLEMENTARY_SERVICE_CMD = 53773;

    public static final int ACCOUNT_WHAT_GET_SUPPLEMENTARY_SERVICE_CMD = 53774;

    public static final int ACCOUNT_WHAT_RADIO_CAPABILITIES_EVT = 53775;

    public static final int ACCOUNT_WHAT_DESTROY_CMD = 53776;

    public static final int ACCOUNT_WHAT_UPDATE_CMD = 53777;

    public static final int ACCOUNT_WHAT_REMOVE_LISTENER_CMD = 53778;

    public static final int ACCOUNT_WHAT_REPROVISION_CMD = 53779;

    public static final int ACCOUNT_WHAT_RESET_CSI_CMD = 53780;

    public static final int ACCOUNT_WHAT_SERVICE_STAUTS_EVT = 53781;

    public static final int ACCOUNT_WHAT_REREG_CMD = 53782;

    /** this delay time is for account watchdog. count in mill-second */
    public static final int ACCT_WATCH_DOG_TIMEOUT_MS = (1 * 3 * 1000);

    /**
     * this is the default watch dog time out for the new Acct Statemachine based on
     * network connection is missing.
     */
    public static final int ACCT_WATCH_DOG_NO_NETWORK_TIMEOUT_MS = (5 * 60 * 1000);

    /** key for account nick name of the action to retry login */
    public static final String KEY_ACCUNT_UID = "accountUid";

    /**
     * This map retrieves the matching AccountState based on IsiService's
     * state. Only states contained in this map are forwarded as account events.
     */
    private static final Map<Integer, Integer> ISI_TO_ACCOUNT_STATE;
    static {
        // Each state maps to the same number. The map serves as the whitelist of states that are
        // forwarded: any IsiService state not listed here is dropped in registerChange.
        ISI_TO_ACCOUNT_STATE = new HashMap<Integer, Integer>();
        ISI_TO_ACCOUNT_STATE.put(2, 2);
        ISI_TO_ACCOUNT_STATE.put(6, 6);
        ISI_TO_ACCOUNT_STATE.put(8, 8);
        ISI_TO_ACCOUNT_STATE.put(7, 7);
        ISI_TO_ACCOUNT_STATE.put(0, 0);
        ISI_TO_ACCOUNT_STATE.put(1, 1);
        ISI_TO_ACCOUNT_STATE.put(3, 3);
        ISI_TO_ACCOUNT_STATE.put(4, 4);
        ISI_TO_ACCOUNT_STATE.put(5, 5);
    }

    /**
     * Releases the singleton instance
     */
    public static synchronized void clear() {
        if (mAcctEventMngr != null) {
            mAcctEventMngr.cleanup();
            mAcctEventMngr = null;
        }
    }

    public static synchronized CsiAcctMessageCreator getInstance() {
        if (mAcctEventMngr == null) {
            mAcctEventMngr = new CsiAcctMessageCreator(CsiService.mICsiWorker);
        }
        return mAcctEventMngr;
    }

    private CsiAcctMessageCreator(CsiService.ICsiWorker worker) {
        mICsiWorker = worker;
        // Registering with the Isi singleton is what delivers the protocol added and removed
        // events; the per-service state events need addObserver(IsiService).
        Isi.getInstance().addObserver(this);
    }

    /**
     * send an add listener message to TRANSACTION_HANDLER thread, to notify that a new object should register event
     * listener.
     *
     * @param listener
     *            an IAccountListener object
     */
    public void accountAddListenerCommand(IAccountListener listener) {
        AccountCmd cmd = new AccountCmd();
        cmd.mListener = listener;

        send(ACCOUNT_WHAT_ADD_LISTENER_CMD, cmd);
    }

    /**
     * send a account destroy message to TRANSACTION_HANDLER thread, to notify that account should be destroyed.
     *
     * @param acct
     *            a CsiAcct object
     */
    public void accountDestroyCommand(CsiAcct acct) {
        AccountCmd cmd = new AccountCmd();
        cmd.mAccount = acct;
        cmd.mAccountStateInput = new AccountState.AccountStateInput(2);

        send(ACCOUNT_WHAT_DESTROY_CMD, cmd);
    }

    /**
     * send a account init message to TRANSACTION_HANDLER thread, to notify that account should be re-initialized.
     *
     * @param acct
     *            a CsiAcct object
     */
    public void accountInitCommand(CsiAcct acct) {
        AccountCmd cmd = new AccountCmd();
        cmd.mAccount = acct;
        cmd.mAccountStateInput = new AccountState.AccountStateInput(2);

        send(ACCOUNT_WHAT_INIT_CMD, cmd);
    }

    /**
     * send a account login message to TRANSACTION_HANDLER thread, to notify that account needs to login.
     *
     * @param acct
     *            a CsiAcct object
     */
    public void accountLoginCommand(CsiAcct acct) {
        AccountCmd cmd = new AccountCmd();
        cmd.mAccount = acct;
        D2Log.i(TAG, "accountLoginCommand...Enabling Account");
        cmd.mAccountStateInput = new AccountState.AccountStateInput(3);

        send(ACCOUNT_WHAT_LOGIN_CMD, cmd);
    }

    /**
     * send a account logout message to TRANSACTION_HANDLER thread, to notify that account needs to logout.
     *
     * @param acct
     *            a CsiAcct object
     */
    public void accountLogoutCommand(CsiAcct acct) {
        AccountCmd cmd = new AccountCmd();
        cmd.mAccount = acct;
        cmd.mAccountStateInput = new AccountState.AccountStateInput(4);

        send(ACCOUNT_WHAT_LOGOUT_CMD, cmd);
    }

    /**
     * send a account quiet message to TRANSACTION_HANDLER thread, to notify that account should be in quiet state.
     *
     * @param acct
     *            a CsiAcct object
     */
    public void accountQuietCommand(CsiAcct acct) {
        AccountCmd cmd = new AccountCmd();
        cmd.mAccount = acct;
        cmd.mAccountStateInput = new AccountState.AccountStateInput(6);

        send(ACCOUNT_WHAT_QUIET_CMD, cmd);
    }

    /**
     * send a account registration message to TRANSACTION_HANDLER thread, to notify that account should perform another
     * reg (without re-provisioning the account)
     *
     * @param acct
     *            a CsiAcct object
     */
    public void accountReRegCommand(CsiAcct acct) {
        AccountCmd cmd = new AccountCmd();
        cmd.mAccount = acct;
        cmd.mAccountStateInput = new AccountState.AccountStateInput(7);

        send(ACCOUNT_WHAT_REREG_CMD, cmd);
    }

    /**
     * send a remove listener message to TRANSACTION_HANDLER thread, to notify that a object need to remove a listener.
     *
     * @param listener
     *            an IAccountListener object
     */
    public void accountRemoveListenerCommand(IAccountListener listener) {
        AccountCmd cmd = new AccountCmd();
        cmd.mListener = listener;

        send(ACCOUNT_WHAT_REMOVE_LISTENER_CMD, cmd);
    }

    /**
     * send a account reset message to TRANSACTION_HANDLER thread, to notify that account should be rest.
     *
     * @param acct
     *            a CsiAcct object
     */
    public void accountResetCommand(CsiAcct acct) {
        AccountCmd cmd = new AccountCmd();
        cmd.mAccount = acct;

        // No state input is set, unlike the other commands, so the handler for this message type
        // must not rely on mAccountStateInput.
        send(ACCOUNT_WHAT_RESET_CMD, cmd);
    }

    /**
     * send a account retry message to TRANSACTION_HANDLER thread, or schedule a retry alarm after launchTimer milli
     * seconds, to notify that account should be retry.
     *
     * @param acct
     *            a CsiAcct object
     * @param launchTimer
     *            time to launch and expire the event
     */
    public void accountRetryCommand(CsiAcct acct, int launchTimer) {
        AccountCmd cmd = new AccountCmd();
        cmd.mAccount = acct;
        cmd.mAccountStateInput = new AccountState.AccountStateInput(5);

        // Zero or a negative delay sends the retry at once. A positive delay uses an exact
        // RTC_WAKEUP alarm that fires as a broadcast rather than a delayed worker message.
        if (launchTimer <= 0) {
            send(ACCOUNT_WHAT_RETRY_CMD, cmd);
        } else {
            try {
                accountRetryAlarm(acct, launchTimer);
            } catch (SecurityException e) {
                D2Log.e(TAG, "SecurityException:" + e.getMessage());
            }
        }
    }

    /**
     * send a account watchdog alarm after launchTimer milli seconds, to notify that
     * account is being watchdog.
     *
     * @param acct
     *            a CsiAcct object
     * @param launchTimer
     *            time to launch and expire the event
     */
    public void launchWatchDog(CsiAcct acct, int launchTimer) {
        // The watchdog is only a delayed retry; with a timeout of 0 or less it retries at once.
        accountRetryCommand(acct, launchTimer);
    }

    /**
     * send a account reprovision message to TRANSACTION_HANDLER thread, to notify that account should be reprovision.
     *
     * @param acct
     *            a CsiAcct object
     */
    public void accountReProvisionCommand(CsiAcct acct, int launchTimer) {
        AccountCmd cmd = new AccountCmd();
        cmd.mAccount = acct;

        if (launchTimer <= 0) {
            send(ACCOUNT_WHAT_REPROVISION_CMD, cmd);
        } else {
            // Unlike the retry, a delayed re-provision goes through the worker's delayed send and
            // not through AlarmManager.
            send(ACCOUNT_WHAT_REPROVISION_CMD, cmd, launchTimer);
        }
    }

    /**
     * send a account event state message to TRANSACTION_HANDLER thread, to notify that account status is changed.
     *
     * @param acct
     *            a CsiAcct object
     * @param state
     *            account state after its changes
     * @param stateDesc
     *            account state description after its changes
     * @param eventDesc
     *            account event description which received from remote server
     */
    private void accountStateEvent(CsiAcct acct, int state, String stateDesc, String eventDesc) {
        AccountEvt evt = new AccountEvt();
        evt.mAccount = acct;
        evt.mAccountStateInput = new AccountState.AccountStateInput(1, state,
                stateDesc, eventDesc);

        send(ACCOUNT_WHAT_STATE_MACHINE_EVT, evt);
    }

    /**
     * send a account update message to TRANSACTION_HANDLER thread, to notify that account information is updated.
     *
     * @param acct
     *            a CsiAcct object
     */
    public void accountUpdateCommand(CsiAcct acct) {
        AccountCmd cmd = new AccountCmd();
        cmd.mAccount = acct;

        send(ACCOUNT_WHAT_UPDATE_CMD, cmd);
    }

    /**
     * send a account reset csi message to TRANSACTION_HANDLER thread.
     *
     * @param acct
     *            a CsiAcct object
     */
    public void accountResetCsiCommand(CsiAcct acct) {
        AccountCmd cmd = new AccountCmd();
        cmd.mAccount = acct;

        send(ACCOUNT_WHAT_RESET_CSI_CMD, cmd);
    }

    /**
     * send a account update message to TRANSACTION_HANDLER thread, to notify that mwi is updated.
     *
     * @param acct
     *            a CsiAcct object
     */
    public void accountMwiEvent(CsiAcct acct, IsiTransMwi mwi) {
        AccountEvt evt = new AccountEvt();
        evt.mAccount = acct;
        if (mwi != null) {
            // A null MWI payload still sends the event, with mMwi left null, so the handler must
            // accept that.
            evt.mMwi = new CsiMwi.MwiBuilder().setReadCount(mwi.getRead())
                    .setUnreadCount(mwi.getUnread()).build();
        }
        send(ACCOUNT_WHAT_MWI_EVT, evt);
    }

    /**
     * send a account update message to TRANSACTION_HANDLER thread, to notify that account service status is updated.
     *
     * @param acct
     *            a CsiAcct object
     */
    public void accountServiceStatusEvt(CsiAcct acct, int serviceStatus) {
        AccountEvt evt = new AccountEvt();
        evt.mAccount = acct;
        evt.mServiceStatusValue = serviceStatus;
        send(ACCOUNT_WHAT_SERVICE_STAUTS_EVT, evt);
    }

    /** Associate an IsiService with this event manager. */
    public void addObserver(IsiService service) {
        service.addObserver(this);
    }

    private void cleanup() {
        if (Isi.isInstantiated()) {
            Isi.getInstance().deleteObserver(this);
        }
        mICsiWorker = null;
    }

    /** Dissociate an IsiService with this event manager. */
    public void deleteObserver(IsiService service) {
        service.deleteObserver(this);
    }

    /**
     * An implementation of Observer pattern, which is to receive event from Isi Services.
     *
     * @param source
     *            an object which trigger this event on registerChange callback
     * @param name
     *            the name of the event. It specifies what kind of events are
     * @param obj
     *            an object associated with the event. It specifies the
     *            additional information about the event.
     */
    @Override
    public void registerChange(Object source, String name, Object obj) {
        if (name.equals("com.talvono.ooisi.protocol.added")) {
            String protocol;
            // The protocol to watch depends on the 4G-plus mode: "sip" normally, "sip-rcs" in that
            // mode. Other protocols are ignored.
            if (!CsiService.is4GPlus()) {
                protocol = "sip";
            } else {
                protocol = "sip-rcs";
            }
            // obj must be a String for this event; compareTo throws NullPointerException if obj is
            // null.
            if (protocol.compareTo((String) obj) == 0) {
                // The SIP protocol is available: reset all accounts.
                D2Log.i(TAG, "The sip protocol has been added");
                final List<CsiAcct> allAccounts = CsiAcctManager.getInstance().getAllAccounts();
                for (CsiAcct account : allAccounts) {
                    accountResetCommand(account);
                }
            }
        } else if (name.equals("com.talvono.ooisi.protocol.removed")) {
            String protocol;
            if (!CsiService.is4GPlus()) {
                protocol = "sip";
            } else {
                protocol = "sip-rcs";
            }
            if (protocol.compareTo((String) obj) == 0) {
                // The SIP protocol went away: re-initialize all accounts.
                D2Log.e(TAG, "The sip Protocol has been removed!");
                final List<CsiAcct> allAccounts = CsiAcctManager.getInstance().getAllAccounts();
                for (CsiAcct account : allAccounts) {
                    accountInitCommand(account);
                }
            }
        } else if (name.equals("com.talvono.ooisi.IsiService.statechange")) {
            IsiService service = (IsiService) source;
            Integer state = ISI_TO_ACCOUNT_STATE.get(service.getState());
            String stateDesc = service.getStateDesc();
            String eventDesc = service.getEventDescription();
            D2Log.i(TAG, "New state change: state=" + service.getState() + " desc:" + stateDesc
                    + " eventDesc:" + eventDesc);

            CsiAcct acct = CsiAcctManager.getInstance().getAccountByIsiService(service);
            // State events are dropped when the service belongs to no managed account or its state
            // is missing from ISI_TO_ACCOUNT_STATE.
            if (acct != null && state != null) {
                accountStateEvent(acct, state, stateDesc, eventDesc);
            }
        } else if (name.equals("com.talvono.ooisi.IsiTransSyncAlert")) {
            // ignored
        } else if (name.equals("com.talvono.ooisi.IsiTransContact")) {
            D2Log.i(TAG, "New contact info");
        } else if (name.equals("com.talvono.ooisi.service.IsiTransPresence")) {
            // ignored
        } else if (name.equals("com.talvono.ooisi.IsiTransMwi")) {
            IsiTransMwi transMwi = (IsiTransMwi) obj;
            IsiService service = (IsiService) source;
            CsiAcct acct = CsiAcctManager.getInstance().getAccountByIsiService(service);
            if (acct != null) {
                accountMwiEvent(acct, transMwi);
            }
        }
    }

    /**
     * send the message to TRANSACTION_HANDLER thread
     *
     * @param what
     *            the event type of the message
     * @param msg
     *            the message to be send
     */
    private void send(int what, Object msg) {
        // After cleanup() sets the worker to null, messages are silently dropped here.
        if (mICsiWorker != null) {
            ((CsiService.CsiMessageBase) msg).what = what;
            mICsiWorker.send(1, msg);
        }
    }

    /**
     * send the message to TRANSACTION_HANDLER thread, and it will launch after launchTimer milli seconds
     *
     * @param what
     *            the event type of the message
     * @param msg
     *            the message to be send
     * @param launchTimer
     *            time to launch the event
     */
    private void send(int what, Object msg, int launchTimer) {
        ((CsiService.CsiMessageBase) msg).what = what;
        // This path has no worker null check, so a delayed send after cleanup() throws
        // NullPointerException.
        mICsiWorker.send(1, msg, launchTimer);
    }

    private void accountRetryAlarm(CsiAcct acct, int launchTimer) {
        D2Log.d(TAG, "accountRetryAlarm:" + launchTimer);
        AlarmManager alarm = (AlarmManager) CsiService.mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction("com.talvono.gc.fairlady1.csi.service.CsiService.ACTION_ACCOUNT_RETRY");
        intent.putExtra(KEY_ACCUNT_UID, acct.mUid);

        // The request code is derived from the account uid, so each account has its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras, so a new retry alarm for the same account
        // overrides that account's pending one.
        PendingIntent pintent = PendingIntent.getBroadcast(CsiService.mContext,
                String.valueOf(acct.mUid).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Calendar triggertTime = Calendar.getInstance();
        // The trigger time is wall-clock now plus launchTimer ms; for example 3000 gives an alarm
        // three seconds from now. Because it is RTC_WAKEUP, wall-clock changes move the trigger.
        triggertTime.setTimeInMillis(System.currentTimeMillis());
        triggertTime.add(Calendar.MILLISECOND, launchTimer);
        alarm.setExact(AlarmManager.RTC_WAKEUP, triggertTime.getTimeInMillis(), pintent);

    }

    public static class AccountCmd extends CsiService.CsiMessageBase {
        CsiAcct mAccount;

        AccountState.AccountStateInput mAccountStateInput;

        IAccountListener mListener;

        public AccountCmd() {
            super();
            // isCmd tells a command apart from an AccountEvt, which leaves the flag at its
            // default.
            this.isCmd = true;
        }
    }

    public static class AccountEvt extends CsiService.CsiMessageBase {
        CsiAcct mAccount;

        AccountState.AccountStateInput mAccountStateInput;

        CsiMwi mMwi;

        int mServiceStatusValue;
    }
}
