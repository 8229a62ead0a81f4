package com.talvono.csi.service.account;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.talvono.csi.client.Csi3Event;
import com.talvono.csi.client.account.Csi3AcctParam;
import com.talvono.csi.service.Csi3ListenerRegistry;
import com.talvono.csi.service.CsiService;
import com.talvono.csi.service.trans.TransactionMessageCreator;
import com.talvono.csi.shared.listeners.IAccountListener;
import com.talvono.logutil.D2Log;
import com.talvono.ooisi.IsiService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CsiAcctManager is a singleton class for account management. It provides
 * functions to get different account lists. It provides functions to change
 * account states. It also provides access to the IsiService objects of the
 * accounts managed by CsiAcctManager.
 */
public final class CsiAcctManager {
    private static final String LOG_TAG = "CsiAcctManager";

    private static final String PROTOCOL = "sip";

    private static final int ONE_SEC_IN_MILLIS = 1000;

    /**
     * a list of accounts managed by Csi
     */
    private final List<CsiAcct> mAccountList = new ArrayList<>();

    /**
     * a map of account which key is account nick name
     */
    private final Map<String, CsiAcct> mAccountMap = new HashMap<>();

    /**
     * the public parameters of the account. This cache is stored in memory
     * only. It is cleared when the account configuration changes.
     */
    private final Bundle mPublicParameters = new Bundle();

    /**
     * the account parameter cache. This cache is stored in memory only. It is
     * cleared when the account configuration changes.
     */
    private final Bundle mParameterCache = new Bundle();

    /**
     * The registry of AccountListeners that receive account update events.
     */
    private final CsiAcctRegistry mAccountRegistry = new CsiAcctRegistry();

    /**
     * A singleton object
     */
    private static CsiAcctManager mAcctMngr = null;

    /**
     * Releases the singleton CsiAcctManager.
     */
    public static synchronized void clear() {
        if (mAcctMngr != null) {
            mAcctMngr.cleanup();
            mAcctMngr = null;
        }
    }

    /**
     * Returns a singleton CsiAcctManager
     *
     * @return a singleton CsiAcctManager object.
     */
    public synchronized static CsiAcctManager getInstance() {
        if (mAcctMngr == null) {
            mAcctMngr = new CsiAcctManager();
        }
        return mAcctMngr;
    }

    /**
     * A private constructor for singleton CsiAcctManager
     */
    private CsiAcctManager() {
        // Builds one CsiAcct per stored account name, in stored order, so the first stored account
        // becomes the default returned by getAccount(null) and getDefaultAccount(). Each add also
        // fires an account-added notification while the singleton is still being constructed.
        final List<String> acctNameList = CsiAcctUtils.getAccountNameList();
        for (String accountNickname : acctNameList) {
            add(accountNickname, new CsiAcct(accountNickname, CsiService.mContext, PROTOCOL));
        }
    }

    /**
     * Adds a CsiAcct object for an account.
     *
     * @param uid  the UID of the CsiAcct.
     * @param acct an CsiAcct object.
     */
    private void add(String uid, CsiAcct acct) {
        // The list and the map are both guarded by the monitor of mAccountList and change
        // together; any code that touches either must hold that lock so a uid lookup and the
        // ordered list stay in step.
        synchronized (mAccountList) {
            mAccountList.add(acct);
            mAccountMap.put(uid, acct);
        }
        // Listeners are notified outside the lock, so a listener calling back into this manager
        // cannot deadlock on mAccountList.
        notifyAccountAdded(uid);
    }

    /**
     * Removes a CsiAcct object for an account.
     *
     * @param uid  the UID of a CsiAcct object
     * @param acct a CsiAcct object that related to account UID.
     */
    private void remove(String uid, CsiAcct acct) {
        synchronized (mAccountList) {
            mAccountList.remove(acct);
            mAccountMap.remove(uid);
        }
        // The removed notification runs after the map entry is gone, so getAccount(uid) inside
        // notifyAccountRemoved finds nothing and no per-account transaction event is sent for this
        // uid.
        notifyAccountRemoved(uid);
    }

    private void cleanup() {
        // Unlike destroy(), this clears without taking the list lock and without destroying each
        // account, the registry or the parameter caches.
        mAccountList.clear();
        mAccountMap.clear();
    }

    /**
     * This function destroy/free all resources currently used by account.
     */
    public void destroy() {
        // The accounts are deactivated outside the list lock: deactivating goes through the
        // service state machine, which a worker message may hold while it waits for this list.
        List<CsiAcct> accounts;
        synchronized (mAccountList) {
            accounts = new ArrayList<CsiAcct>(mAccountList);
        }
        for (CsiAcct acct : accounts) {
            acct.destroy();
        }
        synchronized (mAccountList) {
            mAccountList.clear();
            mAccountMap.clear();
            mAccountRegistry.destroy();
            synchronized (mParameterCache) {
                mParameterCache.clear();
            }
            mPublicParameters.clear();
        }
    }

    /**
     * This function destroy all resources associated with the account, including
     * the account setting file to the default value, and the account will not
     * exist even within the application.
     *
     * @param uid an account UID
     */
    public void destroy(String uid) {
        // Persistent settings are removed first, then the in-memory entry; the account is not
        // destroyed or logged out here, only dropped from the list and map.
        CsiAcctUtils.removeAccount(uid);
        synchronized (mAccountList) {
            if (mAccountMap.containsKey(uid)) {
                CsiAcct acct = mAccountMap.get(uid);
                mAccountMap.remove(uid);
                mAccountList.remove(acct);
            }
        }
        // Both caches are shared by all accounts, so removing any one account empties them for
        // every account.
        synchronized (mParameterCache) {
            mParameterCache.clear();
        }
        mPublicParameters.clear();
        mAccountRegistry.notifyConfigurationChanged(uid);
        notifyAccountRemoved(uid);
    }

    /**
     * This function determine whether to always force to use SIP uri transports
     * in place of Tel uri transport even if the destination is a Tel uri.
     *
     * @param uid the UID of an account.
     *
     * @return true if always force to use SIP uri transport for call. Otherwise,
     * return false.
     */
    public boolean forceUseOfSipUri(String uid) {
        return CsiAcctUtils.getBooleanParameter(uid, "force_use_sip_uri");
    }

    /**
     * This function retrieves an account based on the account UID.
     *
     * @param uid the UID of the account to be returned.
     *
     * @return a CsiAcct object with the UID specified, null in case the account
     * does not exist.
     */
    public CsiAcct getAccount(String uid) {
        // A null or empty uid means "the default account", the first in insertion order, or null
        // when there are no accounts.
        if (uid == null || uid.length() == 0) {
            synchronized (mAccountList) {
                if (mAccountList.size() > 0) {
                    return mAccountList.get(0);
                }
            }
            return null;
        }
        synchronized (mAccountList) {
            return mAccountMap.get(uid);
        }
    }

    /**
     * This function gets the Account associated with a given IsiService object.
     *
     * @param service a valid IsiService object
     *
     * @return the Account associated the given IsiService object or null if no
     * such Account exists.
     */
    public CsiAcct getAccountByIsiService(IsiService service) {
        synchronized (mAccountList) {
            for (CsiAcct acct : mAccountList) {
                if (service == acct.getIsiService()) {
                    return acct;
                }
            }
            return null;
        }
    }

    /**
     * this method get an account domain based on the account uid
     *
     * @param uid an account UID
     *
     * @return a domain which associated with an account or null if domain does not
     * exist
     */
    public String getAccountDomainByUid(final String uid) {
        return CsiAcctUtils.getStringParameter(uid, "domain");
    }

    /** this method get an account uid based on the account uri */
    public String getAccountUidByUri(Uri uri) {
        if (uri != null) {
            // For a uri such as "sip:alice" this returns "alice"; the whole scheme-specific part
            // is taken, so any "@host" stays in the uid.
            return uri.getSchemeSpecificPart();
        }
        return null;
    }

    /**
     * This function returns a list of all Accounts.
     *
     * @return a list containing all existing CsiAcct objects.
     */
    public List<CsiAcct> getAllAccounts() {
        // Returns a snapshot copy, so callers can iterate without the lock and without seeing
        // later adds or removes.
        List<CsiAcct> acctList = new ArrayList<>();
        synchronized (mAccountList) {
            acctList.addAll(mAccountList);
        }
        return acctList;
    }

    /**
     * This function returns a list of all account UIDs.
     *
     * @return a list of the UID's.
     */
    public List<String> getAllAccountUids() {
        List<String> uidList = new ArrayList<>();
        synchronized (mAccountList) {
            for (CsiAcct acct : mAccountList) {
                uidList.add(acct.getUid());
            }
        }
        return uidList;
    }

    /**
     * This function return the default account.
     *
     * @return the first account in the account list or null if no account
     * exists.
     */
    public CsiAcct getDefaultAccount() {
        final List<CsiAcct> acctList = getAllAccounts();
        if (acctList != null && acctList.size() > 0) {
            return acctList.get(0);
        }
        return null;
    }

    /**
     * This function returns the account parameter cache. It is used internally
     * to improve account parameter retrieval performance.
     */
    protected Bundle getParameterCache() {
        return mParameterCache;
    }

    /**
     * This function returns the public parameters of an account.
     */
    public Bundle getPublicParameters() {
        // A copy is returned so callers cannot change the shared cache; the copy is shallow, so
        // mutable values inside it stay shared.
        return (Bundle) mPublicParameters.clone();
    }

    /** returns the remote capability check expiry period in millisecond. */
    public long getRemoteCapabilityExpiry() {
        // The value is stored as a string of seconds and is only filled by updateAccount. If it
        // was never loaded or was cleared, getString gives null and parseInt throws
        // NumberFormatException.
        String timerInSec = mPublicParameters.getString("capability_info_period");
        // The cast to long comes before the multiply so the result is computed in long arithmetic;
        // for example "60" gives 60 * 1000 = 60000 ms.
        long timerInMillis = Integer.parseInt(timerInSec) * (long) ONE_SEC_IN_MILLIS;
        return timerInMillis;
    }

    private void notifyAccountAdded(final String uid) {
        mAccountRegistry.notifyAccountAdded(uid);
    }

    /** notify account is registered/ready for use. */
    public void notifyAccountRegistered(final String uid) {
        final Csi3AcctParam acctParam = new Csi3AcctParam(uid);
        acctParam.registered = true;
        acctParam.activeNetwork = isActiveNetwork();
        // Event code 60 marks registered and 61 marks unregistered or removed. The JSON broadcast
        // goes out even when the uid is unknown, but the per-account transaction event only goes
        // out for a known account.
        Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.ACCOUNT_REGISTERED,
                new Gson().toJson(acctParam));
        CsiAcct acct = getAccount(uid);
        if (acct != null) TransactionMessageCreator.getInstance().sendEvent(acct,
                Csi3Event.ACCOUNT_REGISTERED, acctParam);
    }

    private void notifyAccountRemoved(String uid) {
        Csi3AcctParam acctParam = new Csi3AcctParam(uid);
        acctParam.activeNetwork = isActiveNetwork();
        Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.ACCOUNT_UNREGISTERED,
                new Gson().toJson(acctParam));
        CsiAcct acct = getAccount(uid);
        if (acct != null) TransactionMessageCreator.getInstance().sendEvent(acct,
                Csi3Event.ACCOUNT_UNREGISTERED, acctParam);
    }

    /** notify account is unregistered/not ready for use. */
    public void notifyAccountUnregistered(final String uid) {
        final Csi3AcctParam acctParam = new Csi3AcctParam(uid);
        acctParam.activeNetwork = isActiveNetwork();
        Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.ACCOUNT_UNREGISTERED,
                new Gson().toJson(acctParam));
        final CsiAcct acct = getAccount(uid);
        if (acct != null) {
            TransactionMessageCreator.getInstance().sendEvent(acct,
                    Csi3Event.ACCOUNT_UNREGISTERED, acctParam);
        }
    }

    /** notify account is unregistered/not ready for use, with status and error desc. */
    public void notifyAccountUnregistered(final String uid, final String statusDesc,
                                          final String errorDesc) {
        final Csi3AcctParam acctParam = new Csi3AcctParam(uid);
        acctParam.statusDesc = statusDesc;
        acctParam.errorDesc = errorDesc;
        acctParam.activeNetwork = isActiveNetwork();
        Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.ACCOUNT_UNREGISTERED,
                new Gson().toJson(acctParam));
        final CsiAcct acct = getAccount(uid);
        if (acct != null) {
            TransactionMessageCreator.getInstance().sendEvent(acct,
                    Csi3Event.ACCOUNT_UNREGISTERED, acctParam);
        }
    }

    public void notifyVoicemailUpdate(final int newVoicemailCount, final int unreadVoicemailCount) {
        mAccountRegistry.notifyVoicemailUpdate(newVoicemailCount, unreadVoicemailCount);
    }

    public void notifyServiceStatus(final int serviceStatusValue) {
        mAccountRegistry.notifyServiceStatus(serviceStatusValue);
    }

    /**
     * The listener is added first, then sent the current state, so it gets a full snapshot. With
     * no accounts it receives a single unregistered call with a null uid.
     */
    public void registerListener(IAccountListener listener) {
        mAccountRegistry.addListener(listener);

        final List<CsiAcct> acctList = getAllAccounts();
        if (acctList.isEmpty()) {
            try {
                listener.onAccountUnRegistered(null);
            } catch (RemoteException e) {
                D2Log.e(LOG_TAG, "onAccountUnRegister failed to notify");
            }
            return;
        }

        for (CsiAcct acct : acctList) {
            try {
                // A RemoteException for one callback is only logged; the loop goes on so the
                // listener still hears about the other accounts.
                listener.onConfigurationStateChanged(acct.getUid());
            } catch (RemoteException e) {
                D2Log.e(LOG_TAG, "onConfigurationStateChanged failed to notify");
            }

            // state 5 is the registered/ready state
            if (acct.getState() == IsiService.STATE_ACTIVE) {
                try {
                    listener.onAccountRegistered(acct.getUid());
                } catch (RemoteException e) {
                    D2Log.e(LOG_TAG, "onAccountRegister failed to notify");
                }
            } else {
                try {
                    listener.onAccountUnRegistered(acct.getUid());
                } catch (RemoteException e) {
                    D2Log.e(LOG_TAG, "onAccountUnRegister failed to notify");
                }
            }
        }
    }

    public void unregisterListener(IAccountListener listener) {
        mAccountRegistry.removeListener(listener);
    }

    /**
     * Updates an account.
     *
     * @param uid   the account to be updated.
     * @param reset set to true if the account UE automatically reset after
     *              updating account.
     */
    public synchronized void updateAccount(String uid, boolean reset) {
        // With an empty uid getAccount falls back to the default account. If there is none the
        // call returns early, so an empty uid never creates an account.
        CsiAcct acct = getAccount(uid);
        if (acct == null) {
            if (TextUtils.isEmpty(uid)) {
                return;
            }

            acct = new CsiAcct(uid, CsiService.mContext, PROTOCOL);
            add(uid, acct);
        }

        // Public parameters are reloaded from storage for this uid, replacing those of any other
        // account, because the cache holds only one account's values at a time.
        mPublicParameters.clear();
        mPublicParameters.putAll(CsiAcctUtils.getPublicParameters(uid));
        synchronized (mParameterCache) {
            mParameterCache.clear();
        }

        mAccountRegistry.notifyConfigurationChanged(uid);

        // A reset is only sent for enabled accounts. Auto-provisioned accounts also get a delayed
        // re-provision and their changed flag cleared.
        if (reset && acct.isEnabled()) {
            CsiAcctMessageCreator.getInstance().accountResetCommand(acct);
            if (CsiAcctUtils.isAccountAutoProvisioned(uid)) {
                CsiAcctUtils.sendDelayedReProvision(acct);
                CsiAcctUtils.clearChangedFlag(uid, 0);
            }
        }
    }

    /**
     * This function removes an account.
     *
     * @param uid the account to be removed.
     */
    public synchronized void removeAccount(String uid) {
        final CsiAcct acct = getAccount(uid);
        if (acct != null) {
            mPublicParameters.clear();
            synchronized (mParameterCache) {
                mParameterCache.clear();
            }

            final CsiAcctMessageCreator acctMsgCreator = CsiAcctMessageCreator.getInstance();
            // Logout is queued before destroy so the worker thread runs them in that order. The
            // local entry is then dropped right away, without waiting for either command to run.
            acctMsgCreator.accountLogoutCommand(acct);
            acctMsgCreator.accountDestroyCommand(acct);

            remove(acct.getUid(), acct);
        }
    }

    public boolean isActiveNetwork() {
        ConnectivityManager connManager = (ConnectivityManager) CsiService.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, or a network that is not connected, both count as inactive.
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info != null) {
            return info.isConnected();
        }
        return false;
    }
}
