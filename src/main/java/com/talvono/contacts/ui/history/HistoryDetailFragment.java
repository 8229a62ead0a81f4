/*
 * Shows the call log entries for one phone number, read from the host activity's intent, and lets
 * the user select entries and delete them. A CursorLoader queries the entries newest first. Each
 * time the scroll listener asks for more, the loader restarts with a row limit 30 higher, so every
 * new cursor replaces the whole list. Expanding the toolbar delete item enters delete mode and
 * shows the bottom Delete and Cancel buttons. Collapsing that item or pressing Cancel leaves
 * delete mode. mUserClickDeleteAll decides whether the adapter's unchecked set (rows to keep) or
 * its checked set (rows to delete) goes to the background delete.
 */
package com.talvono.contacts.ui.history;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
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
import com.talvono.contacts.ui.shared.recyclerview.D2RecyclerView;
import com.talvono.contacts.ui.shared.recyclerview.EndlessRecyclerViewScrollListener;
import com.talvono.contacts.ui.shared.widgets.CheckBoxDeleteView;
import com.talvono.database.model.EvoxCallLog;
import com.talvono.logutil.D2Log;
import com.talvono.shared.dbUtils.CallLogDbHelper;
import com.talvono.shared.ui.Dialog.D2AlertDialog;

import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

/**
 * History detail fragment
 */
public class HistoryDetailFragment extends Fragment implements
        CheckBoxDeleteView.OnCheckedChangeListener,
        MenuItem.OnActionExpandListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener,
        HistoryDetailRecyclerAdapter.DetailRecyclerAdapterListener {
    /**
     * Used only to tag errors logged when restarting the loader fails.
     */
    @NonNull
    private static String TAG = "HistoryDetailFragment";

    /**
     * The same id is passed to initLoader and restartLoader, so each page request replaces the
     * first loader instead of adding a second one.
     */
    private static final int CALL_LOG_DETAIL_LOADER_ID = 1004;

    /**
     * Both come from the "name" and "number" extras and may be null; mNumber is the query argument
     * and also the key for the delete-all path.
     */
    private String mName;
    private String mNumber;

    // delete menu
    private MenuItem mDeleteMenuItem;
    /**
     * Its checkbox reports select-all changes through onClickCheckedChanged, and
     * onDeleteCheckedChanged pushes row-driven changes back to it.
     */
    private CheckBoxDeleteView mCheckBoxDeleteMenuView;

    // delete buttons and layout
    private View mBottomButtonsLayout;
    private AppCompatButton mDeleteButton;
    private AppCompatButton mCancelButton;

    /**
     * The adapter looks up call_type, duration and date by name with getColumnIndexOrThrow, so
     * dropping any of them makes swapCursor throw.
     */
    private final String[] CALL_LOG_DETAIL_PROJECTION = new String[]{
            "_id",
            "call_type",
            "duration",
            "date"
    };

    private D2RecyclerView mRecyclerView;
    private HistoryDetailRecyclerAdapter mAdapter;

    /**
     * Stays 0 until the first load-more and is never reset, so the first query is limited to 30
     * rows.
     */
    private int mPage; // used to get data for loader manager

    /**
     * True while the select-all checkbox is checked; it is cleared in backToNormalMode.
     */
    private boolean mUserClickDeleteAll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() is assumed non-null here; a missing extra yields null, and an empty or
        // null name falls back to the unknown-caller text.
        Intent intent = getActivity().getIntent();
        mName = intent.getStringExtra("name");
        mNumber = intent.getStringExtra("number");

        // set up the toolbar title and second title
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        // The toolbar title views are looked up in the activity only when it has a support action
        // bar.
        if (appCompatActivity.getSupportActionBar() != null) {
            TextView topTitle = (TextView) appCompatActivity.findViewById(R.id.app_toolbar_title);
            if (!TextUtils.isEmpty(mName)) {
                topTitle.setText(mName);
            } else {
                topTitle.setText(R.string.call_history_unknown_text);
            }
            TextView secondTitle = (TextView) appCompatActivity.findViewById(R.id.app_toolbar_second_title);
            secondTitle.setVisibility(View.VISIBLE);
            secondTitle.setText(mNumber);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is never called and the delete action view never
        // exists.
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.history_detail_list_layout, container, false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        mRecyclerView = rootView.findViewById(R.id.history_detail_recycler_view);
        mRecyclerView.setLayoutManager(layoutManager);

        TextView emptyView = (TextView) rootView.findViewById(R.id.history_detail_empty_view);
        mRecyclerView.setEmptyView(emptyView);
        // Inserted rows skip the add animation, so rows brought in by a bigger page appear at
        // once.
        mRecyclerView.setItemAnimator(new HistoryDetailItemAnimator());

        // The adapter starts without a cursor; rows arrive in onLoadFinished.
        mAdapter = new HistoryDetailRecyclerAdapter(this.getContext(), null);
        mAdapter.setListener(this);
        mRecyclerView.setAdapter(mAdapter);

        // add divider
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.listview_divider);
        dividerItemDecoration.setDrawable(drawable);
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // Restarting replaces the cursor instead of appending rows. The new query repeats the
        // earlier rows with a larger limit, so the adapter always holds one complete cursor.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // load more data
                // save page num
                mPage = page;
                // All failures are only logged, so a failed page request leaves the current list
                // as it is.
                try {
                    // Same LoaderManager as initLoader (no target fragment is ever set), so paging
                    // reuses the first loader.
                    LoaderManager.getInstance(HistoryDetailFragment.this).restartLoader(
                            CALL_LOG_DETAIL_LOADER_ID, null,
                            HistoryDetailFragment.this);
                } catch (IllegalStateException ie) {
                    D2Log.e(TAG, ie.toString());
                } catch (RejectedExecutionException re) {
                    D2Log.e(TAG, re.toString());
                } catch (Exception e) {
                    D2Log.e(TAG, e.toString());
                }
            }
        });

        // bottom buttons
        mBottomButtonsLayout = rootView.findViewById(R.id.history_detail_button_layout);
        // Hidden until enterDeleteMode makes it visible.
        mBottomButtonsLayout.setVisibility(View.GONE);

        mDeleteButton = rootView.findViewById(R.id.history_detail_delete_button);
        mDeleteButton.setOnClickListener(this);

        mCancelButton = rootView.findViewById(R.id.history_detail_cancel_button);
        mCancelButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The loader starts here, after onCreateView, so mAdapter already exists when
        // onLoadFinished swaps the cursor into it.
        super.onActivityCreated(savedInstanceState);
        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        LoaderManager.getInstance(this).initLoader(CALL_LOG_DETAIL_LOADER_ID, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.toolbar_menu, menu);

        // init the delete menu item
        mDeleteMenuItem = menu.findItem(R.id.action_history_delete);
        // The menu resource must give this item a CheckBoxDeleteView action view, or this cast
        // throws.
        mCheckBoxDeleteMenuView = (CheckBoxDeleteView) mDeleteMenuItem.getActionView();
        mCheckBoxDeleteMenuView.setTitle(R.string.toolbar_history_delete_text);
        mCheckBoxDeleteMenuView.setOnCheckedChangeListener(this);
        // set expand listener for menu item
        mDeleteMenuItem.setOnActionExpandListener(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Show the history menu group
        menu.setGroupVisible(R.id.history_menu_group, true);
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        /*
         * Menu is expanded, show all delete checkboxes
         */
        if (item.getItemId() == R.id.action_history_delete) {
            // Delete starts disabled until a row or select-all is checked.
            enterDeleteMode();
            return true;
        }
        return false;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        /*
         * Menu is collapsed, hide delete checkbox
         */
        if (item.getItemId() == R.id.action_history_delete) {
            // Passes false because the item is already collapsing, so there is nothing to collapse
            // again.
            backToNormalMode(false);
            return true;
        }
        return false;
    }

    @Override
    public void onClickCheckedChanged(boolean checked) {
        // Checking enables Delete only if the list has rows; unchecking disables Delete until a
        // row checkbox is clicked.
        mUserClickDeleteAll = checked;

        // Whenever the checkbox changes, we need to update the RecyclerItemViews
        mAdapter.checkedDeleteAllItems(checked);
        // Update the delete button based on the checked status
        if (checked && mAdapter.getItemCount() != 0) {
            mDeleteButton.setEnabled(true);
        } else {
            mDeleteButton.setEnabled(false);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // The limit rides on the sort-order string: page 0 gives "date DESC limit 30" and page 2
        // gives "limit 90".
        String sortOrder = "date" + " DESC"
                + " limit " + (30 + mPage * 30);
        // The number is bound as a selection argument for the LIKE clause, not concatenated into
        // it.
        String[] selectionArgs = {this.mNumber};
        return new CursorLoader(getContext(), EvoxCallLog.Calls.CONTENT_URI, CALL_LOG_DETAIL_PROJECTION,
                "number" + " LIKE ? ", selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The adapter's swapCursor reads the column indexes from the new cursor before handing it
        // to the base adapter.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the old cursor so the adapter stops reading it once the loader resets.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Nothing is deleted until OK is pressed in this dialog, which can't be dismissed by back
        // or outside touch.
        if (id == R.id.history_detail_delete_button) {
            // Delete selected call logs of this contact
            // Show confirmation dialog
            new D2AlertDialog.Builder(getContext())
                    .setTitle(R.string.call_history_delete_dialog_title_text)
                    .setMessage(R.string.call_history_delete_dialog_body_text)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_ok_text,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {

                                    // The flag is read when OK is pressed, which decides which set
                                    // the background thread uses.
                                    if (mUserClickDeleteAll) {
                                        // user want to delete all call logs except the one excluded
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Runs off the main thread with the number and the
                                                // ids the user unchecked, that is, the rows to keep.
                                                CallLogDbHelper.deleteCallLogDetailExcept(
                                                        getContext().getContentResolver(),
                                                        mNumber, mAdapter.getUncheckedItemSet());
                                            }
                                        }).start();
                                    } else {
                                        // user want to delete only the checked call logs
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Only the ids of rows the user explicitly checked
                                                // are passed.
                                                CallLogDbHelper.deleteCallLogDetail(
                                                        getContext().getContentResolver(),
                                                        mAdapter.getCheckedItemSet());
                                            }
                                        }).start();
                                    }
                                    dialog.dismiss();
                                    // Runs right after the thread starts, without waiting for the
                                    // delete to finish.
                                    backToNormalMode(true);
                                }
                            })
                    .setNegativeButton(R.string.dialog_cancel_text,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                    .show();

        } else if (id == R.id.history_detail_cancel_button) {
            // bring back from delete mode
            backToNormalMode(true);
        }
    }

    /**
     * Callers pass true from the buttons so the toolbar item collapses too, and false from the
     * collapse callback, which is already collapsing it.
     */
    private void backToNormalMode(boolean deleteActionCollapsed) {
        // recover status
        mUserClickDeleteAll = false;
        // tell adapter not to delete anymore
        mAdapter.setDeleteMode(false);
        // change view back
        mBottomButtonsLayout.setVisibility(View.GONE);
        // collapse the action view if requested
        if (deleteActionCollapsed) {
            // This fires onMenuItemActionCollapse, which calls backToNormalMode(false) and repeats
            // the same resets once.
            mDeleteMenuItem.collapseActionView();
        }
    }

    /**
     * Called only from the expand callback.
     */
    private void enterDeleteMode() {
        mAdapter.setDeleteMode(true);
        mBottomButtonsLayout.setVisibility(View.VISIBLE);
        mDeleteButton.setEnabled(false);
    }

    /**
     * Runs after the adapter has updated its sets for the clicked row; adapterPos isn't used. With
     * 5 rows in select-all, unchecking 2 leaves 2 in the unchecked set, so select-all is cleared
     * but Delete stays enabled. Unchecking all 5 makes the size equal getItemCount() and disables
     * Delete.
     */
    @Override
    public void onDeleteCheckedChanged(int adapterPos) {
        if (mUserClickDeleteAll) {
            // When deleting all, every item is checked except those in the unchecked set
            Set<Long> itemsToBeDeleted = mAdapter.getUncheckedItemSet();
            // Check if we can update all check box
            if (itemsToBeDeleted.size() == 0) {
                // An empty unchecked set means every row is checked again, so the select-all box
                // is re-checked.
                mCheckBoxDeleteMenuView.onUpdateCheckedStatus(true);
                mDeleteButton.setEnabled(true);
            } else {
                mCheckBoxDeleteMenuView.onUpdateCheckedStatus(false);
                if (itemsToBeDeleted.size() == mAdapter.getItemCount()) {
                    mDeleteButton.setEnabled(false);
                } else {
                    mDeleteButton.setEnabled(true);
                }
            }
        } else {
            // Outside select-all, Delete is enabled exactly when at least one row is checked.
            if (mAdapter.getCheckedItemSet().size() > 0) {
                mDeleteButton.setEnabled(true);
            } else {
                mDeleteButton.setEnabled(false);
            }
        }
    }
}
