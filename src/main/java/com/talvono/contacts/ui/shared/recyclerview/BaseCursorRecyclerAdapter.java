/*
 * Adapts a database Cursor to a RecyclerView: it moves the cursor to each position before binding
 * and uses the row's _ID column as the stable item id. Subclasses bind rows through the
 * three-argument onBindViewHolder, and replace data through swapCursor, which hands the old cursor
 * back to the caller, or changeCursor, which closes it. The adapter also tracks at most one
 * expanded per-row menu by item id, with a weak reference to its view, and animates that view's
 * height between 0 and mMenuViewHeight. A delete mode keeps checked and unchecked id sets, which
 * are cleared when delete mode ends or when delete-all is toggled.
 */
package com.talvono.contacts.ui.shared.recyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseCursorRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    private Cursor mCursor;
    /**
     * True exactly when mCursor is non-null; binding, ids and item count all check it before
     * touching the cursor.
     */
    private boolean mDataValid;
    /**
     * Index of the _ID column, or -1 when there is no cursor; getColumnIndexOrThrow throws
     * IllegalArgumentException if the cursor lacks that column.
     */
    private int mRowIdColumnIndex;

    private RecyclerView mRecyclerView;
    /**
     * Id of the row whose menu is expanded, or NO_MENU_SHOWN_ID (-1); getItemId also returns -1
     * when it cannot read an id.
     */
    protected long mShownMenuId = NO_MENU_SHOWN_ID;
    protected int mMenuViewHeight;
    protected boolean mIsLastItem;
    protected boolean mIsDeleteMode;
    protected boolean mUserClickDeleteAll;
    protected Set<Long> mCheckedItemSet;
    protected Set<Long> mUncheckedItemSet;
    /**
     * Held weakly so the adapter does not keep a row view alive; get() may return null once the
     * view is collected.
     */
    protected WeakReference<View> mShownMenuView;
    protected WeakReference<ImageView> mShownSpeakerView;
    protected static final int NO_MENU_SHOWN_ID = -1;

    public BaseCursorRecyclerAdapter(Context context, Cursor cursor) {
        mCheckedItemSet = new HashSet<>();
        mUncheckedItemSet = new HashSet<>();
        mIsDeleteMode = false;
        init(cursor);
        mContext = context;
    }

    private void init(Cursor c) {
        mCursor = c;
        mDataValid = c != null;
        mRowIdColumnIndex = mDataValid ? mCursor.getColumnIndexOrThrow(
                BaseColumns._ID) : -1;
        // Stable ids let RecyclerView match rows by their _ID across the notifyDataSetChanged
        // calls used throughout this adapter.
        setHasStableIds(true);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        // If cursor is not valid, throw an exception
        if (!mDataValid) {
            // Final so every bind goes through this check; the subclass always receives a cursor
            // already positioned on the requested row.
            throw new IllegalStateException("Data is not valid for binding view holder");
        } else if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("Cannot move cursor to position: " + position);
        } else onBindViewHolder(holder, mCursor, position);
    }

    public abstract void onBindViewHolder(
            VH holder, Cursor cursor, int position);

    @Override
    public long getItemId(int position) {
        // Returns -1 when there is no valid cursor, the position cannot be reached, or the cursor
        // has been closed.
        if (hasStableIds() && mDataValid && mCursor != null) {
            if (mCursor.moveToPosition(position) && !mCursor.isClosed())
                return mCursor.getLong(mRowIdColumnIndex);
            else return -1;
        } else return -1;
    }

    @Override
    public int getItemCount() {
        // With no cursor the list is reported empty rather than failing.
        if (mDataValid && mCursor != null) return mCursor.getCount();
        else return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so the height animation can scroll to the last row; cleared on detach so the
        // adapter does not hold the view.
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        // Unlike swapCursor, this takes ownership of the old cursor and closes it.
        if (old != null) old.close();
    }

    public Cursor swapCursor(Cursor newCursor) {
        // Passing the current cursor returns null without notifying, so changeCursor will not
        // close the cursor that is still in use.
        if (newCursor == mCursor) return null;
        // New cursor
        Cursor oldCursor = mCursor;
        mCursor = newCursor;
        if (newCursor != null) {
            mRowIdColumnIndex = newCursor.getColumnIndexOrThrow(BaseColumns._ID);
            mDataValid = true;
            // notify the observers about the new cursor
            notifyDataSetChanged();
        } else {
            mRowIdColumnIndex = -1;
            mDataValid = false;
            // There is no notifyDataSetInvalidated() method in RecyclerView.Adapter
            notifyDataSetChanged();
        }
        return oldCursor;
    }

    /**
     * Returns the cursor's string representation, or an empty String if the cursor is null.
     *
     * @param cursor The cursor to convert.
     * @return A non-null CharSequence.
     */
    public CharSequence convertToString(Cursor cursor) {
        return cursor == null ? "" : cursor.toString();
    }

    /**
     * Over 300 ms each frame writes the animated value into the view's layout height and requests
     * layout; when mIsLastItem is set it also keeps the list scrolled to its final row, so a
     * growing menu on the last row stays visible.
     */
    protected void menuExpandCollapseAnimation(final View view, int startingSize, int destSize) {
        ValueAnimator heightAnimation = ValueAnimator.ofInt(startingSize, destSize);
        heightAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = val;
                view.requestLayout();
                // scroll to the bottom if it's the last item in the list
                if (mIsLastItem && (mRecyclerView != null))
                    mRecyclerView.scrollToPosition(getItemCount() - 1);
            }
        });
        heightAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        heightAnimation.setDuration(300);
        heightAnimation.start();
    }

    /**
     * Collapses the remembered menu at once, without animation, then forgets both its view and its
     * id.
     */
    protected void hideMenuView() {
        // check if previous item's menu is shown and hide/collapse it
        if (mShownMenuView != null) {
            View prevMenuView = mShownMenuView.get();
            if (prevMenuView != null) {
                ViewGroup.LayoutParams layoutParams = prevMenuView.getLayoutParams();
                layoutParams.height = 0;
                prevMenuView.setLayoutParams(layoutParams);
            }
            mShownMenuView.clear();
        }
        mShownMenuId = NO_MENU_SHOWN_ID;
    }

    /**
     * Toggles a row's menu by item id; for example, tapping row id 7 while 7 is open collapses it,
     * while tapping id 9 while 7 is open collapses 7 (if its view still exists with non-zero
     * height) and expands 9.
     */
    protected void showHideMenu(int position, View currentMenuView) {

        // Compared by id rather than position so that mIsLastItem drives the scrolling in
        // menuExpandCollapseAnimation.
        long lastItemId = getItemId(getItemCount() - 1);
        long currItemId = getItemId(position);
        // scroll to the bottom if it's the last item in the list
        if (currItemId == lastItemId) mIsLastItem = true;
        else mIsLastItem = false;

        // check if we are trying to show the same menu
        if (mShownMenuId == currItemId) {
            // reset previous menu ID & view
            mShownMenuId = NO_MENU_SHOWN_ID;
            if (mShownMenuView != null) mShownMenuView.clear();
            // hide selected item's menu
            menuExpandCollapseAnimation(currentMenuView, mMenuViewHeight, 0);
            return;
        }

        // check if previous item's menu is shown and hide/collapse it
        if (mShownMenuId != NO_MENU_SHOWN_ID) {
            if (mShownMenuView != null) {
                View prevMenuView = mShownMenuView.get();
                if (prevMenuView != null && prevMenuView.getHeight() != 0) {
                    menuExpandCollapseAnimation(prevMenuView, mMenuViewHeight, 0);
                }
            }
        }
        // set current showing menu ID & view
        mShownMenuId = currItemId;
        mShownMenuView = new WeakReference<>(currentMenuView);
        // show current item's menu
        menuExpandCollapseAnimation(currentMenuView, 0, mMenuViewHeight);

    }

    /**
     * Entering delete mode collapses any open menu; leaving it discards both selection sets and
     * the delete-all flag; either way every row is rebound to reflect the mode.
     */
    public void setDeleteMode(boolean isDeleteMode) {
        mIsDeleteMode = isDeleteMode;
        if (mIsDeleteMode) hideMenuView();
        else {
            // exiting delete mode, clear data
            mCheckedItemSet.clear();
            mUncheckedItemSet.clear();
            mUserClickDeleteAll = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Both sets are emptied whenever the delete-all choice changes, so per-item selections start
     * over from the new flag.
     */
    public void checkedDeleteAllItems(boolean isClickDeleteAll) {
        mUserClickDeleteAll = isClickDeleteAll;
        // clear checked & unchecked set
        mCheckedItemSet.clear();
        mUncheckedItemSet.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns a copy, so callers cannot alter the adapter's internal set.
     */
    public Set<Long> getCheckedItemSet() {
        HashSet<Long> checkedSet = new HashSet<>();
        checkedSet.addAll(mCheckedItemSet);
        return checkedSet;
    }

    public Set<Long> getUncheckedItemSet() {
        HashSet<Long> uncheckedSet = new HashSet<>();
        uncheckedSet.addAll(mUncheckedItemSet);
        return uncheckedSet;
    }
}
