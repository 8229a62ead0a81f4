/*
 * Resolves the remote party of a call into a display name, number and avatar, writes them into
 * call-screen views, and caches results so repeated screens avoid database queries. Callers
 * register a view through one of the load methods. The view is then filled at once from a cache,
 * or a ContactInfoLookupAsyncTask fills the caches off the UI thread and its onPostExecute calls
 * back into the update methods. Those methods fill every view waiting under the same key and then
 * drop that key. Number caches and id caches are bounded to CACHE_MAX_SIZE entries and evict the
 * entry with the fewest hits. initializeInstance must run before getInstance, and as a
 * ContentObserver the instance re-runs lookups for cached addresses when the observed contact or
 * directory tables change.
 */
package com.talvono.ica.ui;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvono.contacts.R;
import com.talvono.contacts.model.ContactCallInfo;
import com.talvono.contacts.util.ContactUtils;
import com.talvono.csi.client.participant.Participant;
import com.talvono.database.model.CloudDirectoryData;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.database.model.group.EvoxGroupData;
import com.talvono.logutil.D2Log;
import com.talvono.shared.dbUtils.ContactDbHelper;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxBranchDbHelper;
import com.talvono.shared.dbUtils.EvoxBranchGroupDbHelper;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.dbUtils.EvoxGroupDbHelper;
import com.talvono.shared.dbUtils.EvoxSettingDbHelper;
import com.talvono.shared.model.BranchGroupInfo;
import com.talvono.shared.model.BranchInfo;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.model.ContactInfo;
import com.talvono.shared.model.GroupInfo;
import com.talvono.shared.model.NameInfo;
import com.talvono.shared.ui.widget.AvatarView;
import com.talvono.shared.utils.LayoutSizeUtils;
import com.talvono.shared.utils.PermUtils;
import com.talvono.shared.utils.PhoneNumberUtils;
import com.talvono.shared.utils.PhoneUtils;
import com.talvono.shared.utils.PrefSettingUtils;
import com.talvono.shared.utils.SharedConstant;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class IcaContactInfoCache extends ContentObserver {
    public static final String TAG = IcaContactInfoCache.class.getSimpleName();
    private Context mContext;
    private UiIcaServiceConnector mUiUpdater;
    /**
     * Number-keyed caches: each value map is paired with a hit-count map under the same keys. A
     * count starts at 0 when an entry is stored and grows by one on each cache hit. The count maps
     * are LinkedHashMaps, so eviction scans keys in first-insertion order and ties go to the
     * oldest key. A key's count can outlive its value, because several removals reset the count to
     * 0 instead of deleting it.
     */
    private Map<String, Contact> mContactNumberCache = new HashMap<>();
    private Map<String, Integer> mContactNumberCacheHitCounts = new LinkedHashMap<>();
    private Map<String, GroupInfo> mGroupNumberCache = new HashMap<>();
    private Map<String, Integer> mGroupNumberCacheHitCounts = new LinkedHashMap<>();
    private Map<String, BranchGroupInfo> mBranchGroupNumberCache = new HashMap<>();
    private Map<String, Integer> mBranchGroupNumberCacheHitCounts = new LinkedHashMap<>();
    private Map<String, BranchInfo> mBranchNumberCache = new HashMap<>();
    private Map<String, Integer> mBranchNumberCacheHitCounts = new LinkedHashMap<>();
    /**
     * Keyed by the text from genRemoteBranchContactKey rather than a bare number. A hit here is
     * followed by the four-part updateViewWithContactDetails, which reads mBranchMap, mUserMap and
     * mGroupMap rather than this map's values.
     */
    private Map<String, Contact> mRemoteBranchContactCache = new HashMap<>();
    private Map<String, Integer> mRemoteBranchContactCacheHitCounts = new LinkedHashMap<>();
    /**
     * Id-keyed caches filled by the id-based searchAddress, one each for branch, user and group
     * ids. Unlike the number caches, eviction here also removes the evicted key's count.
     */
    private Map<String, CloudDirectoryInfo> mUserMap = new HashMap<>();
    private Map<String, Integer> mUserMapHitCounts = new LinkedHashMap<>();
    private Map<String, GroupInfo> mGroupMap = new HashMap<>();
    private Map<String, Integer> mGroupMapHitCounts = new LinkedHashMap<>();
    private Map<String, BranchInfo> mBranchMap = new HashMap<>();
    private Map<String, Integer> mBranchMapHitCounts = new LinkedHashMap<>();
    /**
     * Views waiting for data, keyed by a plain address, by a composite key from
     * genRemoteBranchContactKey, or by the literal "3way". Load methods append to a list, and the
     * update methods walk the list for their key and then remove it, so one registration is filled
     * once per completed lookup or cache hit. Several views can wait under one key, and all of
     * them get the same result.
     */
    private Map<String, List<View>> mContactDetailsView = new HashMap<>();
    /**
     * Size bound checked with == before each put into a bounded cache, so a cache holding 16
     * entries loses one before the new entry is stored.
     */
    public static final int CACHE_MAX_SIZE = 16;
    private View mAvatarView;
    private View mCallerInfo;
    private View mVideoInfo;
    /**
     * Address and shown text of the first participant drawn on a three-way screen. They are kept
     * between two calls of updateThreeWayViewWithContactDetails so the second call can build the
     * combined "first, second" line, and are then reset to "".
     */
    private String mFirstCallAddress;
    private String mFirstCallDisplayAddress;
    /**
     * True once this observer is registered with the content resolver; cleanup clears it.
     */
    private boolean mObserverRegistered = false;
    /**
     * Records whether the native contacts URI was included at registration, so observeContacts can
     * detect a READ_CONTACTS grant or revoke since then and re-register.
     */
    private boolean mObservedNativeContacts = false;
    /**
     * Private, so only initializeInstance creates it. With a null Handler, ContentObserver
     * delivers onChange directly instead of posting it to a looper. A NullPointerException from
     * UiIcaServiceConnector.getInstance is swallowed and leaves mUiUpdater null, and every
     * status-bar update checks for that before use.
     */
    private IcaContactInfoCache(Context context) {
        super(null);
        D2Log.d(TAG, "constructor");
        mContext = context;
        try {
            mUiUpdater = UiIcaServiceConnector.getInstance();
        } catch (NullPointerException npe) {
            /* Ignore to use default */
        }

        // Both calls read mContext, so they must stay after it is assigned. The category maps are
        // filled and the observers registered before the constructor returns.
        setupWhosCallStringMap();
        observeContacts();
    }

    /**
     * Shared instance: null before initializeInstance and again after cleanup.
     */
    private static IcaContactInfoCache sInstance;
    private static Object mLock = new Object();

    /**
     * Returns the instance made by initializeInstance and throws NullPointerException when there
     * is none, including after cleanup. Each call also re-runs observeContacts, so a READ_CONTACTS
     * change since the last call is picked up here. Both accessors take the class monitor and then
     * mLock, in the same order.
     */
    public static synchronized IcaContactInfoCache getInstance() {
        D2Log.d(TAG, "getInstance()");

        synchronized (mLock) {
            if (sInstance == null) {
                throw new NullPointerException();
            }

            sInstance.observeContacts();

            return sInstance;
        }
    }

    /**
     * Creates the instance on the first call and returns the existing one afterwards, ignoring the
     * context passed then. A null context throws only when an instance must be created. After
     * cleanup, it builds a fresh instance with empty caches.
     */
    public static synchronized IcaContactInfoCache initializeInstance(Context context) {
        D2Log.d(TAG, "initializeInstance()");
        synchronized (mLock) {

            if (sInstance == null) {
                if (context == null) {
                    throw new NullPointerException();
                }

                sInstance = new IcaContactInfoCache(context);
            }

            return sInstance;
        }
    }

    /**
     * Ignores self-made changes. Otherwise it starts one background lookup per key in the contact
     * cache and the group-number cache with isDatabaseChanged true, so entries whose source rows
     * vanished are dropped and others are refreshed. Views are redrawn only if some are still
     * registered under those keys when each task finishes, because the update methods return early
     * otherwise.
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        D2Log.d(TAG, "Data Table Contacts Database Changed: " + selfChange);
        if (selfChange) {
            return;
        }

        ContactInfoLookupAsyncTask contactLookupTask;
        for (String address : mContactNumberCache.keySet()) {
            contactLookupTask = new ContactInfoLookupAsyncTask();
            contactLookupTask.execute(address, Boolean.toString(true));
        }

        for (String address : mGroupNumberCache.keySet()) {
            contactLookupTask = new ContactInfoLookupAsyncTask();
            contactLookupTask.execute(address, Boolean.toString(true));
        }
    }

    /**
     * On the first call it registers for the directory and group tables, and for the native
     * contacts table only if READ_CONTACTS is granted. All three use notifyForDescendants true, so
     * changes under child URIs also arrive. Later calls register nothing unless the permission
     * state now differs from mObservedNativeContacts, in which case reObserveContacts rebuilds the
     * registrations. Example: a first call without permission leaves the flag false; once
     * permission is granted, the next getInstance sees true against false and re-registers.
     */
    public void observeContacts() {
        if (!mObserverRegistered) {
            mContext.getContentResolver().registerContentObserver(
                    CloudDirectoryData.CONTENT_URI, true, this);
            mContext.getContentResolver().registerContentObserver(
                    EvoxGroupData.CONTENT_URI, true, this);

            if (PermUtils.isGranted(mContext, Manifest.permission.READ_CONTACTS)) {
                mObservedNativeContacts = true;
                mContext.getContentResolver().registerContentObserver(
                        ContactsContract.Contacts.CONTENT_URI, true, this);
            } else {
                mObservedNativeContacts = false;
            }

            mObserverRegistered = true;
        } else {
            if(mObservedNativeContacts != PermUtils.isGranted(mContext, Manifest.permission.READ_CONTACTS)) {
                reObserveContacts();
            }
        }
        D2Log.d(TAG, "observeContacts mObserverRegistered:"+mObserverRegistered+" mObservedNativeContacts:"+mObservedNativeContacts+
                " READ_CONTACTS:" + PermUtils.isGranted(mContext, Manifest.permission.READ_CONTACTS));
    }

    /**
     * Does nothing before the first registration. Otherwise it unregisters this observer from
     * every URI at once, then registers the directory URI and, when permission is granted, the
     * native contacts URI, setting mObservedNativeContacts to match.
     */
    public void reObserveContacts() {
        if (mObserverRegistered) {
            mContext.getContentResolver().unregisterContentObserver(this);
            mContext.getContentResolver().registerContentObserver(
                    CloudDirectoryData.CONTENT_URI, true, this);

            if (PermUtils.isGranted(mContext, Manifest.permission.READ_CONTACTS)) {
                mObservedNativeContacts = true;
                mContext.getContentResolver().registerContentObserver(
                        ContactsContract.Contacts.CONTENT_URI, true, this);
            } else {
                mObservedNativeContacts = false;
            }
        }
        D2Log.d(TAG, "reObserveContacts mObserverRegistered:"+mObserverRegistered+" mObservedNativeContacts:"+mObservedNativeContacts+
                " READ_CONTACTS:" + PermUtils.isGranted(mContext, Manifest.permission.READ_CONTACTS));
    }

    /**
     * Joins the four parts with "|" in branch, user, group, address order; a null part becomes the
     * text "null". Example: ("12", "345", null, "1002") gives "12|345|null|1002". onPostExecute
     * splits this key on "|", and the four-part update rebuilds the same key from the pieces, so
     * "null" round-trips as text and still matches the registered list.
     */
    public String genRemoteBranchContactKey(String branchId, String userId, String groupId, String address) {
        return  branchId + "|" + userId + "|" + groupId + "|" + address;
    }

    /**
     * Shows or hides the three caller-category text views. Hiding uses INVISIBLE, so the views
     * keep their layout space. Any of the three that is missing from the layout is skipped.
     */
    public void setWhosCallViewVisibility(View convertView, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;

        TextView title = (TextView) convertView.findViewById(R.id.whosCallTitle);
        if (title != null) {
            title.setVisibility(visibility);
        }

        TextView desc = (TextView) convertView.findViewById(R.id.whosCallDesc);
        if (desc != null) {
            desc.setVisibility(visibility);
        }

        TextView whosCallLine = (TextView) convertView.findViewById(R.id.whosCallLine);
        if (whosCallLine != null) {
            whosCallLine.setVisibility(visibility);
        }
    }

    /**
     * Fills convertView for a one-to-one call, first with caller-category text from callInfo and
     * then with the remote party's identity. Nothing happens without an account, since the branch
     * comparison needs account.branchId. The view is queued under a key before any lookup starts,
     * so a lookup that finishes later finds it, while a cache hit updates it at once. A party in
     * another branch is resolved by ids under a composite key. Otherwise the party is resolved by
     * number, falling back to ids, then to web-call data, then to an address lookup.
     */
    public void loadContactDetails(final View convertView, final ContactCallInfo callInfo) {
        EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(mContext, "");
        if (account == null) {
            return;
        }

        // Starts as the callee number and is replaced by the caller number for incoming calls
        // below.
        String address = callInfo.mCalleeNumber;
        String branchId = null;
        String userId = null;
        String groupId = null;

        D2Log.d(TAG, "loadContactDetails remoteAddress:" + address + " callInfo:" + callInfo);

        // The category block runs only when the layout has the title view and a business name is
        // set. The category maps are refreshed first, so lookups use strings resolved from the
        // current context.
        TextView whosCallTitleView = (TextView) convertView.findViewById(R.id.whosCallTitle);
        if (whosCallTitleView != null
                && !TextUtils.isEmpty(callInfo.mBizName)) {
            setupWhosCallStringMap();

            whosCallTitleView.setText("Whoscall: " + callInfo.mBizName);

            if (!TextUtils.isEmpty(callInfo.mBizCat)) {
                TextView whosCallDescView = (TextView) convertView.findViewById(R.id.whosCallDesc);
                // Category keys are matched in lower case, the same case the maps are filled with,
                // and an unknown category falls back to the "others" entry. Example: mBizCat
                // "Food" looks up "food".
                String bizCatStr = SharedConstant.WHOS_CALL_BIZ_CAT_MAP.get(callInfo.mBizCat.toLowerCase());
                if (TextUtils.isEmpty(bizCatStr)) {
                    bizCatStr = SharedConstant.WHOS_CALL_BIZ_CAT_MAP.get("others");
                }
                whosCallDescView.setText(bizCatStr);

                // The verified mark needs an mNameSourceHit whose upper-cased text contains the
                // card marker. The check image is shown only while the title view is visible, but
                // the verified line text is set either way.
                if (!TextUtils.isEmpty(callInfo.mNameSourceHit)) {
                    if (callInfo.mNameSourceHit.toUpperCase().contains("WHOSCALLCARD")) {
                        if (whosCallTitleView.getVisibility() == View.VISIBLE) {
                            ImageView verifiedImage = (ImageView) convertView.findViewById(R.id.green_checked);
                            verifiedImage.setVisibility(View.VISIBLE);
                        }
                        TextView whosCallVerifiedLine = (TextView) convertView.findViewById(R.id.whosCallLine);
                        whosCallVerifiedLine.setText(mContext.getString(R.string.whos_call_verified_caller));
                    }
                }
            } else if (!TextUtils.isEmpty(callInfo.mSpamLevel)) {
                // Spam handling applies only when no business category is set, and only for a spam
                // level other than "spam_non". The description is set only for a spam category
                // that is present and not "invalid", using the same lower-case lookup and "others"
                // fallback. The warning icon and spam line text are applied whatever the category.
                if (!callInfo.mSpamLevel.equals("spam_non")) {
                    if (!TextUtils.isEmpty(callInfo.mSpamCat) && !callInfo.mSpamCat.equals("invalid")) {
                        TextView whosCallDescView = (TextView) convertView.findViewById(R.id.whosCallDesc);
                        String bizCatStr = SharedConstant.WHOS_CALL_SPAM_CAT_MAP.get(callInfo.mSpamCat.toLowerCase());
                        D2Log.d(TAG, "mSpamCat:" + callInfo.mSpamCat + " spamCat:" + bizCatStr);
                        if (TextUtils.isEmpty(bizCatStr)) {
                            bizCatStr = SharedConstant.WHOS_CALL_SPAM_CAT_MAP.get("others");
                        }
                        whosCallDescView.setText(bizCatStr);
                    }

                    if (whosCallTitleView.getVisibility() == View.VISIBLE) {
                        ImageView spamImage = (ImageView) convertView.findViewById(R.id.orange_warning);
                        spamImage.setVisibility(View.VISIBLE);
                    }
                    TextView whosCallLine = (TextView) convertView.findViewById(R.id.whosCallLine);
                    whosCallLine.setText(mContext.getString(R.string.whos_call_spam_caller));
                }
            }
        }

        // Incoming calls take caller ids only when both branch and user ids are present. Outgoing
        // calls take all three callee ids whenever a callee branch id is present, so userId or
        // groupId may still be empty.
        if (callInfo.mIncoming) {
            address = callInfo.mCallerNumber;
            if (!TextUtils.isEmpty(callInfo.mCallerBranchId)
                    && !TextUtils.isEmpty(callInfo.mCallerUserId)) {
                branchId = callInfo.mCallerBranchId;
                userId = callInfo.mCallerUserId;
            }
        } else {
            if (!TextUtils.isEmpty(callInfo.mCalleeBranchId)) {
                branchId = callInfo.mCalleeBranchId;
                userId = callInfo.mCalleeUserId;
                groupId = callInfo.mCalleeGroupId;
            }
        }

        // The party is in another branch, so it is described by ids. The view is queued under the
        // composite key and filled either from cache or from a five-argument lookup whose result
        // comes back as the same key.
        if (!TextUtils.isEmpty(branchId) && !TextUtils.equals(branchId, account.branchId)) {
            String remoteBranchContactKey = genRemoteBranchContactKey(branchId, userId, groupId,  address);
            if (!mContactDetailsView.containsKey(remoteBranchContactKey)) {
                mContactDetailsView.put(remoteBranchContactKey, new LinkedList<View>());
            }
            mContactDetailsView.get(remoteBranchContactKey).add(convertView);
            // A hit counts toward eviction, with a missing count treated as 0, and fills the view
            // at once from the id-keyed caches. A miss starts the id-based lookup.
            if (mRemoteBranchContactCache.containsKey(remoteBranchContactKey)) {
                if (mRemoteBranchContactCacheHitCounts.get(remoteBranchContactKey) == null) {
                    mRemoteBranchContactCacheHitCounts.put(remoteBranchContactKey, 0);
                }
                mRemoteBranchContactCacheHitCounts.put(remoteBranchContactKey,
                        mRemoteBranchContactCacheHitCounts.get(remoteBranchContactKey) + 1);
                updateViewWithContactDetails(branchId, userId, groupId,  address);
            } else {
                D2Log.d(TAG, "ContactInfoLookupAsyncTask lookup call via id");
                ContactInfoLookupAsyncTask contactLookupTask = new ContactInfoLookupAsyncTask();
                contactLookupTask.execute(address, Boolean.toString(false), branchId, userId, groupId);
            }
        } else {
            // Same-branch or no-branch parties are keyed by the number. A pickup number is
            // rewritten first, so the view key matches the key the lookup stores under.
            if (PhoneNumberUtils.isPickupNumber(address)) {
                address = PhoneNumberUtils.replacePickupNumber(convertView.getContext(), address);
            }

            if (!mContactDetailsView.containsKey(address)) {
                mContactDetailsView.put(address, new LinkedList<View>());
            }
            mContactDetailsView.get(address).add(convertView);

            // A cached contact whose stored contact type differs from this call's source type is
            // dropped so it is looked up again. A source type of -1 skips the check and keeps the
            // entry. Example: cached type 1 with call type 2 removes the entry and resets its
            // count to 0.
            Contact contact = mContactNumberCache.get(address);
            if (contact != null && contact.mContactInfo != null && callInfo.getSourceType() != contact.mContactInfo.mContactType
                    && callInfo.getSourceType() != -1) {
                D2Log.e(TAG, "loadContactDetails Remove the mismatch cached contact:" + address + " callInfo type:" + callInfo.getSourceType());
                mContactNumberCache.remove(address);
                mContactNumberCacheHitCounts.put(address, 0);
            }

            if (mContactNumberCache.containsKey(address)) {
                D2Log.d(TAG, "found contact in cache:" + address);
                if (mContactNumberCacheHitCounts.get(address) == null) {
                    mContactNumberCacheHitCounts.put(address, 0);
                }
                mContactNumberCacheHitCounts.put(address, mContactNumberCacheHitCounts.get(address) + 1);
                updateViewWithContactDetails(address);
            } else if (!TextUtils.isEmpty(branchId) || !TextUtils.isEmpty(userId) || !TextUtils.isEmpty(groupId)) {
                String remoteBranchContactKey = genRemoteBranchContactKey(branchId, userId, groupId,  address);
                if (!mContactDetailsView.containsKey(remoteBranchContactKey)) {
                    mContactDetailsView.put(remoteBranchContactKey, new LinkedList<View>());
                }
                mContactDetailsView.get(remoteBranchContactKey).add(convertView);
                D2Log.d(TAG, "ContactInfoLookupAsyncTask lookup call via id");
                ContactInfoLookupAsyncTask contactLookupTask = new ContactInfoLookupAsyncTask();
                contactLookupTask.execute(address, Boolean.toString(false), branchId, userId, groupId);
            } else {
                // Web calls with nothing cached are filled straight from callInfo without a
                // lookup. The name is set only when mAwcInfoDisplayName is present, the number has
                // each "web_" replaced by "Web_", and the avatar is the unknown image.
                if (callInfo.mWebcall) {
                    D2Log.d(TAG, "ContactInfoLookupAsyncTask web call address:" + address + " mAwcInfoDisplayName:" + callInfo.mAwcInfoDisplayName);
                    TextView name = (TextView) convertView.findViewById(R.id.contactName);
                    if (name != null && !TextUtils.isEmpty(callInfo.mAwcInfoDisplayName)) {
                        name.setText(callInfo.mAwcInfoDisplayName);
                    }
                    TextView address1 = (TextView) convertView.findViewById(R.id.phoneNumber);
                    if (address1 != null && !TextUtils.isEmpty(address)) {
                        address1.setText(address.replaceAll("web_", "Web_"));
                    }
                    // unknown avatar
                    Bitmap defaultBitmap = BitmapFactory
                            .decodeResource(mContext.getResources(), R.drawable.component_avatar_unknow_112px);
                    AvatarView avatar = (AvatarView) convertView.findViewById(R.id.icaAvatar);
                    avatar.setImageBitmap(defaultBitmap);
                    avatar.setVisibility(View.VISIBLE);
                } else {
                    // Plain number lookup with isDatabaseChanged false, so a match whose contact
                    // details are missing leaves any cached entry in place.
                    D2Log.d(TAG, "ContactInfoLookupAsyncTask lookup call via address:" + address);
                    ContactInfoLookupAsyncTask contactLookupTask = new ContactInfoLookupAsyncTask();
                    contactLookupTask.execute(address, Boolean.toString(false));
                }
            }
        }
    }
    /**
     * Writes the call-to-group text into the progress sub-text for a dialled group number. A hit
     * reads the cache. A miss queries the group by extension on the calling thread, caches a found
     * group with count 0, and otherwise shows the raw number in the same text. Example: an
     * unmatched "600" gives the call_to_group string built with "600".
     */
    public void loadToGroupDetails(final View convertView, final String address) {
        if (mGroupNumberCache.containsKey(address)) {
            if (mGroupNumberCacheHitCounts.get(address) == null) {
                mGroupNumberCacheHitCounts.put(address, 0);
            }
            mGroupNumberCacheHitCounts.put(address, mGroupNumberCacheHitCounts.get(address) + 1);
            GroupInfo groupInfo = mGroupNumberCache.get(address);

            if (groupInfo != null) {
                TextView progressSubText = (TextView)convertView.findViewById(R.id.progressSubText);
                if (progressSubText != null) {
                    progressSubText.setText(
                            mContext.getString(R.string.call_to_group,groupInfo.name));
                }
            }
        } else {
            EvoxAccount evoxAccount = EvoxAccountDbHelper.getEvoxAccount(mContext, "");
            GroupInfo groupInfo = EvoxGroupDbHelper.getGroupInfoByExtension(mContext, evoxAccount,
                    address, false, null);
            if (groupInfo != null) {
                mGroupNumberCache.put(address, groupInfo);
                mGroupNumberCacheHitCounts.put(address, 0);

                TextView progressSubText = (TextView)convertView.findViewById(R.id.progressSubText);
                if (progressSubText != null) {
                    progressSubText.setText(
                            mContext.getString(R.string.call_to_group,groupInfo.name));
                }
            } else {
                TextView progressSubText = (TextView)convertView.findViewById(R.id.progressSubText);
                if (progressSubText != null) {
                    progressSubText.setText(
                            mContext.getString(R.string.call_to_group,address));
                }
            }
        }
    }

    /**
     * Branch-group counterpart of loadToGroupDetails, using the branch-group cache and query. When
     * no branch group matches the number, the progress text is left unchanged.
     */
    public void loadToBranchGroupDetails(final View convertView, final String address) {
        if (mBranchGroupNumberCache.containsKey(address)) {
            if (mBranchGroupNumberCacheHitCounts.get(address) == null) {
                mBranchGroupNumberCacheHitCounts.put(address, 0);
            }
            mBranchGroupNumberCacheHitCounts.put(address, mBranchGroupNumberCacheHitCounts.get(address) + 1);
            BranchGroupInfo branchGroupInfo = mBranchGroupNumberCache.get(address);

            if (branchGroupInfo != null) {
                TextView progressSubText = (TextView)convertView.findViewById(R.id.progressSubText);
                if (progressSubText != null) {
                    progressSubText.setText(
                            mContext.getString(R.string.call_to_group,branchGroupInfo.name));
                }
            }
        } else {
            EvoxAccount evoxAccount = EvoxAccountDbHelper.getEvoxAccount(mContext, "");
            BranchGroupInfo branchGroupInfo = EvoxBranchGroupDbHelper.getBranchGroupInfoByExtension(mContext, evoxAccount,
                    address, false, null);
            if (branchGroupInfo != null) {
                mBranchGroupNumberCache.put(address, branchGroupInfo);
                mBranchGroupNumberCacheHitCounts.put(address, 0);

                TextView progressSubText = (TextView)convertView.findViewById(R.id.progressSubText);
                if (progressSubText != null) {
                    progressSubText.setText(
                            mContext.getString(R.string.call_to_group,branchGroupInfo.name));
                }
            }
        }
    }

    /**
     * Queues convertView under "3way" and resolves at most the first two participants.
     * participants must not be empty, since the first entry is read unconditionally. Pickup
     * numbers are rewritten before use.
     */
    public void loadMultipleContactDetails(View convertView, ArrayList<Participant> participants) {


        if (!mContactDetailsView.containsKey("3way")) {
            mContactDetailsView.put("3way", new LinkedList<View>());
        }
        mContactDetailsView.get("3way").add(convertView);

        ContactInfoLookupAsyncTask contactLookupTask;
        String address = participants.get(0).getAddress();
        if (PhoneNumberUtils.isPickupNumber(address)) {
            address = PhoneNumberUtils.replacePickupNumber(convertView.getContext(), address);
        }
        // With fewer than two participants, the one-party cache-or-lookup path is taken and the
        // method returns.
        if (participants.size() < 2) {
            if (mContactNumberCache.containsKey(address)) {
                mContactNumberCacheHitCounts.put(address, mContactNumberCacheHitCounts.get(address) + 1);
                updateViewWithContactDetails(address);
            } else {
                contactLookupTask = new ContactInfoLookupAsyncTask();
                contactLookupTask.execute(address, Boolean.toString(false));
            }
            return;
        }

        // More than one party is present in call
        String secondAddress = participants.get(1).getAddress();
        D2Log.d(TAG, "loadMultipleContactDetails:" + address + ", " + secondAddress);
        if (PhoneNumberUtils.isPickupNumber(secondAddress)) {
            secondAddress = PhoneNumberUtils.replacePickupNumber(convertView.getContext(), secondAddress);
        }
        // Each participant is handled independently: a cached one updates the three-way view at
        // once, and an uncached one starts a "3way" lookup whose onPostExecute does the same
        // later. The first participant to reach updateThreeWayViewWithContactDetails fills the
        // first avatar, so arrival order, not list order, decides which avatar shows whom.
        if (mContactNumberCache.containsKey(address)) {
            mContactNumberCacheHitCounts.put(address, mContactNumberCacheHitCounts.get(address) + 1);
            updateThreeWayViewWithContactDetails(address);
        } else {
            D2Log.d(TAG, "ContactInfoLookupAsyncTask 3way participantOne:" + address);
            contactLookupTask = new ContactInfoLookupAsyncTask();
            contactLookupTask.execute(address, "3way");
        }
        if (mContactNumberCache.containsKey(secondAddress)) {
            mContactNumberCacheHitCounts.put(secondAddress, mContactNumberCacheHitCounts.get(secondAddress) + 1);
            updateThreeWayViewWithContactDetails(secondAddress);
        } else {
            D2Log.d(TAG, "ContactInfoLookupAsyncTask 3way participantTwo:" + secondAddress);
            contactLookupTask = new ContactInfoLookupAsyncTask();
            contactLookupTask.execute(secondAddress, "3way");
        }
    }

    /**
     * One-shot lookup: doInBackground queries the databases and fills the caches, and
     * onPostExecute, on the UI thread, redraws the views waiting under the returned key. Arguments
     * are positional: the address, then "3way" or a "true"/"false" database-changed flag, then
     * optionally the branch, user and group ids. An AsyncTask runs only once, so callers create a
     * new one per lookup.
     */
    private class ContactInfoLookupAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Set in doInBackground when the second argument is "3way", and read in onPostExecute to
         * choose the three-way update.
         */
        private boolean mIsThreeWayCall = false;

        /**
         * Resolves a number into one of the caches according to the source type of the match. If
         * the first lookup finds nothing, the number is parsed for pause and wait parts and looked
         * up again with only its phone-number part. The result is still cached under the original
         * number. A match of a known type that lacks its required id, or of any other type,
         * changes no cache.
         */
        private void searchAddress(String lookupAddress, boolean isDatabaseChanged) {
            EvoxAccount evoxAccount = EvoxAccountDbHelper.getEvoxAccount(mContext, "");
            IcaContactInfoCache.Contact contact = new IcaContactInfoCache.Contact();
            ContactCallInfo callInfo = ContactUtils.findContactInfoForDial(
                    mContext, lookupAddress, false,
                    EvoxSettingDbHelper.getCustomBranchAddressBookPermissionBranchIdList(mContext, evoxAccount), false);
            if (!callInfo.foundContact()) {
                D2Log.d(TAG, "try remove pause and wait:"+lookupAddress);
                PhoneUtils.PauseWait pauseWait = PhoneUtils.parsePauseWait(lookupAddress);
                if (pauseWait != null) {
                    callInfo = ContactUtils.findContactInfoForDial(
                        mContext, pauseWait.phoneNumber, false,
                        EvoxSettingDbHelper.getCustomBranchAddressBookPermissionBranchIdList(mContext, evoxAccount), false);
                }
            }
            D2Log.d(TAG, "lookup call info lookupAddress:" + lookupAddress + " isDatabaseChanged:" + isDatabaseChanged+" callInfo:"+callInfo+" foundContact:"+callInfo.foundContact());
            // For type 2 with a callee user id, details come by user id. The avatar comes from the
            // photo file path when one is set, or else from the stored bitmap. A file that fails
            // to decode leaves no avatar, and the bitmap is then not tried.
            if (callInfo.foundContact()) {
                if (callInfo.getSourceType() == 2 &&
                        !TextUtils.isEmpty(callInfo.mCalleeUserId)) {
                    contact.mContactInfo = ContactDbHelper.getEvoxContactByUserId(mContext, callInfo.mCalleeUserId);
                    // if contact is present in evox db
                    if (contact.mContactInfo != null) {
                        if (!TextUtils.isEmpty(contact.mContactInfo.mPhotoUri)) {
                            Bitmap avatar = BitmapFactory.decodeFile(contact.mContactInfo.mPhotoUri);
                            if (avatar != null) {
                                contact.mAvatar = avatar;
                            }
                        } else if (contact.mContactInfo.mPhotoBitmap != null) {
                            contact.mAvatar = contact.mContactInfo.mPhotoBitmap;
                        }

                        // Eviction happens before the put, and only when the cache already holds
                        // CACHE_MAX_SIZE entries.
                        if (mContactNumberCache.size() == CACHE_MAX_SIZE){
                            final String firstContactNumber = getLeastAccessedContact();
                            mContactNumberCache.remove(firstContactNumber);
                        }
                        mContactNumberCache.put(lookupAddress, contact);
                        mContactNumberCacheHitCounts.put(lookupAddress, 0);
                    } else if (isDatabaseChanged) {
                        D2Log.d(TAG, "Database changed and look for removing contact cache.");
                        mContactNumberCache.remove(lookupAddress);
                        mContactNumberCacheHitCounts.put(lookupAddress, 0);
                    }
                } else if (callInfo.getSourceType() == 1 &&
                        !TextUtils.isEmpty(callInfo.mNativeContactId)) {
                    // For type 1 with a native contact id, details come from the native contacts
                    // provider, and the photo stream is requested with high resolution preferred.
                    // A contact id of 0 or less skips the photo.
                    contact.mContactInfo = ContactDbHelper.getNativeContactByContactId(mContext, callInfo.mNativeContactId);
                    // if contact is present in native db
                    if (contact.mContactInfo != null) {
                        if (contact.mContactInfo.mContactId > 0) {
                            Uri personUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.mContactInfo.mContactId);
                            InputStream contactPhotoStream =
                                    ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(), personUri, true);
                            if (contactPhotoStream != null) {
                                Bitmap avatar =  BitmapFactory.decodeStream(contactPhotoStream);
                                if (avatar != null) {
                                    contact.mAvatar = avatar;
                                }
                            }
                        }
                        if (mContactNumberCache.size() == CACHE_MAX_SIZE){
                            final String firstContactNumber = getLeastAccessedContact();
                            mContactNumberCache.remove(firstContactNumber);
                        }
                        // The stored address becomes the matched callee number when one is given,
                        // so the number-based update shows that number.
                        if (!TextUtils.isEmpty(callInfo.mCalleeNumber)) {
                            contact.mContactInfo.mAddress = callInfo.mCalleeNumber;
                        }
                        mContactNumberCache.put(lookupAddress, contact);
                        mContactNumberCacheHitCounts.put(lookupAddress, 0);
                    } else if (isDatabaseChanged) {
                        D2Log.d(TAG, "Database changed and look for removing contact cache.");
                        mContactNumberCache.remove(lookupAddress);
                        mContactNumberCacheHitCounts.put(lookupAddress, 0);
                    }
                } else if (callInfo.getSourceType() == 3 &&
                        !TextUtils.isEmpty(callInfo.mCalleeGroupId)) {
                        // Type 3 with a group id stores the group in the group-number cache under
                        // the looked-up number. Type 5 with a branch id does the same for
                        // branches. Neither sets a hit count here.
                        GroupInfo groupInfo = EvoxGroupDbHelper.getGroupInfo(mContext, evoxAccount, callInfo.mCalleeGroupId);
                    if (groupInfo != null) {
                        if (mGroupNumberCache.size() == CACHE_MAX_SIZE){
                            final String firstContactNumber = getLeastAccessedGroup();
                            mGroupNumberCache.remove(firstContactNumber);
                        }
                        mGroupNumberCache.put(lookupAddress, groupInfo);
                    }
                } else if (callInfo.getSourceType() == 5 &&
                        !TextUtils.isEmpty(callInfo.mCalleeBranchId)) {
                    BranchInfo branchInfo = EvoxBranchDbHelper.getBranchInfo(mContext, evoxAccount, callInfo.mCalleeBranchId);
                    if (branchInfo != null) {
                        if (mBranchNumberCache.size() == CACHE_MAX_SIZE){
                            final String firstContactNumber = getLeastAccessedBranch();
                            mBranchNumberCache.remove(firstContactNumber);
                        }
                        mBranchNumberCache.put(lookupAddress, branchInfo);
                    }
                }
            }  else {
                // Nothing matched even after the pause and wait retry. The contact entry for the
                // number is removed and its count reset to 0, so the next update falls through to
                // the other caches or the unknown display.
                D2Log.d(TAG, "clean cache:" + lookupAddress);
                mContactNumberCache.remove(lookupAddress);
                mContactNumberCacheHitCounts.put(lookupAddress, 0);
            }
        }

        /**
         * Resolves each non-empty id independently into its id-keyed cache: branch, user from the
         * directory detail table, and group. An id that matches nothing leaves its cache
         * untouched, so earlier data for that id stays. New entries start at count 0.
         */
        private void searchAddress(String branchId, String userId, String groupId) {
            D2Log.d(TAG, "searchAddress userId:" + userId +" branchId:" + branchId+" groupId:"+groupId);
            EvoxAccount evoxAccount = EvoxAccountDbHelper.getEvoxAccount(mContext, "");

            if (!TextUtils.isEmpty(branchId)) {
                BranchInfo branchInfo = EvoxBranchDbHelper.getBranchInfo(mContext, evoxAccount, branchId);
                if (branchInfo != null) {
                    // Eviction in the id caches removes the count together with the value, and
                    // each put stores both, so the count map holds the same keys as its cache.
                    if (mBranchMap.size() == CACHE_MAX_SIZE){
                        final String firstId = getLeastAccessedBranchId();
                        mBranchMap.remove(firstId);
                        mBranchMapHitCounts.remove(firstId);
                    }
                    mBranchMap.put(branchId, branchInfo);
                    mBranchMapHitCounts.put(branchId, 0);
                }
            }

            if (!TextUtils.isEmpty(userId)) {
                CloudDirectoryInfo userInfo = EvoxContactDetailDbHelper.getContact(mContext, userId, true);
                if (userInfo != null) {
                    if (mUserMap.size() == CACHE_MAX_SIZE) {
                        final String firstId = getLeastAccessedUserId();
                        mUserMap.remove(firstId);
                        mUserMapHitCounts.remove(firstId);
                    }
                    mUserMap.put(userId, userInfo);
                    mUserMapHitCounts.put(userId, 0);
                }
            }

            if (!TextUtils.isEmpty(groupId)) {
                GroupInfo groupInfo = EvoxGroupDbHelper.getGroupInfo(mContext, evoxAccount, groupId);
                if (groupInfo != null) {
                    if (mGroupMap.size() == CACHE_MAX_SIZE) {
                        final String firstId = getLeastAccessedGroupId();
                        mGroupMap.remove(firstId);
                        mGroupMapHitCounts.remove(firstId);
                    }
                    mGroupMap.put(groupId, groupInfo);
                    mGroupMapHitCounts.put(groupId, 0);
                }
            }
        }

        /**
         * Returns the key onPostExecute uses to find waiting views: the address itself, or the
         * composite key when ids were passed. After cleanup mContext is null, and the address is
         * returned without a lookup. Exceptions from either search are logged and swallowed, so
         * onPostExecute still runs and shows whatever the caches hold, which may be the unknown
         * display.
         */
        @Override
        protected String doInBackground(String... strings) {
            boolean isDatabaseChanged = false;
            // Returned unchanged unless ids turn it into a composite key below.
            String address = strings[0];
            if (IcaContactInfoCache.this.mContext == null) {
                return address;
            }

            if (strings.length > 1) {
                if (strings[1].equals("3way")) {
                    mIsThreeWayCall = true;
                } else {
                    // Boolean.valueOf is true only for "true", ignoring case; any other text gives
                    // false.
                    isDatabaseChanged = Boolean.valueOf(strings[1]);
                }
            }

            // Five or more arguments select the id-based search. The address then only forms part
            // of the returned key and is not looked up here.
            if (strings.length >= 5) {
                String branchId = strings[2];
                String userId = strings[3];
                String groupId = strings[4];
                address = genRemoteBranchContactKey(branchId, userId, groupId, address);
                try {
                    searchAddress(branchId, userId, groupId);
                } catch (Exception e) {
                    D2Log.e(TAG, "ContactInfoLookupAsyncTask Exception:" + e.getMessage());
                }
            } else {
                try {
                    searchAddress(address, isDatabaseChanged);
                } catch (Exception e) {
                    D2Log.e(TAG, "ContactInfoLookupAsyncTask Exception:" + e.getMessage());
                }
            }
            return address;
        }

        /**
         * Returns the first cached key, in insertion order, with the lowest hit count, or null
         * when no cached key has a count. Removing null from a HashMap removes nothing.
         */
        private String getLeastAccessedContact() {
            int minCount = Integer.MAX_VALUE;
            for (String fstEntryStr : mContactNumberCacheHitCounts.keySet()) {
                Integer count = mContactNumberCacheHitCounts.get(fstEntryStr);
                if (mContactNumberCache.containsKey(fstEntryStr) && count < minCount) {
                    minCount = count;
                }
            }
            for (String fstEntryStr : mContactNumberCacheHitCounts.keySet()) {
                if (mContactNumberCache.containsKey(fstEntryStr)
                        && minCount == mContactNumberCacheHitCounts.get(fstEntryStr)) {
                    return fstEntryStr;
                }
            }
            return null;
        }

        /**
         * Same lowest-count, earliest-insertion choice as the contact version, but over every key
         * in the count map whether or not it is still in the group cache. An empty count map gives
         * null.
         */
        private String getLeastAccessedGroup() {
            int minCount = Integer.MAX_VALUE;
            for (Integer count : mGroupNumberCacheHitCounts.values()) {
                if (count < minCount) {
                    minCount = count;
                }
            }
            for (String fstEntryStr : mGroupNumberCacheHitCounts.keySet()) {
                if (minCount == mGroupNumberCacheHitCounts.get(fstEntryStr)) {
                    return fstEntryStr;
                }
            }
            return null;
        }

        /**
         * Branch-group version of the same scan over mBranchGroupNumberCacheHitCounts.
         */
        private String getLeastAccessedBranchGroup() {
            int minCount = Integer.MAX_VALUE;
            for (Integer count : mBranchGroupNumberCacheHitCounts.values()) {
                if (count < minCount) {
                    minCount = count;
                }
            }
            for (String fstEntryStr : mBranchGroupNumberCacheHitCounts.keySet()) {
                if (minCount == mBranchGroupNumberCacheHitCounts.get(fstEntryStr)) {
                    return fstEntryStr;
                }
            }
            return null;
        }

        /**
         * Branch-number version, scanning mBranchNumberCacheHitCounts the same way.
         */
        private String getLeastAccessedBranch() {
            int minCount = Integer.MAX_VALUE;
            for (Integer count : mBranchNumberCacheHitCounts.values()) {
                if (count < minCount) {
                    minCount = count;
                }
            }
            for (String fstEntryStr : mBranchNumberCacheHitCounts.keySet()) {
                if (minCount == mBranchNumberCacheHitCounts.get(fstEntryStr)) {
                    return fstEntryStr;
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread, so views are touched only here. Three-way tasks update the
         * combined view with the raw address. Other results are split on "|": four or more parts
         * mean a composite key and go to the id-based update, while a plain number gives one part
         * and goes to the number-based update. An empty result updates nothing.
         */
        @Override
        protected void onPostExecute(String address) {
            super.onPostExecute(address);

            if (mIsThreeWayCall) {
                updateThreeWayViewWithContactDetails(address);
            } else {
                if (!TextUtils.isEmpty(address)) {
                    D2Log.d(TAG, "updateViewWithContactDetails onPostExecute:" + address);
                    // String.split takes a regular expression, so the pipe must be escaped; a bare
                    // "|" would match the empty string and split between every character.
                    String[] addressInfo = address.split("\\|");
                    if (addressInfo.length >= 4) {
                        updateViewWithContactDetails(addressInfo[0], addressInfo[1], addressInfo[2], addressInfo[3]);
                    } else {
                        updateViewWithContactDetails(address);
                    }
                }
            }
        }
    }

    /**
     * Fills every view waiting under the number and then drops them. Sources are tried in a fixed
     * order of precedence: the "*87" address with the sound-test resources, then the contact
     * cache, group cache, branch-group cache and branch cache, and finally the unknown display.
     * Each branch also pushes the shown text to the status bar when the connector is present.
     */
    private void updateViewWithContactDetails(String remoteAddress) {
        if (!mContactDetailsView.containsKey(remoteAddress)) {
            return;
        }

        for (View view : mContactDetailsView.get(remoteAddress)) {
            TextView name = (TextView) view.findViewById(R.id.contactName);
            TextView address = (TextView) view.findViewById(R.id.phoneNumber);
            Contact contact = mContactNumberCache.get(remoteAddress);
            GroupInfo groupInfo = mGroupNumberCache.get(remoteAddress);
            BranchGroupInfo branchGroupInfo = mBranchGroupNumberCache.get(remoteAddress);
            BranchInfo branchInfo = mBranchNumberCache.get(remoteAddress);
            String displayAddress = remoteAddress;

            AvatarView avatar = (AvatarView) view.findViewById(R.id.icaAvatar);

            if (remoteAddress.equals("*87")) {
                Bitmap defaultBitmap = BitmapFactory
                        .decodeResource(mContext.getResources(), R.drawable.sound_test_112px);
                avatar.setImageBitmap(defaultBitmap);
                avatar.setVisibility(View.VISIBLE);
                name.setText(mContext.getString(R.string.sound_test_display_name));
                address.setText("");
                if (mUiUpdater != null) {
                    mUiUpdater.updateStatusBarDisplayName(mContext.getString(R.string.sound_test_display_name));
                }
            } else if (contact != null) {
                name.setText(contact.mContactInfo.mDisplayName);
                address.setText(contact.mContactInfo.mAddress);
                avatar.setVisibility(View.VISIBLE);
                if (avatar != null) {
                    // A contact without a photo gets the generic person image when its display
                    // name equals its address. Otherwise it gets initials from the first and last
                    // name, or from the display name when that full name is empty.
                    if (contact.mAvatar != null) {
                        avatar.setImageBitmap(contact.mAvatar);
                    } else {
                        // no photo: use a generic avatar or the name's initials
                        if (contact.mContactInfo.mDisplayName.equals(contact.mContactInfo.mAddress)) {
                            avatar.setImageResource(R.drawable.person_avatar);
                        } else {
                            String avatarName = CloudDirectoryInfo
                                    .generateFullName(contact.mContactInfo.mFirstName,
                                            contact.mContactInfo.mLastName);

                            if (TextUtils.isEmpty(avatarName)) {
                                // missing first name or last name for some reason
                                // just use display name to generate initials
                                avatarName = contact.mContactInfo.mDisplayName;
                            }
                            avatar.setText(new NameInfo(avatarName));
                        }
                    }
                }
                if (mUiUpdater != null) {
                    mUiUpdater.updateStatusBarDisplayName(contact.mContactInfo.mDisplayName);
                }
            } else if (groupInfo != null) {
                name.setText(groupInfo.name);
                address.setText(groupInfo.extension);
                avatar.setVisibility(View.VISIBLE);
                if (avatar != null) {
                    avatar.setImageResource(R.drawable.group_avatar);
                }

                if (mUiUpdater != null) {
                    mUiUpdater.updateStatusBarDisplayName(groupInfo.name);
                }
            } else if (branchGroupInfo != null) {
                name.setText(branchGroupInfo.name);
                address.setText(branchGroupInfo.extension);
                avatar.setVisibility(View.VISIBLE);
                if (avatar != null) {
                    avatar.setImageResource(R.drawable.branch_avatar);
                }

                if (mUiUpdater != null) {
                    mUiUpdater.updateStatusBarDisplayName(branchGroupInfo.name);
                }
            } else if (branchInfo != null) {
                name.setText(branchInfo.name);
                address.setText(branchInfo.extension);
                avatar.setVisibility(View.VISIBLE);
                if (avatar != null) {
                    avatar.setImageResource(R.drawable.branch_avatar);
                }
                if (mUiUpdater != null) {
                    mUiUpdater.updateStatusBarDisplayName(branchInfo.name);
                }
            } else {
                // Unknown party: the number is masked only when hiding is enabled and the number
                // is longer than 7 characters. A number longer than 9 is always masked, and one of
                // 8 or 9 characters is masked only when findContactInfoForDial returns null.
                // Example: "1234567890" (10 characters) is masked, while "1002" is shown as is.
                boolean hidingPhoneNumberEnabled = PrefSettingUtils.isHidingPhoneNumberEnabled(mContext);
                D2Log.d(TAG, "updateViewWithContactDetails unknownUser:");
                // unknown avatar
                Bitmap defaultBitmap = BitmapFactory
                        .decodeResource(mContext.getResources(), R.drawable.component_avatar_unknow_112px);
                avatar.setImageBitmap(defaultBitmap);
                avatar.setVisibility(View.VISIBLE);
                name.setText(mContext.getString(R.string.unknwon_user_display_name));
                if (hidingPhoneNumberEnabled) {
                    if (remoteAddress.length() > 7) {
                        boolean bEncrypt = false;
                        if (remoteAddress.length() > 9) {
                            bEncrypt = true;
                        } else {
                            ContactCallInfo callInfo = ContactUtils.findContactInfoForDial(
                                    mContext, remoteAddress, false,
                                    null, true);
                            if (callInfo == null) {
                                bEncrypt = true;
                            }
                        }

                        if (bEncrypt) {
                            displayAddress = PhoneNumberUtils.encryptPhoneNumber(remoteAddress);
                        }
                    }
                }
                address.setText(displayAddress);
                if (mUiUpdater != null) {
                    mUiUpdater.updateStatusBarDisplayName(displayAddress);
                }
            }
        }
        // Removing the list after the loop means a view is filled once per registration. A later
        // lookup for the same number finds no waiting views and changes nothing on screen.
        mContactDetailsView.remove(remoteAddress);
    }

    /**
     * Shows the unknown avatar and name. The number text is left to the caller, and the status bar
     * receives the address rather than the unknown name.
     */
    private void showUnknownContactName(AvatarView avatar, TextView name, String address) {
        Bitmap defaultBitmap = BitmapFactory
                .decodeResource(mContext.getResources(), R.drawable.component_avatar_unknow_112px);
        avatar.setImageBitmap(defaultBitmap);
        avatar.setVisibility(View.VISIBLE);
        name.setText(mContext.getString(R.string.unknwon_user_display_name));
        if (mUiUpdater != null) {
            mUiUpdater.updateStatusBarDisplayName(address);
        }
    }

    /**
     * Fills views waiting under the composite key from the id-keyed caches, preferring user data,
     * then group data, then branch data. A branch extension is prefixed to the user or group
     * extension only when that branch differs from the account's own branch. Views are dropped
     * from the waiting list afterwards, and a user view without branch read permission is first
     * re-queued under its number. Without an account nothing is updated and the views stay queued.
     */
    private void updateViewWithContactDetails(String branchId, String userId, String groupId, String remoteAddressId) {
        EvoxAccount evoxAccount = EvoxAccountDbHelper.getEvoxAccount(mContext, "");
        if (evoxAccount == null) {
            return;
        }

        String remoteBranchContactKey = genRemoteBranchContactKey(branchId, userId, groupId,  remoteAddressId);
        if (!mContactDetailsView.containsKey(remoteBranchContactKey)) {
            return;
        }
        for (View view : mContactDetailsView.get(remoteBranchContactKey)) {
            TextView name = (TextView) view.findViewById(R.id.contactName);
            TextView address = (TextView) view.findViewById(R.id.phoneNumber);
            AvatarView avatar = (AvatarView) view.findViewById(R.id.icaAvatar);
            // branchInfo is read even when the view shows a user or group, because it supplies the
            // extension prefix and triggers the permission check.
            BranchInfo branchInfo = mBranchMap.get(branchId);
            CloudDirectoryInfo userInfo = null;
            GroupInfo groupInfo = null;

            if (!TextUtils.isEmpty(userId)) {
                userInfo = mUserMap.get(userId);
            }

            if (!TextUtils.isEmpty(groupId)) {
                groupInfo = mGroupMap.get(groupId);
            }

            String displayAddress;
            D2Log.d(TAG, "updateViewWithContactDetails branchId:" + branchId
                    +" userId:"+userId +" groupId:" + groupId
                    + " address:" + remoteAddressId
                    + " branchInfo:" + (branchInfo != null ? branchInfo.name : "null"));
            if (userInfo != null) {
                // Example: branch extension "8" and user extension "1002" show "81002" for another
                // branch, and only "1002" in the account's own branch.
                if (branchInfo != null && !TextUtils.equals(branchInfo.branch_id, evoxAccount.branchId)) {
                    displayAddress =  branchInfo.extension + userInfo.mExtension;
                } else {
                    displayAddress =  userInfo.mExtension;
                }

                // Without permission to read this branch's contacts, the user's name is not shown.
                // The view is queued under the composed number, and a plain number lookup fills it
                // with whatever local sources hold for that number.
                if (branchInfo != null && !EvoxSettingDbHelper.canReadBranchContact(mContext, evoxAccount, branchId)) {
                    boolean canReadBranchContact = EvoxSettingDbHelper.canReadBranchContact(mContext, evoxAccount, branchId);

                    if (canReadBranchContact) {
                        showUnknownContactName(avatar, name, displayAddress);
                    } else {
                        D2Log.d(TAG, "no permission branchId:"+branchId+" number:"+displayAddress+" address:"+remoteAddressId);
                        if (view != null) {
                            if (!mContactDetailsView.containsKey(displayAddress)) {
                                mContactDetailsView.put(displayAddress, new LinkedList<View>());
                            }
                            mContactDetailsView.get(displayAddress).add(view);
                        }

                        ContactInfoLookupAsyncTask contactLookupTask = new ContactInfoLookupAsyncTask();
                        contactLookupTask.execute(displayAddress, Boolean.toString(false));
                    }
                } else {
                    name.setText(userInfo.mDisplayName);
                    avatar.setVisibility(View.VISIBLE);
                    if (avatar != null) {
                        if (userInfo.mAvatarImage != null) {
                            avatar.setImageBitmap(userInfo.mAvatarImage);
                        } else if (userInfo.mAvatarByte != null) {
                            userInfo.mAvatarImage = BitmapFactory.decodeStream(
                                    new ByteArrayInputStream(userInfo.mAvatarByte));
                            avatar.setImageBitmap(userInfo.mAvatarImage);
                        } else {
                            String avatarName = CloudDirectoryInfo
                                    .generateFullName(userInfo.mFirstName, userInfo.mLastName);

                            if (TextUtils.isEmpty(avatarName)) {
                                // missing first name or last name for some reason
                                // just use display name to generate initials
                                avatarName = userInfo.mDisplayName;
                            }
                            avatar.setText(new NameInfo(avatarName));
                        }
                    }

                    if (mUiUpdater != null) {
                        mUiUpdater.updateStatusBarDisplayName(userInfo.mDisplayName);
                    }
                }
                address.setText(displayAddress);
            } else if (groupInfo != null) {
                if (branchInfo != null && !TextUtils.equals(branchInfo.branch_id, evoxAccount.branchId)) {
                    displayAddress =  branchInfo.extension + groupInfo.extension;
                } else {
                    displayAddress =  groupInfo.extension;
                }

                // Group data is withheld the same way without branch read permission, but here the
                // unknown display is used instead of a number lookup.
                if (branchInfo != null && !EvoxSettingDbHelper.canReadBranchContact(mContext, evoxAccount, branchId)) {
                    showUnknownContactName(avatar, name, displayAddress);
                } else {
                    name.setText(groupInfo.name);
                    avatar.setVisibility(View.VISIBLE);
                    if (avatar != null) {
                        avatar.setImageResource(R.drawable.group_avatar);
                    }

                    if (mUiUpdater != null) {
                        mUiUpdater.updateStatusBarDisplayName(groupInfo.name);
                    }
                }
                address.setText(displayAddress);
            } else if (branchInfo != null) {
                displayAddress =  branchInfo.extension;
                boolean canReadBranchContact = EvoxSettingDbHelper.canReadBranchContact(mContext, evoxAccount, branchId);

                if (canReadBranchContact) {
                    name.setText(branchInfo.name);
                    avatar.setVisibility(View.VISIBLE);
                    if (avatar != null) {
                        avatar.setImageResource(R.drawable.group_avatar);
                    }

                    if (mUiUpdater != null) {
                        mUiUpdater.updateStatusBarDisplayName(branchInfo.name);
                    }
                } else {
                    showUnknownContactName(avatar, name, displayAddress);
                }
                address.setText(displayAddress);
            } else {
                // No cached data at all: the unknown display is used with the raw address sent to
                // the status bar, and the number text is not changed.
                showUnknownContactName(avatar, name, remoteAddressId);
            }
        }
        mContactDetailsView.remove(remoteBranchContactKey);
    }

    /**
     * Fills the three-way views one participant per call, using avatar visibility as the state. A
     * GONE main avatar marks the first call, which fills that avatar and makes it visible. The
     * next call finds it visible and fills the second avatar and the combined caller line. If the
     * main avatar starts out visible, the first call already takes the second-participant path.
     */
    private void updateThreeWayViewWithContactDetails(String remoteAddress) {
        D2Log.d(TAG, "updateThreeWayViewWithContactDetails address:" + remoteAddress);
        if (!mContactDetailsView.containsKey("3way")) {
            return;
        }

        List<View> views = mContactDetailsView.get("3way");
        // The hiding setting is read once for all waiting views.
        boolean hidingPhoneNumberEnabled = PrefSettingUtils.isHidingPhoneNumberEnabled(mContext);
        boolean twoAvatarsShowing = false;

        for (View view : views) {
            TextView name = (TextView) view.findViewById(R.id.contactName);
            name.setText(mContext.getString(R.string.onscreen3WayText));
            TextView address = (TextView) view.findViewById(R.id.phoneNumber);
            Contact contact = mContactNumberCache.get(remoteAddress);
            AvatarView avatar = (AvatarView) view.findViewById(R.id.icaAvatar);

            String displayAddress = remoteAddress;
            // Same masking rule as the single-party unknown display, but applied to every
            // participant. A known contact's name still replaces the number where the code uses
            // names.
            if (hidingPhoneNumberEnabled) {
                if (remoteAddress.length() > 7) {
                    boolean bEncrypt = false;
                    if (remoteAddress.length() > 9) {
                        bEncrypt = true;
                    } else {
                        ContactCallInfo callInfo = ContactUtils.findContactInfoForDial(
                                mContext, remoteAddress, false,
                                null, true);
                        if (callInfo == null) {
                            bEncrypt = true;
                        }
                    }

                    if (bEncrypt) {
                        displayAddress = PhoneNumberUtils.encryptPhoneNumber(remoteAddress);
                    }
                }
            }
            // For the first participant, the address and shown text are remembered for the
            // combined line. The number line shows the contact name or the possibly masked number.
            if (avatar.getVisibility() == View.GONE) {
                mFirstCallAddress = remoteAddress;
                mFirstCallDisplayAddress = displayAddress;
                if (contact != null && contact.mContactInfo != null) {
                    address.setText(contact.mContactInfo.mDisplayName);
                } else {
                    address.setText(mFirstCallDisplayAddress);
                }
            } else {
                // For the second participant, the main avatar is anchored left of the center_align
                // view with a negative 12 dp right margin. The second avatar then becomes the
                // target for the image below. Example: first "1001" not cached and second "1002"
                // cached as "Ann" give the line "1001, Ann".
                twoAvatarsShowing = true;
                AvatarView icaAvatarTwo = (AvatarView) view.findViewById(R.id.icaAvatarTwo);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) avatar.getLayoutParams();
                layoutParams.addRule(RelativeLayout.LEFT_OF, ((TextView) view.findViewById((R.id.center_align))).getId());
                avatar.setLayoutParams(layoutParams);
                ViewGroup.MarginLayoutParams avatarMargin = (ViewGroup.MarginLayoutParams) avatar.getLayoutParams();
                avatarMargin.rightMargin = LayoutSizeUtils.convertDpToPx(mContext, -12);
                avatar.setLayoutParams(avatarMargin);
                // The first participant's cache entry is read again here, so a name cached after
                // the first drawing is used.
                Contact firstAvatarContact = mContactNumberCache.get(mFirstCallAddress);
                String firstAvatarLine = firstAvatarContact != null &&
                                         firstAvatarContact.mContactInfo != null ?
                                         firstAvatarContact.mContactInfo.mDisplayName : "";
                firstAvatarLine = TextUtils.isEmpty(firstAvatarLine) ?
                                  mFirstCallDisplayAddress : firstAvatarLine;
                String secondAvatarLine = contact != null &&
                                          contact.mContactInfo != null ?
                                          contact.mContactInfo.mDisplayName : "";
                secondAvatarLine = TextUtils.isEmpty(secondAvatarLine) ?
                                   displayAddress : secondAvatarLine;
                String callerId = firstAvatarLine + ", " + secondAvatarLine;
                address.setText(callerId);

                avatar = icaAvatarTwo;
            }

            // Image rules match the single-party update, and an uncached participant gets the
            // unknown image.
            if (contact != null) {
                if (avatar != null) {
                    if (contact.mAvatar != null) {
                        avatar.setImageBitmap(contact.mAvatar);
                    } else {
                        if (contact.mContactInfo.mDisplayName.equals(contact.mContactInfo.mAddress)) {
                            avatar.setImageResource(R.drawable.person_avatar);
                        } else {
                            String avatarName = CloudDirectoryInfo
                                    .generateFullName(contact.mContactInfo.mFirstName,
                                            contact.mContactInfo.mLastName);

                            if (TextUtils.isEmpty(avatarName)) {
                                // missing first name or last name for some reason
                                // just use display name to generate initials
                                avatarName = contact.mContactInfo.mDisplayName;
                            }
                            avatar.setText(new NameInfo(avatarName));
                        }
                    }
                }
            }
            else {
                Bitmap defaultBitmap = BitmapFactory
                        .decodeResource(mContext.getResources(), R.drawable.component_avatar_unknow_112px);
                avatar.setImageBitmap(defaultBitmap);
            }
            avatar.setVisibility(View.VISIBLE);

            if (mUiUpdater != null) {
                mUiUpdater.updateStatusBarDisplayName(mContext.getString(R.string.onscreen3WayText));
            }
            // Cleared once two participants are shown, so the next three-way screen starts with no
            // remembered participant.
            if (twoAvatarsShowing) {
                mFirstCallAddress = "";
                mFirstCallDisplayAddress = "";
            }
        }

        // The list stays queued after only one participant, so the second participant's update can
        // still reach the same views.
        if (twoAvatarsShowing) {
            mContactDetailsView.remove("3way");
        }

    }

    /**
     * Reads only the contact cache and counts no hit. Returns "" for an uncached number or for a
     * cached one with an empty name.
     */
    public String getDisplayNameFromAddress(String address){
        Contact contact = mContactNumberCache.get(address);
        String displayName = "";
        if (contact == null){
            return displayName;
        } else {
            return TextUtils.isEmpty(contact.mContactInfo.mDisplayName) ?
                    displayName : contact.mContactInfo.mDisplayName;
        }
    }

    /**
     * Unregisters the observer, forgets waiting views and the context, and drops the shared
     * instance, so getInstance throws until initializeInstance runs again. The caches are not
     * cleared here, but a new instance starts with empty ones. A lookup whose background work
     * starts after this returns without querying, because mContext is null.
     */
    public void cleanup() {
        D2Log.d(TAG, "Cleanup");
        if (mObserverRegistered) {
            D2Log.d(TAG, "un-observeContacts:");
            mContext.getContentResolver().unregisterContentObserver(this);
            mObserverRegistered = false;
            mObservedNativeContacts = false;
        }
        mContactDetailsView.clear();
        mAvatarView = null;
        mCallerInfo = null;
        mVideoInfo = null;
        mContext = null;
        sInstance = null;
    }

    /**
     * Value of the contact cache: the contact details plus an optional decoded avatar. mAvatar
     * stays null when no photo could be read.
     */
    private final class Contact {
        public Bitmap mAvatar;
        public ContactInfo mContactInfo;
        public Contact() {}
    }

    /**
     * Returns the user id with the lowest count, taking the earliest inserted on ties, or null
     * when the map is empty. Example: counts {u1: 2, u2: 0, u3: 0} give u2. searchAddress only
     * ever sets these counts to 0, so the earliest first-inserted id is the one chosen.
     */
    private String getLeastAccessedUserId() {
        int minCount = Integer.MAX_VALUE;
        for (Integer count : mUserMapHitCounts.values()) {
            if (count < minCount) {
                minCount = count;
            }
        }
        for (String id : mUserMapHitCounts.keySet()) {
            if (minCount == mUserMapHitCounts.get(id)) {
                return id;
            }
        }
        return null;
    }

    /**
     * Group-id version of the same rule. These counts are also only set to 0, so the earliest
     * first-inserted group id is chosen.
     */
    private String getLeastAccessedGroupId() {
        int minCount = Integer.MAX_VALUE;
        for (Integer count : mGroupMapHitCounts.values()) {
            if (count < minCount) {
                minCount = count;
            }
        }
        for (String id : mGroupMapHitCounts.keySet()) {
            if (minCount == mGroupMapHitCounts.get(id)) {
                return id;
            }
        }
        return null;
    }

    /**
     * Branch-id version of the same rule, over counts that are likewise only set to 0.
     */
    private String getLeastAccessedBranchId() {
        int minCount = Integer.MAX_VALUE;
        for (Integer count : mBranchMapHitCounts.values()) {
            if (count < minCount) {
                minCount = count;
            }
        }
        for (String id : mBranchMapHitCounts.keySet()) {
            if (minCount == mBranchMapHitCounts.get(id)) {
                return id;
            }
        }
        return null;
    }

    /**
     * Fills the shared category maps in SharedConstant with localized strings keyed by lower-case
     * category names, overwriting earlier values with strings from the context's current
     * resources. loadContactDetails lower-cases its lookup key to match. Both maps have an
     * "others" key, which serves as the fallback for unknown categories. This needs mContext, so
     * it throws NullPointerException after cleanup.
     */
    public void setupWhosCallStringMap() {
        SharedConstant.WHOS_CALL_BIZ_CAT_MAP.put("publicperson", mContext.getString(R.string.biz_cat_publicperson));
        SharedConstant.WHOS_CALL_BIZ_CAT_MAP.put("food", mContext.getString(R.string.biz_cat_food));
        SharedConstant.WHOS_CALL_BIZ_CAT_MAP.put("shopping", mContext.getString(R.string.biz_cat_shopping));
        SharedConstant.WHOS_CALL_BIZ_CAT_MAP.put("beauty", mContext.getString(R.string.biz_cat_beauty));
        SharedConstant.WHOS_CALL_BIZ_CAT_MAP.put("education", mContext.getString(R.string.biz_cat_education));
        SharedConstant.WHOS_CALL_BIZ_CAT_MAP.put("entertainment", mContext.getString(R.string.biz_cat_entertainment));
        SharedConstant.WHOS_CALL_BIZ_CAT_MAP.put("life", mContext.getString(R.string.biz_cat_life));
        SharedConstant.WHOS_CALL_BIZ_CAT_MAP.put("health", mContext.getString(R.string.biz_cat_health));
        SharedConstant.WHOS_CALL_BIZ_CAT_MAP.put("travel", mContext.getString(R.string.biz_cat_travel));
        SharedConstant.WHOS_CALL_BIZ_CAT_MAP.put("automobile", mContext.getString(R.string.biz_cat_automobile));
        SharedConstant.WHOS_CALL_BIZ_CAT_MAP.put("traffic", mContext.getString(R.string.biz_cat_traffic));
        SharedConstant.WHOS_CALL_BIZ_CAT_MAP.put("professional", mContext.getString(R.string.biz_cat_professional));
        SharedConstant.WHOS_CALL_BIZ_CAT_MAP.put("bank", mContext.getString(R.string.biz_cat_bank));
        SharedConstant.WHOS_CALL_BIZ_CAT_MAP.put("activity", mContext.getString(R.string.biz_cat_activity));
        SharedConstant.WHOS_CALL_BIZ_CAT_MAP.put("government", mContext.getString(R.string.biz_cat_government));
        SharedConstant.WHOS_CALL_BIZ_CAT_MAP.put("politics", mContext.getString(R.string.biz_cat_politics));
        SharedConstant.WHOS_CALL_BIZ_CAT_MAP.put("organization", mContext.getString(R.string.biz_cat_organization));
        SharedConstant.WHOS_CALL_BIZ_CAT_MAP.put("pet", mContext.getString(R.string.biz_cat_pet));
        SharedConstant.WHOS_CALL_BIZ_CAT_MAP.put("logistic", mContext.getString(R.string.biz_cat_logistic));
        SharedConstant.WHOS_CALL_BIZ_CAT_MAP.put("media", mContext.getString(R.string.biz_cat_media));
        SharedConstant.WHOS_CALL_BIZ_CAT_MAP.put("others", mContext.getString(R.string.biz_cat_others));

        SharedConstant.WHOS_CALL_SPAM_CAT_MAP.put("telmarketing", mContext.getString(R.string.spam_cat_telmarketing));
        SharedConstant.WHOS_CALL_SPAM_CAT_MAP.put("fraud", mContext.getString(R.string.spam_cat_fraud));
        SharedConstant.WHOS_CALL_SPAM_CAT_MAP.put("harassment", mContext.getString(R.string.spam_cat_harassment));
        SharedConstant.WHOS_CALL_SPAM_CAT_MAP.put("hfb", mContext.getString(R.string.spam_cat_hfb));
        SharedConstant.WHOS_CALL_SPAM_CAT_MAP.put("others", mContext.getString(R.string.spam_cat_others));
    }
}
