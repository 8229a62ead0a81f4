/*
 * Shows the call log as a paged list, and lets the user dial, copy a number, open a detail page or
 * contact profile from a row, or delete entries in a selection mode. A CursorLoader queries the
 * call log newest first, with a row limit that grows as endless scrolling advances mPage, and each
 * result is swapped into the adapter. Content observers on directory data, settings and, once
 * READ_CONTACTS is granted, native contact data set mNeedReload and call reloadLoader, which
 * restarts the loader only while the fragment is not paused; onResume replays a reload that is
 * still pending. Missed calls are marked read while the list is visible and marked old on pause or
 * hide. The host activity must implement both OnDeleteViewListener and OnCallHistoryListener.
 */
package com.talvono.contacts.ui.history;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvono.contacts.R;
import com.talvono.contacts.model.ContactCallInfo;
import com.talvono.contacts.ui.contacts.ViewContactActivity;
import com.talvono.contacts.ui.dialer.DialManager;
import com.talvono.contacts.ui.main.ContactsEntryActivity;
import com.talvono.contacts.ui.main.OnDeleteViewListener;
import com.talvono.contacts.ui.main.SubActivity;
import com.talvono.contacts.ui.shared.recyclerview.D2RecyclerView;
import com.talvono.contacts.ui.shared.recyclerview.EndlessRecyclerViewScrollListener;
import com.talvono.contacts.ui.shared.utils.LaunchUtils;
import com.talvono.contacts.ui.shared.widgets.CheckBoxDeleteView;
import com.talvono.contacts.util.ContactUtils;
import com.talvono.database.model.CloudDirectoryData;
import com.talvono.database.model.EvoxCallLog;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.database.model.setting.SettingData;
import com.talvono.logutil.D2Log;
import com.talvono.shared.dbUtils.CallLogDbHelper;
import com.talvono.shared.dbUtils.ContactDbHelper;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxBranchDbHelper;
import com.talvono.shared.dbUtils.EvoxBranchGroupDbHelper;
import com.talvono.shared.dbUtils.EvoxGroupDbHelper;
import com.talvono.shared.dbUtils.EvoxSettingDbHelper;
import com.talvono.shared.model.BranchGroupInfo;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.model.ContactInfo;
import com.talvono.shared.model.GroupInfo;
import com.talvono.shared.ui.Dialog.D2AlertDialog;
import com.talvono.shared.utils.PermUtils;
import com.talvono.shared.utils.PhoneNumberUtils;
import com.talvono.shared.utils.PhoneUtils;
import com.talvono.shared.utils.PrefSettingUtils;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;
import com.skydoves.balloon.OnBalloonClickListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * The fragment is its own listener for the select-all checkbox, the delete menu item's expand and
 * collapse, row actions from the adapter, the cursor loader and the two bottom buttons, so all of
 * these callbacks meet in the shared fields below.
 */
public class CallHistoryFragment extends Fragment implements CheckBoxDeleteView.OnCheckedChangeListener,
        MenuItem.OnActionExpandListener, CallHistoryRecyclerAdapter.CallHistoryAdapterListener,
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    private static final String TAG = CallHistoryFragment.class.getSimpleName();

    /**
     * The single loader id is shared by initLoader, restartLoader and destroyLoader. All three
     * must use the same value so that a restart replaces the existing loader instead of creating a
     * second one.
     */
    private static final int CALL_LOG_LOADER_ID = 1003;

    /**
     * The launch methods read number, name, source_type, source_key and data1 by column name, so
     * those columns must stay in this projection. Throughout this class, data1 is read as a branch
     * id.
     */
    private final String[] CALL_LOG_PROJECTION = new String[] {"_id", "name", "call_type",
            "number", "photo_uri", "date", "source_type",
            "source_key", "new",
            "data1", "data2", "data3", "data4", "data5"};

    /**
     * Set from the host activity in onAttach. It is told whenever the delete view is shown or
     * hidden.
     */
    private OnDeleteViewListener mCallback;
    /**
     * Set by enterDeleteMode and cleared by backToNormalMode. resetMode reads it to decide whether
     * there is anything to undo.
     */
    private boolean isDeleteMode;

    private D2RecyclerView mRecyclerView;
    private CallHistoryRecyclerAdapter mAdapter;
    private View mBottomButtonsLayout;
    private AppCompatButton mDeleteButton;
    private AppCompatButton mCancelButton;
    /**
     * Both menu fields stay null until onCreateOptionsMenu has built the toolbar menu.
     */
    private CheckBoxDeleteView mCheckBoxDeleteMenuView;
    private MenuItem mDeleteMenuItem;

    /**
     * Guards against registering mContactObserver on ContactsContract.Data a second time. It is
     * reset whenever that observer is unregistered in observeContacts, because unregistering drops
     * all of the observer's URIs.
     */
    private boolean mObservedNativeContact = false;
    /**
     * When true, the selection is tracked as exceptions: the adapter's unchecked set lists the
     * rows to keep, and delete removes everything else. When false, the checked set lists the rows
     * to delete.
     */
    private boolean mUserClickDeleteAll;
    /**
     * Holds this fragment for the anonymous scroll listener, which passes it to
     * LoaderManager.getInstance.
     */
    private Fragment mLocalFragment = this;
    /**
     * Loaded on the first onResume. Several lookups in launchContactProfile are skipped while it
     * is still null.
     */
    private EvoxAccount mAccount = null;
    /**
     * String form of the last branch-permission list that was seen. checkAddressBookPermission
     * compares against it to detect a change.
     */
    String mAllowedBranchIdListString = "";

    /**
     * Last page number reported by the scroll listener. onCreateLoader uses it to size the query
     * limit.
     */
    private int mPage;

    /**
     * Pending-reload flag. It is set by observers and by the permission check, and cleared only
     * after restartLoader succeeds in reloadLoader, or in onDestroy. This is how a change seen
     * while paused survives until onResume.
     */
    private boolean mNeedReload;
    private boolean mIsPaused;

    private OnCallHistoryListener mHistoryListenerCallback;
    private ContactContentObserver mContactObserver;
    private SettingContentObserver mSettingContentObserver;

    /**
     * Built with no Handler, so its callbacks do not arrive on the main thread. That is why every
     * reload is posted through runOnUiThread.
     */
    private class ContactContentObserver extends ContentObserver {
        public ContactContentObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The flag is set before the checks below, so a change that arrives while paused or
            // during a branch sync is still remembered and picked up by onResume or by the next
            // change.
            mNeedReload = true;
            try {
                if (mAdapter != null) {
                    // Cached contact lookups are dropped so the adapter resolves names again after
                    // contact data has changed.
                    mAdapter.cleanContactMap();
                }
                // The reload is skipped while any of the four branch sync flags is set or the
                // fragment is paused. mNeedReload stays true in that case.
                if (getContext() != null && !PrefSettingUtils.isBranchGroupMemberSyncing(getContext())
                        && !PrefSettingUtils.isBranchSyncing(getContext()) && !PrefSettingUtils.isBranchContactSyncing(getContext())
                        && !PrefSettingUtils.isBranchGroupSyncing(getContext()) && !mIsPaused) {
                    D2Log.d(TAG, "ContactContentObserver onChange:" + selfChange);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadLoader();
                        }
                    });
                }
            } catch (Exception ex) {
            }
            super.onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            mNeedReload = true;
            try {
                if (mAdapter != null) {
                    mAdapter.cleanContactMap();
                }
                if (getContext() != null && !PrefSettingUtils.isBranchGroupMemberSyncing(getContext())
                        && !PrefSettingUtils.isBranchSyncing(getContext()) && !PrefSettingUtils.isBranchContactSyncing(getContext())
                        && !PrefSettingUtils.isBranchGroupSyncing(getContext()) && !mIsPaused) {
                    D2Log.d(TAG, "ContactContentObserver onChange:" + selfChange + " uri:" + uri);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadLoader();
                        }
                    });
                }
            } catch (Exception ex) {
            }
            super.onChange(selfChange, uri);
        }
    }

    /**
     * Any change under the settings URI reruns checkAddressBookPermission. That method reads the
     * database on the observer's thread and then posts any reload to the UI thread.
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
     * The host receives onNewCallLog after every finished load, with whether any unread missed
     * calls remain.
     */
    public interface OnCallHistoryListener {
        void onNewCallLog(boolean hasNewMissCallLog);
    }

    /**
     * A null list is treated as an empty string before comparing. The reload also runs if
     * mNeedReload was already true, even when the list itself has not changed.
     */
    private void checkAddressBookPermission() {
        ArrayList<String> customBranchIdList = EvoxSettingDbHelper.getCustomBranchAddressBookPermissionBranchIdList(getContext(), mAccount);
        String customBranchIdListString = "";
        if (customBranchIdList != null) {
            customBranchIdListString = customBranchIdList.toString();
        }
        // For example, if the list goes from [1, 2] to [1], the strings differ, so the new string
        // is stored and a reload is flagged.
        if (!TextUtils.equals(mAllowedBranchIdListString, customBranchIdListString)) {
            mAllowedBranchIdListString = customBranchIdListString;
            mNeedReload = true;
        }

        if (mNeedReload) {
            D2Log.d(TAG, "getCustomBranchAddressBookPermissionBranchIdList changed");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadLoader();
                }
            });
        }
    }

    /**
     * Casts the host to both listener interfaces. If either cast fails, a ClassCastException
     * naming the missing interface is thrown, so this fragment only works inside a host that
     * implements both.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (OnDeleteViewListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnDeleteViewListener");
        }

        try {
            mHistoryListenerCallback = (OnCallHistoryListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnCallHistoryListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu would never run, and the delete menu item and its
        // checkbox would never be wired up.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.call_history_list_layout, container, false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView = view.findViewById(R.id.call_history_recycler_view);
        mRecyclerView.setLayoutManager(layoutManager);

        TextView emptyView = view.findViewById(R.id.call_history_empty_view);
        mRecyclerView.setEmptyView(emptyView);

        // The adapter starts with a null cursor. onLoadFinished supplies the real one.
        mAdapter = new CallHistoryRecyclerAdapter(getContext(), null);
        mAdapter.setListener(this);
        mRecyclerView.setAdapter(mAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.listview_divider));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Each new page restarts the loader instead of appending rows. The larger limit reloads
        // the whole list up to that page.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // mPage must be stored before restartLoader, because onCreateLoader reads it when
                // the loader is recreated.
                mPage = page;
                try {
                    D2Log.d(TAG, "onLoadMore page:" + page);
                    LoaderManager.getInstance(mLocalFragment).restartLoader(CALL_LOG_LOADER_ID, null, CallHistoryFragment.this);
                } catch (IllegalStateException ex) {
                    D2Log.e(TAG, "onLoadMore " + ex.toString());
                } catch (Exception ex) {
                    D2Log.e(TAG, "onLoadMore " + ex.toString());
                }
            }
        });

        mBottomButtonsLayout = view.findViewById(R.id.call_history_button_layout);
        // The buttons stay hidden until enterDeleteMode shows them.
        mBottomButtonsLayout.setVisibility(View.GONE);

        mDeleteButton = view.findViewById(R.id.call_history_delete_button);
        mDeleteButton.setOnClickListener(this);

        mCancelButton = view.findViewById(R.id.call_history_cancel_button);
        mCancelButton.setOnClickListener(this);

        // Runs on every view creation. observeContacts releases any earlier observers first, so a
        // recreated view does not stack registrations.
        observeContacts();
        return view;
    }

    /**
     * observe changes of EVOX and native contact
     */
    public void observeContacts() {
        // Unregistering removes this observer from all of its URIs. The native flag is therefore
        // cleared so that the registration below can happen again.
        if (mContactObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mContactObserver);
            mObservedNativeContact = false;
        }
        if (mSettingContentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mSettingContentObserver);
        }
        mContactObserver = new ContactContentObserver();
        getContext().getContentResolver().registerContentObserver(CloudDirectoryData.CONTENT_URI, true, mContactObserver);
        mSettingContentObserver = new SettingContentObserver();
        getContext().getContentResolver().registerContentObserver(SettingData.CONTENT_URI, true, mSettingContentObserver);

        // Native contact data is watched only once READ_CONTACTS is granted. If it is not yet
        // granted, onResume tries again later.
        if (PermUtils.isGranted(getContext(), Manifest.permission.READ_CONTACTS) && !mObservedNativeContact) {
            getContext().getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI, true, mContactObserver);
            mObservedNativeContact = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a live loader with this id if one exists. Otherwise it calls
        // onCreateLoader, at which point mPage is still 0.
        LoaderManager.getInstance(this).initLoader(CALL_LOG_LOADER_ID, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        D2Log.d(TAG, "onResume:");
        // The account is read once and handed to the adapter before any reload below can bind
        // rows.
        if (mAccount == null) {
            mAccount = EvoxAccountDbHelper.getEvoxAccount(getContext(), "");
            mAdapter.setEvoxAccount(mAccount);
        }
        mIsPaused = false;
        // Replays a reload that was missed while paused. mIsPaused is cleared just above, because
        // reloadLoader refuses to run while it is true.
        if (mNeedReload) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadLoader();
                }
            });
        }
        // Paired with stopSync in onPause and onDestroyView.
        mAdapter.startSync();
        // Missed calls are marked read only when this page is the visible one.
        if (getUserVisibleHint()) {
            CallLogDbHelper.missCallLogSetRead(getContext().getContentResolver());
        }
        // Picks up a READ_CONTACTS grant made after the view was created. The null check covers
        // the state after onDestroy has released the observer.
        if (PermUtils.isGranted(getContext(), Manifest.permission.READ_CONTACTS) && !mObservedNativeContact && mContactObserver != null) {
            getContext().getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI, true, mContactObserver);
            mObservedNativeContact = true;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
        mAdapter.stopSync();
        // Leaving the page marks missed calls old, mirroring the mark-read done on resume.
        CallLogDbHelper.missCallLogSetOld(getContext().getContentResolver());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops adapter syncing with the view even if onPause did not run first.
        mAdapter.stopSync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Observers are released here and not in onDestroyView. A recreated view calls
        // observeContacts again, which releases the earlier observers before registering new
        // ones.
        if (mContactObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mContactObserver);
            mContactObserver = null;
        }
        if (mSettingContentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mSettingContentObserver);
            mSettingContentObserver = null;
        }
        try {
            // Clearing the flag leaves no pending reload behind. destroyLoader is wrapped because
            // LoaderManager can throw IllegalStateException at this point.
            mNeedReload = false;
            LoaderManager.getInstance(this).destroyLoader(CALL_LOG_LOADER_ID);
        } catch (IllegalStateException ex) {
            D2Log.w(TAG, ex.toString());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes from the pager can arrive before the fragment is attached. Work is
        // done only once isAdded is true.
        if (isAdded()) {
            if (isVisibleToUser) {
                CallLogDbHelper.missCallLogSetRead(getContext().getContentResolver());
                mAdapter.resetSync();
            } else {
                CallLogDbHelper.missCallLogSetOld(getContext().getContentResolver());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The delete item's action view is a CheckBoxDeleteView. Its checkbox drives select-all,
        // and expanding or collapsing the item enters or leaves delete mode.
        inflater.inflate(R.menu.toolbar_menu, menu);
        mDeleteMenuItem = menu.findItem(R.id.action_history_delete);
        mCheckBoxDeleteMenuView = (CheckBoxDeleteView) mDeleteMenuItem.getActionView();
        mCheckBoxDeleteMenuView.setTitle(R.string.toolbar_history_delete_text);
        mCheckBoxDeleteMenuView.setOnCheckedChangeListener(this);
        mDeleteMenuItem.setOnActionExpandListener(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.setGroupVisible(R.id.history_menu_group, true);
    }

    /**
     * Select-all toggle. The delete button is enabled only if the box is checked and the list is
     * not empty; for example, checking it with 0 rows leaves the button disabled.
     */
    @Override
    public void onClickCheckedChanged(boolean checked) {
        mUserClickDeleteAll = checked;
        mAdapter.checkedDeleteAllItems(checked);
        if (checked && mAdapter.getItemCount() != 0) {
            mDeleteButton.setEnabled(true);
        } else {
            mDeleteButton.setEnabled(false);
        }
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Delete mode is entered only when the host activity, cast to ContactsEntryActivity,
        // reports its pager is idle. Returning false keeps the item from expanding.
        if (item.getItemId() == R.id.action_history_delete && getActivity() != null
                && ((ContactsEntryActivity) getActivity()).isPagerScrollingIdle()) {
            enterDeleteMode();
            return true;
        }
        return false;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Passes false because the item is already collapsing, so there is no need to collapse it
        // again.
        if (item.getItemId() == R.id.action_history_delete) {
            backToNormalMode(false);
            return true;
        }
        return false;
    }

    /**
     * Row positions map directly onto cursor positions. A position the cursor cannot reach is
     * ignored.
     */
    @Override
    public void onCallButtonClick(int position) {
        Cursor cursor = mAdapter.getCursor();
        if (cursor.moveToPosition(position)) {
            launchDialer(cursor);
        }
    }

    @Override
    public void onItemLongClick(int position,View view) {
        Cursor cursor = mAdapter.getCursor();
        if (cursor.moveToPosition(position)) {
            // The number is captured as a final local, so the balloon copies this row's value even
            // after the cursor is moved elsewhere.
            final String number = cursor.getString(cursor.getColumnIndex("number"));
            // [START copy long click balloon]
            final Context context = getContext();
            OnBalloonClickListener onBalloonClickListener = new OnBalloonClickListener() {
                @Override
                public void onBalloonClick(View view) {
                    // Copied to clipboard.
                    ClipData clip = ClipData.newPlainText("Copied", number);
                    D2Log.d(TAG,"Copied:"+number);
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(clip);
                    view.setVisibility(View.GONE);
                }
            };


            // The balloon is shown above the long-pressed row and dismisses itself after 2000 ms
            // if it is not tapped.
            new Balloon.Builder(getContext())
                    .setArrowSize(10)
                    .setArrowOrientation(ArrowOrientation.BOTTOM)
                    .setArrowVisible(true)
                    .setWidth(90)
                    .setHeight(60)
                    .setTextSize(15f)
                    .setArrowPosition(0.5f)
                    .setCornerRadius(6f)
                    .setAlpha(0.9f)
                    .setText(getContext().getString(R.string.copy_text))
                    .setTextColor(ContextCompat.getColor(getContext(), R.color.white))
                    .setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black))
                    .setBalloonAnimation(BalloonAnimation.FADE)
                    .setOnBalloonClickListener(onBalloonClickListener)
                    .setAutoDismissDuration(2000L)
                    .build()
                    .showAlignTop(view);

            // [END copy long click balloon]
        }
    }

    @Override
    public void onDetailButtonClick(int position) {
        Cursor cursor = mAdapter.getCursor();
        if (cursor.moveToPosition(position)) {
            // The adapter's cached maps are passed in so that source types 1 and 2 can resolve
            // names without a new query.
            launchHistoryDetail(cursor, mAdapter.getNativeContactMap(), mAdapter.getEvoxContactMap());
        }
    }

    @Override
    public void onContactButtonClick(int position) {
        Cursor cursor = mAdapter.getCursor();
        if (cursor.moveToPosition(position)) {
            launchContactProfile(cursor);
        }
    }

    @Override
    public void onDeleteButtonClick(int position) {
        // Deletes a single row by the adapter's item id. RecyclerView.NO_ID means there is no row
        // to delete.
        final long id = mAdapter.getItemId(position);
        if (id != RecyclerView.NO_ID) {
            CallLogDbHelper.deleteCallLog(getContext().getContentResolver(), id);
        }
    }

    @Override
    public void onDeleteCheckedChanged(int position) {
        // Example in select-all mode with 10 rows: if the user unchecks 3, the header is unchecked
        // and delete stays enabled; if all 10 are unchecked, delete is disabled; if none are
        // unchecked, the header is checked again.
        if (mUserClickDeleteAll) {
            Set<Long> uncheckedItemSet = mAdapter.getUncheckedItemSet();
            // nothing unchecked: every item is selected
            if (uncheckedItemSet.size() == 0) {
                mCheckBoxDeleteMenuView.onUpdateCheckedStatus(true);
                mDeleteButton.setEnabled(true);
            } else {
                mCheckBoxDeleteMenuView.onUpdateCheckedStatus(false);
                if (uncheckedItemSet.size() == mAdapter.getItemCount()) {
                    mDeleteButton.setEnabled(false);
                } else {
                    mDeleteButton.setEnabled(true);
                }
            }
        } else {
            if (mAdapter.getCheckedItemSet().size() > 0) {
                mDeleteButton.setEnabled(true);
            } else {
                mDeleteButton.setEnabled(false);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The limit equals (mPage + 1) * 30: page 0 gives 30 rows, page 3 gives 120. It travels in
        // the sort order argument because CursorLoader has no separate limit parameter.
        int queryLimitCount = mPage * 15 * 2 + 15 * 2;
        final String sortOrder = "date DESC" + " limit " + queryLimitCount;
        D2Log.d(TAG, "onCreateLoader queryLimitCount:" + queryLimitCount);
        return new CursorLoader(getContext(), EvoxCallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, null, null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The loader owns and closes its cursors, so the adapter only swaps in the new cursor. The
        // load then marks missed calls read if the page is visible and reports whether unread
        // missed calls remain.
        mAdapter.swapCursor(cursor);
        if (getUserVisibleHint()) {
            CallLogDbHelper.missCallLogSetRead(getContext().getContentResolver());
        }

        if (mHistoryListenerCallback != null) {
            boolean foundNewMissCallLog = CallLogDbHelper.hasNewMissCallLog(getContext().getContentResolver());
            mHistoryListenerCallback.onNewCallLog(foundNewMissCallLog);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's cursor so it holds no reference to the cursor the loader is about
        // to close.
        mAdapter.swapCursor(null);
    }

    private void launchDialer(Cursor cursor) {
        String number = cursor.getString(cursor.getColumnIndex("number"));
        String branchId = cursor.getString(cursor.getColumnIndex("data1"));
        // source_type decides how source_key is passed on: type 2 sends it as the target, types 3
        // and 4 send it as the group id, and any other type sends neither. A null number dials
        // nothing.
        int sourceType = cursor.getInt(cursor.getColumnIndex("source_type"));
        if (number != null) {
            // Characters that are not on the dial pad are removed before dialing.
            number = PhoneNumberUtils.stripNonDialpadChar(number);

            String target = null;
            String groupId = null;
            if (sourceType == 2) {
                target = cursor.getString(cursor.getColumnIndex("source_key"));
            } else if (sourceType == 3 || sourceType == 4) {
                groupId = cursor.getString(cursor.getColumnIndex("source_key"));
            }
            ContactCallInfo contactCallInfo = new ContactCallInfo(null, null, null, null, number, branchId, target, groupId);
            D2Log.d(TAG, "dial:" + number + " branchId:" + branchId);
            DialManager.getInstance().dial(getActivity(), contactCallInfo);
        }
    }

    /**
     * Opens the contact profile for the call log entry, or the add-contact screen
     * when no readable contact can be resolved.
     */
    private void launchContactProfile(Cursor cursor) {
        int sourceType = cursor.getInt(cursor.getColumnIndex("source_type"));
        String attachedName = cursor.getString(cursor.getColumnIndex("name"));
        String attachedUniqueKey = cursor.getString(cursor.getColumnIndex("source_key"));
        String branchId = cursor.getString(cursor.getColumnIndex("data1"));
        String number = cursor.getString(cursor.getColumnIndex("number"));

        // Starts true. Only a branch id that the account cannot read makes it false, and even then
        // a native contact that best matches the number switches the entry to source type 1 with
        // that contact's key and sets it back to true.
        boolean shouldTryEvoxOrNativeContact = true;
        if (!TextUtils.isEmpty(branchId)) {
            shouldTryEvoxOrNativeContact = EvoxSettingDbHelper.canReadBranchContact(getContext(), mAccount, branchId);
            if (!shouldTryEvoxOrNativeContact) {
                // branch contact not readable, fall back to a matching native contact
                ContactInfo nativeContactInfo = ContactDbHelper.getNativeContactBestMatchNumber(getContext(), number, false);
                if (nativeContactInfo != null && !TextUtils.isEmpty(nativeContactInfo.mUniqueKey)) {
                    D2Log.d(TAG, "shouldTryNativeContact mUniqueKey:" + nativeContactInfo.mUniqueKey + " number:" + number);
                    attachedUniqueKey = nativeContactInfo.mUniqueKey;
                    sourceType = 1;
                    shouldTryEvoxOrNativeContact = true;
                }
            }
        }


        // When the row has no key, the contact is looked up by number. A contact found in this way
        // supplies the key, and supplies its type when the row's type is 0.
        if (TextUtils.isEmpty(attachedUniqueKey)) {
            ContactInfo contactInfo = ContactDbHelper.queryCallLogContactInfo(getContext(), number);
            if (contactInfo != null && !TextUtils.isEmpty(contactInfo.mUniqueKey)) {
                attachedUniqueKey = contactInfo.mUniqueKey;
                if (sourceType == 0 && contactInfo.mContactType != 0) {
                    sourceType = contactInfo.mContactType;
                }
            } else if (contactInfo == null && number.length() <= 6 && mAccount != null) {
                GroupInfo groupInfo = EvoxGroupDbHelper.getGroupInfoByExtension(getContext(), mAccount, number, false, null);
                if (groupInfo != null) {
                    attachedUniqueKey = groupInfo.group_id;
                    attachedName = groupInfo.name;
                    sourceType = 3;
                } else {
                    BranchGroupInfo branchGroupInfo = EvoxBranchGroupDbHelper.getBranchGroupInfoByExtension(getContext(), mAccount, number, false, null);
                    if (branchGroupInfo != null) {
                        attachedUniqueKey = branchGroupInfo.branch_group_id;
                        attachedName = branchGroupInfo.name;
                        sourceType = 4;
                    }
                }
            }
        }

        // A profile opens only when a key was resolved and contact reading was not ruled out.
        // Otherwise the add-contact screen opens.
        if (!TextUtils.isEmpty(attachedUniqueKey) && shouldTryEvoxOrNativeContact) {
            Bundle bundle = new Bundle();
            // Type 1 marks the contact as native and passes its lookup key. A native id of -1
            // means no contact matches that key, so the add-contact screen opens instead.
            if (sourceType == 1) {
                bundle.putBoolean("contact.details.is.native", true);
                bundle.putString("contact.details.lookup.key", attachedUniqueKey);
                long nativeContactID = ContactDbHelper.getNativeContactID(getContext(), attachedUniqueKey);
                if (nativeContactID == -1) {
                    launchAddContact(cursor);
                    return;
                }
                bundle.putLong("contact.details.id", nativeContactID);
            } else if (sourceType == 5) {
                bundle.putBoolean("contact.details.is.native", false);
                long rowID;
                try {
                    // For type 5 the key must parse as a row id; if it does not, the request is
                    // dropped with a log entry. The branch id is added only if the number matches
                    // a branch within the account's permitted branch list.
                    rowID = Long.valueOf(attachedUniqueKey);
                } catch (NumberFormatException e) {
                    D2Log.e(TAG, "launchContactProfile: Failed to get row ID. Ignore this request");
                    return;
                }
                if (mAccount != null) {
                    if (EvoxBranchDbHelper.getBranchInfoByExtension(
                        getContext(), mAccount, number, false, EvoxSettingDbHelper.getCustomBranchAddressBookPermissionBranchIdList(getContext(), mAccount)) != null) {
                        bundle.putLong("contact.details.id", -1);
                        bundle.putLong("contact.details.branch_id", rowID);
                    }
                }
            } else if (sourceType == 4) {
                bundle.putBoolean("contact.details.is.native", false);
                long rowID;
                try {
                    rowID = Long.valueOf(attachedUniqueKey);
                } catch (NumberFormatException e) {
                    D2Log.e(TAG, "launchContactProfile: Failed to get row ID. Ignore this request");
                    return;
                }
                if (mAccount != null) {
                    // For type 4, the bundle key depends on the number: a number that matches a
                    // group extension gets the group_id key, and any other number gets the
                    // branch_group_id key.
                    GroupInfo gi = EvoxGroupDbHelper.getGroupInfoByExtension(getContext(), mAccount, number, false, null);
                    if (gi != null) {
                        bundle.putLong("contact.details.id", -1);
                        bundle.putLong("contact.details.group_id", rowID);
                    } else {
                        bundle.putLong("contact.details.id", -1);
                        bundle.putLong("contact.details.branch_group_id", rowID);
                    }
                }
            } else if (sourceType == 3) {
                bundle.putBoolean("contact.details.is.native", false);
                long rowID;
                try {
                    rowID = Long.valueOf(attachedUniqueKey);
                } catch (NumberFormatException e) {
                    D2Log.e(TAG, "launchContactProfile: Failed to get row ID. Ignore this request");
                    return;
                }
                bundle.putLong("contact.details.id", -1);
                bundle.putLong("contact.details.group_id", rowID);
            } else {
                bundle.putBoolean("contact.details.is.native", false);
                long rowID;
                try {
                    rowID = Long.valueOf(attachedUniqueKey);
                } catch (NumberFormatException e) {
                    D2Log.e(TAG, "launchContactProfile: Failed to get row ID. Ignore this request");
                    return;
                }
                bundle.putLong("contact.details.id", rowID);
            }
            // The name is either the row's name or the name taken from the group or branch group
            // lookup above.
            bundle.putString("contact.details.name", attachedName);
            bundle.putString("contact.details.full.name", attachedName);
            Intent intent = new Intent(getActivity(), ViewContactActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            launchAddContact(cursor);
        }

    }

    /**
     * ACTION_INSERT_OR_EDIT with the cleaned number prefilled lets the user add the number to a
     * new or existing contact. A null number does nothing.
     */
    private void launchAddContact(Cursor cursor) {
        String number = cursor.getString(cursor.getColumnIndex("number"));
        if (number != null) {
            number = PhoneNumberUtils.stripNonDialpadChar(number);
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
            startActivity(intent);
        }
    }

    /**
     * Resolves the display name for the call log entry and opens the history detail page.
     */
    private void launchHistoryDetail(Cursor cursor, Map<String, ContactInfo> nativeContactMap, Map<String, CloudDirectoryInfo> evoxContactMap) {
        String dialNumber = cursor.getString(cursor.getColumnIndex("number"));
        String attachedUniqueKey = cursor.getString(cursor.getColumnIndex("source_key"));
        String branchId = cursor.getString(cursor.getColumnIndex("data1"));
        int sourceType = cursor.getInt(cursor.getColumnIndex("source_type"));
        D2Log.d(TAG, " number:" + dialNumber
                + " sourceType:" + sourceType
                + " uniqueId:" + attachedUniqueKey);
        String attachedName = "";
        if (sourceType == 1) {
            if (nativeContactMap != null) {
                ContactInfo nativeContactInfo = nativeContactMap.get(attachedUniqueKey);
                if (nativeContactInfo != null) {
                    attachedName = nativeContactInfo.mDisplayName;
                }
            }
        } else if (sourceType == 2) {
            if (evoxContactMap != null) {
                CloudDirectoryInfo cloudDirectoryInfo = evoxContactMap.get(attachedUniqueKey);
                if (cloudDirectoryInfo != null) {
                    // Preference order: the directory display name if first and last names are
                    // both empty, else the row's own name if the display name is also empty, else
                    // a name built from the first and last names.
                    if (TextUtils.isEmpty(cloudDirectoryInfo.mFirstName) && TextUtils.isEmpty(cloudDirectoryInfo.mLastName)
                            && !TextUtils.isEmpty(cloudDirectoryInfo.mDisplayName)) {
                        attachedName = cloudDirectoryInfo.mDisplayName;
                    } else if (TextUtils.isEmpty(cloudDirectoryInfo.mFirstName) && TextUtils.isEmpty(cloudDirectoryInfo.mLastName)) {
                        attachedName = cursor.getString(cursor.getColumnIndex("name"));
                    } else {
                        attachedName = CloudDirectoryInfo.generateDisplayName(cloudDirectoryInfo.mFirstName, cloudDirectoryInfo.mLastName);
                    }
                } else {
                    attachedName = cursor.getString(cursor.getColumnIndex("name"));
                }
                // The name is blanked when the row's branch is not readable for this account, even
                // if a name was found above.
                if (!TextUtils.isEmpty(branchId) && !EvoxSettingDbHelper.canReadBranchContact(getContext(), mAccount, branchId)) {
                    attachedName = "";
                }
            }
        } else if (sourceType == 0) {
            // Looks the dialed number up across contacts, within the account's permitted branch
            // list.
            ContactCallInfo info = ContactUtils.findContactInfoForDial(getContext(), dialNumber, false,
                    EvoxSettingDbHelper.getCustomBranchAddressBookPermissionBranchIdList(getContext(), mAccount), false);
            if (!info.foundContact()) {
                // retry with the phone number part of a pause/wait dial string
                PhoneUtils.PauseWait pauseWait = PhoneUtils.parsePauseWait(dialNumber);
                if (pauseWait != null) {
                    info = ContactUtils.findContactInfoForDial(getContext(), pauseWait.phoneNumber, false,
                            EvoxSettingDbHelper.getCustomBranchAddressBookPermissionBranchIdList(getContext(), mAccount), false);
                }
            }
            if (info.foundContact()) {
                sourceType = info.getSourceType();
                attachedName = info.mDisplayName;
            }
        }
        // Launch activity
        Intent intent = new Intent(getActivity(), SubActivity.class);
        intent.setAction("launch_history_detail_page");
        intent.putExtra("name", attachedName);
        intent.putExtra("number", dialNumber);
        LaunchUtils.launchActivityFromRightToLeft(getActivity(), intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.call_history_delete_button) {
            D2AlertDialog.Builder alert = new D2AlertDialog.Builder(getContext());
            alert.setTitle(R.string.call_history_delete_dialog_title_text)
            .setMessage(R.string.call_history_delete_dialog_body_text)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_ok_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The deletion runs on a new thread. In select-all mode every call log row
                    // except the unchecked ones is removed; otherwise only the checked rows are
                    // removed.
                    if (mUserClickDeleteAll) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                CallLogDbHelper.deleteAllCallLogExcept(getContext().getContentResolver(), mAdapter.getUncheckedItemSet());
                            }
                        }).start();
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                CallLogDbHelper.deleteCallLog(getContext().getContentResolver(), mAdapter.getCheckedItemSet());
                            }
                        }).start();
                    }

                    dialog.dismiss();
                    // Leaves delete mode right after starting the thread, without waiting for it
                    // to finish. Collapsing the menu item also fires onMenuItemActionCollapse,
                    // which resets the same state once more.
                    backToNormalMode(true);
                }
            })
            .setNegativeButton(R.string.dialog_cancel_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .show();
        } else if (id == R.id.call_history_cancel_button) {
            backToNormalMode(true);
        }
    }

    /**
     * Resets the select-all flag, tells the host to hide its delete view, turns off adapter
     * selection and hides the buttons. Only the cancel and confirm paths collapse the menu item.
     */
    private void backToNormalMode(boolean collapseMenu) {
        mUserClickDeleteAll = false;
        mCallback.onDeleteViewVisibility(false);
        mAdapter.setDeleteMode(false);
        mBottomButtonsLayout.setVisibility(View.GONE);
        if (collapseMenu) {
            mDeleteMenuItem.collapseActionView();
        }
        isDeleteMode = false;
    }

    private void enterDeleteMode() {
        mCallback.onDeleteViewVisibility(true);
        mAdapter.setDeleteMode(true);
        mBottomButtonsLayout.setVisibility(View.VISIBLE);
        // The delete button stays disabled until at least one row is selected.
        mDeleteButton.setEnabled(false);
        isDeleteMode = true;
    }

    /**
     * Called by the host to leave delete mode. It does nothing outside delete mode and does not
     * collapse the menu item.
     */
    public void resetMode() {
        if (isDeleteMode) {
            D2Log.d(TAG, "resetMode:");
            backToNormalMode(false);
        }
    }

    private void reloadLoader() {
        // Restarts only when the fragment is not paused and a reload is pending. The flag is
        // cleared only on success, so an IllegalStateException leaves it set for a later attempt.
        // The restart reuses the current mPage, so the list keeps the same number of rows.
        if (!mIsPaused && mNeedReload) {
            try {
                LoaderManager.getInstance(this).restartLoader(CALL_LOG_LOADER_ID, null, CallHistoryFragment.this);
                mNeedReload = false;
            } catch (IllegalStateException ex) {
                D2Log.w(TAG, ex.toString());
            }
        }
    }

}
