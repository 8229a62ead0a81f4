/*
 * Shows the stored notifications as a paged list read from the notification content provider
 * through a CursorLoader, and lets the user delete either the checked rows or, after "select all",
 * every row except the unchecked ones. A pending delete is held in mDeleteItems, and
 * onCreateLoader filters those rows out of the query until the delete is committed or undone. A
 * delete confirmed in the dialog is committed at once. A delete returned from the detail screen
 * waits behind an undo snackbar. Committing cancels the status-bar entries of the affected unread
 * voicemails, deletes the rows and restarts the loader. A content observer triggers reloads while
 * the fragment is resumed, and the host activity must implement both listener interfaces.
 */
package com.talvono.contacts.ui.notification;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvono.contacts.R;
import com.talvono.contacts.ui.main.ContactsEntryActivity;
import com.talvono.contacts.ui.main.OnDeleteViewListener;
import com.talvono.contacts.ui.main.SubActivity;
import com.talvono.contacts.ui.shared.recyclerview.D2RecyclerView;
import com.talvono.contacts.ui.shared.recyclerview.EndlessRecyclerViewScrollListener;
import com.talvono.contacts.ui.shared.widgets.CheckBoxDeleteView;
import com.talvono.database.model.EvoxNotification;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.ica.ui.StatusBarUpdater;
import com.talvono.logutil.D2Log;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxNotificationDbHelper;
import com.talvono.shared.ui.Dialog.D2AlertDialog;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

public class NotificationFragment extends Fragment implements CheckBoxDeleteView.OnCheckedChangeListener,
        MenuItem.OnActionExpandListener, View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>,
        NotificationRecyclerAdapter.NotificationRecyclerAdapterListener {
    private static String TAG = "NotificationFragment";
    /**
     * Both codes identify this fragment's own work: one is the id of its single cursor loader, the
     * other is the request code checked in onActivityResult for the detail screen.
     */
    private static final int NOTIFICATION_LOADER_ID = 1005;
    private static final int BROADCAST_DETAIL_REQUEST_CODE = 1006;

    /**
     * Loaded lazily on the first onResume and handed to the adapter, so it stays null until the
     * fragment has resumed once.
     */
    private EvoxAccount mAccount = null;
    /**
     * True between enterDeleteMode and backToNormalMode; resetMode reads it so it only leaves
     * delete mode when actually in it.
     */
    private boolean isDeleteMode;
    private OnDeleteViewListener mCallback;
    private OnNotificationListener mNotificationCallback;
    private MenuItem mDeleteMenuItem;
    private CheckBoxDeleteView mCheckBoxDeleteMenuView;
    private NotificationContentObserver mNotificationObserver;
    /**
     * Set by the observer whenever the provider changes; reloadLoader and onResume only restart
     * the loader while it is true.
     */
    private boolean mNeedReload;
    /**
     * Blocks observer-driven reloads between onPause and onResume, and the still-set mNeedReload
     * makes onResume catch up.
     */
    private boolean mIsPaused;
    /**
     * Mirrors the toolbar "select all" checkbox; it decides whether the adapter's unchecked set
     * (rows to keep) or checked set (rows to delete) forms the pending delete.
     */
    private boolean mUserClickDeleteAll;
    private D2RecyclerView mRecyclerView;
    private NotificationRecyclerAdapter mAdapter;
    private AppCompatButton mDeleteButton;
    private AppCompatButton mCancelButton;
    private View mBottomButtonsLayout;
    /**
     * Zero-based page reported by the endless scroll listener; onCreateLoader turns it into a row
     * limit of 30 per page.
     */
    private int mPage;
    /**
     * The single pending delete, or null; it hides rows from the query and is consumed by
     * proceedOnDelete or by the snackbar's dismiss worker.
     */
    private DeleteItems mDeleteItems;
    private Context mContext;

    /**
     * Snapshot of one delete request: either ids to delete, or, when mIsDeleteAll is true, ids to
     * keep while everything else is deleted.
     */
    private class DeleteItems {
        private boolean mIsDeleteAll;
        private Set<String> mItemSet = new HashSet<>();

        /**
         * Ids are stored as strings because they are passed straight through as SQL selection
         * arguments and to the database helper.
         */
        DeleteItems(final boolean isDeleteAll, final Set<Long> set) {
            mIsDeleteAll = isDeleteAll;

            for (Long id : set) {
                mItemSet.add(String.valueOf(id));
            }
        }

        public boolean isDeleteAll() {
            return mIsDeleteAll;
        }

        public Set<String> getItemSet() {
            return mItemSet;
        }
    }

    /**
     * Columns requested for every row the list shows. Because CursorLoader queries with this exact
     * list, it must cover every column the adapter reads.
     */
    private final String[] NOTIFICATION_PROJECTION = new String[] {
            "_id",
            "type",
            "date",
            "read",
            "paramone",
            "paramtwo",
            "paramthree",
            "paramfour",
            "paramfive",
            "paramseven",
            "paramnine",
            "data1",
            "data2",
            "data3",
            "data4",
            "data5"
    };

    /**
     * Registered with a null Handler, so onChange may arrive off the main thread; each override
     * marks a reload as needed and posts reloadLoader to the UI thread.
     */
    private class NotificationContentObserver extends ContentObserver {
        public NotificationContentObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            mNeedReload = true;
            // getActivity() is dereferenced directly here, so a change delivered while the
            // fragment is detached would throw.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadLoader();
                }
            });
            super.onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            mNeedReload = true;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadLoader();
                }
            });
            super.onChange(selfChange, uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        try {
            mCallback = (OnDeleteViewListener)context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString()
                    + " must implement OnDeleteViewListener");
        }

        try {
            mNotificationCallback = (OnNotificationListener)context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString()
                    + " must implement OnNotificationCallback Listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu is called and the delete action view can be wired up.
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.notifications_layout, container, false);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        mRecyclerView = rootView.findViewById(R.id.notification_recycler_view);
        mRecyclerView.setLayoutManager(layoutManager);

        final TextView empty = rootView.findViewById(R.id.notification_empty_view);
        mRecyclerView.setEmptyView(empty);

        // The adapter starts with no cursor; onLoadFinished supplies one once the loader delivers.
        mAdapter = new NotificationRecyclerAdapter(getContext(), null, getActivity());
        mAdapter.setListener(this);
        mRecyclerView.setAdapter(mAdapter);

        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.listview_divider));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // Each time the scroll listener asks for more, the stored page grows and the loader is
        // restarted, so the whole list is queried again with a larger limit rather than being
        // appended to.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                mPage = page;
                try {
                    LoaderManager.getInstance(NotificationFragment.this).restartLoader(NOTIFICATION_LOADER_ID, null,
                            NotificationFragment.this);
                } catch (IllegalStateException ex) {
                    D2Log.e(TAG, ex.toString());
                } catch (RejectedExecutionException ex) {
                    D2Log.e(TAG, ex.toString());
                }
            }
        });

        mBottomButtonsLayout = rootView.findViewById(R.id.notification_button_layout);
        // The delete and cancel buttons stay hidden until enterDeleteMode shows them.
        mBottomButtonsLayout.setVisibility(View.GONE);

        mDeleteButton = rootView.findViewById(R.id.notification_delete_button);
        mDeleteButton.setOnClickListener(this);

        mCancelButton = rootView.findViewById(R.id.notification_cancel_button);
        mCancelButton.setOnClickListener(this);

        // The null check keeps one observer per fragment across view recreation; it is
        // unregistered only in onDestroy.
        if (mNotificationObserver == null) {
            mNotificationObserver = new NotificationContentObserver();
            getContext().getContentResolver().registerContentObserver(EvoxNotification.CONTENT_URI, true,
                    mNotificationObserver);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with this id instead of querying again.
        LoaderManager.getInstance(this).initLoader(NOTIFICATION_LOADER_ID, null, this);
        // While this screen is showing, the volume keys adjust the voice-call stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Stops any playback in the adapter when the page is swiped out of view; the adapter may
        // not exist yet if the view was never created.
        if (!isVisibleToUser && mAdapter != null) {
            mAdapter.pausePlayback();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful return from the detail screen carries the id of the notification the user
        // chose to delete there.
        if (resultCode == Activity.RESULT_OK && requestCode == BROADCAST_DETAIL_REQUEST_CODE) {
            if (data != null) {
                // Any earlier pending delete is committed before this one takes its place.
                proceedOnDelete();
                // The id becomes a one-element pending delete, and the restart hides that row
                // right away while the snackbar offers undo.
                long itemId = data.getLongExtra("_id", -1);
                Set<Long> itemSet = new HashSet<>();
                itemSet.add(itemId);
                mDeleteItems = new DeleteItems(false, itemSet);
                try {
                    LoaderManager.getInstance(this).restartLoader(NOTIFICATION_LOADER_ID, null,
                            NotificationFragment.this);
                } catch (IllegalStateException ex) {
                    D2Log.e(TAG, ex.toString());
                } catch (RejectedExecutionException ex) {
                    D2Log.e(TAG, ex.toString());
                }
                showUndoSnackbar();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The account is fetched only once per fragment instance, then given to the adapter.
        if (mAccount == null) {
            mAccount = EvoxAccountDbHelper.getEvoxAccount(getContext(), "");
            mAdapter.setEvoxAccount(mAccount);
        }

        mIsPaused = false;
        // Catches up on provider changes that arrived while paused and were skipped by
        // reloadLoader.
        if (mNeedReload) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadLoader();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before stopping playback so that any observer callback arriving after this point
        // skips the reload.
        mIsPaused = true;
        mAdapter.pausePlayback();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The player is released on stop, whereas onPause only pauses it.
        mAdapter.releasePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mNotificationObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mNotificationObserver);
            mNotificationObserver = null;
        }

        try {
            // Cleared before the loader is destroyed so a reload posted by a late observer
            // callback does nothing.
            mNeedReload = false;
            LoaderManager.getInstance(this).destroyLoader(NOTIFICATION_LOADER_ID);
        } catch (IllegalStateException ex) {
            D2Log.w(TAG, ex.toString());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.toolbar_menu, menu);
        mDeleteMenuItem = menu.findItem(R.id.action_notification_delete);
        // The delete item's action view is the select-all checkbox with the toolbar title, so
        // expanding this item is what switches the toolbar into delete mode.
        mCheckBoxDeleteMenuView = (CheckBoxDeleteView)mDeleteMenuItem.getActionView();
        mCheckBoxDeleteMenuView.setTitle(R.string.toolbar_notifications_title_text);
        mCheckBoxDeleteMenuView.setOnCheckedChangeListener(this);
        mDeleteMenuItem.setOnActionExpandListener(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Keeps the notification menu group shown whenever the menu is prepared.
        menu.setGroupVisible(R.id.notification_menu_group, true);
    }

    @Override
    public void onClickCheckedChanged(boolean isChecked) {
        mUserClickDeleteAll = isChecked;
        // The adapter checks or unchecks every row, and the delete button is enabled only when
        // everything is selected and the list has at least one row.
        mAdapter.checkedDeleteAllItems(isChecked);
        if (isChecked && mAdapter.getItemCount() != 0) {
            mDeleteButton.setEnabled(true);
        } else {
            mDeleteButton.setEnabled(false);
        }
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_notification_delete) {
            // Delete mode is entered only while the host's pager is idle; returning false refuses
            // the expansion, so the action view stays collapsed.
            if (getActivity() != null && ((ContactsEntryActivity)getActivity()).isPagerScrollingIdle()) {
                enterDeleteMode();
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_notification_delete) {
            // false is passed because the item is already collapsing, so there is no need to
            // collapse it again.
            backToNormalMode(false);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // The delete button asks for confirmation first; cancel leaves delete mode directly.
        if (id == R.id.notification_delete_button) {
            new D2AlertDialog.Builder(getContext())
                    .setTitle(R.string.notification_delete_dialog_title_text)
                    .setMessage(R.string.notification_delete_dialog_body_text)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_ok_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // A delete still waiting on its undo snackbar is committed first.
                            proceedOnDelete();
                            // In select-all mode the unchecked rows are the ones kept; otherwise
                            // the checked rows are deleted.
                            if (mUserClickDeleteAll) {
                                mDeleteItems = new DeleteItems(true, mAdapter.getUncheckedItemSet());
                            } else {
                                mDeleteItems = new DeleteItems(false, mAdapter.getCheckedItemSet());
                            }

                            // A confirmed delete is committed immediately, with no undo snackbar.
                            proceedOnDelete();

                            dialogInterface.dismiss();
                            backToNormalMode(true);
                        }
                    }).setNegativeButton(R.string.dialog_cancel_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            })
                    .show();
        } else if (id == R.id.notification_cancel_button) {
            backToNormalMode(true);
        }
    }

    /**
     * Commits the pending delete synchronously on the calling thread and does nothing when none is
     * pending. Status-bar entries are cancelled before the rows are deleted. For delete-all, every
     * unread voicemail's entry is cancelled and every row outside the kept set is removed.
     * Otherwise only the unread voicemails among the listed ids are cancelled and those ids
     * deleted.
     */
    private void proceedOnDelete() {
        if (mDeleteItems != null) {
            ArrayList<EvoxNotification.Builder> voiceMails;
            if (mDeleteItems.isDeleteAll()) {
                voiceMails = EvoxNotificationDbHelper.getUnreadVoiceMails(mContext, null);
                for (int i = 0; i < voiceMails.size(); i++) {
                    StatusBarUpdater.getInstance(mContext).cancel(
                            String.valueOf(voiceMails.get(i).notificationId));
                }

                if (mDeleteItems != null) {
                    EvoxNotificationDbHelper.deleteNotificationsExcept(mContext, mDeleteItems.getItemSet());
                }
            } else {
                voiceMails = EvoxNotificationDbHelper.getUnreadVoiceMails(mContext, mDeleteItems.getItemSet());
                for (int i = 0; i < voiceMails.size(); i++) {
                    StatusBarUpdater.getInstance(mContext).cancel(
                            String.valueOf(voiceMails.get(i).notificationId));
                }
                if (mDeleteItems != null) {
                    EvoxNotificationDbHelper.deleteNotifications(mContext, mDeleteItems.getItemSet());
                }
            }

            // Cleared before the restart so onCreateLoader no longer filters by the consumed
            // request.
            mDeleteItems = null;
            if (getActivity() != null) {
                // Posted to the UI thread because the method is also reached from code that may
                // not run there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LoaderManager.getInstance(NotificationFragment.this).restartLoader(
                                    NOTIFICATION_LOADER_ID, null, NotificationFragment.this);
                        } catch (IllegalStateException ex) {
                            D2Log.e(TAG, ex.toString());
                        } catch (Exception ex) {
                            D2Log.e(TAG, ex.toString());
                        }
                    }
                });
            }
        }
    }

    private void showUndoSnackbar() {
        // No context means the fragment was never attached, and the snackbar colours and callbacks
        // need it.
        if (mContext == null) {
            return;
        }

        final Snackbar snackbar = Snackbar.make(getView(), R.string.notification_deleted_text,
                Snackbar.LENGTH_LONG)
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        // A snackbar replaced by a newer one leaves the newer pending delete alone
                        if (event == Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE) {
                            super.onDismissed(snackbar, event);
                            return;
                        }
                        // The pending delete is only committed once the undo snackbar goes away
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Repeats proceedOnDelete's commit steps on a worker thread. After
                                // an undo tap mDeleteItems is already null, so the worker does
                                // nothing.
                                if (mDeleteItems != null) {
                                    ArrayList<EvoxNotification.Builder> voiceMails;
                                    if (mDeleteItems.isDeleteAll()) {
                                        voiceMails = EvoxNotificationDbHelper.getUnreadVoiceMails(mContext,
                                                null);
                                        for (int i = 0; i < voiceMails.size(); i++) {
                                            StatusBarUpdater.getInstance(mContext).cancel(
                                                    String.valueOf(voiceMails.get(i).notificationId));
                                        }

                                        if (mDeleteItems != null) {
                                            EvoxNotificationDbHelper.deleteNotificationsExcept(mContext,
                                                    mDeleteItems.getItemSet());
                                        }
                                    } else {
                                        voiceMails = EvoxNotificationDbHelper.getUnreadVoiceMails(mContext,
                                                mDeleteItems.getItemSet());
                                        for (int i = 0; i < voiceMails.size(); i++) {
                                            StatusBarUpdater.getInstance(mContext).cancel(
                                                    String.valueOf(voiceMails.get(i).notificationId));
                                        }
                                        if (mDeleteItems != null) {
                                            EvoxNotificationDbHelper.deleteNotifications(mContext,
                                                    mDeleteItems.getItemSet());
                                        }
                                    }

                                    mDeleteItems = null;
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    LoaderManager.getInstance(NotificationFragment.this).restartLoader(
                                                            NOTIFICATION_LOADER_ID, null, NotificationFragment.this);
                                                } catch (IllegalStateException ex) {
                                                    D2Log.e(TAG, ex.toString());
                                                } catch (Exception ex) {
                                                    D2Log.e(TAG, ex.toString());
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }).start();
                        super.onDismissed(snackbar, event);
                    }
                })
                .setAction(R.string.notification_undo_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dropping the pending delete and restarting the loader brings the hidden
                        // rows back, because the query is no longer filtered.
                        mDeleteItems = null;
                        try {
                            LoaderManager.getInstance(NotificationFragment.this).restartLoader(NOTIFICATION_LOADER_ID, null,
                                    NotificationFragment.this);
                        } catch (IllegalStateException ex) {
                            D2Log.e(TAG, ex.toString());
                        } catch (RejectedExecutionException ex) {
                            D2Log.e(TAG, ex.toString());
                        }
                    }
                })
                .setActionTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));

        View snackBarView = snackbar.getView();
        // The snackbar background and action text take the app's primary and accent colours.
        snackBarView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        snackbar.show();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The limit grows by 30 per page; for example, page 2 gives "limit 90", newest ids first.
        String sortOrder = "_id DESC limit " + ((mPage * 30) + 30);
        // Items pending deletion are hidden: for delete-all the set holds the items to keep
        if (mDeleteItems != null) {
            if (mDeleteItems.isDeleteAll()) {
                StringBuilder selectionBuilder = new StringBuilder();
                int size = mDeleteItems.getItemSet().size();
                // A kept set with rows shows only those rows with "_id IN (?,?,...)", one
                // placeholder per id.
                if (size > 0) {
                    String[] selectionArgs = mDeleteItems.getItemSet().toArray(new String[0]);
                    StringBuilder inPlaceholders = new StringBuilder(size * 2);
                    for (int i = 0; i < size; i++) {
                        if (i > 0) {
                            inPlaceholders.append(",");
                        }
                        inPlaceholders.append("?");
                    }

                    selectionBuilder.append("_id")
                            .append(" IN (")
                            .append(inPlaceholders.toString()).append(")");

                    return new CursorLoader(getContext(), EvoxNotification.CONTENT_URI,
                            NOTIFICATION_PROJECTION, selectionBuilder.toString(), selectionArgs, sortOrder);
                } else {
                    // With nothing kept, every row is pending deletion, so the query returns no
                    // rows because of "limit 0".
                    return new CursorLoader(getContext(), EvoxNotification.CONTENT_URI,
                            NOTIFICATION_PROJECTION, null, null, "_id DESC limit 0");
                }
            } else {
                StringBuilder selectionBuilder = new StringBuilder();
                int size = mDeleteItems.getItemSet().size();
                if (size > 0) {
                    String[] selectionArgs = mDeleteItems.getItemSet().toArray(new String[0]);
                    StringBuilder inPlaceholders = new StringBuilder(size * 2);
                    for (int i = 0; i < size; i++) {
                        if (i > 0) {
                            inPlaceholders.append(",");
                        }
                        inPlaceholders.append("?");
                    }

                    // For a selective delete, the listed ids are hidden with NOT IN; an empty set
                    // falls through to the unfiltered query below.
                    selectionBuilder.append("_id")
                            .append(" NOT IN (")
                            .append(inPlaceholders.toString()).append(")");

                    return new CursorLoader(getContext(), EvoxNotification.CONTENT_URI,
                            NOTIFICATION_PROJECTION, selectionBuilder.toString(), selectionArgs, sortOrder);
                }
            }
        }

        return new CursorLoader(getContext(), EvoxNotification.CONTENT_URI, NOTIFICATION_PROJECTION,
                null, null, sortOrder);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The new cursor replaces the adapter's old one on every load, including loads from undo
        // and paging.
        mAdapter.swapCursor(data);

        if (mNotificationCallback != null) {
            // Unread status is checked across all stored notifications through the database
            // helper, not only across the rows loaded into the list.
            boolean hasUnreadNotification = EvoxNotificationDbHelper.hasUnreadAllNotification(getContext());
            mNotificationCallback.onReadStatusChanged(hasUnreadNotification);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is about to close.
        mAdapter.swapCursor(null);
    }

    /**
     * isClickCancel is true when the exit starts from a button; collapsing the menu item then also
     * fires onMenuItemActionCollapse, which runs this method again with false.
     */
    private void backToNormalMode(boolean isClickCancel) {
        mUserClickDeleteAll = false;
        mCallback.onDeleteViewVisibility(false);
        mAdapter.setDeleteMode(false);
        mBottomButtonsLayout.setVisibility(View.GONE);
        if (isClickCancel) {
            mDeleteMenuItem.collapseActionView();
        }
        isDeleteMode = false;
    }

    private void enterDeleteMode() {
        mCallback.onDeleteViewVisibility(true);
        mAdapter.setDeleteMode(true);
        mBottomButtonsLayout.setVisibility(View.VISIBLE);
        // The delete button starts disabled; the checkbox callbacks enable it once something is
        // selected.
        mDeleteButton.setEnabled(false);
        isDeleteMode = true;
    }

    @Override
    public void onDeleteCheckedChanged(int checkedStatus) {
        // In select-all mode the unchecked set holds the exclusions: if none are left the header
        // checkbox shows checked; if every row is unchecked there is nothing to delete. For
        // example, 5 rows with 2 unchecked leave the header unchecked and the button enabled.
        if (mUserClickDeleteAll) {
            Set<Long> checkedSet = mAdapter.getUncheckedItemSet();
            if (checkedSet.size() == 0) {
                mCheckBoxDeleteMenuView.onUpdateCheckedStatus(true);
                mDeleteButton.setEnabled(true);
            } else {
                mCheckBoxDeleteMenuView.onUpdateCheckedStatus(false);
                if (checkedSet.size() == mAdapter.getItemCount()) {
                    mDeleteButton.setEnabled(false);
                } else {
                    mDeleteButton.setEnabled(true);
                }
            }
        } else {
            // Without select-all, at least one checked row is needed to delete.
            if (mAdapter.getCheckedItemSet().size() > 0) {
                mDeleteButton.setEnabled(true);
            } else {
                mDeleteButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onBroadcastItemClick(int position) {
        long itemId = mAdapter.getItemId(position);

        Intent broadcastIntent = new Intent(getContext(), SubActivity.class);
        broadcastIntent.setAction("launch_broadcast_detail_page");
        // The item id travels to the detail screen, which sends it back under the same key for
        // onActivityResult.
        broadcastIntent.putExtra("_id", itemId);
        broadcastIntent.putExtra("finish_animation", new int[]{
                R.anim.slide_out_enter,
                R.anim.slide_out_exit});

        // Starting it through the fragment sends the result to this fragment's onActivityResult
        // with BROADCAST_DETAIL_REQUEST_CODE.
        getActivity().startActivityFromFragment(this, broadcastIntent, BROADCAST_DETAIL_REQUEST_CODE);
        getActivity().overridePendingTransition(R.anim.slide_in_enter, R.anim.slide_in_exit);
    }

    /**
     * Lets the host leave delete mode without collapsing the menu item; it does nothing when not
     * in delete mode.
     */
    public void resetMode() {
        if (isDeleteMode) {
            backToNormalMode(false);
        }
    }

    private void reloadLoader() {
        // Both conditions are required: a change seen while paused leaves mNeedReload set, so
        // onResume can repeat the call.
        if (!mIsPaused && mNeedReload) {
            try {
                LoaderManager.getInstance(this).restartLoader(NOTIFICATION_LOADER_ID, null, NotificationFragment.this);
            } catch (IllegalStateException ex) {
                D2Log.e(TAG, ex.toString());
            } catch (RejectedExecutionException ex) {
                D2Log.e(TAG, ex.toString());
            }
        }
    }

    /**
     * Implemented by the host activity, which receives after each load whether any stored
     * notification is still unread.
     */
    public interface OnNotificationListener {
        public void onReadStatusChanged(boolean hasUnreadNotification);
    }
}
