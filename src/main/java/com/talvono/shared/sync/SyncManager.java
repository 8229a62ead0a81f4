package com.talvono.shared.sync;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.talvono.csi.sdk.AccountUtils;
import com.talvono.database.model.CloudDirectoryData;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.RestfulManager;
import com.talvono.restful.SyncProcQ;
import com.talvono.restful.model.Response;
import com.talvono.restful.model.RestfulError;
import com.talvono.restful.model.abs.AbsContactDetail;
import com.talvono.restful.model.abs.AbsGroup;
import com.talvono.restful.model.abs.AbsMember;
import com.talvono.restful.model.abs.AbsResponse;
import com.talvono.restful.model.abs.SyncContactsResponse;
import com.talvono.restful.model.abs.SyncGroupMembersResponse;
import com.talvono.restful.model.abs.SyncGroupsResponse;
import com.talvono.restful.model.account.GetUserResponse;
import com.talvono.restful.model.account.UserItem;
import com.talvono.restful.model.account.UserResponse;
import com.talvono.restful.model.acs.AcsBranchSettingList;
import com.talvono.restful.model.acs.AcsDeviceSettingList;
import com.talvono.restful.model.acs.AcsOuSettingList;
import com.talvono.restful.model.acs.AcsResponse;
import com.talvono.restful.model.acs.AcsSetting;
import com.talvono.restful.model.acs.AcsSystemSettingList;
import com.talvono.restful.model.acs.AcsUserSettingList;
import com.talvono.restful.model.acs.BranchSettingListResponse;
import com.talvono.restful.model.acs.DeviceSettingListResponse;
import com.talvono.restful.model.acs.OuSettingListResponse;
import com.talvono.restful.model.acs.SystemSettingListResponse;
import com.talvono.restful.model.acs.UserSettingListResponse;
import com.talvono.restful.model.branch.BranchItem;
import com.talvono.restful.model.branch.BranchResponse;
import com.talvono.restful.model.branch.GetBranchResponse;
import com.talvono.restful.model.branch.GetSingleBranchResponse;
import com.talvono.restful.model.branch.SyncBranchResponse;
import com.talvono.restful.model.cx.AcdItem;
import com.talvono.restful.model.cx.AcdSettingListResponse;
import com.talvono.restful.model.cx.GetAcdListResponse;
import com.talvono.restful.model.directLine.DirectLineItem;
import com.talvono.restful.model.directLine.DirectLineResponse;
import com.talvono.restful.model.directLine.GetDirectLineResponse;
import com.talvono.restful.model.ou.GetOuResponse;
import com.talvono.restful.model.ou.OuItem;
import com.talvono.restful.model.ou.OuResponse;
import com.talvono.restful.model.sns.GetPushNotificationListResponse;
import com.talvono.restful.model.sns.PushNotificationItem;
import com.talvono.restful.model.sns.SnsResponse;
import com.talvono.restful.model.sns.UpdatePushNotificationResponse;
import com.talvono.restful.task.acs.SyncSettingsTask;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxBranchDbHelper;
import com.talvono.shared.dbUtils.EvoxBranchGroupDbHelper;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.dbUtils.EvoxGroupDbHelper;
import com.talvono.shared.dbUtils.EvoxNotificationDbHelper;
import com.talvono.shared.dbUtils.EvoxSettingDbHelper;
import com.talvono.shared.model.BranchGroupInfo;
import com.talvono.shared.model.BranchInfo;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.model.GroupInfo;
import com.talvono.shared.model.UserAction;
import com.talvono.shared.setting.SettingManager;
import com.talvono.shared.utils.AnalyticsUtils;
import com.talvono.shared.utils.PrefSettingUtils;
import com.talvono.shared.utils.SharedVariables;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class SyncManager {
    private static final String TAG = SyncManager.class.getSimpleName();

    /**
     * Set to true whenever contacts, branches, groups or group members are stored. syncRoutine's
     * final listener sends the branch-family broadcast only when it is true, then resets it to
     * false on both success and failure, so each routine reports only the updates stored since the
     * previous routine ended.
     */
    private boolean mBranchFamiliyHasUpdates = false;
    // for quick access to existing contacts, we're keeping track client-id's and the row-ids.
    private HashMap<String, String> mContactDetailMap = new HashMap<String, String>();
    /**
     * Maps a contact key to the local contact row id. The constructor fills it from the database,
     * storeContacts adds the row ids of newly inserted contacts, and a hit there turns an insert
     * into an update.
     */
    private HashMap<String, String> mContactMap = new HashMap<String, String>();
    /**
     * Caches the last contact-detail sync etag per branch id so later syncs of the same branch
     * skip the database read. A null branch id is never stored here, so syncs without a branch id
     * always read the etag from the database.
     */
    private HashMap<String, String> mBranchContactDetailSyncEtagMap = new HashMap<String, String>();
    // hashmap key=groupType, value=hashmap which consists of settingId/rowId key/value pair
    private HashMap<String, HashMap<String, String>> mSettingMap = new HashMap<String, HashMap<String, String>>();
    /**
     * Server branch id to local branch row id. storeBranches fills it on a miss from the database
     * and from insert results, and getBranch adds the row it inserts for the account's own branch.
     */
    private HashMap<String, String> mBranchMap = new HashMap<String, String>();
    /**
     * Group id to local group row id for storeGroups. It starts empty, so the first sight of each
     * group costs one database lookup.
     */
    private HashMap<String, String> mGroupMap = new HashMap<String, String>();
    /**
     * Member id to local member row id for storeGroupMembers. It is keyed by member id alone, not
     * by group.
     */
    private HashMap<String, String> mMemberMap = new HashMap<String, String>();
    /**
     * Branch-group id to row id, used only by storeBranchGroups. It is kept apart from mGroupMap
     * because branch groups are looked up through their own helper, mBranchGroupDbHelper.
     */
    private HashMap<String, String> mBranchGroupMap = new HashMap<String, String>();
    /**
     * Member id to row id for members of branch groups, filled by storeBranchGroupMembers.
     */
    private HashMap<String, String> mBranchMemberMap = new HashMap<String, String>();
    /**
     * Group sync etag per branch id. It is read before the database in syncGroupsWithObs and
     * syncGroupsWithCallback and updated after each stored page in processSyncGroupsResponse.
     */
    private HashMap<String, String> mBranchGroupSyncEtagMap = new HashMap<String, String>();
    /**
     * Member sync etag keyed by group id rather than branch id. processSyncBranchGroupMemberQueue
     * reads it, and processGroupMemebersResponse updates it after each stored page.
     */
    private HashMap<String, String> mBranchGroupMemberSyncEtagMap = new HashMap<String, String>();

    private Context mContext;
    /**
     * Account for every request. updateAccount replaces it, and the content observer reloads it
     * whenever data under the directory URI changes. Several worker threads check it for null and
     * stop or empty their queue when it is null.
     */
    private EvoxAccount mAccount;
    /**
     * Base URL for every request: the default server address, or the subdomain URL once the
     * account or a getOu response supplies a subdomain.
     */
    private String mBaseUrl;
    /**
     * Access token sent with each request; it changes only in the constructor and in
     * updateAccount.
     */
    private String mAuthToken;
    private RestfulManager mRestfulMgr;
    /**
     * Observer registered by initObserver; it is held here so clear() can unregister it.
     */
    private ContactContentObserver mContactObserver;
    /**
     * Public flag that syncRoutine's final listener sets to false on success and on failure;
     * nothing in this class sets it to true.
     */
    public boolean isSyncing;
    /**
     * Etag of the last ACD list page. It is kept only in memory, so each new SyncManager starts
     * ACD syncing with a null token.
     */
    private String mAcdListSyncEtag;

    /**
     * The helpers below wrap one table family each and build the content-provider operations that
     * the store methods batch.
     */
    private EvoxContactDetailDbHelper mContactDetailDbHelper;
    private EvoxSettingDbHelper mSettingDbHelper;
    private EvoxGroupDbHelper mGroupDbHelper;
    private EvoxBranchGroupDbHelper mBranchGroupDbHelper;
    private EvoxBranchDbHelper mBranchDbHelper;
    /**
     * Aggregating queue for startFirstTimeSync, which always replaces it, and for syncRoutine,
     * which creates it once and resets it when it still holds listeners.
     */
    private SyncProcQ mSyncProcQ;
    /**
     * Contact ids whose avatar must be fetched. storeContacts fills it and
     * processDownloadContactAvatarQueue drains it one entry at a time; both synchronize on the
     * queue itself.
     */
    private Queue<String> mContactNeedDownloadAvatarQueue = new LinkedList<>();
    /**
     * Pending contact syncs for branches other than the account's own, in branch-table order. The
     * queue object is also the lock that guards building and draining it.
     */
    private Queue<BranchContactSyncObj> mBranchContactSyncQueue = new LinkedList<>();
    /**
     * Pending group syncs for other branches; drained only after the contact queue is empty.
     */
    private Queue<BranchGroupSyncObj> mBranchGroupSyncQueue = new LinkedList<>();
    /**
     * Pending member syncs for groups left dirty by group sync; drained only after the group queue
     * is empty.
     */
    private Queue<BranchGroupMemberSyncObj> mBranchGroupMemberSyncQueue = new LinkedList<>();
    /**
     * Guards the public syncSettings against re-entry. It is set when a settings round starts and
     * cleared only by that round's aggregate listener, so a round that never reports back keeps
     * every later call out.
     */
    private boolean syncSettingsLock;
    /**
     * Aggregating queue for the five settings requests of the current round; each round gets a new
     * one.
     */
    private SyncProcQ mSyncSettingQ;

    /**
     * Needs a non-null account, since it reads subDomain and accessToken directly. The id-to-row
     * maps are built from the database before any sync starts so the first page of results already
     * matches existing rows.
     */
    public SyncManager(Context context, EvoxAccount account, boolean initObserver) {
        mRestfulMgr = RestfulManager.getInstance(context);
        mContext = context;
        mAccount = account;
        mBaseUrl = SharedVariables.mServerAddress;
        // A non-empty subdomain is written back to the account row and switches every request to
        // that subdomain's server URL; otherwise the default address is kept.
        if(!TextUtils.isEmpty(mAccount.subDomain)) {
            EvoxAccountDbHelper.updateEvoxAccountSubDomain(mContext.getContentResolver(), mAccount, mAccount.subDomain);
            D2Log.d(TAG, "constructor subDomain:" + mAccount.subDomain);
            mBaseUrl = SharedVariables.getServerURL(mAccount.subDomain);
        }
        D2Log.d(TAG, "subDomain mBaseUrl:" + mBaseUrl);
        mAuthToken = account.accessToken;

        mContactDetailDbHelper = new EvoxContactDetailDbHelper(context);
        mContactDetailDbHelper.buildContactDetailIdMap(mAccount, mContactDetailMap);
        mContactDetailDbHelper.buildContactIdMap(mAccount, mContactMap);
        // All five setting types are seeded with empty maps before buildSettingIdMap fills them,
        // so storeSettings can call get(settingType) for any of these types without a null check.
        mSettingMap.put("vnd.android.cursor.item/system_setting", new HashMap<>());
        mSettingMap.put("vnd.android.cursor.item/ou_setting", new HashMap<>());
        mSettingMap.put("vnd.android.cursor.item/branch_setting", new HashMap<>());
        mSettingMap.put("vnd.android.cursor.item/user_setting", new HashMap<>());
        mSettingMap.put("vnd.android.cursor.item/device_setting", new HashMap<>());
        mSettingDbHelper = new EvoxSettingDbHelper(context);
        mSettingDbHelper.buildSettingIdMap(mAccount, mSettingMap);
        mGroupDbHelper = new EvoxGroupDbHelper(context);
        mBranchGroupDbHelper = new EvoxBranchGroupDbHelper(context);
        mBranchDbHelper = new EvoxBranchDbHelper(context);

        // initiate content observer here
        if(initObserver) {
            // The observer is optional; clear() unregisters it.
            initObserver();
        }
    }

    /**
     * Listens to the directory content URI and every URI below it (the true argument). Each change
     * reloads mAccount, so account fields such as branch name, direct line or HQ flag written by
     * the helper calls in this class reach later code through this path.
     */
    public void initObserver() {
        mContactObserver = new ContactContentObserver();
        mContext.getContentResolver().registerContentObserver(CloudDirectoryData.CONTENT_URI, true, mContactObserver);
    }

    /**
     * After the first call the field is null, so further calls do nothing.
     */
    public void clear() {
        // unregister content observer here
        if(mContactObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mContactObserver);
            mContactObserver = null;
        }
    }

    /**
     * Tells whether the access token should be refreshed because fewer than 90 days of its
     * lifetime remain. It reads only the account fields and the clock and sends no request.
     */
    public boolean needRefreshToken() {
        long timestamp = System.currentTimeMillis();

        long expiredTimestamp = 0;
        try {
            // tokenTimestamp is compared with System.currentTimeMillis, so it is in milliseconds;
            // expires_in is parsed as seconds and multiplied by 1000. A non-numeric expires_in
            // leaves expiredTimestamp at 0.
            expiredTimestamp = mAccount.tokenTimestamp + Long.parseLong(mAccount.expires_in)*1000;
        } catch (NumberFormatException e) {
            // do nothing for now
        }
        boolean refreshNeeded = false;
        // Only a positive lifetime makes expiredTimestamp exceed tokenTimestamp, so a lifetime of
        // 0, a negative one or a parse failure returns false. Example: a token with expires_in
        // 15552000 (180 days) issued 100 days ago has 6,912,000,000 ms left, below 7,776,000,000,
        // so a refresh is needed; at 50 days old 130 days remain and it is not.
        if(expiredTimestamp > mAccount.tokenTimestamp) {
            // refresh when less than 90 days remain
            refreshNeeded = ((expiredTimestamp - timestamp) < 7776000000L);
            D2Log.d(TAG, "expired date:" + new Date(expiredTimestamp) + " expires_in:" + mAccount.expires_in + " expired:" + refreshNeeded);
        }
        return refreshNeeded;
    }

    /**
     * Swaps the account and token for later requests. mBaseUrl keeps its value until
     * checkServerURL or getOu changes it.
     */
    public void updateAccount(EvoxAccount account) {
        mAccount = account;
        mAuthToken = account.accessToken;
    }

    /**
     * Sets the branch-contact syncing preference before starting; processSyncBranchContactHandler
     * clears it once this sync completes or fails.
     */
    public void syncContacts(SyncProcQ procObserver, String branchId) {
        PrefSettingUtils.setBranchContactSyncing(mContext, true);
        syncContactsWithObs(procObserver, branchId);
    }

    /**
     * Resolves the contact-detail etag from the per-branch cache, then from the database, and
     * caches a non-empty database value for non-null branches. Example: the first call for branch
     * B reads the database; after a page is stored, processSyncContactsResponse puts the new etag
     * in the cache, so the next call for B skips the database.
     */
    public void syncContactsWithObs(SyncProcQ procObserver, String branchId) {
        // get sync ETag
        String eTag = null;
        if(branchId != null) {
            eTag = mBranchContactDetailSyncEtagMap.get(branchId);
        }
        if(TextUtils.isEmpty(eTag)) {
            eTag = mContactDetailDbHelper.getContactDetailSyncEtag(mAccount, branchId);
            if(!TextUtils.isEmpty(eTag) && branchId != null) {
                mBranchContactDetailSyncEtagMap.put(branchId, eTag);
            }
        }
        syncContacts(eTag, procObserver, branchId);
    }

    /**
     * Sets the branch-group syncing preference before starting; processSyncBranchGroupHandler
     * clears it when the sync ends.
     */
    public void syncGroups(SyncProcQ procObserver, String branchId) {
        PrefSettingUtils.setBranchGroupSyncing(mContext, true);
        syncGroupsWithObs(procObserver, branchId);
    }

    /**
     * Same two-level etag lookup as syncContactsWithObs, using the group etag cache and the group
     * table.
     */
    public void syncGroupsWithObs(SyncProcQ procObserver, String branchId) {
        // get sync ETag
        String eTag = null;
        if(branchId != null) {
            eTag = mBranchGroupSyncEtagMap.get(branchId);
        }
        if(TextUtils.isEmpty(eTag)) {
            eTag = mGroupDbHelper.getGroupSyncEtag(mAccount, branchId);
            if(!TextUtils.isEmpty(eTag) && branchId != null) {
                mBranchGroupSyncEtagMap.put(branchId, eTag);
            }
        }
        syncGroups(eTag, procObserver, branchId);
    }

    /**
     * Unlike contacts and groups, the branch-group etag has no in-memory cache and is read from
     * the database on every call.
     */
    public void syncBranchGroups(SyncProcQ procObserver, String branchId) {
        // get sync ETag
        String eTag = mBranchGroupDbHelper.getBranchGroupSyncEtag(mAccount, branchId);
        syncBranchGroups(eTag, procObserver, branchId);
    }

    /**
     * Sets the branch syncing preference that isSyncingBranches reports. It is cleared when the
     * member queue drains, or at once when the branch table is empty.
     */
    public void  syncBranches(SyncProcQ procObserver) {
        // get sync ETag
        PrefSettingUtils.setBranchSyncing(mContext, true);
        String eTag = mBranchDbHelper.getBranchSyncEtag(mAccount);
        syncBranches(eTag, procObserver);
    }

    /**
     * Reads the preference, so the answer is shared with any other component reading the same
     * preference.
     */
    public boolean isSyncingBranches() {
        return PrefSettingUtils.isBranchSyncing(mContext);
    }
    /**
     * Moves queue building off the calling thread, which is a response callback in syncBranches,
     * because building reads every branch from the database.
     */
    private void syncBranchContactsAndGroupsHandler(SyncProcQ procObserver) {
        Runnable runnable = new Runnable() {
            public void run() {
                syncBranchContactsAndGroups(procObserver);
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Builds the contact and group queues for every branch except the account's own and deleted
     * ones, then starts the first contact sync. The own branch is skipped because
     * startFirstTimeSync and syncRoutine sync it directly.
     */
    private void syncBranchContactsAndGroups(SyncProcQ procObserver) {
        synchronized (mBranchContactSyncQueue) {
            ArrayList<BranchInfo> branches = mBranchDbHelper.getAllBranches(mAccount);
            for (int i = 0; i < branches.size(); i++) {
                BranchInfo branchInfo = branches.get(i);
                if (!TextUtils.equals(branchInfo.branch_id, mAccount.branchId) && !branchInfo.deleted) {
                    {
                        // The callback is added to procObserver before its request is sent, so the
                        // observer holds a listener for every queued branch from the start rather
                        // than only for the one being processed.
                        ResponseListener<AbsResponse> restGetListener = createSyncContactsCallback(procObserver, branchInfo.branch_id);
                        if (procObserver != null) {
                            procObserver.add(restGetListener);
                        }
                        // Each branch gets both a contact entry and a group entry; the group
                        // entries wait until every contact entry is done.
                        mBranchContactSyncQueue.add(new BranchContactSyncObj(branchInfo.branch_id, restGetListener));
                    }
                    {
                        ResponseListener<AbsResponse> restGetListener = createSyncGroupsCallback(procObserver, branchInfo.branch_id);
                        if (procObserver != null) {
                            procObserver.add(restGetListener);
                        }
                        mBranchGroupSyncQueue.add(new BranchGroupSyncObj(branchInfo.branch_id, restGetListener));
                    }
                }
            }
            D2Log.d(TAG,"syncBranchContactsAndGroups mBranchContactSyncQueue size:" + mBranchContactSyncQueue.size());
            // Only an empty branch table clears the branch-syncing flag here. If branches exist
            // but all are the own branch or deleted, the queues stay empty and draining runs
            // straight through to the member queue, which clears the flag itself.
            if (branches.size() == 0) {
                PrefSettingUtils.setBranchSyncing(mContext, false);
            }
            // Starts the first branch; each later branch is started by the completion of the one
            // before it.
            processSyncBranchContactQueue(procObserver);
        }
    }

    /**
     * Reached at the end of every contact sync, successful or failed, including the own branch's
     * sync. On a new thread it clears the contact-syncing flag and takes the next queued branch; a
     * null account stops it.
     */
    private void processSyncBranchContactHandler(String branchId, SyncProcQ procObserver) {
        Runnable runnable = new Runnable() {
            public void run() {
                if (mAccount == null) {
                    return;
                }
                PrefSettingUtils.setBranchContactSyncing(mContext, false);
                processSyncBranchContactQueue(procObserver);
            }
        };
        (new Thread(runnable)).start();
    }

    /**
     * Synchronized on the manager and on the queue, so only one thread dequeues at a time. Each
     * call takes one branch and runs its request on a new thread; that request's completion calls
     * back through processSyncBranchContactHandler. An empty queue ends the contact phase: avatar
     * downloads start and the group queue begins. A null account empties the queue and stops the
     * chain.
     */
    private synchronized void processSyncBranchContactQueue(SyncProcQ procObserver) {
        synchronized (mBranchContactSyncQueue) {
            if (mAccount == null) {
                mBranchContactSyncQueue.clear();
                return;
            }
            if (!mBranchContactSyncQueue.isEmpty()) {
                BranchContactSyncObj syncObj = mBranchContactSyncQueue.remove();
                // An entry with an empty branch id is removed without sending a request.
                if (!TextUtils.isEmpty(syncObj.branchId)) {
                    D2Log.d(TAG, "processSyncBranchContactQueue syncContacts for branchId:" + syncObj.branchId + " size:" + mBranchContactSyncQueue.size());
                    PrefSettingUtils.setBranchContactSyncing(mContext, true);
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Entries built in syncBranchContactsAndGroups carry a callback
                            // already registered with the observer. Without one,
                            // syncContactsWithObs builds its own callback and registers nothing,
                            // since it passes a null observer.
                            if (syncObj.callback != null) {
                                syncContactsWithCallback(syncObj.callback, syncObj.branchId);
                            } else {
                                syncContactsWithObs(null, syncObj.branchId);
                            }
                        }
                    });
                    t.start();
                }
            }else {
                // The avatar chain runs on its own thread, so the group queue starts at once
                // without waiting for downloads.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        kickOffDownloadAvatar();
                    }
                });
                t.start();
                // start to process branch group
                processSyncBranchGroupQueue();
            }
        }
    }

    /**
     * Starts one or five download chains depending on the queue size. Example: 12 waiting ids
     * start five chains that share the queue; exactly 5 waiting ids start only one chain, which
     * handles them in turn.
     */
    private void kickOffDownloadAvatar() {
        D2Log.d(TAG, "kickOffDownloadAvatar, try processDownloadContactAvatarQueue:" + mContactNeedDownloadAvatarQueue.isEmpty());
        // start to process contact with avatar
        if(mContactNeedDownloadAvatarQueue.size()>5) {
            // Five separate handlers, each starting a chain that continues through the download
            // callbacks, so up to five avatars are fetched at the same time.
            processDownloadContactAvatarHandler();
            processDownloadContactAvatarHandler();
            processDownloadContactAvatarHandler();
            processDownloadContactAvatarHandler();
            processDownloadContactAvatarHandler();
        } else {
            processDownloadContactAvatarHandler();
        }
    }

    /**
     * Each handler thread deals with one queue entry. The download's callbacks start another
     * handler, so every chain started here keeps taking entries until the queue is empty.
     */
    private void processDownloadContactAvatarHandler() {
        Runnable runnable = new Runnable() {
            public void run() {
                if (mAccount == null) {
                    return;
                }
                processDownloadContactAvatarQueue();
            }
        };
        (new Thread(runnable)).start();
    }

    /**
     * Checks the account through the database instead of mAccount; when none is found the whole
     * queue is emptied. The lock on the queue also keeps storeContacts from adding while an entry
     * is being taken.
     */
    private synchronized void processDownloadContactAvatarQueue() {
        synchronized (mContactNeedDownloadAvatarQueue) {
            EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(mContext, "");
            if (account == null) {
                mContactNeedDownloadAvatarQueue.clear();
                return;
            }

            if (!mContactNeedDownloadAvatarQueue.isEmpty()) {
                // The head is only peeked until the contact lookup finishes, and both outcomes
                // then remove it, so a contact that is no longer stored is dropped rather than
                // retried.
                String contactId = mContactNeedDownloadAvatarQueue.peek();
                CloudDirectoryInfo contactInfo = EvoxContactDetailDbHelper.getContact(mContext, contactId, false);
                if(contactInfo != null) {
                    mContactNeedDownloadAvatarQueue.remove();
                    // An empty id is removed from the queue without a download.
                    if(!TextUtils.isEmpty(contactId)) {
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                downloadContactAvatar(contactId);
                            }
                        });
                        t.start();
                    }
                } else {
                    // it's no longer in the database.
                    mContactNeedDownloadAvatarQueue.remove();
                    D2Log.e(TAG, "processDownloadContactAvatarQueue Not in database? contactId:" + contactId);
                }
            }
        }
    }

    /**
     * Re-reads the contact on the download thread and returns without a request if it has
     * disappeared since it was taken from the queue. The avatar URL comes from the stored row, not
     * from the sync response.
     */
    private void downloadContactAvatar(final String userId) {
        final CloudDirectoryInfo contactInfo = EvoxContactDetailDbHelper.getContact(mContext, userId, false);
        if(contactInfo == null) {
            D2Log.e(TAG, "downloadContactsAvatar no contact. userId:" + userId);
            return;
        }
        final String avatarUrl = contactInfo.mAvatarURL;
        mRestfulMgr.getUserPhoto(new ResponseListener<Bitmap>() {
            @Override
            public void onResponse(Response<Bitmap> response) {
                // The bitmap body is written back against the same id used for the lookup.
                mContactDetailDbHelper.updateContactAvatar(userId, response.getBody());
                // continue to download avatar for others as we don't care if failed.
                processDownloadContactAvatarHandler();
            }
            @Override
            public void onError(RestfulError error) {
                D2Log.e(TAG, "downloadContactsAvatar " + avatarUrl + " mContactNeedDownloadAvatarQueue err:" +
                        error.getMessage());
                // continue to download avatar for others as we don't care if failed.
                processDownloadContactAvatarHandler();
            }
        }, avatarUrl, mAuthToken);
    }

    /**
     * Group-queue counterpart of processSyncBranchContactHandler: clears the group-syncing flag on
     * a new thread and takes the next branch, unless the account is null.
     */
    private void processSyncBranchGroupHandler(String branchId) {
        Runnable runnable = new Runnable() {
            public void run() {
                if (mAccount == null) {
                    return;
                }
                PrefSettingUtils.setBranchGroupSyncing(mContext, false);
                processSyncBranchGroupQueue();
            }
        };
        (new Thread(runnable)).start();
    }

    /**
     * Same pattern as the contact queue: one branch per call with its request on a new thread, and
     * completion returning through processSyncBranchGroupHandler. An empty queue starts the member
     * queue, which by then holds the dirty groups found for each branch.
     */
    private synchronized void processSyncBranchGroupQueue() {
        synchronized (mBranchGroupSyncQueue) {
            if (mAccount == null) {
                mBranchGroupSyncQueue.clear();
                return;
            }
            if (!mBranchGroupSyncQueue.isEmpty()) {
                BranchGroupSyncObj syncObj = mBranchGroupSyncQueue.remove();
                // An entry with an empty branch id is removed without a request.
                if (!TextUtils.isEmpty(syncObj.branchId)) {
                    D2Log.d(TAG, "processSyncBranchGroupQueue syncGroups for branchId:" + syncObj.branchId + " size:" + mBranchGroupSyncQueue.size());
                    PrefSettingUtils.setBranchGroupSyncing(mContext, true);
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A queued callback is already registered with the observer; otherwise
                            // syncGroupsWithObs builds one with no observer.
                            if (syncObj.callback != null) {
                                syncGroupsWithCallback(syncObj.callback, syncObj.branchId);
                            } else {
                                syncGroupsWithObs(null, syncObj.branchId);
                            }
                        }
                    });
                    t.start();
                }
            }else {
                // start to process branch group member
                processSyncBranchGroupMemberQueue();
            }
        }
    }

    /**
     * Member-queue counterpart of the two handlers above; groupId is only passed through.
     */
    private synchronized void processSyncBranchGroupMemberHandler(String groupId) {
        Runnable runnable = new Runnable() {
            public void run() {
                if (mAccount == null) {
                    return;
                }
                PrefSettingUtils.setBranchGroupMemberSyncing(mContext, false);
                processSyncBranchGroupMemberQueue();
            }
        };
        (new Thread(runnable)).start();
    }

    /**
     * The last stage of the branch-family chain. The branch id is read from the stored group
     * rather than from the queue entry, because entries made without an observer carry only a
     * group id. When the queue is empty the whole chain is finished and the branch-syncing flag is
     * cleared.
     */
    private synchronized void processSyncBranchGroupMemberQueue() {
        synchronized (mBranchGroupMemberSyncQueue) {
            if (mAccount == null) {
                mBranchGroupMemberSyncQueue.clear();
                return;
            }
            if (!mBranchGroupMemberSyncQueue.isEmpty()) {
                BranchGroupMemberSyncObj syncObj = mBranchGroupMemberSyncQueue.remove();
                if (!TextUtils.isEmpty(syncObj.groupId)) {
                    // A group no longer found in the database is dropped without a request.
                    final GroupInfo groupInfo = EvoxGroupDbHelper.getGroupInfo(mContext, mAccount, syncObj.groupId);
                    if (groupInfo != null) {
                        D2Log.d(TAG, "processSyncBranchGroupMemberQueue syncGroupMemebers for branchId:" + groupInfo.branch_id + " groupId:" + syncObj.groupId + " size:" + mBranchGroupMemberSyncQueue.size());
                        PrefSettingUtils.setBranchGroupMemberSyncing(mContext, true);
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Member etags are cached per group id; on a miss the database
                                // value is used and, when non-empty, cached for the next round.
                                String etag = mBranchGroupMemberSyncEtagMap.get(syncObj.groupId);
                                if (TextUtils.isEmpty(etag)) {
                                    etag = mGroupDbHelper.getGroupMemberSyncEtag(mAccount, syncObj.groupId, groupInfo.branch_id);
                                    if (!TextUtils.isEmpty(etag)) {
                                        mBranchGroupMemberSyncEtagMap.put(syncObj.groupId, etag);
                                    }
                                }
                                // With a queued callback the request reports to the observer that
                                // registered it; without one a new callback is built with a null
                                // observer.
                                if (syncObj.callback != null) {
                                    syncGroupMemebersWithCallback(syncObj.callback, etag, syncObj.groupId, groupInfo.branch_id);
                                } else {
                                    syncGroupMemebers(null, etag, syncObj.groupId, groupInfo.branch_id);
                                }
                            }
                        });
                        t.start();
                    }
                }
            } else {
                PrefSettingUtils.setBranchSyncing(mContext, false);
            }
        }
    }

    /**
     * Records user-setting data version 1 once a settings round has completed, which lets
     * getUserSettingSyncEtag start returning the stored etag.
     */
    private void updateUserSettingDataVersion() {
        PrefSettingUtils.setUserSettingDataVersion(mContext, 1);
    }

    /**
     * Returns the stored user-setting etag only once the data version is 1; before that it returns
     * an empty string. Example: on first install the version is not 1, so user settings are
     * requested with an empty token even if an etag row exists.
     */
    private String getUserSettingSyncEtag() {
        String result = "";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        if(preferences != null) {
            int userSettingDataVersion = PrefSettingUtils.getUserSettingDataVersion(mContext);
            if(1 == userSettingDataVersion) {
                result = mSettingDbHelper.getSettingSyncEtag(mAccount, "vnd.android.cursor.item/user_setting_sync");
            }
        }
        return result;
    }

    public synchronized void syncSettings(SyncProcQ procObserver) {
        // A second call while a round is running returns at once without adding a listener to
        // procObserver.
        if(syncSettingsLock) return;
        syncSettingsLock = true;
        // Each round gets a new queue; the five per-type listeners added by the private
        // syncSettings all register on it.
        mSyncSettingQ = new SyncProcQ("syncSettings");
        // setting types: 1=ou, 2=branch, 3=user, 4=system, 5=device
        String eTag = mSettingDbHelper.getSettingSyncEtag(mAccount, "vnd.android.cursor.item/ou_setting_sync");
        // Each type reads its etag from its own row, named after the type with a _sync suffix; the
        // user type goes through getUserSettingSyncEtag instead.
        syncSettings(SyncSettingsTask.SyncType.OU_SETTING, eTag, mSyncSettingQ);
        eTag = mSettingDbHelper.getSettingSyncEtag(mAccount, "vnd.android.cursor.item/branch_setting_sync");
        syncSettings(SyncSettingsTask.SyncType.BRANCH_SETTING, eTag, mSyncSettingQ);
        // An empty value here is still passed on as the user-setting sync token.
        eTag = getUserSettingSyncEtag();
        syncSettings(SyncSettingsTask.SyncType.USER_SETTING, eTag, mSyncSettingQ);
        eTag = mSettingDbHelper.getSettingSyncEtag(mAccount, "vnd.android.cursor.item/system_setting_sync");
        syncSettings(SyncSettingsTask.SyncType.SYSTEM_SETTING, eTag, mSyncSettingQ);
        eTag = mSettingDbHelper.getSettingSyncEtag(mAccount, "vnd.android.cursor.item/device_setting_sync");
        syncSettings(SyncSettingsTask.SyncType.DEVICE_SETTING, eTag, mSyncSettingQ);

        // Aggregate listener for the round. On success it syncs availability, releases the lock,
        // applies SIP provisioning and the greeting, forwards the result and then raises the data
        // version.
        ResponseListener restGetListener = new ResponseListener() {
            @Override
            public void onResponse(Response response) {
                D2Log.d(TAG, "All sync settings completed.");
                // Runs only after all five types are stored, since syncAvailability reads device
                // availability and postSyncSettings reads the provisioning bundle from the
                // settings table.
                syncAvailability();
                syncSettingsLock = false;
                // get SIP provision bundle
                postSyncSettings();
                if(procObserver != null) {
                    procObserver.callback.onResponse(this, response);
                }
                // Raised last and only on success; after an error the version stays, so the next
                // round again requests user settings with an empty token.
                updateUserSettingDataVersion();
            }
            @Override
            public void onError(RestfulError error) {
                // Releasing the lock on error lets the next call start a fresh round.
                syncSettingsLock = false;
                if(procObserver != null) {
                    procObserver.callback.onError(this, error);
                }
            }
        };
        // Registering with the caller's observer lets this one listener stand for all five types
        // in the caller's run.
        if(procObserver != null) {
            procObserver.add(restGetListener);
        }
        mSyncSettingQ.startToObserveResult(restGetListener);
    }

    /**
     * Pushes the local availability preference to the server when it has not yet been marked in
     * sync and differs from the device availability stored with the settings. Nothing is sent when
     * they already agree.
     */
    public void syncAvailability() {
        boolean availabilityInSync = PrefSettingUtils.isSyncAvailability(mContext);
        if(!availabilityInSync && (mSettingDbHelper != null) && (mAccount != null)) {
            if(PrefSettingUtils.isAvailableEnabled(mContext) != mSettingDbHelper.getDeviceAvailability(mAccount)) {
                D2Log.d(TAG, "Should sync availability");
                SettingManager settingMgr = new SettingManager(mContext, mAccount);
                settingMgr.setDeviceAvailability(new ResponseListener<AcsResponse>(){
                    @Override public void onResponse(Response<AcsResponse> response) {
                        D2Log.d(TAG, "sync availability completed");
                        // Only success marks availability as synced; after an error the next call
                        // compares again and retries.
                        PrefSettingUtils.setSyncAvailability(mContext, true);
                    }
                    @Override public void onError(RestfulError error) {
                        D2Log.d(TAG, "sync availability error data:" + error.getData() + " msg:" + error.getMessage());
                    }
                }, PrefSettingUtils.isAvailableEnabled(mContext));
            }
        }
    }

    /**
     * Both outcomes log an analytics event with the account's user id, client id and stored push
     * token, and forward the result to the caller's listener when one is given. Only success
     * writes the new devicePushToken into the account row.
     */
    public void registerPushNotification(ResponseListener<AcsResponse> listener, String devicePushToken) {
        ResponseListener<AcsResponse> restGetListener = new ResponseListener<AcsResponse>() {
            @Override
            public void onResponse(Response<AcsResponse> response) {
                D2Log.d(TAG, "registerPushNotification:" + response.getResultCode());
                // Log userActions for analytics
                Map<String, Object> params = new HashMap<>();
                params.put("success", true);
                params.put("user_id", mAccount.userId);
                params.put("client_id", mAccount.clientId);
                params.put("device_token", mAccount.devicePushToken);
                AnalyticsUtils.addEvent(mContext, UserAction.RegisterPush.ACTION, params);

                EvoxAccountDbHelper.updateEvoxAccountDevicePushToken(mContext.getContentResolver(), mAccount, devicePushToken);
                if (listener != null) {
                    listener.onResponse(response);
                }
            }

            @Override
            public void onError(RestfulError error) {
                D2Log.d(TAG, "registerPushNotification error:" + error.getResultCode() + " " + error.getMessage());
                // Log userActions for analytics
                Map<String, Object> params = new HashMap<>();
                params.put("result_code", error.getResultCode());
                params.put("success", false);
                params.put("user_id", mAccount.userId);
                params.put("client_id", mAccount.clientId);
                params.put("device_token", mAccount.devicePushToken);
                AnalyticsUtils.addEvent(mContext, UserAction.RegisterPush.ACTION, params);

                if (listener != null) {
                    listener.onError(error);
                }
            }
        };
        // The registration request uses the current base URL and token; the device token is sent
        // as given.
        mRestfulMgr.registerPushNotification(restGetListener, mBaseUrl, mAuthToken, devicePushToken);
    }

    /**
     * checkPushNotification calls this with a null id when the server lists no entries and with
     * the normal entry's id otherwise. A returned id is saved in the default preferences under
     * device_push_notification_id, the same key checkPushNotification writes.
     */
    public void updatePushNotification(final String devicePushToken, final String pushNotificationId) {
        final ResponseListener<SnsResponse> restGetListener = new ResponseListener<SnsResponse>() {
            @Override
            public void onResponse(Response<SnsResponse> response) {
                D2Log.d(TAG, "updatePushNotification:" + pushNotificationId + " result: " + response.getResultCode());
                // Only a body whose push_notification carries a non-empty id replaces the stored
                // id; otherwise the preference keeps its previous value.
                UpdatePushNotificationResponse pushNotificationResponse = (UpdatePushNotificationResponse)response.getBody();
                // Save to prefs
                if ((pushNotificationResponse != null) && (!TextUtils.isEmpty(pushNotificationResponse.push_notification.push_notification_id))) {
                    D2Log.d(TAG, "PushNotification ID:" + pushNotificationResponse.push_notification.push_notification_id);
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("device_push_notification_id", pushNotificationResponse.push_notification.push_notification_id).apply();
                }

                // Log userActions for analytics
                Map<String, Object> params = new HashMap<>();
                params.put("success", true);
                params.put("user_id", mAccount.userId);
                params.put("client_id", mAccount.clientId);
                params.put("device_token", mAccount.devicePushToken);
                AnalyticsUtils.addEvent(mContext, UserAction.RegisterPush.ACTION, params);

                // Unlike registerPushNotification, there is no caller listener here; the only
                // outcome visible to other code is the preference write and the account row
                // update.
                EvoxAccountDbHelper.updateEvoxAccountDevicePushToken(mContext.getContentResolver(), mAccount, devicePushToken);
            }

            @Override
            public void onError(RestfulError error) {
                D2Log.d(TAG, "registerPushNotification error:" + error.getResultCode() + " " + error.getMessage());
                // Log userActions for analytics
                Map<String, Object> params = new HashMap<>();
                params.put("result_code", error.getResultCode());
                params.put("success", false);
                params.put("user_id", mAccount.userId);
                params.put("client_id", mAccount.clientId);
                params.put("device_token", mAccount.devicePushToken);
                AnalyticsUtils.addEvent(mContext, UserAction.RegisterPush.ACTION, params);
            }
        };
        mRestfulMgr.updatePushNotification(restGetListener, mBaseUrl, mAuthToken, devicePushToken, pushNotificationId);
    }

    /**
     * Reports an endpoint's last response time; the reply is only logged, and nothing is stored on
     * success or error.
     */
    public void updatePushNotificationResponseTime(String pushNotificationId, final String endpointToken, String lastResponseTime) {
        final ResponseListener<SnsResponse> restGetListener = new ResponseListener<SnsResponse>() {
            @Override
            public void onResponse(Response<SnsResponse> response) {
                UpdatePushNotificationResponse pushNotificationResponse = (UpdatePushNotificationResponse)response.getBody();
                if ((pushNotificationResponse != null) && (!TextUtils.isEmpty(pushNotificationResponse.push_notification.push_notification_id))) {
                    D2Log.d(TAG, "updatePushNotificationResponseTime:" + pushNotificationResponse.push_notification.push_notification_id + " token:" +
                            pushNotificationResponse.push_notification.endpoint_token + " lastResponseTime: "+ pushNotificationResponse.push_notification.last_response_time);
                }
            }

            @Override
            public void onError(RestfulError error) {
                D2Log.d(TAG, "updatePushNotificationResponseTime error:" + error.getResultCode() + " " + error.getMessage());
            }
        };
        mRestfulMgr.updatePushNotificationResponseTime(restGetListener, mBaseUrl, mAuthToken, pushNotificationId, endpointToken, lastResponseTime);
    }

    /**
     * Full first sync for the account's own branch. Every request below registers on a new queue,
     * and the caller's callback is attached only after all of them have been sent.
     */
    public void startFirstTimeSync(ResponseListener<String> callback) {
        D2Log.d(TAG, "startFirstTimeSync...");
        mSyncProcQ = new SyncProcQ("startFirstTimeSync");

        // re-new branch data of my branch
        if(!TextUtils.isEmpty(mAccount.branchId) && TextUtils.isEmpty(mAccount.branchName)) {
            // Branch details are fetched only when the account knows its branch id but not its
            // name.
            getBranch(mSyncProcQ, mAccount.branchId);
        }

        // sync contacts
        syncContacts(mSyncProcQ, mAccount.branchId);
        // sync groups
        syncGroups(mSyncProcQ, mAccount.branchId);
        // Contacts, groups and branch groups run first, then settings. If a settings round is
        // already running, syncSettings returns before adding its listener, so this run's result
        // does not wait for those settings.
        syncBranchGroups(mSyncProcQ, mAccount.branchId);
        // sync settings
        syncSettings(mSyncProcQ);
        // get DirectLine
        getDirectLine(mSyncProcQ);

        // getOu may switch mBaseUrl to the OU subdomain; requests already sent keep the URL they
        // were given.
        getOu(mSyncProcQ);
        getUser(mSyncProcQ);

        // Attached last, after every request above has added its listener to the queue.
        mSyncProcQ.startToObserveResult(callback);
    }

    /**
     * Fetches one branch. Only when it is the account's own branch are the call-blocking limit,
     * branch name, main line, HQ flag and the local branch row updated. The observer is told in
     * every success case, even when nothing was stored.
     */
    private void getBranch(SyncProcQ procObserver, final String branchId) {
        ResponseListener<BranchResponse> restGetListener = new ResponseListener<BranchResponse>() {
            @Override
            public void onResponse(Response<BranchResponse> response) {
                if ((response != null) && (response.getBody() != null)) {
                    // The body for a single-branch request is cast to GetSingleBranchResponse; a
                    // null branch skips all updates.
                    if(((GetSingleBranchResponse)response.getBody()).branch!=null) {
                        BranchItem branchItem = ((GetSingleBranchResponse) response.getBody()).branch;
                        D2Log.d(TAG, "getBranch:" + branchItem.display_name + " mainline:" + branchItem.main_line + " branch_code:" + branchItem.branch_code +
                                " max_user_agent:" + branchItem.max_user_agent + " max_call_blocking_user:" + branchItem.max_call_blocking_user);
                        // Answers about any other branch are only logged.
                        if(!TextUtils.isEmpty(branchId) && TextUtils.equals(branchId, mAccount.branchId)) {
                            // set call blocking max user
                            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("max_call_blocking_user", branchItem.max_call_blocking_user).apply();
                            // update branch name if changed
                            if(!TextUtils.isEmpty(branchItem.display_name) && !TextUtils.equals(branchItem.display_name, mAccount.branchName)) {
                                EvoxAccountDbHelper.updateEvoxAccountBranchName(mContext, mAccount, branchItem.display_name);
                            }
                            // update branch database
                            BranchInfo myBranch = EvoxBranchDbHelper.getBranchInfo(mContext, mAccount, mAccount.branchId);
                            // An existing branch row has its main line refreshed; a missing row is
                            // inserted from the response.
                            if(myBranch != null) {
                                D2Log.d(TAG, "myBranch:" + myBranch.name + " ext:" + myBranch.extension + " id:" + myBranch.branch_id);
                                if (!TextUtils.equals(branchItem.main_line, myBranch.main_line)) {
                                    EvoxBranchDbHelper.updateBranchMainLine(mContext, mAccount, mAccount.branchId, branchItem.main_line);
                                }
                                // The account's HQ field is set to "1" only when the stored branch
                                // is HQ and the field is still empty; it is never cleared here.
                                if(myBranch.hq && TextUtils.isEmpty(mAccount.hq)) {
                                    // update HQ info
                                    EvoxAccountDbHelper.updateEvoxAccountHq(mContext.getContentResolver(), mAccount, "1");
                                }
                            } else {
                                D2Log.d(TAG, "insert myBranch:" + branchItem.display_name + " ext:" + branchItem.branch_code + " id:" + branchItem.id);
                                // add it to the branch db
                                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                                // One insert op, so results[0] is its result and the URI's last
                                // segment is the new row id, cached in mBranchMap. Exceptions from
                                // the batch leave the map unchanged.
                                ops.add(mBranchDbHelper.insertBranchOp(mAccount, branchItem));
                                ContentProviderResult[] results = null;
                                try {
                                    results = mBranchDbHelper.applyBatch(ops);
                                    if (results != null) {
                                        String rowId = results[0].uri.getLastPathSegment();
                                        mBranchMap.put(branchItem.id, rowId);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
                // The observer is notified even when the body was empty or the branch was not the
                // account's own.
                if(procObserver != null) {
                    procObserver.callback.onResponse(this, response);
                }
            }

            @Override
            public void onError(RestfulError error) {
                if(error != null) {
                    D2Log.e(TAG, "getBranch error:" + error.getResultCode());
                }
                if(procObserver != null) {
                    procObserver.callback.onError(this, error);
                }
            }
        };
        if (procObserver != null) {
            procObserver.add(restGetListener);
        }
        mRestfulMgr.getBranch(restGetListener, mBaseUrl, mAuthToken, branchId);
    }

    /**
     * Builds a contact-sync listener bound to one branch. It passes itself as the listener, so the
     * observer can match the report to the listener it holds.
     */
    private ResponseListener<AbsResponse> createSyncContactsCallback(SyncProcQ procObserver, String branchId) {
        ResponseListener<AbsResponse> restGetListener = new ResponseListener<AbsResponse>() {
            @Override public void onResponse(Response<AbsResponse> response) {
                processSyncContactsResponse(response, this, procObserver, branchId);
            }
            @Override public void onError(RestfulError error) {
                processSyncContactsError(error, this, procObserver, branchId);
            }
        };
        return restGetListener;
    }

    /**
     * Handles one contact page on a new thread. NoMoreData or a page without an after marker ends
     * the branch and advances the queue; a page with a marker triggers the next request.
     */
    private void processSyncContactsResponse(final Response<AbsResponse> response, final ResponseListener<AbsResponse> listener, final SyncProcQ procObserver, final String branchId) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // A null account stops here without notifying the observer or advancing the queue.
                if (mAccount == null) {
                    return;
                }
                AbsResponse absResponse = response.getBody();
                // NoMoreData means the server had nothing newer than the etag, so nothing is
                // stored.
                if (response.getResultCode() == Response.NoMoreData) {
                    D2Log.d(TAG, "Complete syncContacts for branchId:" + branchId);
                    if (procObserver != null) {
                        procObserver.callback.onResponse(listener, response);
                    }
                    // continue with the next branch in the contact queue.
                    processSyncBranchContactHandler(branchId, procObserver);
                    // The branch queue advances from both end-of-data paths and from the error
                    // path, so every branch leads to the next.
                    return;
                }

                // parse this response via database helper
                storeContacts((SyncContactsResponse) response.getBody(), branchId);

                // The etag of each stored page is saved to the per-branch cache and the database,
                // so the next sync of the branch starts from the last page that was stored.
                if (!TextUtils.isEmpty(((SyncContactsResponse) response.getBody()).contact_detail_list.etag)) {
                    final String eTag = ((SyncContactsResponse) response.getBody()).contact_detail_list.etag;
                    if(branchId != null) {
                        mBranchContactDetailSyncEtagMap.put(branchId, eTag);
                    }
                    mContactDetailDbHelper.setContactDetailSyncEtag(mAccount, eTag, branchId);
                }
                // Example: a page with after=X removes this listener and requests X on a new
                // thread; syncContacts adds the new request's listener, so the observer again
                // holds one listener for this branch. A page with no after completes the branch.
                final String nextEtag = ((SyncContactsResponse) response.getBody()).contact_detail_list.after;
                if (!TextUtils.isEmpty(nextEtag)) {
                    if (procObserver != null) {
                        try { procObserver.remove(listener); } catch (Exception e) { }
                    }
                    try {
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                syncContacts(nextEtag, procObserver, branchId);
                            }
                        });
                        t.start();
                    } catch (Exception ee) { }
                } else {
                    D2Log.d(TAG, "Complete syncContacts for branchId:" + branchId);
                    if (procObserver != null) {
                        procObserver.callback.onResponse(listener, response);
                    }
                    // continue with the next branch in the contact queue.
                    processSyncBranchContactHandler(branchId, procObserver);
                }
            }
        });
        t.start();
    }

    private void processSyncContactsError(RestfulError error, ResponseListener<AbsResponse> listener, SyncProcQ procObserver, String branchId) {
        // An error also advances the branch queue, so one failing branch does not hold back the
        // rest; the observer receives the error.
        D2Log.d(TAG, "syncContacts err:" + error.getMessage() + " code:" + error.getResultCode());
        if (procObserver != null) {
            procObserver.callback.onError(listener, error);
        }
        // continue with the next branch in the contact queue.
        processSyncBranchContactHandler(branchId, procObserver);
    }

    /**
     * Builds a fresh listener for a request and registers it with the observer when there is one.
     */
    private void syncContacts(String syncToken, SyncProcQ procObserver, String branchId) {
        ResponseListener<AbsResponse> restGetListener = createSyncContactsCallback(procObserver, branchId);
        if (procObserver != null) {
            procObserver.add(restGetListener);
        }
        // The account's own branch is requested without a branch id. Example: for an account in
        // branch B1, syncing B1 sends null and syncing B2 sends B2.
        mRestfulMgr.syncContacts(restGetListener, mBaseUrl, mAuthToken, syncToken, TextUtils.equals(branchId,mAccount.branchId) ? null : branchId);
    }

    /**
     * Used for queued branches whose listener was registered in advance. It resolves the etag like
     * syncContactsWithObs but adds nothing to any observer.
     */
    public void syncContactsWithCallback(ResponseListener<AbsResponse> restGetListener, String branchId) {
        // get sync ETag
        String eTag = null;
        if(branchId != null) {
            eTag = mBranchContactDetailSyncEtagMap.get(branchId);
        }
        if(TextUtils.isEmpty(eTag)) {
            eTag = mContactDetailDbHelper.getContactDetailSyncEtag(mAccount, branchId);
            if(!TextUtils.isEmpty(eTag) && branchId != null) {
                mBranchContactDetailSyncEtagMap.put(branchId, eTag);
            }
        }
        mRestfulMgr.syncContacts(restGetListener, mBaseUrl, mAuthToken, eTag, TextUtils.equals(branchId,mAccount.branchId) ? null : branchId);
    }

    /**
     * Turns one page of contact details into contact rows, one row per user id, then writes the
     * raw details to the detail table. A null list or null account stores nothing.
     */
    private void storeContacts(SyncContactsResponse response, String branchId) {
        if ((response == null) || (response.contact_detail_list == null) || (response.contact_detail_list.contact_detail == null) ||(mAccount == null)) {
            return;
        }
        // Set before anything is written, so a page with an empty detail list still marks the
        // branch family as updated.
        mBranchFamiliyHasUpdates = true;
        // Details are grouped by user id. Example: three details, two for user u1 and one for u2,
        // build two contact objects and therefore two operations, with both u1 details merged into
        // one object.
        HashMap<String, CloudDirectoryInfo> dirtyKeyMap = new HashMap();
        for(int j=0; j<response.contact_detail_list.contact_detail.size(); j++) {
            AbsContactDetail absContactDetail = response.contact_detail_list.contact_detail.get(j);
            CloudDirectoryInfo contactInfo = dirtyKeyMap.get(absContactDetail.user_id);
            if(contactInfo == null) {
                contactInfo = new CloudDirectoryInfo(absContactDetail.user_id);
                // Contacts from another branch are stamped with its id; an empty branch id leaves
                // the field unset.
                if(!TextUtils.isEmpty(branchId)) {
                    contactInfo.mBranchId = branchId;
                }
                dirtyKeyMap.put(absContactDetail.user_id, contactInfo);
            }
            EvoxContactDetailDbHelper.populateContactDetail(contactInfo, absContactDetail);
        }

        Iterator<String> it = dirtyKeyMap.keySet().iterator();
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ArrayList<String> userIds = new ArrayList<>();
        while(it.hasNext()) {
            CloudDirectoryInfo contactInfo =  dirtyKeyMap.get(it.next());
            if(contactInfo != null) {
                // A known row id makes an update; otherwise an insert is queued with the branch
                // id.
                String rowId = mContactMap.get(String.valueOf(contactInfo.mUserId));
                if(!TextUtils.isEmpty(rowId)) {
                    ContentProviderOperation op = mContactDetailDbHelper.updateContactOp(mAccount, rowId, contactInfo);
                    // A null update op is skipped in both lists, which keeps ops and userIds
                    // aligned index by index with the batch results.
                    if (op != null) {
                        ops.add(op);
                        userIds.add(contactInfo.mContactId);
                    }
                } else {
                    ops.add(mContactDetailDbHelper.insertContactOp(mAccount, contactInfo, branchId));
                    userIds.add(contactInfo.mContactId);
                }

                // Only contacts with an avatar URL and a non-empty dirty marker are queued for
                // download.
                if(!TextUtils.isEmpty(contactInfo.mAvatarURL) && !TextUtils.isEmpty(contactInfo.mAvatarDirty)) {
                    synchronized (mContactNeedDownloadAvatarQueue) {
                        mContactNeedDownloadAvatarQueue.add(contactInfo.mContactId);
                    }
                }
            }
        }

        // Results come back in the order of ops, so results[i] belongs to userIds.get(i).
        // Exceptions from the batch leave results null and nothing is cached.
        ContentProviderResult[] results = null;
        try {
            results = mContactDetailDbHelper.applyBatch(ops);
        } catch (Exception e) {
        }
        if (results != null) {
            for(int i=0; i<results.length; i++) {
                // Android returns a count and no URI for update results, so only inserted rows add
                // to mContactMap.
                if (results[i].uri != null) {
                    String rowId = results[i].uri.getLastPathSegment();
                    mContactMap.put(userIds.get(i), rowId);
                }
            }
        }

        // Runs after the contact rows are written, and even when that batch failed.
        storeContactsToContactDetailTable(response, branchId);
    }

    /**
     * Writes each detail to the detail table as its own row, keyed by the detail's client id,
     * updating rows already known and inserting the rest.
     */
    private void storeContactsToContactDetailTable(SyncContactsResponse response, String branchId) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ArrayList<String> clientData = new ArrayList<>();
        for(int i=0; i<response.contact_detail_list.contact_detail.size(); i++) {
            AbsContactDetail absContactDetail = response.contact_detail_list.contact_detail.get(i);
            // The detail id replaces an empty id as the key, so details without an id are matched
            // by detail_id instead.
            String clientId = absContactDetail.id;
            if (TextUtils.isEmpty(clientId)) {
                clientId = absContactDetail.detail_id;
            }
            // Cache first, then database; a database hit is cached so later pages skip the lookup.
            String localRowId = mContactDetailMap.get(clientId);
            if (TextUtils.isEmpty(localRowId)) {
                localRowId = mContactDetailDbHelper.getContactDetailRowId(mAccount, clientId);
                if (!TextUtils.isEmpty(localRowId)) {
                    mContactDetailMap.put(clientId, localRowId);
                }
            }

            if (!TextUtils.isEmpty(localRowId)) {
                ops.add(mContactDetailDbHelper.updateContactDetailOp(localRowId, absContactDetail));
            } else {
                ops.add(mContactDetailDbHelper.insertContactDetailOp(mAccount, absContactDetail, branchId));
            }
            // Every detail adds exactly one op and one key, keeping clientData aligned with the
            // results.
            clientData.add(clientId);
        }

        ContentProviderResult[] results = null;
        try {
            results = mContactDetailDbHelper.applyBatch(ops);
        } catch (Exception e) {
        }
        // results stays null if applyBatch throws, and then no row id is cached.
        for(int i=0; results != null && i<results.length; i++) {
            if(results[i].uri != null) {
                String rowId = results[i].uri.getLastPathSegment();
                mContactDetailMap.put(clientData.get(i), rowId);
            }
        }
    }

    /**
     * Requests one page of one setting type and registers the listener on taskObserver before
     * sending. NoMoreData and the last page report success, a marker requests the next page on a
     * new thread, and errors go to the observer.
     */
    private void syncSettings(final int syncType, final String eTag, final SyncProcQ taskObserver) {
        D2Log.d(TAG, new StringBuilder().append("syncSettings ").append(
                Looper.getMainLooper().getThread() == Thread.currentThread() ? "mainThread" : "").append(" syncEtag:").append(eTag).
                append(" syncType:").append(syncType).toString());
        ResponseListener<AcsResponse> restGetListener = new ResponseListener<AcsResponse>() {
            @Override public void onResponse(Response<AcsResponse> response) {
                // NoMoreData stores nothing but still runs the internal-recording step below.
                if (response.getResultCode() == Response.NoMoreData) {
                    taskObserver.callback.onResponse(this, response);
                } else {
                    // A null body has nothing to store; it still counts as this type's answer,
                    // so the aggregate settings result is delivered.
                    if(response.getBody() == null) {
                        D2Log.e(TAG, "syncSettings no body");
                        taskObserver.callback.onResponse(this, response);
                        return;
                    }
                    String settingType = "";
                    String syncEtag = "";
                    String syncEtagName = "";
                    String nextEtag = "";
                    // syncType picks the response class to cast to. A null list leaves syncEtag
                    // and nextEtag empty, so no etag is saved and this type finishes. An unknown
                    // syncType leaves settingType empty, and storeSettings then stores nothing.
                    switch(syncType) {
                        case SyncSettingsTask.SyncType.OU_SETTING:
                            AcsOuSettingList acsOuSettingList = ((OuSettingListResponse)response.getBody()).ouSettingList;
                            settingType = "vnd.android.cursor.item/ou_setting";
                            syncEtagName = "vnd.android.cursor.item/ou_setting_sync";
                            if(acsOuSettingList == null) {
                                break;
                            }
                            syncEtag = ((OuSettingListResponse)response.getBody()).ouSettingList.etag;
                            nextEtag = ((OuSettingListResponse)response.getBody()).ouSettingList.after;
                            break;
                        case SyncSettingsTask.SyncType.BRANCH_SETTING:
                            AcsBranchSettingList acsBranchSettingList = ((BranchSettingListResponse)response.getBody()).branchSettingList;
                            settingType = "vnd.android.cursor.item/branch_setting";
                            syncEtagName = "vnd.android.cursor.item/branch_setting_sync";
                            if(acsBranchSettingList == null) {
                                break;
                            }
                            syncEtag = ((BranchSettingListResponse)response.getBody()).branchSettingList.etag;
                            nextEtag = ((BranchSettingListResponse)response.getBody()).branchSettingList.after;
                            break;
                        case SyncSettingsTask.SyncType.SYSTEM_SETTING:
                            AcsSystemSettingList acsSystemSettingList = ((SystemSettingListResponse)response.getBody()).systemSettingList;
                            settingType = "vnd.android.cursor.item/system_setting";
                            syncEtagName = "vnd.android.cursor.item/system_setting_sync";
                            if(acsSystemSettingList == null) {
                                break;
                            }
                            syncEtag = ((SystemSettingListResponse)response.getBody()).systemSettingList.etag;
                            nextEtag = ((SystemSettingListResponse)response.getBody()).systemSettingList.after;
                            break;
                        case SyncSettingsTask.SyncType.USER_SETTING:
                            AcsUserSettingList acsUserSettingList = ((UserSettingListResponse)response.getBody()).userSettingList;
                            settingType = "vnd.android.cursor.item/user_setting";
                            syncEtagName = "vnd.android.cursor.item/user_setting_sync";
                            if(acsUserSettingList == null) {
                                break;
                            }
                            syncEtag = ((UserSettingListResponse)response.getBody()).userSettingList.etag;
                            nextEtag = ((UserSettingListResponse)response.getBody()).userSettingList.after;
                            break;
                        case SyncSettingsTask.SyncType.DEVICE_SETTING:
                            AcsDeviceSettingList acsDeviceSettingList = ((DeviceSettingListResponse)response.getBody()).deviceSettingList;
                            settingType = "vnd.android.cursor.item/device_setting";
                            syncEtagName = "vnd.android.cursor.item/device_setting_sync";
                            if(acsDeviceSettingList == null) {
                                break;
                            }
                            syncEtag = ((DeviceSettingListResponse)response.getBody()).deviceSettingList.etag;
                            nextEtag = ((DeviceSettingListResponse)response.getBody()).deviceSettingList.after;
                            break;
                    }
                    // The recording preferences are recomputed after every stored page of any
                    // type, from whatever is in the settings table at that moment.
                    storeSettings(response, settingType);
                    String inboundCallRecordingSetting = mSettingDbHelper.getInboundCallRecordingSetting(mAccount);
                    // A user-level value of "default" falls back to the branch-level value.
                    // Example: user inbound setting "default" with branch inbound setting "on"
                    // stores "on"; a user value of "off" is stored as is.
                    if("default".equals(inboundCallRecordingSetting)) {
                        inboundCallRecordingSetting = mSettingDbHelper.getBranchInboundCallRecordingSetting(mAccount);
                    }
                    String inboundRecordingTrigger = mSettingDbHelper.getInboundCallRecordingTrigger(mAccount);
                    if("default".equals(inboundRecordingTrigger)) {
                        inboundRecordingTrigger = mSettingDbHelper.getBranchInboundCallRecordingTrigger(mAccount);
                    }
                    String outboundCallRecordingSetting = mSettingDbHelper.getOutboundCallRecordingSetting(mAccount);
                    if("default".equals(outboundCallRecordingSetting)) {
                        outboundCallRecordingSetting = mSettingDbHelper.getBranchOutboundCallRecordingSetting(mAccount);
                    }
                    String outboundRecordingTrigger = mSettingDbHelper.getOutboundCallRecordingTrigger(mAccount);
                    if("default".equals(outboundRecordingTrigger)) {
                        outboundRecordingTrigger = mSettingDbHelper.getBranchOutboundCallRecordingTrigger(mAccount);
                    }
                    // buffer down the settings that would be used to start recording automatically
                    SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences",  Context.MODE_PRIVATE);
                    preferences.edit().putString("user_recording_inbound_enable", inboundCallRecordingSetting).apply();
                    preferences.edit().putString("user_recording_inbound_trigger", inboundRecordingTrigger).apply();
                    preferences.edit().putString("user_recording_outbound_enable", outboundCallRecordingSetting).apply();
                    preferences.edit().putString("user_recording_outbound_trigger", outboundRecordingTrigger).apply();
                    D2Log.d(TAG, "inboundRecordingSetting:" + inboundCallRecordingSetting + " inboundRecordingTrigger:" + inboundRecordingTrigger +
                            " outboundRecordingSetting:" + outboundCallRecordingSetting + " outboundRecordingTrigger:" + outboundRecordingTrigger);

                    // An empty etag leaves the stored value, so a page without one does not reset
                    // the type's sync point.
                    if(!TextUtils.isEmpty(syncEtag)) {
                        mSettingDbHelper.setSettingSyncEtag(mAccount, syncEtagName, syncEtag);
                    }
                    // Paging removes this page's listener before the next request adds its own,
                    // keeping one listener per type on the observer.
                    if (!TextUtils.isEmpty(nextEtag)) {
                        if (taskObserver != null) {
                            taskObserver.remove(this);
                        }
                        try {
                            final String _nextEtag = nextEtag;
                            Thread t = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    syncSettings(syncType, _nextEtag, taskObserver);
                                }
                            });
                            t.start();
                        } catch (Exception ee) { }
                    } else {
                        // No marker: this type is finished.
                        taskObserver.callback.onResponse(this, response);
                    }
                }

                // Runs after NoMoreData and after every stored page, though not after a null body.
                // Only the exact value "on" maps to 1; any other value or none maps to 0.
                String branchInternalCallRecordingSetting = mSettingDbHelper.getBranchInternalCallRecordingSetting(mAccount);
                D2Log.d(TAG, "branchInternalRecordingSetting:" + branchInternalCallRecordingSetting);
                int branchInternalCallRecordingSetting_int = 0;
                if("on".equals(branchInternalCallRecordingSetting)) {
                    branchInternalCallRecordingSetting_int = 1;
                }
                SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences",  Context.MODE_PRIVATE);
                preferences.edit().putInt("branch_recording_internal_enable", branchInternalCallRecordingSetting_int).apply();
            }
            @Override public void onError(RestfulError error) {
                D2Log.d(TAG, "syncSettings err:" + error.getMessage() + " code:" + error.getResultCode());
                // Errors are forwarded with this listener, so the observer can tell which type
                // failed.
                taskObserver.callback.onError(this, error);
            }
        };
        // Added before the request is sent so the response cannot arrive for a listener the
        // observer does not yet hold.
        taskObserver.add(restGetListener);
        mRestfulMgr.syncSettings(restGetListener, syncType, mBaseUrl, mAuthToken, eTag);
    }

    /**
     * Upserts one page of settings of one type. Each setting is matched by its id within that
     * type's map, so equal ids in different types never collide.
     */
    private void storeSettings(Response<AcsResponse> response, final String settingType) {
        if(response.getBody() == null) {
            return;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ArrayList<String> clientData = new ArrayList<>();
        List<AcsSetting> settingList = null;
        // The string settingType selects the response class; an unknown type leaves settingList
        // null and returns below.
        switch(settingType) {
            case "vnd.android.cursor.item/ou_setting":
                settingList = (((OuSettingListResponse)response.getBody()).ouSettingList==null) ? null : ((OuSettingListResponse)response.getBody()).ouSettingList.ouSetting;
                break;
            case "vnd.android.cursor.item/system_setting":
                settingList = (((SystemSettingListResponse)response.getBody()).systemSettingList==null) ? null : ((SystemSettingListResponse)response.getBody()).systemSettingList.systemSetting;
                break;
            case "vnd.android.cursor.item/branch_setting":
                settingList = (((BranchSettingListResponse)response.getBody()).branchSettingList==null) ? null : ((BranchSettingListResponse)response.getBody()).branchSettingList.branchSetting;
                break;
            case "vnd.android.cursor.item/user_setting":
                settingList = (((UserSettingListResponse)response.getBody()).userSettingList==null) ? null : ((UserSettingListResponse)response.getBody()).userSettingList.userSetting;
                break;
            case "vnd.android.cursor.item/device_setting":
                settingList = (((DeviceSettingListResponse)response.getBody()).deviceSettingList==null) ? null : ((DeviceSettingListResponse)response.getBody()).deviceSettingList.deviceSetting;
                break;
        }
        // Empty or missing lists return before any map lookup, so get(settingType) is only reached
        // for the five seeded types.
        if(settingList == null || settingList.size()<=0) {
            return;
        }
        D2Log.d(TAG, "storeSettings:" + settingType);
        for(int j=0; j<settingList.size(); j++) {
            AcsSetting acsSetting = settingList.get(j);

            // Cache first, then database; a database hit is cached for later pages.
            String localRowId = mSettingMap.get(settingType).get(acsSetting.id);
            if (TextUtils.isEmpty(localRowId)) {
                localRowId = mSettingDbHelper.getSettingRowId(mAccount, settingType, acsSetting.id);
                if (!TextUtils.isEmpty(localRowId)) {
                    mSettingMap.get(settingType).put(acsSetting.id, localRowId);
                }
            }

            if (!TextUtils.isEmpty(localRowId)) {
                ops.add(mSettingDbHelper.updateSettingOp(localRowId, acsSetting));
            } else {
                ops.add(mSettingDbHelper.insertSettingOp(mAccount, settingType, acsSetting));
            }
            // One op and one id per setting keep clientData aligned with the batch results; only
            // inserts return a URI and are added to the map.
            clientData.add(acsSetting.id);
        }

        ContentProviderResult[] results = null;
        try {
            results = mSettingDbHelper.applyBatch(ops);
        } catch (Exception e) {
        }
        for(int i=0; results != null && i<results.length; i++) {
            if (results[i].uri != null) {
                String rowId = results[i].uri.getLastPathSegment();
                mSettingMap.get(settingType).put(clientData.get(i), rowId);
            }
        }
    }

    /**
     * Upserts one page of branches and, when the account's own branch comes back with a different
     * display name, renames the account.
     */
    private void storeBranches(Response<BranchResponse> response) {
        // A missing body, branch list or account stores nothing and leaves the update flag as it
        // was.
        if((response.getBody() == null) || (((SyncBranchResponse)response.getBody()).branch == null) ||(mAccount == null)) {
            D2Log.e(TAG, "storeBranches no content");
            return;
        }
        // Set before the empty-list check, so an empty branch list still counts as an update.
        mBranchFamiliyHasUpdates = true;
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ArrayList<String> clientData = new ArrayList<>();

        D2Log.d(TAG, "storeBranches subdomain mBaseUrl:" + mBaseUrl);

        List<BranchItem> branchList = ((SyncBranchResponse)response.getBody()).branch;
        if((branchList == null) || (branchList.size() <= 0)) {
            return;
        }
        for(int j=0; j<branchList.size(); j++) {
            BranchItem branchItem = branchList.get(j);
            D2Log.d(TAG, "storeBranches:" + branchItem.display_name + " main_line:" + branchItem.main_line + " branch_code:" + branchItem.branch_code);
            if(TextUtils.equals(mAccount.branchId, branchItem.id) &&
                    !TextUtils.equals(mAccount.branchName, branchItem.display_name)) {
                EvoxAccountDbHelper.updateEvoxAccountBranchName(mContext, mAccount, branchItem.display_name);
            }
            // Cache first, then database; a database hit is cached for the rest of this manager's
            // life.
            String localRowId = mBranchMap.get(branchItem.id);
            if (TextUtils.isEmpty(localRowId)) {
                localRowId = mBranchDbHelper.getBranchRowId(mAccount, branchItem.id);
                if (!TextUtils.isEmpty(localRowId)) {
                    mBranchMap.put(branchItem.id, localRowId);
                }
            }

            if (!TextUtils.isEmpty(localRowId)) {
                ops.add(mBranchDbHelper.updateBranchOp(localRowId, branchItem));
            } else {
                ops.add(mBranchDbHelper.insertBranchOp(mAccount, branchItem));
            }
            clientData.add(branchItem.id);
        }

        ContentProviderResult[] results = null;
        try {
            results = mBranchDbHelper.applyBatch(ops);
        } catch (Exception e) {
        }
        for(int i=0; results != null && i<results.length; i++) {
            if(results[i].uri != null) {
                String rowId = results[i].uri.getLastPathSegment();
                mBranchMap.put(clientData.get(i), rowId);
            }
        }
    }

    /**
     * Upserts one page of groups; member rows are handled separately by storeGroupMembers.
     */
    private void storeGroups(Response<AbsResponse> response) {
        if((response.getBody() == null) || (((SyncGroupsResponse)response.getBody()).group_list == null) ||(mAccount == null)) {
            D2Log.e(TAG, "storeGroups no content");
            return;
        }
        // Set as soon as the group list exists, even if it holds no groups.
        mBranchFamiliyHasUpdates = true;
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ArrayList<String> clientData = new ArrayList<>();

        List<AbsGroup> groupList = ((SyncGroupsResponse)response.getBody()).group_list.group;
        if((groupList == null) || (groupList.size()<=0)) {
            return;
        }
        for(int j=0; j<groupList.size(); j++) {
            AbsGroup absGroup = groupList.get(j);
            // Cache first, then database; insert results add new row ids.
            String localRowId = mGroupMap.get(absGroup.group_id);
            if (TextUtils.isEmpty(localRowId)) {
                localRowId = mGroupDbHelper.getGroupRowId(mAccount, absGroup.group_id);
                if (!TextUtils.isEmpty(localRowId)) {
                    mGroupMap.put(absGroup.group_id, localRowId);
                }
            }

            if (!TextUtils.isEmpty(localRowId)) {
                ops.add(mGroupDbHelper.updateGroupOp(localRowId, absGroup));
            } else {
                ops.add(mGroupDbHelper.insertGroupOp(mAccount, absGroup));
            }
            clientData.add(absGroup.group_id);
        }

        ContentProviderResult[] results = null;
        try {
            results = mGroupDbHelper.applyBatch(ops);
        } catch (Exception e) {
        }
        for(int i=0; results != null && i<results.length; i++) {
            if(results[i].uri != null) {
                String rowId = results[i].uri.getLastPathSegment();
                mGroupMap.put(clientData.get(i), rowId);
            }
        }
    }

    /**
     * Upserts one page of members of one group. groupId and branchId are passed into each op, so
     * the same member id in a second group reuses the row found through mMemberMap.
     */
    private void storeGroupMembers(String groupId, Response<AbsResponse> response, String branchId) {
        if((response.getBody() == null) || (((SyncGroupMembersResponse)response.getBody()).member_list == null) ||(mAccount == null)) {
            D2Log.e(TAG, "storeGroupMembers no content");
            return;
        }
        mBranchFamiliyHasUpdates = true;
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ArrayList<String> clientData = new ArrayList<>();

        List<AbsMember> memberList = ((SyncGroupMembersResponse)response.getBody()).member_list.member;
        if((memberList == null) || (memberList.size()<=0)) {
            return;
        }
        for(int j=0; j<memberList.size(); j++) {
            AbsMember member = memberList.get(j);
            // The lookup uses the member id only, not the pair of group and member.
            String localRowId = mMemberMap.get(member.member_id);
            if (TextUtils.isEmpty(localRowId)) {
                localRowId = mGroupDbHelper.getMemberRowId(mAccount, member.member_id);
                if (!TextUtils.isEmpty(localRowId)) {
                    mMemberMap.put(member.member_id, localRowId);
                }
            }

            if (!TextUtils.isEmpty(localRowId)) {
                ops.add(mGroupDbHelper.updateMemberOp(mAccount, localRowId, groupId, member, branchId));
            } else {
                ops.add(mGroupDbHelper.insertMemberOp(mAccount, groupId, member, branchId));
            }
            clientData.add(member.member_id);
        }

        ContentProviderResult[] results = null;
        try {
            results = mGroupDbHelper.applyBatch(ops);
        } catch (Exception e) {
        }
        for(int i=0; results != null && i<results.length; i++) {
            if(results[i].uri != null) {
                String rowId = results[i].uri.getLastPathSegment();
                mMemberMap.put(clientData.get(i), rowId);
            }
        }
    }

    /**
     * Deletes every branch-group row with one operation, applied through the content resolver
     * under the provider authority given here. validateTokenAndSync calls it when the account has
     * no branch but the server returns branch codes.
     */
    private void removeBranchGroups() {
        D2Log.d(TAG, "removeBranchGroups");
        ContentResolver cr = mContext.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(mBranchGroupDbHelper.removeAllBranchGroupOp());
        try {
            cr.applyBatch("com.talvono.gc.fairlady1.evox.providers", ops);
        } catch (Exception e) { }
    }

    /**
     * Upserts one page of branch groups. Unlike storeGroups it needs no account check to start and
     * does not touch mBranchFamiliyHasUpdates.
     */
    private void storeBranchGroups(Response<AbsResponse> response) {
        if((response.getBody() == null) || (((SyncGroupsResponse)response.getBody()).group_list == null)) {
            D2Log.e(TAG, "storeBranchGroups no content");
            return;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ArrayList<String> clientData = new ArrayList<>();

        List<AbsGroup> groupList = ((SyncGroupsResponse)response.getBody()).group_list.group;
        if((groupList == null) || (groupList.size()<=0)) {
            return;
        }
        for(int j=0; j<groupList.size(); j++) {
            AbsGroup absGroup = groupList.get(j);
            D2Log.d(TAG, "storeBranchGroups:" + absGroup.name);
            // Cache first, then the branch-group helper's own row lookup.
            String localRowId = mBranchGroupMap.get(absGroup.group_id);
            if (TextUtils.isEmpty(localRowId)) {
                localRowId = mBranchGroupDbHelper.getBranchGroupRowId(mAccount, absGroup.group_id);
                if (!TextUtils.isEmpty(localRowId)) {
                    mBranchGroupMap.put(absGroup.group_id, localRowId);
                }
            }

            if (!TextUtils.isEmpty(localRowId)) {
                ops.add(mBranchGroupDbHelper.updateBranchGroupOp(localRowId, absGroup));
            } else {
                ops.add(mBranchGroupDbHelper.insertBranchGroupOp(mAccount, absGroup));
            }
            clientData.add(absGroup.group_id);
        }

        ContentProviderResult[] results = null;
        try {
            results = mGroupDbHelper.applyBatch(ops);
        } catch (Exception e) {
        }
        for(int i=0; results != null && i<results.length; i++) {
            if(results[i].uri != null) {
                String rowId = results[i].uri.getLastPathSegment();
                mBranchGroupMap.put(clientData.get(i), rowId);
            }
        }
    }

    /**
     * Upserts one page of members of one branch group, matched by member id through
     * mBranchMemberMap.
     */
    private void storeBranchGroupMembers(String groupId, Response<AbsResponse> response) {
        if((response.getBody() == null) || (((SyncGroupMembersResponse)response.getBody()).member_list == null)) {
            D2Log.e(TAG, "storeBranchGroupMembers no content");
            return;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ArrayList<String> clientData = new ArrayList<>();

        List<AbsMember> memberList = ((SyncGroupMembersResponse)response.getBody()).member_list.member;
        if((memberList == null) || (memberList.size()<=0)) {
            return;
        }
        for(int j=0; j<memberList.size(); j++) {
            AbsMember member = memberList.get(j);
            String localRowId = mBranchMemberMap.get(member.member_id);
            if (TextUtils.isEmpty(localRowId)) {
                localRowId = mBranchGroupDbHelper.getMemberRowId(mAccount, member.member_id);
                if (!TextUtils.isEmpty(localRowId)) {
                    mBranchMemberMap.put(member.member_id, localRowId);
                }
            }

            if (!TextUtils.isEmpty(localRowId)) {
                // Updates take only the row id and member; inserts also attach the member to
                // groupId.
                ops.add(mBranchGroupDbHelper.updateMemberOp(localRowId, member));
            } else {
                ops.add(mBranchGroupDbHelper.insertMemberOp(mAccount, groupId, member));
            }
            clientData.add(member.member_id);
        }

        ContentProviderResult[] results = null;
        try {
            results = mBranchGroupDbHelper.applyBatch(ops);
        } catch (Exception e) {
        }
        for(int i=0; results != null && i<results.length; i++) {
            if(results[i].uri != null) {
                String rowId = results[i].uri.getLastPathSegment();
                mBranchMemberMap.put(clientData.get(i), rowId);
            }
        }
    }

    /**
     * Applies the SIP provisioning bundle stored with the settings and fetches the personal
     * greeting, once a settings round has completed. Without an account nothing is done.
     */
    private void postSyncSettings() {
        if(mAccount == null) {
            return;
        }
        // get SIP provision bundle
        boolean available = AccountUtils.isProvisioningAvailable(mContext.getContentResolver(), mAccount.accountName);
        // When no provisioning exists for the account name, the stored bundle creates it;
        // otherwise the stored bundle is compared with the existing provisioning.
        D2Log.d(TAG, "check provisioning data:"+available);
        if(!available) {
            Bundle provisionBundle = mSettingDbHelper.getSipProvisioningBundle(mAccount);
            String username = provisionBundle.getString("auth_username");
            // A bundle without auth_username is not used, so no account is created and nothing is
            // signalled.
            if(TextUtils.isEmpty(username)) {
                D2Log.e(TAG, "SipProvisioningBundle is corrupted.");
            } else {
                // Creation is followed by signalReady for the same account name.
                AccountUtils.createAccount(mContext.getContentResolver(), mAccount.accountName, provisionBundle);
                AccountUtils.signalReady(mContext, mAccount.accountName);
                D2Log.d(TAG, "start sip account");
            }
        } else {
            Bundle provisionBundle = mSettingDbHelper.getSipProvisioningBundle(mAccount);
            // check to see if the provision data is different
            if(AccountUtils.isProvisionBundleChanged(mContext, provisionBundle, mAccount.accountName)) {
                // Parameters are updated and signalChanged sent only when the bundle differs; an
                // unchanged bundle sends nothing.
                AccountUtils.updateParameters(mContext.getContentResolver(), mAccount.accountName, provisionBundle);
                AccountUtils.signalChanged(mContext, mAccount.accountName);
            }
        }

        // check user greeting
        String fileUrl = mSettingDbHelper.getGreetingFileUrl(mAccount, true);
        D2Log.d(TAG, "check user greeting file:"+fileUrl);
        // A non-empty greeting URL is downloaded on every settings round.
        if(!TextUtils.isEmpty(fileUrl)) {
            mRestfulMgr.downloadFile(new ResponseListener<byte[]>(){
                @Override public void onResponse(Response<byte[]> response) {
                    D2Log.d(TAG, "getUserGreeting:" + response.getResultCode());
                    if(response.getBody() != null) {
                        byte[] fileContent = response.getBody();
                        if (fileContent != null) {
                            D2Log.d(TAG, "byte array:" + fileContent.length);
                            // Every download goes to the same path, personal_greeting.wav in the
                            // app files directory, passed to updateLocalGreetingFile with the
                            // bytes.
                            String filePath = mContext.getFilesDir().getAbsolutePath() + "/" + "personal_greeting.wav";
                            mSettingDbHelper.updateLocalGreetingFile(mAccount, fileContent, filePath);
                        }
                    }
                }
                @Override public void onError(RestfulError error) {
                    D2Log.d(TAG, "getUserGreeting error:" + error.getMessage());
                }
            }, fileUrl, mAuthToken);
        }
    }

    /**
     * Downloads a voicemail for notification row rowId and stores it under a timestamp-based name.
     * An empty URL or null account returns before any request.
     */
    public void downloadVoiceMail(final int rowId, final String voiceMailUrl) {
        D2Log.d(TAG, "voiceMailUrl:" + voiceMailUrl);
        if(TextUtils.isEmpty(voiceMailUrl) || (mAccount == null)) {
            return;
        }
        RestfulManager.getInstance(mContext).downloadFile(new ResponseListener<byte[]>(){
            @Override public void onResponse(Response<byte[]> response) {
                D2Log.d(TAG, "getUserGreeting:" + response.getResultCode());
                if(response.getBody() != null) {
                    byte[] fileContent = response.getBody();
                    if (fileContent != null) {
                        D2Log.d(TAG, "byte array:" + fileContent.length);
                        // The file name is the text after the last slash and is used only to pick
                        // the extension. Example: a URL ending in /vm/abc.mp3 gives abc.mp3, the
                        // dot at index 3 gives .mp3, and the file is saved as the current time in
                        // milliseconds followed by .mp3.
                        String fileName = voiceMailUrl.substring(voiceMailUrl.lastIndexOf("/") + 1, voiceMailUrl.length());
                        String extStr = ".wav";
                        int ix = -1;
                        if (!TextUtils.isEmpty(fileName)) {
                            ix = fileName.lastIndexOf(".");
                        }
                        // An index of 0 (a name that starts with its only dot) or no dot keeps the
                        // .wav default.
                        if (ix > 0) {
                            extStr = fileName.substring(ix);
                        }

                        // Saving under the current time means a repeated download of the same URL
                        // creates a new file rather than reusing the old name.
                        fileName = String.valueOf(System.currentTimeMillis()) + extStr;
                        String filePath = mContext.getFilesDir().getAbsolutePath() + File.separator + fileName;
                        EvoxNotificationDbHelper.storeVoiceMailFile(mContext, fileContent, filePath, fileName, rowId);
                    }
                }
            }
            @Override public void onError(RestfulError error) {
                D2Log.d(TAG, "downloadEvox2VoiceMessage error:" + error.getResultCode());
                // On a 301 or 302 the Location header is saved in the notification's paramfour
                // column and downloaded again through this same method, so a chain of redirects
                // repeats this step for each hop.
                if(error.getResultCode() == 301 || error.getResultCode() == 302) {
                    // follow the redirect to download file again
                    if(error.headers != null) {
                        // get location
                        String location = error.headers.get("Location");

                        // A redirect without a Location header ends here without further action.
                        if(!TextUtils.isEmpty(location)) {
                            // persist the URL that we could use to download voice message directly in the future.
                            EvoxNotificationDbHelper.updateNotificationData(mContext, rowId, "paramfour", location);
                            // download voice message
                            downloadVoiceMail(rowId, location);
                        }
                    }
                }
            }
        }, voiceMailUrl, mAccount.accessToken);
        D2Log.d(TAG, "voicemail download complete");
    }

    /**
     * Maps a URL to the local path a downloaded copy would have, without checking that the file
     * exists. Example: a URL ending in /media/ring.wav maps to the files directory plus /ring.wav;
     * a URL with no slash uses the whole string as the name.
     */
    public String getFilePathByURL(final String fileUrl) {
        if(TextUtils.isEmpty(fileUrl)) {
            return "";
        }
        if(mAccount == null) {
            return "";
        }
        // lastIndexOf returns -1 when there is no slash, and adding 1 turns that into index 0.
        String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.length());
        File directory = mContext.getFilesDir();
        String localFilePath = directory.getAbsolutePath() + File.separator + fileName;
        return localFilePath;
    }

    /**
     * Starts a download and returns at once with the name the file will be saved under, the same
     * name getFilePathByURL builds. An empty URL or null account returns an empty string.
     */
    public String downloadFile(final String fileUrl, final ResponseListener<byte[]> listener) {
        D2Log.d(TAG, "fileUrl:" + fileUrl);
        // Computed before the empty check and returned to the caller; a later successful response
        // saves the bytes under the same name.
        final String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.length());
        if(TextUtils.isEmpty(fileUrl)) {
            return "";
        }
        if(mAccount == null) {
            return "";
        }
        RestfulManager.getInstance(mContext).downloadFile(new ResponseListener<byte[]>(){
            @Override public void onResponse(Response<byte[]> response) {
                D2Log.d(TAG, "downloadFile:" + response.getResultCode());
                if(response.getBody() != null) {
                    byte[] fileContent = response.getBody();
                    if (fileContent != null) {
                        D2Log.d(TAG, "byte array:" + fileContent.length);
                        String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.length());
                        String filePath = mContext.getFilesDir().getAbsolutePath() + File.separator + fileName;
                        storeFile(fileContent, filePath);
                        // The caller's listener gets null in every success case, including an
                        // empty body, so it learns only that the request finished; the bytes are
                        // read from the saved file.
                        listener.onResponse(null);
                    } else {
                        listener.onResponse(null);
                    }
                } else {
                    listener.onResponse(null);
                }
            }
            @Override public void onError(RestfulError error) {
                // The caller receives null instead of the RestfulError.
                listener.onError(null);
                D2Log.d(TAG, "downloadFile error:" + error.getResultCode());
            }
        }, fileUrl, mAccount.accessToken);
        return fileName;
    }

    /**
     * Writes the whole array to path, replacing any existing file; exceptions are caught inside.
     */
    public static void storeFile(byte data[], String path) {
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path));
            bos.write(data);
            bos.flush();
            bos.close();
        } catch (Exception e) { }
    }

    /**
     * Fetches the account's OU and copies its call-blocking, caller-lookup and recording flags
     * into the default preferences, and its maximum branch count and subdomain into the account.
     * The observer is notified on both outcomes.
     */
    private void getOu(SyncProcQ procObserver) {
        D2Log.d(TAG, "my ou id :"+mAccount.ouId);
        ResponseListener<OuResponse> restGetListener = new ResponseListener<OuResponse>() {
            @Override
            public void onResponse(Response<OuResponse> response) {
                if(((GetOuResponse)response.getBody()).customer !=  null) {
                    OuItem ouItem = ((GetOuResponse)response.getBody()).customer;
                    D2Log.d(TAG, "getOu :" + ouItem.id + " max_branch:" + ouItem.max_branch + " subdomain:" + ouItem.subdomain+
                            " call_blocking_enable:" + ouItem.call_blocking_enable + " whoscall_enable:" + ouItem.whoscall_enable +
                            " recording_enable:" + ouItem.recording_enable + " internal_recording_enable:" + ouItem.internal_recording_enable);
                    // set call blocking enable
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("ou_call_blocking_enable", ouItem.call_blocking_enable).apply();
                    // set who's call enable
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("ou_whoscall_enable", ouItem.whoscall_enable).apply();
                    // store setting to preference
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("customer_recording_internal_enable", ouItem.internal_recording_enable).apply();
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("customer_recording_external_enable", ouItem.recording_enable).apply();
                    // update max branch
                    EvoxAccountDbHelper.updateEvoxAccountMaxBranch(mContext.getContentResolver(), mAccount, ouItem.max_branch);
                    // update subdomain
                    if(!TextUtils.isEmpty(ouItem.subdomain)) {
                        // The subdomain is saved to the account and also switches mBaseUrl, so
                        // every request sent after this response goes to the subdomain server.
                        EvoxAccountDbHelper.updateEvoxAccountSubDomain(mContext.getContentResolver(), mAccount, ouItem.subdomain);
                        D2Log.d(TAG, "getOu SharedVariables.getServerURL:"+SharedVariables.getServerURL(ouItem.subdomain));
                        mBaseUrl = SharedVariables.getServerURL(ouItem.subdomain);
                    }
                }
                if(procObserver != null) {
                    procObserver.callback.onResponse(this, response);
                }
            }

            @Override public void onError(RestfulError error) {
                if(procObserver != null) {
                    procObserver.callback.onError(this, error);
                }
            }
        };
        if(procObserver != null) {
            procObserver.add(restGetListener);
        }
        // Sent to the URL current at call time, which may still be the default address on the
        // first sync.
        mRestfulMgr.getOu(restGetListener, mBaseUrl, mAuthToken, mAccount.ouId);
    }

    /**
     * Fetches the account's user record and copies its call-blocking, number-hiding and recording
     * flags into the default preferences; the observer is notified on both outcomes.
     */
    private void getUser(SyncProcQ procObserver) {
        D2Log.d(TAG, "getUser my user id :"+mAccount.userId);
        ResponseListener<UserResponse> restGetListener = new ResponseListener<UserResponse>() {
            @Override
            public void onResponse(Response<UserResponse> response) {
                if(((GetUserResponse)response.getBody()).user !=  null) {
                    UserItem userItem = ((GetUserResponse)response.getBody()).user;
                    D2Log.d(TAG, "getUser :" + userItem.cx_role +
                            " call_blocking_enable:" + userItem.call_blocking_enable +
                            " hide_phone_number_enable:" + userItem.hide_phone_number_enable +
                            " recording_enable:" + userItem.recording_enable +
                            " internal_recording_enable:" + userItem.internal_recording_enable);
                    // set call blocking enable
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("user_call_blocking_enable", userItem.call_blocking_enable).apply();
                    // set hide phone number enable
                    int hide_phone_number_enable = 0;
                    // A cx_role of "none" forces number hiding to 0 whatever the server flag says.
                    // Example: role "none" with hide_phone_number_enable 1 stores 0; any other
                    // role stores 1.
                    if(userItem.cx_role.equals("none")) {
                        hide_phone_number_enable = 0;
                    } else {
                        hide_phone_number_enable = userItem.hide_phone_number_enable;
                    }
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("user_hiding_phone_number_enable", hide_phone_number_enable).apply();
                    // store setting to preference
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("user_recording_enable", userItem.recording_enable).apply();
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("user_internal_recording_enable", userItem.internal_recording_enable).apply();
                }
                if(procObserver != null) {
                    procObserver.callback.onResponse(this, response);
                }
            }

            @Override public void onError(RestfulError error) {
                if(procObserver != null) {
                    procObserver.callback.onError(this, error);
                }
            }
        };
        if(procObserver != null) {
            procObserver.add(restGetListener);
        }
        mRestfulMgr.getUser(restGetListener, mBaseUrl, mAuthToken, mAccount.userId);
    }

    /**
     * Pages through the branch list. Every way out (NoMoreData, the last page, or an error) checks
     * the direct line and hands off to the branch-family queues, so other branches' contacts and
     * groups are synced even after a failed branch request.
     */
    private void syncBranches(String syncToken, SyncProcQ procObserver) {
        D2Log.d(TAG, new StringBuilder().append("syncBranches:").append(
                Looper.getMainLooper().getThread() == Thread.currentThread() ? "mainThread" : "").append(syncToken).toString());
        ResponseListener<BranchResponse> restGetListener = new ResponseListener<BranchResponse>() {
            @Override
            public void onResponse(Response<BranchResponse> response) {
                if((response != null) && (response.getBody() != null)) {
                    D2Log.d(TAG, "syncBranches: eTag:" + ((SyncBranchResponse) response.getBody()).etag +
                            " nextEtag:" + ((SyncBranchResponse) response.getBody()).next_etag);
                }
                // NoMoreData stores nothing and keeps the current etag.
                if (response.getResultCode() == Response.NoMoreData) {
                    D2Log.d(TAG, "syncBranches: No More Data.");
                    // Check if DirectLine needs to be updated.
                    checkBranchDirectLine();
                    if (procObserver != null) {
                        procObserver.callback.onResponse(this, response);
                    }
                    // add branch contacts and groups to processing queue.
                    syncBranchContactsAndGroupsHandler(procObserver);
                    // Returns before the store step; the queue handler has already been started on
                    // its own thread.
                    return;
                }
                // parse this response via database helper
                storeBranches(response);

                // Each page's next_etag is saved as the sync etag right away, so an interrupted
                // run resumes after the last stored page; the last page saves its etag instead.
                if(!TextUtils.isEmpty(((SyncBranchResponse) response.getBody()).next_etag)) {
                    mBranchDbHelper.setBranchSyncEtag(mAccount, ((SyncBranchResponse) response.getBody()).next_etag);
                }

                // A marker removes this listener, requests the next page on a new thread and
                // returns without the end-of-list steps.
                final String nextEtag = ((SyncBranchResponse) response.getBody()).next_etag;
                if(!TextUtils.isEmpty(nextEtag)) {
                    if (procObserver != null) {
                        procObserver.remove(this);
                    }
                    try {
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                syncBranches(nextEtag, procObserver);
                            }
                        });
                        t.start();
                    } catch (Exception ee) {
                    }
                    return;
                }
                // Only the last page reaches here, and its etag replaces the next_etag saved from
                // earlier pages.
                if(!TextUtils.isEmpty(((SyncBranchResponse) response.getBody()).etag)) {
                    mBranchDbHelper.setBranchSyncEtag(mAccount, ((SyncBranchResponse) response.getBody()).etag);
                }
                // Check if DirectLine needs to be updated.
                checkBranchDirectLine();
                D2Log.d(TAG, "syncBranches: End of list.");
                if (procObserver != null) {
                    procObserver.callback.onResponse(this, response);
                }
                // add branch contacts and groups to processing queue.
                syncBranchContactsAndGroupsHandler(procObserver);
            }
            @Override public void onError(RestfulError error) {
                // On error the direct line is checked against the stored branch and the queues
                // still start.
                D2Log.e(TAG, "syncBranches err:" + error.getMessage() + " code:" + error.getResultCode());
                // Check if DirectLine needs to be updated.
                checkBranchDirectLine();
                if (procObserver != null) {
                    //  return success if result code is 400.
                    if (error.getResultCode() == 400) {
                        procObserver.callback.onResponse(this, null);
                    } else {
                        procObserver.callback.onError(this, error);
                    }
                }
                // add branch contacts and groups to processing queue.
                syncBranchContactsAndGroupsHandler(procObserver);
            }
        };
        if(procObserver != null) {
            procObserver.add(restGetListener);
        }
        mRestfulMgr.syncBranches(restGetListener, mBaseUrl, mAuthToken, syncToken);
    }

    /**
     * Reconciles the device's push token with the server's push-notification list and creates or
     * updates an entry when needed. A null or empty token returns at once.
     */
    public void checkPushNotification(final String devicePushToken) {
        if(devicePushToken == null || TextUtils.isEmpty(devicePushToken)) {
            return;
        }
        // A token that differs from the account's is saved in preferences under device_push_token
        // before the server is asked.
        if(TextUtils.isEmpty(mAccount.devicePushToken) || !devicePushToken.equals(mAccount.devicePushToken)) {
            // device push token is new
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("device_push_token", devicePushToken).apply();
        }
        ResponseListener<SnsResponse> restGetListener = new ResponseListener<SnsResponse>() {
            @Override
            public void onResponse(Response<SnsResponse> response) {
                // Starts as true in both branches, so the device needs a new or updated entry
                // unless a matching entry says otherwise.
                boolean mNeedNewPushNotification = false;
                String mPushNotificationId = null;
                if ((response.getBody() == null) || (((GetPushNotificationListResponse) response.getBody()).push_notification_list == null) ||
                        (((GetPushNotificationListResponse) response.getBody()).push_notification_list.push_notification == null) ||
                        (((GetPushNotificationListResponse) response.getBody()).push_notification_list.push_notification.size() <= 0)) {
                    mNeedNewPushNotification = true;
                } else {
                    // Example: entries [normal, token T, status disabled] and [other, token U,
                    // enabled] with device token T leave the flag true, so the normal entry's id
                    // is updated; if T's entry were enabled or pending the flag would be false and
                    // nothing is sent.
                    mNeedNewPushNotification = true;
                    //  Check if current devicePushToken exists and normal_push_notification exists and set flag for update.
                    for (int i = 0; i < ((GetPushNotificationListResponse) response.getBody()).push_notification_list.push_notification.size(); i++) {
                        PushNotificationItem pushNotificationItem = ((GetPushNotificationListResponse) response.getBody()).push_notification_list.push_notification.get(i);
                        D2Log.d(TAG, "pushNotificationItem:" + pushNotificationItem.notification_type +  " endpoint_token:" +
                                pushNotificationItem.endpoint_token + " status:" + pushNotificationItem.status + " lastResponseTime:" + pushNotificationItem.last_response_time);
                        // The first entry of type normal_push_notification supplies the id and is
                        // saved to preferences; later normal entries do not replace it.
                        if(TextUtils.isEmpty(mPushNotificationId)) {
                            // * If we find normal_push_notification_id, set this as default and we'll replace/update when & if we find our token
                            if (TextUtils.equals("normal_push_notification",pushNotificationItem.notification_type)) {
                                mPushNotificationId = pushNotificationItem.push_notification_id;
                                // Save normal_push_notification id to sharedpreference
                                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("device_push_notification_id",
                                        mPushNotificationId).apply();
                            }
                        }
                        // * If our deviceFcmToken matches endpoint_token, check status
                        if(TextUtils.equals(devicePushToken,pushNotificationItem.endpoint_token)) {
                            // Enabled, pending and any unrecognised status clear the flag;
                            // disabled leaves it as it was. When several entries match the token,
                            // a non-disabled one anywhere in the list clears the flag.
                            switch (pushNotificationItem.status) {
                                // * If Enabled/Failed, do nothing!
                                case "enabled" : mNeedNewPushNotification = false;
                                    break;
                                //  Pending -  wait for enable request from server
                                case "pending" : mNeedNewPushNotification = false;
                                    break;
                                // * else if Disabled, replace/update
                                case "disabled" :
                                    break;
                                default:mNeedNewPushNotification = false;
                            }
                        }
                    }
                    D2Log.d(TAG, "should update pushNotification:"+mNeedNewPushNotification);
                    if(mNeedNewPushNotification) {
                        updatePushNotification(devicePushToken, mPushNotificationId);
                    }
                    // A non-empty list always returns here, so the create path below is reached
                    // only when the list is missing or empty.
                    return;
                }
                // should create new pushNotification
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("device_push_notification_id", "").apply();
                D2Log.d(TAG, "should create pushNotification:");
                // The stored id was cleared first, so a failed create leaves no stale id in
                // preferences.
                updatePushNotification(devicePushToken, null);
            }

            @Override
            public void onError(RestfulError error) {
                D2Log.e(TAG, "getPushNotification:" + error.getResultCode() + " msg:" + error.getMessage());
            }
        };
        mRestfulMgr.getPushNotification(restGetListener, mBaseUrl, mAuthToken);
    }

    /**
     * Fetches the direct lines and stores the number of the line marked main_line == 1 as the
     * account's branch direct line. syncRoutine calls it only for accounts without a branch.
     */
    public void getDirectLine(SyncProcQ procObserver) {
        ResponseListener<DirectLineResponse> restGetListener = new ResponseListener<DirectLineResponse>() {
            @Override
            public void onResponse(Response<DirectLineResponse> response) {
                if((response != null) && (response.getBody() != null) && (((GetDirectLineResponse)response.getBody()).direct_line !=  null) &&
                        (((GetDirectLineResponse)response.getBody()).direct_line.size()>0)) {
                    // When several lines are marked main, the last one in the list wins; when none
                    // is, the account is left unchanged.
                    String mainLine = null;
                    for(int i=0; i<((GetDirectLineResponse)response.getBody()).direct_line.size(); i++) {
                        DirectLineItem directLineItem = ((GetDirectLineResponse) response.getBody()).direct_line.get(i);
                        if(directLineItem.main_line == 1) {
                            mainLine = directLineItem.number;
                            D2Log.d(TAG, "main directLine :"+mainLine);
                        }
                    }
                    // The account is written only when the number differs from the stored one.
                    if(mainLine!=null && !mainLine.equals(mAccount.branchDirectLine)) {
                        // update direct line
                        EvoxAccountDbHelper.updateEvoxAccountBranchDirectLine(mContext.getContentResolver(), mAccount, mainLine);
                    }
                }
                if (procObserver != null) {
                    procObserver.callback.onResponse(this, response);
                }
            }

            @Override
            public void onError(RestfulError error) {
                if (procObserver != null) {
                    procObserver.callback.onError(this, error);
                }
            }
        };
        if(procObserver != null) {
            procObserver.add(restGetListener);
        }
        mRestfulMgr.getDirectLine(restGetListener, mBaseUrl, mAuthToken);
    }

    /**
     * Pages through branch groups and then syncs members of every dirty branch group. branchId is
     * used for the stored etag and the member step; the list request itself carries only the sync
     * token.
     */
    private void syncBranchGroups(String syncToken, SyncProcQ procObserver, String branchId) {
        D2Log.d(TAG, new StringBuilder().append("syncBranchGroups:").append(
                Looper.getMainLooper().getThread() == Thread.currentThread() ? "mainThread " : " ").append(syncToken).toString());
        ResponseListener<AbsResponse> restGetListener = new ResponseListener<AbsResponse>() {
            @Override
            public void onResponse(Response<AbsResponse> response) {
                // NoMoreData still runs the member step, so dirty groups left from an earlier run
                // are retried.
                if (response.getResultCode() == Response.NoMoreData) {
                    if (procObserver != null) {
                        procObserver.callback.onResponse(this, response);
                    }
                    syncBranchGroupMembers(branchId);
                    return;
                }
                // parse this response via database helper
                storeBranchGroups(response);

                // The stored etag is set per branch from each page.
                if(!TextUtils.isEmpty(((SyncGroupsResponse) response.getBody()).group_list.etag)) {
                    mBranchGroupDbHelper.setBranchGroupSyncEtag(mAccount, ((SyncGroupsResponse) response.getBody()).group_list.etag, branchId);
                }

                final String nextEtag = ((SyncGroupsResponse) response.getBody()).group_list.after;
                if(!TextUtils.isEmpty(nextEtag)) {
                    if (procObserver != null) {
                        procObserver.remove(this);
                    }
                    try {
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                syncBranchGroups(nextEtag, procObserver, branchId);
                            }
                        });
                        t.start();
                    } catch (Exception ee) {
                    }
                    return;
                }
                D2Log.d(TAG, "syncBranchGroups: End of list.");
                if (procObserver != null) {
                    procObserver.callback.onResponse(this, response);
                }
                // Member syncing is started only after the last page, never while paging
                // continues.
                syncBranchGroupMembers(branchId);
            }
            // An error notifies the observer but starts no member sync; 400 is reported as success
            // and returns.
            @Override public void onError(RestfulError error) {
                D2Log.d(TAG, "syncBranchGroups err:" + error.getMessage() + " code:" + error.getResultCode());
                if (procObserver != null) {
                    //  return success if result code is 400.
                    if (error.getResultCode() == 400) {
                        procObserver.callback.onResponse(this, null);
                        return;
                    }
                    procObserver.callback.onError(this, error);
                }
            }
        };
        if(procObserver != null) {
            procObserver.add(restGetListener);
        }
        mRestfulMgr.syncBranchGroups(restGetListener, mBaseUrl, mAuthToken, syncToken);
    }

    /**
     * Starts one member-sync chain per dirty branch group, all at once. None of them registers
     * with an observer, so no aggregate result waits for them.
     */
    private void syncBranchGroupMembers(String branchId) {
        ArrayList<BranchGroupInfo> groups = mBranchGroupDbHelper.getDirtyBranchGroups(mAccount, branchId);
        D2Log.d(TAG, "syncBranchGroupMembers:" + groups.size());
        for(int i=0; i<groups.size(); i++) {
            BranchGroupInfo groupInfo = groups.get(i);
            // Each group resumes from its own stored member etag.
            String eTag = mBranchGroupDbHelper.getBranchGroupMemberSyncEtag(mAccount, groupInfo.branch_group_id, branchId);
            syncBranchGroupMemebers(eTag, groupInfo.branch_group_id, branchId);
        }
    }

    /**
     * Pages through one branch group's members and clears the group's dirty flag at the end. The
     * next page is requested directly from the callback, without a new thread.
     */
    private void syncBranchGroupMemebers(String syncToken, final String branchGroupId, final String branchId) {
        D2Log.d(TAG, "syncBranchGroupMemebers:" + syncToken);
        ResponseListener<AbsResponse> restGetListener = new ResponseListener<AbsResponse>() {
            @Override
            public void onResponse(Response<AbsResponse> response) {
                D2Log.d(TAG, "syncBranchGroupMemebers:" + response.getResultCode());
                if(response.getBody() != null) {
                    D2Log.d(TAG, "syncBranchGroupMemebers: eTag:" + ((SyncGroupMembersResponse) response.getBody()).member_list.etag +
                            " syncBranchGroupMemebers:" + ((SyncGroupMembersResponse) response.getBody()).member_list.after);
                }
                // NoMoreData stores nothing but still clears the dirty flag, since the group is
                // then fully synced.
                if (response.getResultCode() == Response.NoMoreData) {
                    D2Log.d(TAG, "syncBranchGroupMemebers: No More Data.");
                    // update local database
                    mBranchGroupDbHelper.setBranchGroupDirty(mAccount, branchGroupId, false, branchId);
                    return;
                }
                // parse this response via database helper
                storeBranchGroupMembers(branchGroupId, response);

                // The member etag is saved per branch group after each stored page.
                if(!TextUtils.isEmpty(((SyncGroupMembersResponse) response.getBody()).member_list.etag)) {
                    mBranchGroupDbHelper.setBranchGroupMemberSyncEtag(mAccount, branchGroupId, ((SyncGroupMembersResponse) response.getBody()).member_list.etag);
                }

                final String nextEtag = ((SyncGroupMembersResponse) response.getBody()).member_list.after;
                if(!TextUtils.isEmpty(nextEtag)) {
                    // Recursion through the callback: each page's listener requests the following
                    // page until no marker is left.
                    syncBranchGroupMemebers(nextEtag, branchGroupId, branchId);
                    return;
                }
                D2Log.d(TAG, "syncBranchGroupMemebers: End of list.");
                // update local database
                mBranchGroupDbHelper.setBranchGroupDirty(mAccount, branchGroupId, false, branchId);
            }
            // An error leaves the group dirty, so the next syncBranchGroupMembers call for its
            // branch tries it again.
            @Override public void onError(RestfulError error) {
                D2Log.d(TAG, "syncBranchGroupMemebers err:" + error.getMessage() + " code:" + error.getResultCode());
            }
        };
        mRestfulMgr.syncBranchGroupMembers(restGetListener, mBaseUrl, mAuthToken, branchGroupId, syncToken);
    }

    /**
     * Recomputes the base URL from the account's current subdomain, discarding any subdomain URL
     * set by getOu that the account does not hold.
     */
    public void checkServerURL() {
        mBaseUrl = SharedVariables.mServerAddress;
        if(!TextUtils.isEmpty(mAccount.subDomain)) {
            mBaseUrl = SharedVariables.getServerURL(mAccount.subDomain);
        }
        D2Log.d(TAG, "checkServerURL subdomain mBaseUrl: " + mBaseUrl);
    }

    /**
     * Every call recomputes first, so the returned URL always follows the account's current
     * subdomain.
     */
    public String getBaseUrl() {
        checkServerURL();
        return mBaseUrl;
    }

    /**
     * Periodic sync. It refreshes the push token, backfills branch ids when needed, then queues
     * OU, user, branch or direct-line and settings requests on the shared queue, plus the own
     * branch's contacts and groups and the other branches unless a branch-family sync is already
     * under way.
     */
    public void syncRoutine() {
        String threadName = Looper.getMainLooper().getThread() == Thread.currentThread() ? "mainThread" : "";
        D2Log.d(TAG, "syncRoutine:".concat(threadName));
        syncPushToken();
        // The backfill runs only for accounts with a branch whose database is not yet marked
        // ready.
        if(!TextUtils.isEmpty(mAccount.branchId) && !mAccount.branchDbReady) {
            checkUpBranchDb();
        }
        // The queue is created once and reused by later routines; startFirstTimeSync may already
        // have set it.
        if(mSyncProcQ == null) {
            mSyncProcQ = new SyncProcQ("syncRoutine:");
        }
        boolean syncBranchFamily = true;
        // While a branch-family sync is running, this routine skips contacts, groups, branch
        // groups and branches but still runs the other requests.
        if(PrefSettingUtils.isSyncingBranchFamily(mContext)) {
            D2Log.d(TAG, "sync in progress:");
            syncBranchFamily = false;
        }
        // Listeners left over from an earlier routine are discarded so they cannot delay this
        // routine's result.
        if(mSyncProcQ.size() != 0) {
            D2Log.d(TAG, "sync in progress size:" + mSyncProcQ.size());
            mSyncProcQ.reset();
        }
        // Both outcomes reset the update flag and isSyncing; only success with updates stored
        // sends the branch-family broadcast.
        ResponseListener<String> restGetListener = new ResponseListener<String>() {
            @Override
            public void onResponse(Response<String> response) {
                D2Log.d(TAG, "SyncManager syncRoutine completed. mBranchFamiliyHasUpdates:" + mBranchFamiliyHasUpdates);
                if(mBranchFamiliyHasUpdates) {
                    try {
                        Intent intent = new Intent("com.talvono.gc.fairlady1.app.BRANCH_FAMILY_UPDATE");
                        mContext.sendBroadcast(intent);
                    } catch (Exception e) {
                    }
                }
                mBranchFamiliyHasUpdates = false;
                isSyncing = false;
            }

            @Override
            public void onError(RestfulError error) {
                D2Log.d(TAG, "SyncManager syncRoutine failed:" + error.getMessage());
                mBranchFamiliyHasUpdates = false;
                isSyncing = false;
            }
        };
        // Example: while the first-time-done flag is false, every routine syncs the own branch.
        // When it is true, this routine skips that sync and clears the flag, so only the next
        // routine after it was set skips.
        if(!PrefSettingUtils.isFirstTimeSyncDone(mContext)) {
            if(syncBranchFamily) {
                syncContacts(mSyncProcQ, mAccount.branchId);
                syncGroups(mSyncProcQ, mAccount.branchId);
                syncBranchGroups(mSyncProcQ, mAccount.branchId);
            }
        } else {
            PrefSettingUtils.setFirstTimeSyncDone(mContext, false);
        }
        D2Log.d(TAG, "branchId:" + mAccount.branchId + " branchDbReady:" + mAccount.branchDbReady);
        // OU and user details are fetched on every routine, whatever the branch state.
        getOu(mSyncProcQ);
        getUser(mSyncProcQ);
        if(!TextUtils.isEmpty(mAccount.branchId)) {
            // The branch fetch is given no observer, so the routine's result does not wait for it.
            getBranch(null, mAccount.branchId);
            // An account without a branch name takes it from the stored branch row, if there is
            // one.
            if(TextUtils.isEmpty(mAccount.branchName)) {
                BranchInfo branchInfo = EvoxBranchDbHelper.getBranchInfo(mContext, mAccount, mAccount.branchId);
                if(branchInfo != null) {
                    EvoxAccountDbHelper.updateEvoxAccountBranchName(mContext, mAccount, branchInfo.name);
                }
            }
            if(syncBranchFamily) {
                D2Log.d(TAG, "start syncBranches");
                syncBranches(mSyncProcQ);
            }
        } else {
            // Accounts without a branch get their direct line here; accounts with one get it
            // through checkBranchDirectLine after the branch sync.
            getDirectLine(mSyncProcQ);
        }
        // Skipped silently if a settings round is already running, because of syncSettings' lock.
        syncSettings(mSyncProcQ);
        // Attached after all requests above have registered with the queue.
        mSyncProcQ.startToObserveResult(restGetListener);
    }

    /**
     * Picks the account's branch direct line from the stored branch rows. Example: own branch with
     * main line M stores M; a non-HQ branch without one uses the HQ branch's line H; with no HQ
     * line, or when the own branch is HQ and has none, the direct line is cleared.
     */
    private void checkBranchDirectLine() {
        // Check if DirectLine needs to be updated.
        if(!TextUtils.isEmpty(mAccount.branchId)) {
            // Nothing changes when the account has no branch or its branch row is missing.
            BranchInfo myBranchInfo = EvoxBranchDbHelper.getBranchInfo(mContext, mAccount, mAccount.branchId);
            if (myBranchInfo != null) {
                if(!TextUtils.isEmpty(myBranchInfo.main_line)) {
                    // The account is written only when the value differs.
                    if(!TextUtils.equals(mAccount.branchDirectLine, myBranchInfo.main_line)) {
                        // update the database
                        D2Log.d(TAG, "updateEvoxAccountBranchDirectLine:" + myBranchInfo.main_line);
                        EvoxAccountDbHelper.updateEvoxAccountBranchDirectLine(mContext.getContentResolver(), mAccount, myBranchInfo.main_line);
                    }
                } else if (!myBranchInfo.hq) {
                    // branch has no main line, use the HQ branch main line
                    BranchInfo hqBranchInfo = EvoxBranchDbHelper.getHQBranchInfo(mContext, mAccount);
                    // The HQ fallback needs both an HQ row and a non-empty main line; otherwise
                    // the direct line is set to empty.
                    if(hqBranchInfo != null && !TextUtils.isEmpty(hqBranchInfo.main_line)) {
                        if (!TextUtils.equals(mAccount.branchDirectLine, hqBranchInfo.main_line)) {
                            // update the database
                            D2Log.d(TAG, "updateEvoxAccountBranchDirectLine:" + hqBranchInfo.main_line);
                            EvoxAccountDbHelper.updateEvoxAccountBranchDirectLine(mContext.getContentResolver(), mAccount, hqBranchInfo.main_line);
                        }
                    } else {
                        // no HQ main line either, clear the branch direct line
                        EvoxAccountDbHelper.updateEvoxAccountBranchDirectLine(mContext.getContentResolver(), mAccount, "");
                    }
                } else {
                    // HQ branch without main line, clear the branch direct line
                    EvoxAccountDbHelper.updateEvoxAccountBranchDirectLine(mContext.getContentResolver(), mAccount, "");
                }
            }
        }
    }

    /**
     * Checks the token by requesting every branch (a null branch id). Example: an account with no
     * branch that sees a branch with a code removes local branch groups and fails with -400; an
     * account with a branch that sees one without a code fails with -400 and removes nothing.
     * Otherwise the listener gets the response.
     */
    public void validateTokenAndSync(ResponseListener listener) {
        // let's try to get branch
        ResponseListener<BranchResponse> restGetListener = new ResponseListener<BranchResponse>() {
            @Override
            public void onResponse(Response<BranchResponse> response) {
                if(mAccount != null) {
                    // The body is cast to the list form, GetBranchResponse, because no branch id
                    // was given.
                    if ((((GetBranchResponse) response.getBody()).branch != null) && (((GetBranchResponse) response.getBody()).branch.size() > 0)) {
                        for (int i = 0; i < ((GetBranchResponse) response.getBody()).branch.size(); i++) {
                            BranchItem branchItem = ((GetBranchResponse) response.getBody()).branch.get(i);
                            if((mAccount.branchId == null && branchItem.branch_code != null) || (mAccount.branchId != null && branchItem.branch_code == null)) {
                                // Only the case where the account has no branch but the server
                                // returns codes clears the branch-group table.
                                if (mAccount.branchId == null && branchItem.branch_code != null) {
                                    // delete all branch group data
                                    removeBranchGroups();
                                }
                                // blue/green server issue, we need to refresh token here
                                D2Log.d(TAG, "validateTokenAndSync Need to refresh token to get latest token against the blue/green server");
                                if(listener != null) {
                                    RestfulError error = new RestfulError(null,null);
                                    // The caller receives a built error with result code -400 and
                                    // no other data.
                                    error.setResultCode(-400);
                                    listener.onError(error);
                                }
                                return;
                            }
                        }
                    }
                    // With a null account the listener is never called on success.
                    if (listener != null) {
                        listener.onResponse(response);
                    }
                }
            }

            @Override
            public void onError(RestfulError error) {
                if(listener != null) {
                    listener.onError(error);
                }
                if(error!=null) {
                    D2Log.e(TAG, "validateTokenAndSync error:" + error.getResultCode() + " " + error.getMessage());
                }
            }
        };
        mRestfulMgr.getBranch(restGetListener, mBaseUrl, mAuthToken, null);
    }

    /**
     * Asks Firebase for the current registration token and, once it is available, reconciles it
     * with the server through checkPushNotification. A failed task is logged and stops there.
     */
    private void syncPushToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        D2Log.e(TAG, "Failed to get FCM token", task.getException());
                        return;
                    }
                    // Token is ready to use.
                    String devicePushToken = task.getResult();
                    D2Log.d(TAG, "syncPushToken devicePushToken:" + devicePushToken);
                    checkPushNotification(devicePushToken);
                });
    }

    /**
     * Reloads the account whenever data under the directory URI changes, so sync code sees account
     * fields written by the helpers; exceptions from the reload are caught.
     */
    private class ContactContentObserver extends ContentObserver {
        public ContactContentObserver() {
            // With a null Handler, onChange runs on the thread that delivers the notification
            // rather than on a Looper.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            try {
                if(mContext != null) {
                    // The reloaded account replaces mAccount for every thread, including sync
                    // threads already running.
                    mAccount = EvoxAccountDbHelper.getEvoxAccount(mContext, "");
                }
            } catch (Exception e) {
            }
            super.onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            try {
                if (mContext != null) {
                    mAccount = EvoxAccountDbHelper.getEvoxAccount(mContext, "");
                }
            } catch (Exception e) {
            }
            super.onChange(selfChange, uri);
        }
    }

    /**
     * Backfills the branch id into group, directory and contact-detail rows that lack it. The
     * ready flag is saved only when all three checks already pass, so the first run backfills and
     * a later run marks the account ready.
     */
    public void checkUpBranchDb() {
        // set the branch ID on data that doesn't support branch yet
        boolean supported = true;
        // Each failing check clears supported and backfills that table with the account's own
        // branch id.
        if(!mGroupDbHelper.isGroupDataSupportBranch(mAccount)) {
            supported = false;
            mGroupDbHelper.setGroupDataBranchId(mAccount, mAccount.branchId);
        }
        if(!mContactDetailDbHelper.isCloudDirectoryInfoSupportBranch(mAccount)) {
            supported = false;
            mContactDetailDbHelper.setCloudDirectoryInfoBranchId(mAccount, mAccount.branchId);
        }
        if(!mContactDetailDbHelper.isContactDetailSupportBranch(mAccount)) {
            supported = false;
            mContactDetailDbHelper.setContactDetailBranchId(mAccount, mAccount.branchId);
        }
        D2Log.d(TAG, "checkUpBranchDb:" + supported);
        // Branch-group data needs no backfill, so only these three checks decide readiness.
        if(supported) {
            // there is no db update for branch group
            // let's just update the account flag
            EvoxAccountDbHelper.updateEvoxAccountBranchDbReady(mContext.getContentResolver(), mAccount, supported);
        }
    }

    /**
     * Queue entry for one branch's contact sync, holding the callback already registered with the
     * observer.
     */
    private class BranchContactSyncObj {
        public BranchContactSyncObj(String branchId, ResponseListener<AbsResponse> callback) {
            this.branchId = branchId;
            this.callback = callback;
        }
        String branchId;
        ResponseListener<AbsResponse> callback;
    }
    /**
     * Queue entry for one branch's group sync, holding the callback already registered with the
     * observer.
     */
    private class BranchGroupSyncObj {
        public BranchGroupSyncObj(String branchId, ResponseListener<AbsResponse> callback) {
            this.branchId = branchId;
            this.callback = callback;
        }
        String branchId;
        ResponseListener<AbsResponse> callback;
    }

    /**
     * Queue entry for one dirty group's member sync; processing reads the branch from the stored
     * group, not from this entry.
     */
    private class BranchGroupMemberSyncObj {
        /**
         * Used when there is no observer; the callback stays null and the sync builds its own.
         */
        public BranchGroupMemberSyncObj(String groupId) {
            this.groupId = groupId;
        }
        public BranchGroupMemberSyncObj(String branchId, String groupId, ResponseListener<AbsResponse> callback) {
            this.branchId = branchId;
            this.groupId = groupId;
            this.callback = callback;
        }
        String branchId;
        String groupId;
        ResponseListener<AbsResponse> callback;
    }

    /**
     * Adds every dirty group of a branch to the member queue after that branch's groups were
     * synced. With an observer, the listener is registered now, so the observer waits for these
     * members too.
     */
    private void addDirtyGroupsToSyncGroupMemberQueue(String branchId, SyncProcQ procObserver) {
        if(mAccount == null) {
            return;
        }

        synchronized (mBranchGroupMemberSyncQueue) {
            // Synchronizing on the queue keeps this from mixing with
            // processSyncBranchGroupMemberQueue taking entries from another thread.
            ArrayList<GroupInfo> groups = mGroupDbHelper.getDirtyGroups(mAccount, branchId);
            for (int i = 0; i < groups.size(); i++) {
                GroupInfo groupInfo = groups.get(i);
                if (groupInfo != null) {
                    if (procObserver != null) {
                        ResponseListener<AbsResponse> restGetListener = createSyncGroupMembersCallback(procObserver, groupInfo.group_id, branchId);
                        procObserver.add(restGetListener);
                        mBranchGroupMemberSyncQueue.add(new BranchGroupMemberSyncObj(branchId, groupInfo.group_id, restGetListener));
                    } else {
                        // Without an observer the entry carries only the group id.
                        mBranchGroupMemberSyncQueue.add(new BranchGroupMemberSyncObj(groupInfo.group_id));
                    }
                }
            }
        }
    }

    /**
     * Builds a member-sync listener bound to one group and branch; it passes itself so the
     * observer can match the report.
     */
    private ResponseListener<AbsResponse> createSyncGroupMembersCallback(SyncProcQ procObserver, String groupId, String branchId) {
        ResponseListener<AbsResponse> restGetListener = new ResponseListener<AbsResponse>() {
            @Override public void onResponse(Response<AbsResponse> response) {
                processGroupMemebersResponse(response, this, procObserver, groupId, branchId);
            }
            @Override public void onError(RestfulError error) {
                processGroupMemebersError(error, this, procObserver, groupId, branchId);
            }
        };
        return restGetListener;
    }

    /**
     * Handles one member page on a new thread. NoMoreData or a page without a marker clears the
     * group's dirty flag and advances the member queue; a marker requests the next page directly
     * on this thread.
     */
    private void processGroupMemebersResponse(final Response<AbsResponse> response, final ResponseListener<AbsResponse> listener, final SyncProcQ procObserver, final String groupId, final String branchId) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Unlike the contact and group handlers, there is no null-account check before the
                // database calls.
                AbsResponse absResponse = response.getBody();
                if (response.getResultCode() == Response.NoMoreData) {
                    D2Log.d(TAG, "Complete syncGroupMemebers for branchId:" + branchId + " groupId:" + groupId);
                    // update local database
                    mGroupDbHelper.setGroupDirty(mAccount, groupId, false, branchId);
                    // continue with the next group in the member queue.
                    processSyncBranchGroupMemberHandler(groupId);
                    // The queue has already been advanced before the observer is told, so the next
                    // group may start first.
                    if (procObserver != null) {
                        procObserver.callback.onResponse(listener, response);
                    }
                    return;
                }

                // parse this response via database helper
                storeGroupMembers(groupId, response, branchId);

                // The etag is cached per group and saved with the group.
                if (!TextUtils.isEmpty(((SyncGroupMembersResponse) response.getBody()).member_list.etag)) {
                    final String eTag = ((SyncGroupMembersResponse) response.getBody()).member_list.etag;
                    if (groupId != null) {
                        mBranchGroupMemberSyncEtagMap.put(groupId, eTag);
                    }
                    mGroupDbHelper.setGroupMemberSyncEtag(mAccount, groupId, eTag);
                }

                final String nextEtag = ((SyncGroupMembersResponse) response.getBody()).member_list.after;
                // Paging removes this listener and syncGroupMemebers adds a new one, keeping one
                // listener per group on the observer.
                if (!TextUtils.isEmpty(nextEtag)) {
                    if (procObserver != null) {
                        procObserver.remove(listener);
                    }
                    syncGroupMemebers(procObserver, nextEtag, groupId, branchId);
                    return;
                }

                D2Log.d(TAG, "Complete syncGroupMemebers for branchId:" + branchId + " groupId:" + groupId);
                // update local database
                mGroupDbHelper.setGroupDirty(mAccount, groupId, false, branchId);
                // continue with the next group in the member queue.
                processSyncBranchGroupMemberHandler(groupId);

                if (procObserver != null) {
                    procObserver.callback.onResponse(listener, response);
                }
            }
        });
        t.start();
    }

    /**
     * An error still advances the member queue so the remaining groups run; 400 is reported to the
     * observer as success. The group's dirty flag stays set.
     */
    private void processGroupMemebersError(RestfulError error, ResponseListener<AbsResponse> listener, SyncProcQ procObserver, String groupId, String branchId) {
        D2Log.e(TAG, "syncGroupMemebers err:" + error.getMessage() + " code:" + error.getResultCode());
        if (procObserver != null) {
            //  return success if result code is 400.
            if (error.getResultCode() == 400) {
                procObserver.callback.onResponse(listener, null);
            } else {
                procObserver.callback.onError(listener, error);
            }
        }
        // continue with the next group in the member queue.
        processSyncBranchGroupMemberHandler(groupId);
    }

    /**
     * Builds and registers a listener, then requests one member page. The own branch is sent as a
     * null branch id.
     */
    private void syncGroupMemebers(SyncProcQ procObserver, String syncToken, String groupId, String branchId) {
        ResponseListener<AbsResponse> restGetListener = createSyncGroupMembersCallback(procObserver, groupId, branchId);
        if (procObserver != null) {
            procObserver.add(restGetListener);
        }
        // Example: for an account in branch B1, members of a B1 group are requested with no branch
        // id and members of a B2 group with B2.
        mRestfulMgr.syncGroupMembers(restGetListener, mBaseUrl, mAuthToken, groupId, syncToken, TextUtils.equals(branchId,mAccount.branchId) ? null : branchId);
    }

    /**
     * Sends with a listener registered earlier, adding nothing to any observer.
     */
    private void syncGroupMemebersWithCallback(ResponseListener<AbsResponse> listener, String syncToken, String groupId, String branchId) {
        mRestfulMgr.syncGroupMembers(listener, mBaseUrl, mAuthToken, groupId, syncToken, TextUtils.equals(branchId,mAccount.branchId) ? null : branchId);
    }

    /**
     * Builds a group-sync listener bound to one branch; it passes itself so the observer can match
     * the report.
     */
    private ResponseListener<AbsResponse> createSyncGroupsCallback(SyncProcQ procObserver, String branchId) {
        ResponseListener<AbsResponse> restGetListener = new ResponseListener<AbsResponse>() {
            @Override public void onResponse(Response<AbsResponse> response) {
                processSyncGroupsResponse(response, this, procObserver, branchId);
            }
            @Override public void onError(RestfulError error) {
                processSyncGroupsError(error, this, procObserver, branchId);
            }
        };
        return restGetListener;
    }

    /**
     * Handles one group page on a new thread. End of data queues the branch's dirty groups for
     * member sync, notifies the observer and advances the group queue; a marker requests the next
     * page on a new thread.
     */
    private void processSyncGroupsResponse(final Response<AbsResponse> response, final ResponseListener<AbsResponse> listener, final SyncProcQ procObserver, final String branchId) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mAccount == null) {
                    return;
                }
                AbsResponse absResponse = response.getBody();
                // NoMoreData still queues dirty groups, so groups left dirty by an earlier run get
                // their members synced.
                if (response.getResultCode() == Response.NoMoreData) {
                    D2Log.d(TAG, "Complete syncGroups for branchId:" + branchId);
                    // add dirty group to queue
                    addDirtyGroupsToSyncGroupMemberQueue(branchId, procObserver);
                    if (procObserver != null) {
                        procObserver.callback.onResponse(listener, response);
                    }
                    // continue with the next branch in the group queue.
                    processSyncBranchGroupHandler(branchId);
                    return;
                }

                // parse this response via database helper
                storeGroups(response);

                // The etag is saved to the per-branch cache and the database after each stored
                // page.
                if (!TextUtils.isEmpty(((SyncGroupsResponse) response.getBody()).group_list.etag)) {
                    final String eTag = ((SyncGroupsResponse) response.getBody()).group_list.etag;
                    if (branchId != null) {
                        mBranchGroupSyncEtagMap.put(branchId, eTag);
                    }
                    mGroupDbHelper.setGroupSyncEtag(mAccount, eTag, branchId);
                }
                // A page with a marker removes this listener and requests the next page; only the
                // final page queues dirty groups.
                final String nextEtag = ((SyncGroupsResponse) response.getBody()).group_list.after;
                if (!TextUtils.isEmpty(nextEtag)) {
                    if (procObserver != null) {
                        procObserver.remove(listener);
                    }
                    try {
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                syncGroups(nextEtag, procObserver, branchId);
                            }
                        });
                        t.start();
                    } catch (Exception ee) { }
                } else {
                    D2Log.d(TAG, "Complete syncGroups for branchId:" + branchId);
                    // add dirty group to queue
                    addDirtyGroupsToSyncGroupMemberQueue(branchId, procObserver);
                    if (procObserver != null) {
                        procObserver.callback.onResponse(listener, response);
                    }
                    // continue with the next branch in the group queue.
                    processSyncBranchGroupHandler(branchId);
                }
            }
        });
        t.start();
    }

    /**
     * On error the branch's dirty groups are still queued and the group queue still advances; 400
     * is reported as success.
     */
    private void processSyncGroupsError(RestfulError error, ResponseListener<AbsResponse> listener, SyncProcQ procObserver, String branchId) {
        D2Log.d(TAG, "syncGroups err:" + error.getMessage() + " code:" + error.getResultCode());
        // add dirty group to queue
        addDirtyGroupsToSyncGroupMemberQueue(branchId, procObserver);
        if (procObserver != null) {
            //  return success if result code is 400.
            if (error.getResultCode() == 400) {
                procObserver.callback.onResponse(listener, null);
            } else {
                procObserver.callback.onError(listener, error);
            }
        }
        // continue with the next branch in the group queue.
        processSyncBranchGroupHandler(branchId);
    }

    /**
     * Builds and registers a listener, then requests one group page. The own branch is sent as a
     * null branch id.
     */
    private void syncGroups(String syncToken, SyncProcQ procObserver, String branchId) {
        ResponseListener<AbsResponse> restGetListener = createSyncGroupsCallback(procObserver, branchId);
        if (procObserver != null) {
            procObserver.add(restGetListener);
        }
        mRestfulMgr.syncGroups(restGetListener, mBaseUrl, mAuthToken, syncToken, TextUtils.equals(branchId,mAccount.branchId) ? null : branchId);
    }

    /**
     * Resolves the group etag from the cache, then the database, and sends with a listener
     * registered earlier, adding nothing to any observer.
     */
    private void syncGroupsWithCallback(ResponseListener<AbsResponse> listener, String branchId) {
        // get sync ETag
        String eTag = null;
        if(branchId != null) {
            eTag = mBranchGroupSyncEtagMap.get(branchId);
        }
        if(TextUtils.isEmpty(eTag)) {
            eTag = mGroupDbHelper.getGroupSyncEtag(mAccount, branchId);
            if(!TextUtils.isEmpty(eTag) && branchId != null) {
                mBranchGroupSyncEtagMap.put(branchId, eTag);
            }
        }
        mRestfulMgr.syncGroups(listener, mBaseUrl, mAuthToken, eTag, TextUtils.equals(branchId,mAccount.branchId) ? null : branchId);
    }

    /**
     * Starts ACD list syncing for an OU from the etag kept in memory, null on a new manager.
     */
    public void syncAcds(SyncProcQ procObserver, String ouId) {
        syncAcdsWithObs(procObserver, ouId);
    }

    public void syncAcdsWithObs(SyncProcQ procObserver, String ouId) {
        syncAcds(mAcdListSyncEtag, procObserver, ouId);
    }

    /**
     * Builds and registers a listener, then requests one ACD list page for the OU.
     */
    private void syncAcds(String syncToken, SyncProcQ procObserver, String ouId) {
        D2Log.d(TAG, "syncAcds:" + syncToken + " ouId:" + ouId);
        ResponseListener<GetAcdListResponse> restGetListener = createSyncAcdsCallback(procObserver, ouId);
        if (procObserver != null) {
            procObserver.add(restGetListener);
        }
        mRestfulMgr.getAcdList(restGetListener, mBaseUrl, mAuthToken, ouId, syncToken);
    }

    /**
     * Builds an ACD-list listener bound to one OU; it passes itself so the observer can match the
     * report.
     */
    private ResponseListener<GetAcdListResponse> createSyncAcdsCallback(SyncProcQ procObserver, String ouId) {
        ResponseListener<GetAcdListResponse> restGetListener = new ResponseListener<GetAcdListResponse>() {
            @Override public void onResponse(Response<GetAcdListResponse> response) {
                processSyncAcdsResponse(response, this, procObserver, ouId);
            }
            @Override public void onError(RestfulError error) {
                processSyncAcdsError(error, this, procObserver, ouId);
            }
        };
        return restGetListener;
    }

    /**
     * Handles one ACD list page on a new thread: NoMoreData finishes, otherwise the etag is kept
     * in memory and the next page is requested or the observer is told the list is complete.
     */
    private void processSyncAcdsResponse(final Response<GetAcdListResponse> response, final ResponseListener<GetAcdListResponse> listener, final SyncProcQ procObserver, final String ouId) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mAccount == null) {
                    return;
                }
                GetAcdListResponse absResponse = response.getBody();
                if (response.getResultCode() == Response.NoMoreData) {
                    D2Log.d(TAG, "Complete syncAcds for ouId:" + ouId);
                    if (procObserver != null) {
                        procObserver.callback.onResponse(listener, response);
                    }
                    return;
                }

                // Only the in-memory field is updated; nothing is written to the database.
                if (!TextUtils.isEmpty(response.getBody().acd_list.etag)) {
                    final String eTag = response.getBody().acd_list.etag;
                    mAcdListSyncEtag = eTag;
                }
                final String nextEtag = response.getBody().acd_list.next_etag;
                // A marker removes this listener and requests the next page on a new thread.
                if (!TextUtils.isEmpty(nextEtag)) {
                    if (procObserver != null) {
                        procObserver.remove(listener);
                    }
                    try {
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                syncAcds(nextEtag, procObserver, ouId);
                            }
                        });
                        t.start();
                    } catch (Exception ee) { }
                } else {
                    D2Log.d(TAG, "Complete syncAcds for ouId:" + ouId);
                    if (procObserver != null) {
                        procObserver.callback.onResponse(listener, response);
                    }
                }
                // sync acd setting
                if(response.getBody().acd_list != null){
                    // Each page's entries are examined after the next page has been scheduled, and
                    // matching entries start syncAcdSetting with a null token.
                    for(AcdItem item : response.getBody().acd_list.acd) {
                        if(!TextUtils.isEmpty(item.deleted) && item.deleted.equals("1")) {
                            // get acd setting
                            D2Log.d(TAG, "syncAcdSetting for:"+item.name);
                            syncAcdSetting(item.acd_id, null);
                        }
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Only the observer is told; 400 counts as success, and no further page is requested.
     */
    private void processSyncAcdsError(RestfulError error, ResponseListener<GetAcdListResponse> listener, SyncProcQ procObserver, String ouId) {
        D2Log.d(TAG, "syncAcds err:" + error.getMessage() + " code:" + error.getResultCode());
        if (procObserver != null) {
            //  return success if result code is 400.
            if (error.getResultCode() == 400) {
                procObserver.callback.onResponse(listener, null);
            } else {
                procObserver.callback.onError(listener, error);
            }
        }
    }

    /**
     * Requests the settings of one ACD, starting from syncToken, and follows next_etag on new
     * threads until a page has none. Errors end the chain silently, and no observer is involved.
     */
    public void syncAcdSetting(final String acdId, String syncToken) {
        mRestfulMgr.getAcdSetting(new ResponseListener<AcdSettingListResponse>() {
            @Override public void onResponse(Response<AcdSettingListResponse> response) {
                // NoMoreData ends the chain without further requests.
                if (response.getResultCode() != Response.NoMoreData) {
                    if (!TextUtils.isEmpty(response.getBody().acd_setting_list.etag)) {
                        final String eTag = response.getBody().acd_setting_list.etag;
                    }
                    final String nextEtag = response.getBody().acd_setting_list.next_etag;
                    if (!TextUtils.isEmpty(nextEtag)) {
                        try {
                            Thread t = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    syncAcdSetting(acdId, nextEtag);
                                }
                            });
                            t.start();
                        } catch (Exception ee) { }
                    } else {
                        D2Log.d(TAG, "Complete syncAcdSetting for acd:"+acdId);
                        return;
                    }
                }
            }
            @Override public void onError(RestfulError error) {
            }
        }, mBaseUrl, mAuthToken, mAccount.ouId, acdId, syncToken, false);
    }

}
