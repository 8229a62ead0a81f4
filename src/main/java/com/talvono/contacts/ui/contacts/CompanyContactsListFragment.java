/*
 * Shows the company directory (directory users, groups, and either branch groups or branches) in a
 * sectioned RecyclerView fed by cursor loaders. It also works as a picker that returns a chosen
 * contact for call forwarding, adding a call or transferring one. onActivityCreated starts the
 * loaders, and onLoadFinished swaps each cursor into its adapter section and reports a combined
 * count to the host callback. Search text restarts the loaders with a keyword. Content observers
 * and a broadcast receiver set mNeedReload and hand off to reloadContactLoader, which throttles
 * non-forced restarts to one per three seconds and does nothing while paused.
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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.talvono.contacts.model.ContactSection;
import com.talvono.contacts.ui.dialer.DialManager;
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
import java.util.concurrent.RejectedExecutionException;

/**
 * Serves as the loader callback for every loader ID and as the search view's listener; the host
 * activity, when it implements ContactsListCallback, receives the count updates.
 */
public class CompanyContactsListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        ContactsSearchView.OnQueryTextListener {

    private static final String TAG = CompanyContactsListFragment.class.getSimpleName();


    /**
     * Account read from the database in onActivityCreated, onResume (when a reload is pending) and
     * checkAccount; loader queries are built from it, so it has to be set before any loader is
     * created.
     */
    EvoxAccount mAccount;

    private RecyclerView mRecyclerView;
    private ContactSectionsAdapter mAdapter;

    /**
     * Latest cursor delivered for each loader: set in onLoadFinished and cleared in onLoaderReset,
     * while the adapter holds the same cursor for display.
     */
    private Cursor mEvoxCursor = null;
    private Cursor mEvoxGroupCursor = null;
    private Cursor mEvoxBranchGroupCursor = null;
    private Cursor mEvoxBranchCursor = null;

    //Contacts in phone book
    private Cursor mContactCursor = null;

    //<Single phone number> in phone book.
    private Cursor mContactPhoneCursor = null;
    /**
     * One observer instance is registered on several content URIs, so a directory, group, branch
     * or (with permission) native contact change all go through the same throttled reload path.
     */
    private EvoxContactsContentObserver mObserver;
    private SettingContentObserver mSettingContentObserver;
    private AccountContentObserver mAccountContentObserver;
    /**
     * Host activity when it implements ContactsListCallback; null otherwise and after onDestroy,
     * in which case count updates are only logged.
     */
    private ContactsListCallback mCallback;

    //0 none.
    //1 user name.
    //2 phone number.
    private int mSearchMode = 0;
    /**
     * Raw search text; onCreateLoader uses it only when mSearchMode is nonzero, so a keyword left
     * over after the search is cleared is ignored.
     */
    private String mKeyword;
    /**
     * Records whether mObserver is registered on the native contacts URI, so that registration
     * happens at most once across observeContacts and onResume.
     */
    private boolean mObservedNativeContact = false;

    /**
     * Loader IDs double as switch keys in onCreateLoader, onLoadFinished and onLoaderReset; IDs 2
     * and 3 have no case there, so onCreateLoader returns null for them.
     */
    public static final int LOADER_ID_EVOX = 1;
    public static final int LOADER_ID_CONTACT = 2;
    public static final int LOADER_ID_CONTACT_PHONE = 3;
    public static final int LOADER_ID_EVOX_GROUP = 4;

    public static final int LOADER_ID_EVOX_BRANCH_GROUP = 5;
    public static final int LOADER_ID_EVOX_BRANCH = 6;

    /**
     * Row counts per loader, summed by getTotalForCorp; each keeps its last value when its loader
     * delivers a null or closed cursor.
     */
    private int mEvoxCount;
    private int mEvoxGroupCount;
    private int mEvoxBranchGroupCount;
    private int mEvoxBranchCount;
    private int mContactCount;
    private int mContactPhoneCount;
    /**
     * Pending-reload flag. Observers, the receiver and onResume set it; reloadContactLoader clears
     * it after restarting the loaders, or when it drops a call inside its throttle window.
     */
    private boolean mNeedReload = false;
    /**
     * Time of the last content change that posted a reload; EvoxContactsContentObserver ignores
     * changes within three seconds of it.
     */
    private Date lastContactChangeTime = null;
    /**
     * Time of the last successful loader restart, used by reloadContactLoader to throttle
     * non-forced reloads.
     */
    private Date lastReloadCursorTime = null;
    /**
     * True between onPause and onResume; reloads requested meanwhile stay pending in mNeedReload
     * until onResume.
     */
    private boolean mIsPaused = false;

    /**
     * Handles returned by initLoader; only one of the branch-group and branch loaders is
     * initialised, depending on isShowingRealBranch.
     */
    private Loader<Cursor> mEvoxLoader;
    private Loader<Cursor> mEvoxGroupLoader;
    private Loader<Cursor> mEvoxBranchGroupLoader;
    private Loader<Cursor> mEvoxBranchLoader;

    private Loader<Cursor> mContactLoader;
    private Loader<Cursor> mContactPhoneLoader;

    //0 look up contact, 1 call forwarding, 2 add call, 3 transfer call.
    private int mSelectorMode = 0;
    /**
     * Transfer type from the fragment arguments in mode 3; passed to the dialer launch and stored
     * with the selected transfer contact.
     */
    private int mTransferType = 0;
    private ImageButton mOpenDialerButton;
    /**
     * True when the account has a non-empty branchId and its branch database is ready; the
     * BRANCHES section is then fed by the branch loader instead of the branch-group loader.
     */
    private boolean isShowingRealBranch = false ;
    /**
     * Fires on the branch-update broadcast and forces a reload that bypasses the three-second
     * throttle but is still skipped while paused. Any exception, such as a null activity after
     * detach, is swallowed.
     */
    private BroadcastReceiver mBranchContactUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            D2Log.d(TAG, "Received branch contact updates");
            mNeedReload = true;
            try {
                getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                reloadContactLoader(true);
                            }
                        }
                );
            }catch (Exception e){
                //ignore this issue.
            }
        }
    };

    /**
     * Forwards phone-book counts to the host; logs instead when no callback is attached.
     */
    private void updateTabCount(int contactCount,int contactDeviceCount) {
        if (mCallback != null) {
            mCallback.onUpdateContactCount(contactCount,contactDeviceCount);
        } else {
            D2Log.e(TAG, "ERROR: mCallback null");
        }
    }
    /**
     * Forwards the company directory total from getTotalForCorp, or zero from onLoaderReset.
     */
    private void updateCorpTabCount(int corpCount){
        if (mCallback != null) {
            mCallback.onUpdateCropContactCount(corpCount);
        } else {
            D2Log.e(TAG, "ERROR: mCallback null");
        }
    }
    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        // onActivityCreated runs after onCreateView, so mAdapter already exists when any loader
        // delivers to onLoadFinished.
        super.onActivityCreated(savedInstanceState);

        // The account has to be loaded before initLoader, because onCreateLoader builds its
        // queries from mAccount and this branch choice.
        mAccount = EvoxAccountDbHelper.getEvoxAccount(getContext(), "");
        isShowingRealBranch = mAccount != null && (!TextUtils.isEmpty(mAccount.branchId)) && mAccount.branchDbReady;
        LoaderManager lm = LoaderManager.getInstance(this);
        mEvoxLoader = lm.initLoader(LOADER_ID_EVOX, null, this);
        mEvoxGroupLoader = lm.initLoader(LOADER_ID_EVOX_GROUP, null, this);
        // Only one loader feeds the BRANCHES section: branch groups when the account has no ready
        // branch, branches otherwise.
        if(!isShowingRealBranch) {
            mEvoxBranchGroupLoader = lm.initLoader(LOADER_ID_EVOX_BRANCH_GROUP, null, this);
        }else{
            mEvoxBranchLoader = lm.initLoader(LOADER_ID_EVOX_BRANCH, null, this);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // Without arguments the selector mode stays 0 and mOpenDialerButton stays null, so the
        // view only browses.
        final Bundle arguments = getArguments();
        View rootView = inflater.inflate(R.layout.contacts_list_layout, container, false);
        if (arguments != null) {
            mSelectorMode = arguments.getInt("contact_list_mode", 0);
            ImageButton openDialerButton = rootView.findViewById(R.id.open_dialer_button);
            mOpenDialerButton = openDialerButton;
            openDialerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The dialer button acts only in add-call (2) and transfer (3) modes; in the
                    // other modes a click does nothing.
                    if (mSelectorMode == 2) {
                        LaunchUtils.restartSubActivityFromBottomToTop(getActivity(), "launch_dialer_for_add_call");
                    } else if (mSelectorMode == 3) {
                        LaunchUtils.restartSubActivityForTransfer(getActivity(), "launch_dialer_for_transfer_call", mTransferType);
                    }
                }
            });
            // Mode 1 clears any earlier call-forward selection. Mode 3 reads the transfer type and
            // clears earlier transfer selections. Modes 2 and 3 make the dialer button visible.
            if (mSelectorMode == 1) {
                PrefSettingUtils.clearCallForwardSelectionPreferences(getContext());
            } else if (mSelectorMode == 2) {
                openDialerButton.setVisibility(View.VISIBLE);
            } else if (mSelectorMode == 3) {
                openDialerButton.setVisibility(View.VISIBLE);
                mTransferType = arguments.getInt("transfer_type", 0);
                PrefSettingUtils.clearTransferSelectionPreferences(getContext());
            }
        }
        mAdapter = new ContactSectionsAdapter(getActivity());
        mAdapter.setOnItemClickListener(new ContactsAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(final Cursor cursor) {
                // Mode 0 opens the contact profile; the selector modes hand the row to
                // returnContact, which records or dials it and then leaves the screen.
                if (mSelectorMode == 0) {
                    AdapterUtils.launchContactProfile(getContext(), ViewContactActivity.class, cursor);
                } else if (mSelectorMode == 1
                        || mSelectorMode == 2
                        || mSelectorMode == 3) {
                    returnContact(cursor, mSelectorMode);
                }
            }
            @Override
            public void onItemLongClicked(Cursor cursor) {
                // Long-press dials the contact directly, but only when browsing (mode 0).
                if (mSelectorMode == 0) {
                    AdapterUtils.launchDialer(getContext(),cursor,false);
                }
            }
        });

        // Attach the adapter to the recycler view
        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.contact_list_view);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(
                getActivity());
        horizontalLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(horizontalLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.listview_divider);
        dividerItemDecoration.setDrawable(drawable);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        // Registration happens on the first onCreateView, while unregistering happens only in
        // onDestroy.
        observeContacts();
        return rootView;
    }





    /**
     * Registers the shared content observer, the settings and account observers, and the
     * branch-update receiver. The early return on a non-null mObserver stops repeated calls from
     * registering everything twice. It needs getContext(), so it can only run while attached.
     */
    public void observeContacts(){
        if (mObserver != null) {
            return;
        }
        mObserver = new EvoxContactsContentObserver();

        getContext().getContentResolver().registerContentObserver(
                CloudDirectoryData.CONTENT_URI,
                true, mObserver);

        // The native contacts URI is observed only when READ_CONTACTS is granted; onResume retries
        // once the permission appears.
        if (PermUtils.isGranted(getContext(), Manifest.permission.READ_CONTACTS) && !mObservedNativeContact) {
            getContext().getContentResolver().registerContentObserver(
                    ContactsContract.Contacts.CONTENT_URI,
                    true, mObserver);
            mObservedNativeContact = true;
        }
        getContext().getContentResolver().registerContentObserver(
                EvoxGroupData.CONTENT_URI,
                true, mObserver);
        getContext().getContentResolver().registerContentObserver(
                EvoxBranchGroupData.CONTENT_URI,
                true, mObserver);
        getContext().getContentResolver().registerContentObserver(
                EvoxBranchData.CONTENT_URI,
                true, mObserver);


        mSettingContentObserver = new SettingContentObserver();
        getContext().getContentResolver().registerContentObserver(
                SettingData.CONTENT_URI,
                true, mSettingContentObserver);

        mAccountContentObserver = new AccountContentObserver();
        getContext().getContentResolver().registerContentObserver(
                EvoxAccountData.CONTENT_URI,
                true, mAccountContentObserver);

        IntentFilter filter = new IntentFilter("com.talvono.gc.fairlady1.app.BRANCH_FAMILY_UPDATE");
        // Registered as not exported, so other apps cannot deliver this action to it; onDestroy
        // unregisters it.
        getContext().registerReceiver(mBranchContactUpdateReceiver, filter,  Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // Both attach overloads set the same callback, so the host is picked up whichever overload
        // the framework invokes.
        if (context instanceof ContactsListCallback) {
            mCallback = (ContactsListCallback) context;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(@NonNull final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ContactsListCallback) {
            mCallback = (ContactsListCallback) activity;
        }
    }

    /**
     * Applies a search. It classifies the text, passes keyword and mode to the adapter, then
     * restarts the loaders so onCreateLoader rebuilds the queries with the new keyword. Returns
     * false only before the view is created. For example, an empty string sets mode 0, so the
     * loaders rerun unfiltered.
     */
    public boolean doQueryTextChange(final String newText) {

        if (mAdapter == null) {
            D2Log.e(TAG, "onQueryTextChange mAdapter null");
            return false;
        }

        final boolean isNewTextEmpty = TextUtils.isEmpty(newText);

        mKeyword = newText;

        if (!isNewTextEmpty) {
            // Text that PhoneUtils accepts for a phone-number search gets mode 2; any other
            // non-empty text is searched as a name (mode 1).
            if (PhoneUtils.isForSearchPhoneNumber(newText)) {
                mSearchMode = 2;
            } else {
                mSearchMode = 1;
            }
        } else {
            mSearchMode = 0;
        }

        mAdapter.setKeyWord(mKeyword);
        mAdapter.setSearchMode(mSearchMode);

        try {
            LoaderManager lm = LoaderManager.getInstance(this);
            lm.restartLoader(LOADER_ID_EVOX, null, this);
            lm.restartLoader(LOADER_ID_EVOX_GROUP, null, this);
            // The inactive branch loader is destroyed so it cannot keep delivering into the
            // BRANCHES section that it shares with the active one.
            if(!isShowingRealBranch) {
                lm.destroyLoader(LOADER_ID_EVOX_BRANCH);
                lm.restartLoader(LOADER_ID_EVOX_BRANCH_GROUP, null, this);
            }else{
                lm.destroyLoader(LOADER_ID_EVOX_BRANCH_GROUP);
                lm.restartLoader(LOADER_ID_EVOX_BRANCH, null, this);
            }
        } catch (IllegalStateException ex) {
            D2Log.e(TAG, ex.toString());
        } catch (RejectedExecutionException ex) {
            D2Log.e(TAG, ex.toString());
        }
        return true;
    }

    /**
     * The interface callback returns false without filtering; filtering happens only through
     * doQueryTextChange.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Returning true marks submit as handled, and nothing else happens on submit.
     */
    @Override
    public boolean onQueryTextSubmit(final String query) {
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        D2Log.d(TAG, "onResume:");
        mIsPaused = false;

        // A stale section layout in the adapter is rebuilt first, and a reload is forced so the
        // new sections receive fresh cursors.
        if (mAdapter.shouldRefreshSections()) {
            D2Log.d(TAG, "shouldRefreshSections:");
            mAdapter.buildSectionList();
            mNeedReload = true;
        }
        if(mNeedReload){
            // The account is re-read because the branch choice may have changed while paused; the
            // reload itself still respects the three-second throttle.
            mAccount = EvoxAccountDbHelper.getEvoxAccount(getContext(), "");
            isShowingRealBranch = mAccount != null && (!TextUtils.isEmpty(mAccount.branchId)) && mAccount.branchDbReady ;
            // Called on the main thread, runOnUiThread runs the action at once, so the reload
            // happens inside onResume after mIsPaused was cleared.
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            reloadContactLoader(false);
                        }
                    }
            );
        }

        //for new added contacts
        if (PermUtils.isGranted(getContext(), Manifest.permission.READ_CONTACTS)
                && !mObservedNativeContact && mObserver != null) {
            getContext().getContentResolver().registerContentObserver(
                    ContactsContract.Contacts.CONTENT_URI,
                    true, mObserver);
            mObservedNativeContact = true;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the observers, drops the callback and destroys the loaders. Only the branch
        // loader matching the current isShowingRealBranch is destroyed.
        super.onDestroy();
        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
        }

        if (mSettingContentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mSettingContentObserver);
        }
        if (mAccountContentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mAccountContentObserver);
        }

        mCallback = null;

        try {
            // Clearing the flag makes any reload already posted to the main thread return early.
            mNeedReload = false;
            LoaderManager lm = LoaderManager.getInstance(this);
            lm.destroyLoader(LOADER_ID_EVOX);
            lm.destroyLoader(LOADER_ID_EVOX_GROUP);
            if(!isShowingRealBranch) {
                lm.destroyLoader(LOADER_ID_EVOX_BRANCH_GROUP);
            }else{
                lm.destroyLoader(LOADER_ID_EVOX_BRANCH);
            }
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that exception is caught here with the rest.
            getContext().unregisterReceiver(mBranchContactUpdateReceiver);
        } catch (Exception ex) {
            D2Log.w(TAG, ex.toString());
        }
    }

    /**
     * Restarts all directory loaders when a reload is pending and the fragment is resumed. A
     * non-forced call within three seconds of the last restart clears the flag and returns. For
     * example, after a restart at t=0s, a call at t=2s is dropped and one at t=3s restarts.
     * force_reload skips this window. Callers reach it through runOnUiThread.
     */
    private void reloadContactLoader(boolean force_reload){
        if (mIsPaused || !mNeedReload) {
            return;
        }
        D2Log.d(TAG, "reloadContactLoader lastReloadCursorTime:" + lastReloadCursorTime);
        if(!force_reload && lastReloadCursorTime != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(lastReloadCursorTime);
            calendar.add(Calendar.SECOND, 3);
            Date currentDate = new Date();
            if(currentDate.before(calendar.getTime())) {
                mNeedReload = false;
                return;
            }
        }
        try {
            LoaderManager lm = LoaderManager.getInstance(this);
            lm.restartLoader(LOADER_ID_EVOX, null, this);
            lm.restartLoader(LOADER_ID_EVOX_GROUP, null, this);
            if(!isShowingRealBranch) {
                lm.destroyLoader(LOADER_ID_EVOX_BRANCH);
                lm.restartLoader(LOADER_ID_EVOX_BRANCH_GROUP, null, this);
            }else{
                lm.destroyLoader(LOADER_ID_EVOX_BRANCH_GROUP);
                lm.restartLoader(LOADER_ID_EVOX_BRANCH, null, this);
            }
            // The timestamp and flag are updated only after every restart succeeds; on an
            // exception mNeedReload stays set, so a later call tries again.
            lastReloadCursorTime = new Date();
            mNeedReload = false;
        } catch (IllegalStateException ex) {
            D2Log.e(TAG, ex.toString());
        } catch (RejectedExecutionException ex) {
            D2Log.e(TAG, ex.toString());
        }
    }
    /**
     * Compares the allowed-branch list from settings, in its toString form, with the cached
     * string; a null list counts as empty. A change marks a reload. The branch loader query takes
     * this list, so only a restart applies it. It is called from SettingContentObserver off the
     * main thread, so the reload is posted.
     */
    private void checkAddressBookPermission() {
        ArrayList<String> branchIdList = EvoxSettingDbHelper.getCustomBranchAddressBookPermissionBranchIdList(
                getContext(), mAccount);
        String branchIdListString = "";
        if(branchIdList != null){
            branchIdListString = branchIdList.toString();
        }
        if(!TextUtils.equals(mAllowedBranchIdListString, branchIdListString)){
            mAllowedBranchIdListString = branchIdListString;
            mNeedReload = true;
        }
        if(mNeedReload || mAdapter.shouldRefreshSections()){
            D2Log.d(TAG, "getCustomBranchAddressBookPermissionBranchIdList changed");
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread: a stale section layout is rebuilt
                            // and forces a reload even when the list did not change.
                            if (mAdapter.shouldRefreshSections()) {
                                mAdapter.buildSectionList();
                                mNeedReload = true;
                            }
                            reloadContactLoader(false);
                        }
                    }
            );
        }
    }
    /**
     * Cached values for checkAddressBookPermission and checkAccount. They start empty, so the
     * first value that is not an equal empty string (null included) triggers a reload.
     */
    String mAllowedBranchIdListString = "";
    String mAccountMaxBranch = "";
    String mAccountBranchId = "";
    /**
     * Reloads only when maxBranch or branchId differ from the cached values, marking a reload as
     * pending. A null account keeps the
     * previous mAccount.
     */
    private void checkAccount() {
        EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(getContext(), "");
        if(account != null){
            mAccount = account;
            // isShowingRealBranch is refreshed even when no reload follows, so the next loader
            // restart picks the matching branch loader.
            isShowingRealBranch = mAccount != null && (!TextUtils.isEmpty(mAccount.branchId)) && mAccount.branchDbReady ;
            if(!TextUtils.equals(mAccountMaxBranch, mAccount.maxBranch)
            || !TextUtils.equals(mAccountBranchId, mAccount.branchId)){
                mAccountMaxBranch = mAccount.maxBranch;
                mAccountBranchId = mAccount.branchId;
                mNeedReload = true;
                D2Log.d(TAG, "checkAccount changed");
                getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                reloadContactLoader(false);
                            }
                        }
                );
            }

        }
    }

    /**
     * With a null Handler, onChange is delivered off the main thread; the reload is therefore
     * posted with runOnUiThread.
     */
    private class EvoxContactsContentObserver extends ContentObserver {
        public EvoxContactsContentObserver() {
            super(null);
        }


        @Override
        public void onChange(final boolean selfChange, Uri uri) {
            // A change within three seconds of the last handled one is dropped without even
            // setting mNeedReload, so a burst of notifications collapses into the first.
            if(lastContactChangeTime != null){
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(lastContactChangeTime);
                calendar.add(Calendar.SECOND, 3);
                Date currentDate = new Date();
                if(currentDate.before(calendar.getTime())) {
                    return;
                }
            }
            mNeedReload = true;
            // While paused, the flag stays set and no time is recorded, so onResume performs the
            // reload. A null activity after detach throws, and that exception is swallowed.
            try {
                if (!mIsPaused && getContext() != null) {
                    lastContactChangeTime = new Date();
                    getActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    reloadContactLoader(false);
                                }
                            }
                    );
                }
            }catch (Exception e){
                //ignore this issue.
            }
            super.onChange(selfChange, uri);
        }
    }

    /**
     * Any settings change rechecks the allowed branch list; both onChange overloads call
     * checkAddressBookPermission.
     */
    private class SettingContentObserver extends ContentObserver {
        public SettingContentObserver() {
            super(null);
        }

        @Override
        public void onChange(final boolean selfChange) {
            checkAddressBookPermission();
            super.onChange(selfChange);
        }

        @Override
        public void onChange(final boolean selfChange, Uri uri) {
            checkAddressBookPermission();
            super.onChange(selfChange, uri);
        }
    }

    /**
     * Any account table change runs checkAccount, which reloads only when maxBranch or branchId
     * changed.
     */
    private class AccountContentObserver extends ContentObserver {
        public AccountContentObserver() {
            super(null);
        }

        @Override
        public void onChange(final boolean selfChange) {
            checkAccount();
            super.onChange(selfChange);
        }

        @Override
        public void onChange(final boolean selfChange, Uri uri) {
            checkAccount();
            super.onChange(selfChange, uri);
        }
    }


    /**
     * Builds one query per loader ID from mAccount, the search mode and mKeyword, passing the
     * keyword as null when not searching. IDs without a case return null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, @Nullable final Bundle args) {
        switch (id) {
            case LOADER_ID_EVOX: {
                String keyWord = null;
                if(mSearchMode != 0){
                    keyWord = mKeyword;
                }
                return CloudDirectoryData.loadEvoxUserJoinBranch(getContext(), mAccount, keyWord,true,null);
            }
            case LOADER_ID_EVOX_BRANCH:{
                String keyWord = null;
                if(mSearchMode != 0){
                    keyWord = mKeyword;
                }
                // The branch query also receives the allowed-branch list from settings, so a
                // permission change takes effect only through a loader restart.
                return EvoxBranchData.loadEvoxBranch(getContext(), mAccount, keyWord,
                        EvoxSettingDbHelper.getCustomBranchAddressBookPermissionBranchIdList(
                                getContext(), mAccount));

            }
            case LOADER_ID_EVOX_GROUP: {
                String keyWord = null;
                if(mSearchMode != 0){
                    keyWord = mKeyword;
                }
                return EvoxGroupData.loadEvoxGroupJoinBranch(getContext(), mAccount, keyWord, true,null);
            }
            case LOADER_ID_EVOX_BRANCH_GROUP: {
                // The branch-group query is built here directly. It selects rows of the
                // branch_group_data type whose data8 is not the string "1".
                ArrayList<String> selectionArgs = new ArrayList<>(Arrays.asList(
                        "vnd.android.cursor.item/branch_group_data","1")
                );
                String selection = "data_type = ? AND data8 IS NOT ? " ;

                // Restricts rows to the account's own branch when the account has a branch ID and
                // its branch database is ready.
                if (mAccount != null && (!TextUtils.isEmpty(mAccount.branchId)) && mAccount.branchDbReady) {
                    selection += " AND branch_id =? " ;
                    selectionArgs.add(mAccount.branchId);
                }
                // Search matches the keyword anywhere in data1 or data3, bound as parameters. For
                // example, keyword "sal" is bound as "%sal%" to both. Percent or underscore
                // characters typed by the user act as LIKE wildcards.
                if(mSearchMode != 0 ) {
                    D2Log.d(TAG, "search:" + mKeyword);
                    String likeString = "%" + mKeyword + "%";
                    selection += " AND (data1 LIKE ? OR data3 LIKE ? )";
                    selectionArgs.add(likeString);
                    selectionArgs.add(likeString);
                }

                // Sorted by data1 ascending, the column that returnContact reads as the
                // branch-group name.
                return new CursorLoader(
                        getActivity(),
                        EvoxBranchGroupData.CONTENT_URI,
                        EvoxBranchGroupDbHelper.EVOX_BRANCH_GROUP_PROJECT,
                        selection,
                        selectionArgs.toArray(new String[selectionArgs.size()]),
                        "data1 ASC");

            }
        }
        return null;
    }


    @Override
    public void onLoadFinished(@NonNull final Loader<Cursor> loader, final Cursor cursor) {
        // Stores the cursor, refreshes its count, reports the new corporate total and swaps the
        // cursor into its adapter section. Branch and branch-group results share the BRANCHES
        // section, so whichever delivers last is shown.
        switch (loader.getId()) {
            case LOADER_ID_EVOX: {
                mEvoxCursor = cursor;
                // A null or closed cursor leaves the previous count in place but is still swapped
                // into the adapter.
                if(mEvoxCursor != null && !mEvoxCursor.isClosed()){
                    mEvoxCount = mEvoxCursor.getCount();
                }
                updateCorpTabCount(getTotalForCorp());
                mAdapter.swapCursor(ContactSection.SectionType.USERS, mEvoxCursor);
                break;
            }
            case LOADER_ID_EVOX_GROUP: {
                mEvoxGroupCursor = cursor;
                if(mEvoxGroupCursor != null && !mEvoxGroupCursor.isClosed()){
                    mEvoxGroupCount = mEvoxGroupCursor.getCount();
                }
                updateCorpTabCount(getTotalForCorp());
                mAdapter.swapCursor(ContactSection.SectionType.GROUPS, mEvoxGroupCursor);
                break;
            }
            case LOADER_ID_EVOX_BRANCH_GROUP: {
                mEvoxBranchGroupCursor = cursor;
                if(mEvoxBranchGroupCursor != null && !mEvoxBranchGroupCursor.isClosed()){
                    mEvoxBranchGroupCount = mEvoxBranchGroupCursor.getCount();
                }
                updateCorpTabCount(getTotalForCorp());
                mAdapter.swapCursor(ContactSection.SectionType.BRANCHES, mEvoxBranchGroupCursor);
                break;
            }
            case LOADER_ID_EVOX_BRANCH: {
                mEvoxBranchCursor = cursor;
                if(mEvoxBranchCursor != null && !mEvoxBranchCursor.isClosed()){
                    mEvoxBranchCount = mEvoxBranchCursor.getCount();
                }
                updateCorpTabCount(getTotalForCorp());
                mAdapter.swapCursor(ContactSection.SectionType.BRANCHES, mEvoxBranchCursor);
                break;
            }
        }
    }
    /**
     * Sums users, groups and branch groups, adding branches only when the adapter shows its branch
     * section. For example, 5 users, 2 groups, 3 branch groups and 4 branches give 14, or 10 with
     * the branch section hidden.
     */
    private int getTotalForCorp(){
        int corpCount = mEvoxCount + mEvoxGroupCount + mEvoxBranchGroupCount;
        if(!mAdapter.mHideBranchSection){
            corpCount += mEvoxBranchCount;
        }
        return corpCount;
    }

    @Override
    public void onLoaderReset(@NonNull final Loader<Cursor> loader) {
        // Drops the cursor and count and clears the section; the host is then told zero rather
        // than the remaining total.
        switch (loader.getId()) {
            case LOADER_ID_EVOX:
                mEvoxCursor = null;
                mEvoxCount = 0;
                mAdapter.swapCursor(ContactSection.SectionType.USERS, null);
                updateCorpTabCount(0);
                break;
            case LOADER_ID_EVOX_GROUP:
                mEvoxGroupCursor = null;
                mEvoxGroupCount = 0;
                mAdapter.swapCursor(ContactSection.SectionType.GROUPS, null);
                updateCorpTabCount(0);
                break;
            case LOADER_ID_EVOX_BRANCH_GROUP:
                mEvoxBranchGroupCursor = null;
                mEvoxBranchGroupCount = 0;
                mAdapter.swapCursor(ContactSection.SectionType.BRANCHES, null);
                updateCorpTabCount(0);
                break;
            case LOADER_ID_EVOX_BRANCH:
                mEvoxBranchCursor = null;
                mEvoxBranchCount = 0;
                mAdapter.swapCursor(ContactSection.SectionType.BRANCHES, null);
                updateCorpTabCount(0);
                break;
        }
    }

    /**
     * Classifies the tapped row by its columns, extracts name, number and IDs, then acts per
     * selector mode. Mode 1 stores call-forward choices in default shared preferences, mode 2
     * dials the number as an added call, and mode 3 stores transfer choices. It ends by calling
     * onBackPressed to leave the picker.
     */
    private void returnContact(final Cursor contactCursor, int selectMode) {
        boolean isNative = false;
        boolean isBranch = false;
        boolean isBranchGroup = false;
        boolean isGroup = false;
        //-1 unknown, 1 native contact, 2 directory user, 3 group, 4 branch group, 5 branch.
        int sourceType = -1;
        // Rows without an "evox" column are treated as phone-book rows; a recognised data_type
        // below overrides this.
        if (contactCursor.getColumnIndex("evox") < 0) {
            isNative = true;
        }
        // An empty or unrecognised data_type leaves the earlier classification, so a directory
        // user row reaches the final else branch, which sets its sourceType.
        if (contactCursor.getColumnIndex("data_type") >= 0) {
            String dataType = contactCursor.getString(contactCursor.getColumnIndex("data_type"));
            if (!TextUtils.isEmpty(dataType) && dataType.equals("vnd.android.cursor.item/group_data")) {
                isGroup = true;
                isNative = false;
                sourceType = 3;
            }else if (!TextUtils.isEmpty(dataType) && dataType.equals("vnd.android.cursor.item/branch_group_data")) {
                isBranchGroup = true;
                isNative = false;
                sourceType = 4;
            }else if (!TextUtils.isEmpty(dataType) && dataType.equals("vnd.android.cursor.item/branch_data")){
                isBranch = true;
                isNative = false;
                sourceType = 5;
            }
        }

        String contactId = "";
        String name = "";
        String branchId = "";
        String branchGroupId = "";
        String groupId = "";
        String userId = "";
        String number = "";

        try {
            if (isNative) {
                sourceType = 1;
                // A "data1" column marks a phone-number row, whose number is read directly; a
                // plain contact row has its number looked up by its lookup key.
                if (contactCursor.getColumnIndex("data1") >= 0) {
                    //contact phone.
                    name = contactCursor.getString(contactCursor.getColumnIndex("display_name"));
                    long phoneId = contactCursor.getLong(contactCursor.getColumnIndex("contact_id"));
                    contactId = contactCursor.getString(contactCursor.getColumnIndex("lookup"));
                    number = contactCursor.getString(contactCursor.getColumnIndex("data1"));
                } else {
                    //contact.
                    name = contactCursor.getString(contactCursor.getColumnIndex("display_name"));
                    long contactContentId = contactCursor.getLong(contactCursor.getColumnIndex("_id"));
                    contactId = contactCursor.getString(contactCursor.getColumnIndex("lookup"));
                    number = PhoneNumberUtils.getNativeContactNumber(getActivity().getContentResolver(), contactId);

                }
            } else if(isBranch){
                // Branch rows hold the name in data2 and the branch ID in data1; branch-group and
                // group rows below hold the name in data1 and their own ID in data2. All three
                // hold the number in data3.
                name = contactCursor.getString(contactCursor.getColumnIndex("data2"));
                number = contactCursor.getString(contactCursor.getColumnIndex("data3"));
                branchId = contactCursor.getString(contactCursor.getColumnIndex("data1"));

            }else if(isBranchGroup){
                name = contactCursor.getString(contactCursor.getColumnIndex("data1"));
                number = contactCursor.getString(contactCursor.getColumnIndex("data3"));
                branchGroupId = contactCursor.getString(contactCursor.getColumnIndex("data2"));
                branchId = contactCursor.getString(contactCursor.getColumnIndex("branch_id"));

            }else if(isGroup){
                name = contactCursor.getString(contactCursor.getColumnIndex("data1"));
                number = contactCursor.getString(contactCursor.getColumnIndex("data3"));
                groupId = contactCursor.getString(contactCursor.getColumnIndex("data2"));
                branchId = contactCursor.getString(contactCursor.getColumnIndex("branch_id"));
                // A group in another branch gets that branch's code prefixed when the row carries
                // one; for example, code "7" and number "300" give "7300".
                if(mAccount != null && !TextUtils.equals(mAccount.branchId,branchId)
                        && contactCursor.getColumnIndex("branch_table_branch_code") >= 0
                        &&!TextUtils.isEmpty(contactCursor.getString(contactCursor.getColumnIndex("branch_table_branch_code")))){
                    String branchCode =  contactCursor.getString(contactCursor.getColumnIndex("branch_table_branch_code")) ;
                    number = branchCode + number;
                }

            }else {
                // The display name is built from data3 and data4, falling back to userName when
                // that gives an empty name.
                name = CloudDirectoryInfo.generateDisplayName(
                        contactCursor.getString(contactCursor.getColumnIndex("data3")),
                        contactCursor.getString(contactCursor.getColumnIndex("data4")));
                if (TextUtils.isEmpty(name)) {
                    name = contactCursor.getString(contactCursor.getColumnIndex("userName"));
                }

                long evoxId = contactCursor.getLong(contactCursor.getColumnIndex("userIdentity"));
                userId = String.valueOf(evoxId);
                number = contactCursor.getString(contactCursor.getColumnIndex("extension"));
                branchId = contactCursor.getString(contactCursor.getColumnIndex("data11"));
                sourceType = 2;
                //users of another branch are dialed with that branch's code as prefix
                if(mAccount != null && !TextUtils.equals(mAccount.branchId,branchId)
                        && contactCursor.getColumnIndex("branch_table_branch_code") >= 0
                        &&!TextUtils.isEmpty(contactCursor.getString(contactCursor.getColumnIndex("branch_table_branch_code")))){
                    String branchCode =  contactCursor.getString(contactCursor.getColumnIndex("branch_table_branch_code")) ;
                    number = branchCode + number;
                }
            }
        }catch (CursorIndexOutOfBoundsException e){
            // A cursor not positioned on a row lands here. After onBackPressed, execution still
            // continues to the mode handling with the fields read so far, and onBackPressed runs
            // again at the end.
            D2Log.e(TAG, e.getMessage());
            getActivity().onBackPressed();
        }

        D2Log.d(TAG, "returnContact selectMode:" + selectMode + " sourceType:" + sourceType + " branchId:" + branchId + " number:" + number);
        // Writes the name, number, source type and every ID, including empty ones, so values left
        // by an earlier pick of another source type are overwritten.
        if (1 == selectMode) {
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putString("phone_selected_contact_name_for_callforward", name)
                    .apply();
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putString(
                            "phone_selected_contact_number_for_callforward",
                            number)
                    .apply();
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putInt(
                            "phone_selected_contact_source_type_for_callforward",
                            sourceType)
                    .apply();
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putString(
                            "phone_selected_contact_branch_id_for_callforward",
                            branchId)
                    .apply();
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putString(
                            "phone_selected_contact_branch_group_id_for_callforward",
                            branchGroupId)
                    .apply();
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putString(
                            "phone_selected_contact_group_id_for_callforward",
                            groupId)
                    .apply();
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putString(
                            "phone_selected_contact_user_id_for_callforward",
                            userId)
                    .apply();
        } else if (2 == selectMode) {
            // The add-call flag is cleared before the number is dialed through DialManager with
            // its branch, user and group IDs; the name is not passed.
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putBoolean(
                            "phone_in_call_to_add_call",
                            false)
                    .apply();
            ContactCallInfo contacts = new ContactCallInfo(null, null, null, null,number , branchId,userId,groupId);
            DialManager.getInstance().dial(getActivity(), contacts);
        } else if (3 == selectMode) {
            // Transfer mode stores the transfer type together with number, source type and IDs;
            // unlike call forwarding, it does not store the name.
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putBoolean(
                            "phone_in_call_to_transfer_call",
                            false)
                    .apply();
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putInt(
                            "phone_selected_transfer_type",
                            mTransferType)
                    .apply();
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putString(
                            "phone_selected_contact_number_for_transfer_call",
                            number)
                    .apply();
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putInt(
                            "phone_selected_contact_source_type_for_transfer_call",
                            sourceType)
                    .apply();
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putString(
                            "phone_selected_contact_branch_id_for_transfer_call",
                            branchId)
                    .apply();
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putString(
                            "phone_selected_contact_branch_group_id_for_transfer_call",
                            branchGroupId)
                    .apply();
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putString(
                            "phone_selected_contact_group_id_for_transfer_call",
                            groupId)
                    .apply();
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putString(
                            "phone_selected_contact_user_id_for_transfer_call",
                            userId)
                    .apply();
        }

        // Leaves the picker once the selection has been handled.
        getActivity().onBackPressed();
    }


}
