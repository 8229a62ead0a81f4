/*
 * Shows one scrolling contact list that combines company directory rows (users, groups, and either
 * branch groups or branches) with the device's own contacts, and doubles as a picker that hands a
 * chosen contact to call forward, add-call or transfer. Each loader ID fills its own cursor field
 * in onLoadFinished, and once every cursor the current mode needs is present and open,
 * mergeCursors or useEvoxCursors joins them in a MergeCursor, wraps it and gives it to the adapter
 * for sorting. Content observers, a broadcast receiver, onResume and the debounced search all end
 * in a restart of the loaders, mostly through reloadContactLoader, which is gated by a pending
 * flag, the paused state and a 3 second throttle. The account decides at startup whether the
 * branch loader or the branch-group loader runs, and init, reload, search and destroy all repeat
 * that same choice, so they must stay in step.
 */
package com.talvono.contacts.ui.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvono.contacts.R;
import com.talvono.contacts.model.ContactCallInfo;
import com.talvono.contacts.ui.dialer.DialManager;
import com.talvono.contacts.ui.shared.recyclerview.EndlessRecyclerViewScrollListener;
import com.talvono.contacts.ui.shared.utils.LaunchUtils;
import com.talvono.contacts.util.AdapterUtils;
import com.talvono.database.model.CloudDirectoryData;
import com.talvono.database.model.EvoxAccountData;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.database.model.branch.EvoxBranchData;
import com.talvono.database.model.branch.EvoxBranchGroupData;
import com.talvono.database.model.group.EvoxGroupData;
import com.talvono.database.model.setting.SettingData;
import com.talvono.logutil.D2Log;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxBranchGroupDbHelper;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.dbUtils.EvoxSettingDbHelper;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.utils.PermUtils;
import com.talvono.shared.utils.PhoneNumberUtils;
import com.talvono.shared.utils.PhoneUtils;
import com.talvono.shared.utils.PrefSettingUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

/**
 * The fragment is the callback for all eight loader IDs; search text arrives through
 * doQueryTextChange, and the host activity receives tab totals through ContactsListCallback when
 * it implements that interface.
 */
public class ContactsListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, ContactsSearchView.OnQueryTextListener {
    private static final String TAG = "ContactsListFragment";
    /**
     * Loader IDs passed to LoaderManager; NONE only labels the log map and is never started, so
     * onCreateLoader would return null for it, and the two COUNT IDs rerun the native queries
     * without the page limit so the tab total stays complete while the list itself is paged.
     */
    public static final int LOADER_ID_NONE = 0;
    public static final int LOADER_ID_EVOX = 1;
    public static final int LOADER_ID_CONTACT = 2;
    public static final int LOADER_ID_CONTACT_PHONE = 3;
    public static final int LOADER_ID_EVOX_GROUP = 4;
    public static final int LOADER_ID_EVOX_BRANCH_GROUP = 5;
    public static final int LOADER_ID_EVOX_BRANCH = 6;
    public static final int LOADER_ID_CONTACT_COUNT = 7;
    public static final int LOADER_ID_CONTACT_PHONE_COUNT = 8;

    /**
     * Maps each loader ID to a readable label; its only reader is the log line at the top of
     * onLoadFinished, so an ID missing here just logs null.
     */
    private static final HashMap<Integer, String> loaderIdStrings;

    static {
        loaderIdStrings = new HashMap<>();
        loaderIdStrings.put(LOADER_ID_NONE, "None");
        loaderIdStrings.put(LOADER_ID_EVOX, "LOADER_ID_EVOX");
        loaderIdStrings.put(LOADER_ID_CONTACT, "LOADER_ID_CONTACT");
        loaderIdStrings.put(LOADER_ID_CONTACT_PHONE, "LOADER_ID_CONTACT_PHONE");
        loaderIdStrings.put(LOADER_ID_EVOX_GROUP, "LOADER_ID_EVOX_GROUP");
        loaderIdStrings.put(LOADER_ID_EVOX_BRANCH_GROUP, "LOADER_ID_EVOX_BRANCH_GROUP");
        loaderIdStrings.put(LOADER_ID_EVOX_BRANCH, "LOADER_ID_EVOX_BRANCH");
        loaderIdStrings.put(LOADER_ID_CONTACT_COUNT, "LOADER_ID_CONTACT_COUNT");
        loaderIdStrings.put(LOADER_ID_CONTACT_PHONE_COUNT, "LOADER_ID_CONTACT_PHONE_COUNT");
    }

    /**
     * Number of off-screen item views the RecyclerView keeps ready before recycling them, applied
     * through setItemViewCacheSize in onCreateView.
     */
    private final int LIST_CACHE_SIZE = 20;
    private RecyclerView mRecyclerView;
    private RecyclerView.OnScrollListener mOnScrollListener;
    private ContactsAdapter mAdapter;
    private ContactsListCallback mCallback;
    private Loader<Cursor> mEvoxLoader;
    private Loader<Cursor> mEvoxGroupLoader;
    private Loader<Cursor> mEvoxBranchGroupLoader;
    private Loader<Cursor> mEvoxBranchLoader;
    private ImageButton mOpenDialerButton;

    /**
     * True puts native contacts into the same sorted list as directory rows; false, set when the
     * separate-native preference is on, makes mergeCursors show a native cursor alone and makes
     * onCreateLoader page the native queries.
     */
    private boolean mMergeNativeWithEvoxContact = true;
    /**
     * Read from a preference on each resume; when true, filterDuplicatedContact hands back the
     * loader cursor untouched.
     */
    private boolean mDisableDuplicatedContactFilter = false;
    /**
     * Row counts of the most recently delivered cursors; they feed the wrapper limits, the tab
     * totals and the scroll offsets in focusContact, and they survive the nulling of the cursor
     * fields after a merge until the next delivery or loader reset.
     */
    private int mEvoxCount;
    private int mEvoxGroupCount;
    private int mEvoxBranchGroupCount;
    private int mEvoxBranchCount;
    private int mContactCount;
    private int mContactPhoneCount;
    /**
     * Latest search text; onCreateLoader wraps it as a LIKE pattern and the adapter receives it
     * for highlighting or filtering.
     */
    private String mKeyword;
    /**
     * Each cursor field holds its loader's newest result until a merge uses it; the merge paths
     * set them back to null, so the next merge waits for a fresh delivery from every required
     * loader.
     */
    private Cursor mEvoxCursor = null;
    private Cursor mEvoxGroupCursor = null;
    private Cursor mEvoxBranchGroupCursor = null;
    private Cursor mEvoxBranchCursor = null;
    private Cursor mContactCursor = null;
    private Cursor mContactPhoneCursor = null;
    private Cursor mContactCountCursor = null;
    private Cursor mContactPhoneCountCursor = null;
    /**
     * Last merged list handed to the adapter; onResume treats null as meaning no merged list has
     * been built yet and so forces the merge mode to follow the preference.
     */
    private ContactCursorWrapper mMergeCursorWrapper = null;
    /**
     * Page index from the scroll listener; onCreateLoader turns it into a row limit of 30 per page
     * plus 30, so page 0 gives 30 rows and page 2 gives 90.
     */
    private int mPage;
    /**
     * Set by doQueryTextChange and read by onCreateLoader to pick name queries, number queries or
     * the plain lists.
     */
    private int mSearchMode = 0; // 0: None, 1: Contact, 2: Number
    private ContactContentObserver mContactObserver;
    private SettingContentObserver mSettingContentObserver;
    /**
     * Guards against registering the contact observer on the native contacts URI twice, since
     * permission may only be granted after onCreateView ran.
     */
    private boolean mObservedNativeContact = false;
    /**
     * Pending-reload flag; reloadContactLoader does nothing unless it is set and clears it after a
     * reload or when the throttle drops the request.
     */
    private boolean mNeedReload = false;
    /**
     * Permission state seen at the last check; onResume compares it with the current grant to
     * notice a grant or revoke and reload.
     */
    private boolean mCanReadNativeContacts = false;
    /**
     * Time the contact observer last scheduled a reload; changes arriving within 3 seconds of it
     * are dropped.
     */
    private Date lastContactChangeTime = null;
    /**
     * Time of the last successful loader restart; non-forced reloads within 3 seconds of it are
     * dropped.
     */
    private Date lastReloadCursorTime = null;
    /**
     * Set while paused so reloadContactLoader and the contact observer stay quiet; the pending
     * flag survives and onResume acts on it.
     */
    private boolean mIsPaused = false;
    /**
     * True when the "contacts_category" argument is nonzero; the company tab leaves native rows
     * out of the wrapper limit and enables local-branch display for the directory queries.
     */
    private boolean mOnlyCompanyContacts = false;
    /**
     * Contact to scroll to once a merge finds it; -1 means no request is pending.
     */
    private long mFocusContactId = -1;
    // 0: contact list, 1: call forward selection, 2: add call selection, 3: transfer call selection
    private int mSelectorMode = 0;
    /**
     * Read from the "transfer_type" argument in mode 3; it is passed to the dialer launch and
     * stored with a transfer selection.
     */
    private int mTransferType = 0;
    /**
     * True when the account has a branch ID and its branch database is ready; then the branch
     * loader (6) runs instead of the branch-group loader (5), and the merge takes the branch
     * cursor.
     */
    private boolean isShowingRealBranch = false;
    /**
     * True when the address book permission list names exactly one branch; the real-branch merge
     * then leaves the branch cursor and its count out.
     */
    private boolean mCanOnlySeeMyBranch = false;
    /**
     * String form of the last permission list seen by checkAddressBookPermission, empty when the
     * list was null; any difference in the string counts as a change.
     */
    String mAllowedBranchIdListString = "";
    private AccountContentObserver mAccountContentObserver;
    /**
     * Last maxBranch and branchId seen by checkAccount; a change in either one triggers a reload.
     */
    String mAccountMaxBranch = "";
    String mAccountBranchId = "";

    /**
     * A branch-family update broadcast forces a reload that skips the 3 second throttle but is
     * still ignored while paused; any exception, such as getActivity() returning null after
     * detach, is swallowed.
     */
    private BroadcastReceiver mBranchContactUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            D2Log.d(TAG, "Received branch contact updates");
            mNeedReload = true;
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadContactLoader(true);
                    }
                });
            } catch (Exception e) {
            }
        }
    };

    /**
     * Layout manager that swallows exceptions thrown during layout and scrolling, so a cursor that
     * changes under the list does not crash the screen.
     */
    public class LinearLayoutManagerWrapper extends LinearLayoutManager {
        public LinearLayoutManagerWrapper(Context context, int orientation, boolean
                reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
            }
        }

        @Override
        public int scrollVerticallyBy(int diff, RecyclerView.Recycler recycler, RecyclerView
                .State state) {
            try {
                return super.scrollVerticallyBy(diff, recycler, state);
            } catch (Exception e) {
                // Returning 0 reports that no pixels were scrolled, so RecyclerView stops this
                // scroll step.
                return 0;
            }
        }

        /**
         * Returning false makes RecyclerView skip the pre-layout pass used for predictive item
         * animations.
         */
        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }


    /**
     * Forwards per-tab counts to the host; without a ContactsListCallback host it only logs an
     * error.
     */
    private void updateTabCount(int evoxCount, int contactCount) {
        if (mCallback != null) {
            mCallback.onUpdateContactCount(evoxCount, contactCount);
        } else {
            D2Log.e(TAG, "ERROR: mCallback null");
        }
    }

    /**
     * Forwards the list total to the host; merges send the summed counts and onLoaderReset sends
     * 0.
     */
    private void updateTabAllCount(int allContactCount) {
        if (mCallback != null) {
            mCallback.onUpdateAllContactCount(allContactCount);
        } else {
            D2Log.e(TAG, "ERROR: mCallback null");
        }
    }

    public boolean isAllContactsPage() {
        return !mOnlyCompanyContacts;
    }

    /**
     * True only in plain list mode on the company tab; the value goes to the directory and group
     * queries.
     */
    private boolean isDisplayLocalBranch() {
        return mSelectorMode == 0 && mOnlyCompanyContacts;
    }

    /**
     * True only when the account has a branch ID and the permission list for it holds exactly one
     * entry; a null list, an empty list or several branches all give false.
     */
    private boolean canOnlySeeMyBranch() {
        if (mAccount != null && !TextUtils.isEmpty(mAccount.branchId)) {
            ArrayList<String> mAllowedBranchIdList = EvoxSettingDbHelper
                    .getCustomBranchAddressBookPermissionBranchIdList(getContext(), mAccount);
            if (mAllowedBranchIdList != null && mAllowedBranchIdList.size() == 1) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    EvoxAccount mAccount;


    /**
     * Reads the name, number and IDs from the clicked row by working out which source cursor it
     * came from, then acts on selectMode: 1 stores a call-forward pick, 2 dials the contact as an
     * added call, 3 stores a transfer pick, and every mode then leaves the screen through
     * onBackPressed.
     */
    private void returnContact(final Cursor cursor, final int selectMode) {
        String number = "";
        // -1: unknown, 1: native contact, 2: evox user, 3: group, 4: branch group, 5: branch
        int sourceType = -1;
        String branchId = "";
        String userId = "";
        String groupId = "";
        String branchGroupId = "";
        // Directory user rows carry an "evox" column and native rows do not; the data_type check
        // below then reclassifies group, branch-group and branch rows, which also lack it.
        boolean isNativeContact = cursor.getColumnIndex("evox") < 0;
        boolean isEvoxGroupContact = false;
        boolean isEvoxBranchContact = false;
        boolean isEvoxBranchGroupContact = false;

        // The three MIME-like data_type values decide the source type 3, 4 or 5; any other value
        // leaves the earlier native or directory choice in place.
        if (cursor.getColumnIndex("data_type") >= 0) {
            String dataType = cursor.getString(cursor.getColumnIndex("data_type"));
            if (!TextUtils.isEmpty(dataType) && dataType.equals("vnd.android.cursor.item/group_data")) {
                sourceType = 3;
                isNativeContact = false;
                isEvoxGroupContact = true;
            } else if (!TextUtils.isEmpty(dataType) && dataType.equals(
                    "vnd.android.cursor.item/branch_group_data")) {
                sourceType = 4;
                isNativeContact = false;
                isEvoxBranchGroupContact = true;
            } else if (!TextUtils.isEmpty(dataType) && dataType.equals(
                    "vnd.android.cursor.item/branch_data")) {
                sourceType = 5;
                isNativeContact = false;
                isEvoxBranchContact = true;
            }
        }
        String name = "";
        try {
            if (isNativeContact) {
                sourceType = 1;
                String lookupKey = "";
                long contactId = -1;
                // Rows from the Contacts table have no phone number column, so the number is
                // looked up through the lookup key; rows from the phone table carry the number
                // directly.
                if (cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER) < 0) {
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts
                            .DISPLAY_NAME_PRIMARY));
                    contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts
                            .LOOKUP_KEY));
                    number = PhoneNumberUtils.getNativeContactNumber(getActivity()
                            .getContentResolver(), lookupKey);
                } else {
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts
                            .DISPLAY_NAME_PRIMARY));
                    contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds
                            .Phone.CONTACT_ID));
                    lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts
                            .LOOKUP_KEY));
                    number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds
                            .Phone.NUMBER));
                }
            } else if (isEvoxBranchContact) {
                // Branch rows keep the branch ID in data1, the name in data2 and the number in
                // data3.
                name = cursor.getString(cursor.getColumnIndex("data2"));
                number = cursor.getString(cursor.getColumnIndex("data3"));
                branchId = cursor.getString(cursor.getColumnIndex("data1"));
            } else if (isEvoxBranchGroupContact) {
                // Branch-group rows keep the name in data1, the group ID in data2 and the number
                // in data3, with the branch in branch_id.
                name = cursor.getString(cursor.getColumnIndex("data1"));
                number = cursor.getString(cursor.getColumnIndex("data3"));
                branchGroupId = cursor.getString(cursor.getColumnIndex("data2"));
                branchId = cursor.getString(cursor.getColumnIndex("branch_id"));
            } else if (isEvoxGroupContact) {
                name = cursor.getString(cursor.getColumnIndex("data1"));
                number = cursor.getString(cursor.getColumnIndex("data3"));
                groupId = cursor.getString(cursor.getColumnIndex("data2"));
                branchId = cursor.getString(cursor.getColumnIndex("branch_id"));

                // A group in another branch gets that branch's code in front, the same rule as for
                // users below; with code "12" and number "300" the dialed number becomes "12300".
                if (mAccount != null && !TextUtils.equals(mAccount.branchId, branchId) &&
                        cursor.getColumnIndex("branch_table_branch_code") >= 0 &&
                        !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex
                                ("branch_table_branch_code")))) {
                    number = cursor.getString(cursor.getColumnIndex
                            ("branch_table_branch_code")) + number;
                }
            } else {
                // The display name is built from data3 and data4, and when that yields nothing the
                // userName column is used instead.
                name = CloudDirectoryInfo.generateDisplayName(cursor.getString(cursor.getColumnIndex
                        ("data3")), cursor.getString(cursor.getColumnIndex
                        ("data4")));
                if (TextUtils.isEmpty(name)) {
                    name = cursor.getString(cursor.getColumnIndex("userName"));
                }
                // userIdentity is read as a long and stored as text so every source type returns
                // its IDs as strings.
                userId = String.valueOf(cursor.getLong(cursor.getColumnIndex("userIdentity")));
                number = cursor.getString(cursor.getColumnIndex("extension"));
                branchId = cursor.getString(cursor.getColumnIndex("data11"));
                sourceType = 2;

                // Users of other branches are dialed with their branch code in front
                if (mAccount != null && !TextUtils.equals(mAccount.branchId, branchId) &&
                        cursor.getColumnIndex("branch_table_branch_code") >= 0 &&
                        !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex
                                ("branch_table_branch_code")))) {
                    number = cursor.getString(cursor.getColumnIndex
                            ("branch_table_branch_code")) + number;
                }
            }
        } catch (CursorIndexOutOfBoundsException e) {
            // A row index outside the cursor is logged and the screen is left.
            D2Log.e(TAG, e.getMessage());
            getActivity().onBackPressed();
        }
        D2Log.d(TAG, "returnContact selectMode:" + selectMode + " sourceType:" + sourceType + "" +
                " branchId:" + branchId + " number:" + number);
        // Call forward: each field goes to the default shared preferences with its own apply, for
        // the screen that opened this picker to read.
        if (1 == selectMode) {
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString
                    ("phone_selected_contact_name_for_callforward", name).apply();
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString
                    ("phone_selected_contact_number_for_callforward", number).apply();
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt
                    ("phone_selected_contact_source_type_for_callforward", sourceType).apply();
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString
                    ("phone_selected_contact_branch_id_for_callforward", branchId).apply();
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString
                    ("phone_selected_contact_branch_group_id_for_callforward", branchGroupId).apply();
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString
                    ("phone_selected_contact_group_id_for_callforward", groupId).apply();
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString
                    ("phone_selected_contact_user_id_for_callforward", userId).apply();
        } else if (2 == selectMode) {
            // Add call: the in-call flag is cleared before the contact is dialed through the
            // DialManager.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean
                    ("phone_in_call_to_add_call", false).apply();
            ContactCallInfo callInfo = new ContactCallInfo(null, null,
                    null, null, number, branchId, userId, groupId);
            DialManager.getInstance().dial(getActivity(), callInfo);
        } else if (3 == selectMode) {
            // Transfer: the flag is cleared and the pick is stored together with the transfer type
            // taken from the arguments.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean
                    ("phone_in_call_to_transfer_call", false).apply();
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt
                    ("phone_selected_transfer_type", mTransferType).apply();
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString
                    ("phone_selected_contact_number_for_transfer_call", number).apply();
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt
                    ("phone_selected_contact_source_type_for_transfer_call", sourceType).apply();
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString
                    ("phone_selected_contact_branch_id_for_transfer_call", branchId).apply();
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString
                    ("phone_selected_contact_branch_group_id_for_transfer_call", branchGroupId).apply();
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString
                    ("phone_selected_contact_group_id_for_transfer_call", groupId).apply();
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString
                    ("phone_selected_contact_user_id_for_transfer_call", userId).apply();
        }
        getActivity().onBackPressed();
    }

    /**
     * Loads the account, chooses the branch mode and starts the loaders; native loaders start only
     * with contact permission, and without it onLoadFinished uses the directory-only path, while
     * initLoader reuses a loader that already exists for the same ID.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAccount = EvoxAccountDbHelper.getEvoxAccount(getContext(), "");
        isShowingRealBranch = mAccount != null && !TextUtils.isEmpty(mAccount.branchId) && mAccount.branchDbReady;
        D2Log.d(TAG, "isShowingRealBranch:" + isShowingRealBranch);
        mEvoxLoader = LoaderManager.getInstance(this).initLoader(LOADER_ID_EVOX, null, this);
        mEvoxGroupLoader = LoaderManager.getInstance(this).initLoader(LOADER_ID_EVOX_GROUP, null, this);
        if (!isShowingRealBranch) {
            mEvoxBranchGroupLoader = LoaderManager.getInstance(this).initLoader(LOADER_ID_EVOX_BRANCH_GROUP, null, this);
        } else {
            // The single-branch flag is worked out only in real-branch mode, because only that
            // merge path reads it.
            mCanOnlySeeMyBranch = canOnlySeeMyBranch();
            mEvoxBranchLoader = LoaderManager.getInstance(this).initLoader(LOADER_ID_EVOX_BRANCH, null, this);
        }
        if (PermUtils.isGranted(getContext(), Manifest.permission.READ_CONTACTS)) {
            mCanReadNativeContacts = true;

            D2Log.d(TAG, "onActivityCreated initLoader:");
            LoaderManager.getInstance(this).initLoader(LOADER_ID_CONTACT, null, this);
            LoaderManager.getInstance(this).initLoader(LOADER_ID_CONTACT_PHONE, null, this);
            LoaderManager.getInstance(this).initLoader(LOADER_ID_CONTACT_COUNT, null, this);
            LoaderManager.getInstance(this).initLoader(LOADER_ID_CONTACT_PHONE_COUNT, null, this);
        }
    }

    /**
     * Reads the arguments, wires the dialer button and the adapter clicks, builds the list and its
     * paging listener, then registers the observers; without arguments it stays a plain list and
     * the dialer button is never looked up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        View view = inflater.inflate(R.layout.contacts_list_layout, container, false);

        if (bundle != null) {
            int contactsCategory = bundle.getInt("contacts_category", 0);
            // Any nonzero category counts as the company-only tab.
            mOnlyCompanyContacts = contactsCategory != 0;
            mSelectorMode = bundle.getInt("contact_list_mode", 0);
            D2Log.d(TAG, "onCreateView mSelectorMode:" + mSelectorMode);
            mOpenDialerButton = (ImageButton) view.findViewById(R.id.open_dialer_button);
            mOpenDialerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button acts only in the add-call and transfer modes, which are also the
                    // only modes that make it visible.
                    if (mSelectorMode == 2) {
                        LaunchUtils.restartSubActivityFromBottomToTop(getActivity(),
                                "launch_dialer_for_add_call");
                    } else if (mSelectorMode == 3) {
                        LaunchUtils.restartSubActivityForTransfer(getActivity(),
                                "launch_dialer_for_transfer_call", mTransferType);
                    }
                }
            });

            if (mSelectorMode == 1) {
                // Call-forward mode clears the earlier pick stored in preferences before a new one
                // is made.
                PrefSettingUtils.clearCallForwardSelectionPreferences(getContext());
            } else if (mSelectorMode == 2) {
                mOpenDialerButton.setVisibility(View.VISIBLE);
            } else if (mSelectorMode == 3) {
                mOpenDialerButton.setVisibility(View.VISIBLE);
                mTransferType = bundle.getInt("transfer_type", 0);
                PrefSettingUtils.clearTransferSelectionPreferences(getContext());
            }
        }
        mAdapter = new ContactsAdapter(getContext());
        // In list mode a click opens the profile and a long click launches the dialer; in modes 1
        // to 3 a click returns the contact and a long click does nothing.
        mAdapter.setOnItemClickListener(new ContactsAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(Cursor cursor) {
                // ContactsAdapter.getItem already moved the cursor to the sorted row; mapping
                // it again here opened the wrong contact.
                if (0 == mSelectorMode) {
                    AdapterUtils.launchContactProfile(getContext(), ViewContactActivity.class,
                            cursor);
                } else if (1 == mSelectorMode
                        || 2 == mSelectorMode
                        || 3 == mSelectorMode) {
                    returnContact(cursor, mSelectorMode);
                }
            }

            @Override
            public void onItemLongClicked(Cursor cursor) {
                // ContactsAdapter.getItem already moved the cursor to the sorted row; mapping
                // it again here opened the wrong contact.
                if (0 == mSelectorMode) {
                    AdapterUtils.launchDialer(getContext(), cursor, false);
                }
            }
        });
        mRecyclerView = (RecyclerView) view.findViewById(R.id.contact_list_view);
        // The orientation is already set in the constructor; setOrientation repeats the same
        // value.
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManagerWrapper(getContext(), LinearLayoutManager.VERTICAL, false);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // add adapter to RecyclerView instance
        mRecyclerView.setAdapter(mAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable
                .listview_divider));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        // Only the separate-native all-contacts view is paged: a larger page number makes
        // onCreateLoader raise the native query limit, so the four native loaders restart while
        // the directory loaders keep their results.
        mOnScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                mPage = page;
                if (isAllContactsPage() && !mMergeNativeWithEvoxContact) {
                    try {
                        D2Log.d(TAG, "restartLoader onLoadMore page:" + page);
                        if (PermUtils.isGranted(getContext(), Manifest.permission.READ_CONTACTS)){
                            LoaderManager.getInstance(ContactsListFragment.this).restartLoader(LOADER_ID_CONTACT, null,
                                    ContactsListFragment.this);
                            LoaderManager.getInstance(ContactsListFragment.this).restartLoader(LOADER_ID_CONTACT_PHONE, null,
                                    ContactsListFragment.this);
                            LoaderManager.getInstance(ContactsListFragment.this).restartLoader(LOADER_ID_CONTACT_COUNT, null,
                                    ContactsListFragment.this);
                            LoaderManager.getInstance(ContactsListFragment.this).restartLoader(LOADER_ID_CONTACT_PHONE_COUNT, null,
                                    ContactsListFragment.this);
                        }
                    } catch (IllegalStateException e) {
                        D2Log.e(TAG, "onLoadMore " + e.toString());
                    } catch (Exception e) {
                        D2Log.e(TAG, "onLoadMore " + e.toString());
                    }
                }
            }
        };
        mRecyclerView.addOnScrollListener((EndlessRecyclerViewScrollListener) mOnScrollListener);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip a
        // full relayout.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(LIST_CACHE_SIZE);
        // Observers are registered once the view exists; observeContacts returns early on later
        // calls.
        observeContacts();
        return view;
    }

    /**
     * Registers one contact observer for the directory, group, branch-group and branch URIs and,
     * with permission, native contacts, all including descendant URIs, plus separate setting and
     * account observers and a non-exported receiver for branch updates; the early return keeps
     * this from running twice.
     */
    public void observeContacts() {
        if (mContactObserver != null) {
            return;
        }
        mContactObserver = new ContactContentObserver();
        getContext().getContentResolver().registerContentObserver(CloudDirectoryData
                .CONTENT_URI, true, mContactObserver);
        if (PermUtils.isGranted(getContext(), Manifest.permission.READ_CONTACTS)
                && !mObservedNativeContact) {
            getContext().getContentResolver().registerContentObserver(ContactsContract
                    .Contacts.CONTENT_URI, true, mContactObserver);
            mObservedNativeContact = true;
        }
        getContext().getContentResolver().registerContentObserver(EvoxGroupData
                .CONTENT_URI, true, mContactObserver);
        getContext().getContentResolver().registerContentObserver(EvoxBranchGroupData
                .CONTENT_URI, true, mContactObserver);
        getContext().getContentResolver().registerContentObserver(EvoxBranchData
                .CONTENT_URI, true, mContactObserver);

        mSettingContentObserver = new SettingContentObserver();
        getContext().getContentResolver().registerContentObserver(SettingData
                .CONTENT_URI, true, mSettingContentObserver);
        mAccountContentObserver = new AccountContentObserver();
        getContext().getContentResolver().registerContentObserver(EvoxAccountData
                .CONTENT_URI, true, mAccountContentObserver);
        IntentFilter filter = new IntentFilter("com.talvono.gc.fairlady1.app.BRANCH_FAMILY_UPDATE");
        getContext().registerReceiver(mBranchContactUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The host becomes the callback only when it implements ContactsListCallback; both attach
     * overloads may run and set the same value.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ContactsListCallback) {
            mCallback = (ContactsListCallback) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ContactsListCallback) {
            mCallback = (ContactsListCallback) activity;
        }
    }

    /**
     * Submitting is consumed without action; searching is driven by doQueryTextChange instead.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Debounce timer for search; DELAY is the wait in milliseconds after the last keystroke.
     */
    private Timer timer = new Timer();
    private final long DELAY = 350; // in ms

    /**
     * Sets the search mode from the text (empty gives 0, number-like gives 2, otherwise 1), pushes
     * it to the adapter and schedules reloadForSearch after DELAY; typing "abc" quickly cancels
     * two pending runs and searches once, 350 ms after "c". It returns false only when the adapter
     * is not built yet.
     */
    public boolean doQueryTextChange(String newText) {
        if (mAdapter == null) {
            D2Log.e(TAG, "onQueryTextChange mAdapter null");
            return false;
        }
        boolean isEmpty = TextUtils.isEmpty(newText);
        mKeyword = newText;
        if (!isEmpty) {
            if (PhoneUtils.isForSearchPhoneNumber(newText)) {
                mSearchMode = 2;
            } else {
                mSearchMode = 1;
            }
        } else {
            mSearchMode = 0;
        }
        mAdapter.setSearchMode(mSearchMode);
        mAdapter.setKeyWord(mKeyword);
        try {
            // A cancelled Timer cannot take new tasks, so a fresh one replaces it; TimerTask runs
            // on the timer thread, hence the hop to the UI thread.
            timer.cancel();
            timer = new Timer();
            timer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    D2Log.d(TAG, "restartLoader OnlyCompanyContacts " + mOnlyCompanyContacts + " doQueryTextChange:" + mKeyword);
                                    reloadForSearch();
                                }
                            });
                        }
                    },
                    DELAY
            );
        } catch (IllegalStateException e) {
            D2Log.e(TAG, e.toString());
        } catch (RejectedExecutionException e) {
            D2Log.e(TAG, e.toString());
        }
        return true;
    }

    /**
     * Pausing blocks reloads but keeps the pending flag, so onResume reloads whatever changed
     * meanwhile.
     */
    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    /**
     * Reads the duplicate-filter and separate-native preferences, updates the merge mode,
     * registers the native observer once permission exists, and reloads when anything marked a
     * reload pending.
     */
    @Override
    public void onResume() {
        super.onResume();
        D2Log.d(TAG, "onResume:");
        mIsPaused = false;
        mDisableDuplicatedContactFilter = PrefSettingUtils.isEnabled(getContext(), "app_disable_duplicated_contact_filter");
        boolean isEnabled = PrefSettingUtils.isEnabled(getContext(), "app_enable_separate_native_from_evox");
        boolean hasReadContactPermission = PermUtils.isGranted(getContext(), Manifest.permission
                .READ_CONTACTS);

        if (hasReadContactPermission) {
            // Before the first merge the merge mode always follows the preference and a reload is
            // queued.
            if (mMergeCursorWrapper == null) {
                mMergeNativeWithEvoxContact = !isEnabled;
                mAdapter.mIsOnlyNative = isEnabled;
                D2Log.d(TAG, "mMergeCursorWrapper initLoader");
                mNeedReload = true;
            } else if (isAllContactsPage() && (!isEnabled != mMergeNativeWithEvoxContact)) {
                mMergeNativeWithEvoxContact = !isEnabled;
                mAdapter.mIsOnlyNative = isEnabled;
                D2Log.d(TAG, "mMergeNativeWithEvoxContact changes initLoader");
                mNeedReload = true;
            }
            if (!mObservedNativeContact) {
                getContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mContactObserver);
                mObservedNativeContact = true;
            }
        }
        // A grant or revoke of contact permission changes which loaders run, so a reload is queued
        // either way.
        if (hasReadContactPermission != mCanReadNativeContacts) {
            mCanReadNativeContacts = hasReadContactPermission;
            D2Log.d(TAG, "contact permission changed");
            mNeedReload = true;
        }
        if (mNeedReload) {
            D2Log.d(TAG, "mNeedReload reloadContactLoader");
            // Called on the UI thread, runOnUiThread runs the reload at once.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadContactLoader(false);
                }
            });
        }
        if (hasReadContactPermission && !mObservedNativeContact && mContactObserver != null) {
            getContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mContactObserver);
            mObservedNativeContact = true;
        }
    }

    /**
     * Unregisters the observers, cancels the search timer, drops the host callback and destroys
     * the loaders that match the current branch mode and permission; any exception, such as
     * unregistering a receiver that was never registered, is only logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mContactObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mContactObserver);
        }
        if (mSettingContentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mSettingContentObserver);
        }
        if (mAccountContentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mAccountContentObserver);
        }

        timer.cancel();
        mCallback = null;
        try {
            mNeedReload = false;
            LoaderManager.getInstance(this).destroyLoader(LOADER_ID_EVOX);
            LoaderManager.getInstance(this).destroyLoader(LOADER_ID_EVOX_GROUP);
            if (!isShowingRealBranch) {
                LoaderManager.getInstance(this).destroyLoader(LOADER_ID_EVOX_BRANCH_GROUP);
            } else {
                LoaderManager.getInstance(this).destroyLoader(LOADER_ID_EVOX_BRANCH);
            }
            if (PermUtils.isGranted(getContext(), Manifest.permission.READ_CONTACTS)) {
                LoaderManager.getInstance(this).destroyLoader(LOADER_ID_CONTACT);
                LoaderManager.getInstance(this).destroyLoader(LOADER_ID_CONTACT_PHONE);
                LoaderManager.getInstance(this).destroyLoader(LOADER_ID_CONTACT_COUNT);
                LoaderManager.getInstance(this).destroyLoader(LOADER_ID_CONTACT_PHONE_COUNT);
            }
            getContext().unregisterReceiver(mBranchContactUpdateReceiver);
        } catch (Exception e) {
            D2Log.w(TAG, e.toString());
        }
    }

    /**
     * Clears the list first so old results do not stay visible, then restarts every loader at
     * once, without the pending flag, pause check or throttle that reloadContactLoader applies.
     */
    private void reloadForSearch() {
        try {
            mAdapter.swapCursor(null);
            LoaderManager.getInstance(this).restartLoader(LOADER_ID_EVOX, null, ContactsListFragment.this);
            LoaderManager.getInstance(this).restartLoader(LOADER_ID_EVOX_GROUP, null, ContactsListFragment.this);
            if (!isShowingRealBranch) {
                LoaderManager.getInstance(this).restartLoader(LOADER_ID_EVOX_BRANCH_GROUP, null, ContactsListFragment.this);
            } else {
                LoaderManager.getInstance(this).restartLoader(LOADER_ID_EVOX_BRANCH, null, ContactsListFragment.this);
            }
            if (PermUtils.isGranted(getContext(), Manifest.permission.READ_CONTACTS)) {
                LoaderManager.getInstance(this).restartLoader(LOADER_ID_CONTACT, null, ContactsListFragment.this);
                LoaderManager.getInstance(this).restartLoader(LOADER_ID_CONTACT_PHONE, null, ContactsListFragment.this);
                LoaderManager.getInstance(this).restartLoader(LOADER_ID_CONTACT_COUNT, null, ContactsListFragment.this);
                LoaderManager.getInstance(this).restartLoader(LOADER_ID_CONTACT_PHONE_COUNT, null, ContactsListFragment.this);
            }
        } catch (Exception e) {
            D2Log.e(TAG, "reloadForSearch:" + e.getMessage());
        }
    }

    /**
     * Compares the string form of the branch permission list with the last one seen; on change it
     * recomputes the single-branch flag and queues a reload, posted to the UI thread because
     * observer callbacks may arrive on another thread.
     */
    private void checkAddressBookPermission() {
        ArrayList<String> mAllowedBranchIdList = EvoxSettingDbHelper
                .getCustomBranchAddressBookPermissionBranchIdList(getContext(), mAccount);
        String newMAllowedBranchIdListString = "";
        if (mAllowedBranchIdList != null) {
            newMAllowedBranchIdListString = mAllowedBranchIdList.toString();
        }
        if (!TextUtils.equals(mAllowedBranchIdListString, newMAllowedBranchIdListString)) {
            mAllowedBranchIdListString = newMAllowedBranchIdListString;
            mCanOnlySeeMyBranch = canOnlySeeMyBranch();
            mNeedReload = true;
            D2Log.d(TAG, "getCustomBranchAddressBookPermissionBranchIdList changed");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadContactLoader(false);
                }
            });
        }
    }


    /**
     * A null account is ignored; otherwise the branch mode is recomputed on every call, but a
     * reload is queued only when maxBranch or branchId differs from the last values seen.
     */
    private void checkAccount() {
        EvoxAccount newAccount = EvoxAccountDbHelper.getEvoxAccount(getContext(), "");
        if (newAccount != null) {
            mAccount = newAccount;
            isShowingRealBranch = mAccount != null && !TextUtils.isEmpty(mAccount.branchId) && mAccount.branchDbReady;
            if (!TextUtils.equals(mAccountMaxBranch, mAccount.maxBranch) || !TextUtils.equals(mAccountBranchId, mAccount.branchId)) {
                mAccountMaxBranch = mAccount.maxBranch;
                mAccountBranchId = mAccount.branchId;
                mNeedReload = true;
                D2Log.d(TAG, "checkAccount changed " + " branchId: " + mAccount.branchId);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadContactLoader(false);
                    }
                });
            }
        }
    }

    /**
     * Restarts all loaders for the current branch mode and permission when a reload is pending and
     * the fragment is not paused; a non-forced call within 3 seconds of the last reload is dropped
     * and clears the flag, so with the last reload at 0 s a call at 2 s is dropped and one at 4 s
     * proceeds.
     */
    private void reloadContactLoader(boolean isForced) {
        if (mIsPaused || !mNeedReload) {
            return;
        }
        D2Log.d(TAG, "reloadContactLoader lastReloadCursorTime:" + lastReloadCursorTime);
        if (!isForced && lastReloadCursorTime != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(lastReloadCursorTime);
            c.add(Calendar.SECOND, 3);
            if ((new Date()).before(c.getTime())) {
                mNeedReload = false;
                return;
            }
        }
        try {
            D2Log.d(TAG, "reloadContactLoader GO:");
            LoaderManager.getInstance(this).restartLoader(LOADER_ID_EVOX, null, this);
            LoaderManager.getInstance(this).restartLoader(LOADER_ID_EVOX_GROUP, null, this);
            if (!isShowingRealBranch) {
                LoaderManager.getInstance(this).restartLoader(LOADER_ID_EVOX_BRANCH_GROUP, null, this);
            } else {
                LoaderManager.getInstance(this).restartLoader(LOADER_ID_EVOX_BRANCH, null, this);
            }
            if (PermUtils.isGranted(getContext(), Manifest.permission.READ_CONTACTS)) {
                LoaderManager.getInstance(this).restartLoader(LOADER_ID_CONTACT, null, this);
                LoaderManager.getInstance(this).restartLoader(LOADER_ID_CONTACT_PHONE, null, this);
                LoaderManager.getInstance(this).restartLoader(LOADER_ID_CONTACT_COUNT, null, this);
                LoaderManager.getInstance(this).restartLoader(LOADER_ID_CONTACT_PHONE_COUNT, null, this);
            }
            // Timestamp and flag change only after the restarts succeed; a caught exception leaves
            // the reload pending for the next trigger.
            lastReloadCursorTime = new Date();
            mNeedReload = false;
        } catch (IllegalStateException e) {
            D2Log.e(TAG, e.toString());
        } catch (RejectedExecutionException e) {
            D2Log.e(TAG, e.toString());
        }
    }

    /**
     * Builds each loader from the current search mode, keyword, page and account; directory, group
     * and branch loaders come from the data classes, the branch-group query is built here, native
     * queries go to the contacts provider, and an unknown ID returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri contactUri = null;
        String whereString = null;
        String orderString = "display_name ASC";
        String limitString = "";
        boolean isForSearchContact = (mSearchMode == 1);
        boolean isForSearchNumber = (mSearchMode == 2);
        String searchKeyword = "%" + mKeyword + "%";
        boolean isForCount = (LOADER_ID_CONTACT_COUNT == id || LOADER_ID_CONTACT_PHONE_COUNT == id);
        // Only the list loaders are paged; the count loaders load everything
        if (isAllContactsPage() && !mMergeNativeWithEvoxContact && !isForCount) {
            // The limit rides on the sort order string, so page 1 sends "display_name ASC limit
            // 60".
            limitString = " limit " + (30 * mPage + 30);
        }

        if (id == LOADER_ID_EVOX) {
            return CloudDirectoryData.loadEvoxUserJoinBranch(getContext(), mAccount, mSearchMode != 0 ? mKeyword : null,
                    isDisplayLocalBranch(), EvoxSettingDbHelper.getCustomBranchAddressBookPermissionBranchIdList(getContext(), mAccount));
        } else if (id == LOADER_ID_EVOX_GROUP) {
            return EvoxGroupData.loadEvoxGroupJoinBranch(getContext(), mAccount, mSearchMode != 0 ? mKeyword : null,
                    isDisplayLocalBranch(), EvoxSettingDbHelper.getCustomBranchAddressBookPermissionBranchIdList(getContext(), mAccount));
        } else if (id == LOADER_ID_EVOX_BRANCH) {
            return EvoxBranchData.loadEvoxBranch(getContext(), mAccount, mSearchMode != 0 ? mKeyword : null,
                    EvoxSettingDbHelper.getCustomBranchAddressBookPermissionBranchIdList(getContext(), mAccount));
        } else if (id == LOADER_ID_EVOX_BRANCH_GROUP) {
            // Branch-group rows are selected by data_type and exclude rows whose data8 is "1";
            // when the branch database is ready only the own branch is kept, and a search matches
            // the name in data1 or the number in data3.
            String condition = "data_type = ? AND data8 IS NOT ? ";
            ArrayList<String> selectionArgs = new ArrayList<>(Arrays.asList("vnd.android.cursor.item/branch_group_data", "1"));
            if (mAccount != null && !TextUtils.isEmpty(mAccount.branchId) && mAccount.branchDbReady) {
                selectionArgs.add(mAccount.branchId);
                condition = condition + " AND branch_id =? ";
            }
            if (mSearchMode != 0) {
                condition = condition + " AND (data1 LIKE ? OR data3 LIKE ? )";
                selectionArgs.add(searchKeyword);
                selectionArgs.add(searchKeyword);
            }
            return new CursorLoader(getActivity(), EvoxBranchGroupData.CONTENT_URI,
                    EvoxBranchGroupDbHelper.EVOX_BRANCH_GROUP_PROJECT, condition,
                    selectionArgs.toArray(new String[selectionArgs.size()]), "data1 ASC");
        }

        if (id == LOADER_ID_CONTACT || id == LOADER_ID_CONTACT_COUNT) {
            if (isForSearchContact) {
                // Search Contact Name
                contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                // Name search queries the phone table, so a contact with two numbers yields two
                // rows, which filterDuplicatedContact later trims.
                whereString = "has_phone_number = 1 AND display_name LIKE ?";
                return new CursorLoader(getActivity(), contactUri,
                        isForCount ? new String[0] : EvoxContactDetailDbHelper.PHONE_CONTACT_PROJECT,
                        whereString, new String[]{searchKeyword}, orderString + limitString);
            } else if (isForSearchNumber) {
                // Number search results come from the phone loader
                return new CursorLoader(getActivity(), ContactsContract.Contacts.CONTENT_URI,
                        isForCount ? new String[0] : EvoxContactDetailDbHelper.NATIVE_CONTACT_PROJECT,
                        null, null, orderString + " LIMIT 0");
            } else {
                // Default Native Contact Tab
                return new CursorLoader(getActivity(), ContactsContract.Contacts.CONTENT_URI,
                        isForCount ? new String[0] : EvoxContactDetailDbHelper.NATIVE_CONTACT_PROJECT,
                        "has_phone_number = 1", null, orderString + limitString);
            }
        } else if (id == LOADER_ID_CONTACT_PHONE || id == LOADER_ID_CONTACT_PHONE_COUNT) {
            if (isForSearchNumber) {
                // Search Phone Number Only
                String digits = PhoneNumberUtils.stripForLookupNumber(mKeyword);
                // When stripping leaves no digits the keyword is matched with LIKE against the
                // number; otherwise the provider's phone filter URI does the lookup.
                if (TextUtils.isEmpty(digits)) {
                    contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    whereString = "has_phone_number = 1 AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?";
                    return new CursorLoader(getActivity(), contactUri,
                            isForCount ? new String[0] : EvoxContactDetailDbHelper.PHONE_CONTACT_PROJECT,
                            whereString, new String[]{searchKeyword}, orderString + limitString);
                } else {
                    contactUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, digits);
                    return new CursorLoader(getActivity(), contactUri,
                            isForCount ? new String[0] : EvoxContactDetailDbHelper.PHONE_CONTACT_PROJECT,
                            null, null, orderString + limitString);
                }
            } else {
                // Without a number search the phone list stays empty
                contactUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(mKeyword));
                return new CursorLoader(getActivity(), contactUri,
                        isForCount ? new String[0] : EvoxContactDetailDbHelper.PHONE_CONTACT_PROJECT,
                        null, null, orderString + " LIMIT 0");
            }
        }

        return null;
    }

    /**
     * Stores each delivered cursor; native counts are taken from the list loaders in merged mode
     * and from the COUNT loaders in separate mode, and once every cursor the mode needs is
     * non-null and open the merge runs.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        D2Log.d(TAG, "onLoadFinished CompanyContacts:" + mOnlyCompanyContacts + " id:" + loaderIdStrings.get(loader.getId()));
        switch (loader.getId()) {
            case LOADER_ID_EVOX:
                mEvoxCursor = data;
                if (data == null || data.isClosed()) {
                    break;
                }
                mEvoxCount = data.getCount();
                D2Log.d(TAG, "mEvoxCount:" + mEvoxCount);
                break;
            case LOADER_ID_EVOX_GROUP:
                mEvoxGroupCursor = data;
                if (data == null || data.isClosed()) {
                    break;
                }
                mEvoxGroupCount = data.getCount();
                D2Log.d(TAG, "mEvoxGroupCount:" + mEvoxGroupCount);
                break;
            case LOADER_ID_EVOX_BRANCH_GROUP:
                mEvoxBranchGroupCursor = data;
                if (data == null || data.isClosed()) {
                    break;
                }
                mEvoxBranchGroupCount = data.getCount();
                D2Log.d(TAG, "mEvoxBranchGroupCount:" + mEvoxBranchGroupCount);
                break;
            case LOADER_ID_EVOX_BRANCH:
                mEvoxBranchCursor = data;
                if (data == null || data.isClosed()) {
                    break;
                }
                mEvoxBranchCount = data.getCount();
                D2Log.d(TAG, "mEvoxBranchCount:" + mEvoxBranchCount);
                break;
            case LOADER_ID_CONTACT:
                // The stored cursor and its count are the filtered copy, so duplicates do not
                // inflate the total.
                mContactCursor = filterDuplicatedContact(data);
                if (data != null && !data.isClosed() && isAllContactsPage() && mMergeNativeWithEvoxContact) {
                    mContactCount = mContactCursor.getCount();
                }
                break;
            case LOADER_ID_CONTACT_PHONE:
                mContactPhoneCursor = data;
                if (data != null && !data.isClosed() && isAllContactsPage() && mMergeNativeWithEvoxContact) {
                    mContactPhoneCount = data.getCount();
                }
                break;
            case LOADER_ID_CONTACT_COUNT:
                mContactCountCursor = filterDuplicatedContact(data);
                if (data != null && !data.isClosed() && isAllContactsPage() && !mMergeNativeWithEvoxContact) {
                    mContactCount = mContactCountCursor.getCount();
                }
                break;
            case LOADER_ID_CONTACT_PHONE_COUNT:
                mContactPhoneCountCursor = data;
                if (data != null && !data.isClosed() && isAllContactsPage() && !mMergeNativeWithEvoxContact) {
                    mContactPhoneCount = data.getCount();
                }
                break;
        }

        // Permission is checked at delivery time: with it all six native and directory cursors
        // plus the branch or branch-group cursor are needed, without it only the directory cursors
        // are.
        if (PermUtils.isGranted(getContext(), Manifest
                .permission.READ_CONTACTS)) {
            if (mContactCursor != null && !mContactCursor.isClosed() &&
                    mEvoxCursor != null && !mEvoxCursor.isClosed() &&
                    mEvoxGroupCursor != null && !mEvoxGroupCursor.isClosed() &&
                    mContactPhoneCursor != null && !mContactPhoneCursor.isClosed() &&
                    mContactCountCursor != null && !mContactCountCursor.isClosed() &&
                    mContactPhoneCountCursor != null && !mContactPhoneCountCursor.isClosed()) {
                if (!isShowingRealBranch) {
                    if (mEvoxBranchGroupCursor != null && !mEvoxBranchGroupCursor.isClosed()) {
                        mergeCursors();
                    }
                } else {
                    if (mEvoxBranchCursor != null && !mEvoxBranchCursor.isClosed()) {
                        mergeCursors();
                    }
                }
                // In separate mode mergeCursors sends no total, so the native total from the count
                // loaders is sent here.
                if (isAllContactsPage() && !mMergeNativeWithEvoxContact) {
                    updateTabAllCount(mContactCount + mContactPhoneCount);
                }
            }
        } else {
            if (mEvoxCursor != null && !mEvoxCursor.isClosed() &&
                    mEvoxGroupCursor != null && !mEvoxGroupCursor.isClosed()) {
                if (!isShowingRealBranch) {
                    if (mEvoxBranchGroupCursor != null && !mEvoxBranchGroupCursor.isClosed()) {
                        useEvoxCursors();
                    }
                } else {
                    if (mEvoxBranchCursor != null && !mEvoxBranchCursor.isClosed()) {
                        useEvoxCursors();
                    }
                }

            }
        }
    }

    /**
     * Tries the pending focus first, while the native cursors are still set; merged or company
     * mode then joins the cursors in a fixed order (branch or branch group, groups, users, native
     * contacts, native phones) and clears the fields, and separate mode shows one native cursor
     * alone.
     */
    private void mergeCursors() {
        D2Log.d(TAG, "mergeCursors: mMergeNativeWithEvoxContact:" + mMergeNativeWithEvoxContact+" mOnlyCompanyContacts:"+mOnlyCompanyContacts+" isShowingRealBranch:"+isShowingRealBranch+" mCanOnlySeeMyBranch:"+mCanOnlySeeMyBranch);
        // The focus request stays pending until a merge finds the contact; a miss keeps it for the
        // next load. It is looked up before the merge below clears the native cursors.
        if (mFocusContactId != -1) {
            if (focusContact(mFocusContactId)) {
                mFocusContactId = -1;
            }
        }
        if (mMergeNativeWithEvoxContact || mOnlyCompanyContacts) {
            if (!isShowingRealBranch) {
                Cursor[] cursors = {mEvoxBranchGroupCursor, mEvoxGroupCursor, mEvoxCursor, mContactCursor, mContactPhoneCursor};
                MergeCursor mergeCursor = new MergeCursor(cursors);
                mMergeCursorWrapper = new ContactCursorWrapper(mergeCursor);
                // The limit counts only directory rows on the company tab and all rows otherwise:
                // with 3 branch groups, 5 groups, 40 users, 100 contacts and 0 phone rows it is 48
                // or 148, while the tab total is always 148.
                mMergeCursorWrapper.setLimit(mOnlyCompanyContacts ?
                        mEvoxGroupCount + mEvoxCount + mEvoxBranchGroupCount:
                        mEvoxBranchGroupCount + mEvoxGroupCount + mEvoxCount + mContactCount + mContactPhoneCount);
                updateTabAllCount(mEvoxBranchGroupCount + mEvoxGroupCount + mEvoxCount + mContactCount + mContactPhoneCount);
                mEvoxBranchGroupCursor = null;
                mContactPhoneCountCursor = null;
                mContactCountCursor = null;
                mContactPhoneCursor = null;
                mEvoxGroupCursor = null;
                mEvoxCursor = null;
                mContactCursor = null;
            } else {
                // With a single permitted branch the branch cursor and its count are left out of
                // the merge and the total.
                if(!mCanOnlySeeMyBranch){
                    Cursor[] cursors = {mEvoxBranchCursor, mEvoxGroupCursor, mEvoxCursor, mContactCursor, mContactPhoneCursor};
                    MergeCursor mergeCursor = new MergeCursor(cursors);
                    mMergeCursorWrapper = new ContactCursorWrapper(mergeCursor);
                    mMergeCursorWrapper.setLimit(mOnlyCompanyContacts ?
                            mEvoxGroupCount + mEvoxCount + mEvoxBranchCount:
                            mEvoxBranchCount + mEvoxGroupCount + mEvoxCount + mContactCount + mContactPhoneCount);
                    updateTabAllCount(mEvoxBranchCount + mEvoxGroupCount + mEvoxCount + mContactCount + mContactPhoneCount);
                }else{
                    Cursor[] cursors = {mEvoxGroupCursor, mEvoxCursor, mContactCursor, mContactPhoneCursor};
                    MergeCursor mergeCursor = new MergeCursor(cursors);
                    mMergeCursorWrapper = new ContactCursorWrapper(mergeCursor);
                    mMergeCursorWrapper.setLimit(mOnlyCompanyContacts ?
                            mEvoxGroupCount + mEvoxCount :
                            mEvoxGroupCount + mEvoxCount + mContactCount + mContactPhoneCount);
                    updateTabAllCount(mEvoxGroupCount + mEvoxCount + mContactCount + mContactPhoneCount);
                }
                mEvoxBranchCursor = null;
                mContactPhoneCountCursor = null;
                mContactCountCursor = null;
                mContactPhoneCursor = null;
                mEvoxGroupCursor = null;
                mEvoxCursor = null;
                mContactCursor = null;
            }

            D2Log.d(TAG, "mergeCursors: mixed. go sortAndSwapCursor");
            mAdapter.sortAndSwapCursor(mMergeCursorWrapper);
            D2Log.d(TAG, "sortAndSwapCursor done");
        } else {
            D2Log.d(TAG, "mergeCursors: native");
            // Number search shows the phone cursor, any other mode the contacts cursor; these
            // fields are not cleared here.
            if (mSearchMode == 2) {
                mAdapter.swapCursor(mContactPhoneCursor);
            } else {
                mAdapter.swapCursor(mContactCursor);
            }
        }
    }

    /**
     * Directory-only path used without contact permission: joins the branch or branch-group cursor
     * with groups and users, sets the limit and the tab total to their summed counts, clears the
     * fields and then tries the pending focus.
     */
    private void useEvoxCursors() {
        D2Log.d(TAG, "useEvoxCursors isShowingRealBranch:" + isShowingRealBranch + " mOnlyCompanyContacts:" + mOnlyCompanyContacts);
        if (!isShowingRealBranch) {
            Cursor[] cursors = {mEvoxBranchGroupCursor, mEvoxGroupCursor, mEvoxCursor};
            MergeCursor mergeCursor = new MergeCursor(cursors);

            mMergeCursorWrapper = new ContactCursorWrapper(mergeCursor);
            mMergeCursorWrapper.setLimit(mEvoxBranchGroupCount + mEvoxGroupCount + mEvoxCount);
            updateTabAllCount(mEvoxBranchGroupCount + mEvoxGroupCount + mEvoxCount);
            mEvoxBranchGroupCursor = null;
            mEvoxGroupCursor = null;
            mEvoxCursor = null;
        } else {
            Cursor[] cursors = {mEvoxBranchCursor, mEvoxGroupCursor, mEvoxCursor};
            MergeCursor mergeCursor = new MergeCursor(cursors);
            mMergeCursorWrapper = new ContactCursorWrapper(mergeCursor);
            mMergeCursorWrapper.setLimit(mEvoxBranchCount + mEvoxGroupCount + mEvoxCount);
            updateTabAllCount(mEvoxBranchCount + mEvoxGroupCount + mEvoxCount);
            mEvoxBranchCursor = null;
            mEvoxGroupCursor = null;
            mEvoxCursor = null;
        }

        mAdapter.sortAndSwapCursor(mMergeCursorWrapper);
        if (mFocusContactId != -1) {
            if (focusContact(mFocusContactId)) {
                mFocusContactId = -1;
            }
        }
    }

    /**
     * Copies a phone-table cursor into a MatrixCursor, keeping only the first row for each key
     * made from name, stripped number, lookup key and contact ID; two rows of one contact whose
     * numbers strip to the same digits collapse into one. An empty cursor, a cursor without a
     * number column, or a disabled filter is returned as it is.
     */
    private Cursor filterDuplicatedContact(Cursor cursor) {
        Long contactId;
        String contactName;
        String contactPhone;
        String contactLookupKey;
        if (mDisableDuplicatedContactFilter) {
            return cursor;
        }
        if (!cursor.moveToFirst()) {
            return cursor;
        }
        if (cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER) < 0) {
            return cursor;
        }
        HashSet<String> identifiedContactList = new HashSet<>();
        String[] resultCursorHeader = cursor.getColumnNames();
        MatrixCursor resultCursor = new MatrixCursor(resultCursorHeader);
        do {
            contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            contactPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            contactLookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
            String identifiedKey = contactName + PhoneNumberUtils.stripForLookupNumber(contactPhone) + contactLookupKey + contactId;
            if (!identifiedContactList.contains(identifiedKey)) {
                identifiedContactList.add(identifiedKey);
                MatrixCursor.RowBuilder builder = resultCursor.newRow();
                // Each column is copied by its stored type so the copy keeps the same types; the
                // source cursor is left after its last row.
                for (String string : resultCursorHeader) {
                    int dataType = cursor.getType(cursor.getColumnIndex(string));
                    switch (dataType) {
                        case Cursor.FIELD_TYPE_NULL:
                            builder.add(null);
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            builder.add(cursor.getInt(cursor.getColumnIndex(string)));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            builder.add(cursor.getFloat(cursor.getColumnIndex(string)));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            builder.add(cursor.getString(cursor.getColumnIndex(string)));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            builder.add(cursor.getBlob(cursor.getColumnIndex(string)));
                            break;
                    }
                }
            }
        } while (cursor.moveToNext());
        return resultCursor;
    }

    /**
     * Drops the reset loader's cursor; the directory and list loaders also empty the adapter and
     * zero the total, while native counts are zeroed only in the mode whose loader supplies them.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_ID_EVOX:
                mEvoxCursor = null;
                mEvoxCount = 0;
                mAdapter.swapCursor(null);
                updateTabAllCount(0);
                break;
            case LOADER_ID_EVOX_GROUP:
                mEvoxGroupCursor = null;
                mEvoxGroupCount = 0;
                mAdapter.swapCursor(null);
                updateTabAllCount(0);
                break;
            case LOADER_ID_EVOX_BRANCH_GROUP:
                mEvoxBranchGroupCursor = null;
                mEvoxBranchGroupCount = 0;
                mAdapter.swapCursor(null);
                updateTabAllCount(0);
                break;
            case LOADER_ID_EVOX_BRANCH:
                mEvoxBranchCursor = null;
                mEvoxBranchCount = 0;
                mAdapter.swapCursor(null);
                updateTabAllCount(0);
                break;
            case LOADER_ID_CONTACT:
                mContactCursor = null;
                mAdapter.swapCursor(null);
                if (isAllContactsPage() && mMergeNativeWithEvoxContact) {
                    mContactCount = 0;
                    updateTabAllCount(0);
                }
                break;
            case LOADER_ID_CONTACT_PHONE:
                mContactPhoneCursor = null;
                mAdapter.swapCursor(null);
                if (isAllContactsPage() && mMergeNativeWithEvoxContact) {
                    mContactPhoneCount = 0;
                    updateTabAllCount(0);
                }
                break;
            case LOADER_ID_CONTACT_COUNT:
                mContactCountCursor = null;
                if (isAllContactsPage() && !mMergeNativeWithEvoxContact) {
                    mContactCount = 0;
                    updateTabAllCount(0);
                }
                break;
            case LOADER_ID_CONTACT_PHONE_COUNT:
                mContactPhoneCountCursor = null;
                if (isAllContactsPage() && !mMergeNativeWithEvoxContact) {
                    mContactPhoneCount = 0;
                    updateTabAllCount(0);
                }
                break;
        }
    }

    /**
     * Shared observer for directory and contact URIs; with a null handler onChange runs on the
     * notifying thread, hence the post to the UI thread.
     */
    private class ContactContentObserver extends ContentObserver {
        public ContactContentObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            D2Log.d(TAG, "onChange:" + uri.toString());

            // Changes within 3 seconds of the last scheduled reload are ignored, so a burst of
            // provider notifications leads to one reload.
            if (lastContactChangeTime != null) {
                Calendar c = Calendar.getInstance();
                c.setTime(lastContactChangeTime);
                c.add(Calendar.SECOND, 3);
                if ((new Date()).before(c.getTime())) {
                    return;
                }
            }
            // The flag is set even while paused, so onResume reloads; the timestamp only moves
            // when a reload is actually posted.
            mNeedReload = true;
            try {
                if (!mIsPaused && getContext() != null) {
                    D2Log.d(TAG, "onChange reloadContactLoader uri:" + uri);
                    lastContactChangeTime = new Date();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadContactLoader(false);
                        }
                    });
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Rechecks the branch permission list on any settings change, through both onChange overloads.
     */
    private class SettingContentObserver extends ContentObserver {
        public SettingContentObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            checkAddressBookPermission();
            super.onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            checkAddressBookPermission();
            super.onChange(selfChange, uri);
        }
    }

    /**
     * Rechecks the account on any account table change, through both onChange overloads.
     */
    private class AccountContentObserver extends ContentObserver {
        public AccountContentObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            checkAccount();
            super.onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            checkAccount();
            super.onChange(selfChange, uri);
        }
    }

    /**
     * Records the contact to focus and marks it in the adapter; the scroll itself happens at the
     * next merge that finds it.
     */
    public void scrollToContact(long contactId) {
        D2Log.d(TAG, "scrollToContact:" + contactId);
        mFocusContactId = contactId;
        mAdapter.setNewInsertedContactId(contactId);
    }

    /**
     * Searches the native contacts cursor by _ID and then the phone cursor by CONTACT_ID; the
     * position is the user count plus the row index plus one unless the row is last, so with 40
     * users a match at index 5 of 10 scrolls to 46 and one at index 9 scrolls to 49, and phone
     * rows also add the contact count.
     */
    private boolean focusContact(long contactId) {
        D2Log.d(TAG, "focusContact:" + contactId);
        if (mContactCursor != null && mContactCursor.getCount() > 0) {
            mContactCursor.moveToFirst();
            do {
                if (contactId == Long.valueOf(mContactCursor.getString(mContactCursor.getColumnIndex(ContactsContract.Contacts._ID)))) {
                    int position = (mContactCursor.getPosition() < mContactCursor.getCount() - 1) ?
                            mContactCursor.getPosition() + 1 : mContactCursor.getPosition();
                    scrollToPosition(mEvoxCount + position);
                    return true;
                }
            } while (mContactCursor.moveToNext());
        }
        if (mContactPhoneCursor != null && mContactPhoneCursor.getCount() > 0) {
            mContactPhoneCursor.moveToFirst();
            do {
                if (contactId == Long.valueOf(mContactPhoneCursor.getString(mContactPhoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)))) {
                    int position = (mContactPhoneCursor.getPosition() < mContactPhoneCursor.getCount() - 1) ?
                            mContactPhoneCursor.getPosition() + 1 : mContactPhoneCursor.getPosition();
                    scrollToPosition(mEvoxCount + mContactCount + position);
                    return true;
                }
            } while (mContactPhoneCursor.moveToNext());
        }
        return false;
    }

    /**
     * Posts the scroll to the UI thread; called there, it runs at once.
     */
    private void scrollToPosition(int position) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                D2Log.d(TAG, "scrollToPosition:" + position);
                mRecyclerView.scrollToPosition(position);
            }
        });
    }
}
