/*
 * Drives paged loading from scroll events: each scroll compares the layout manager's item count
 * with the count recorded after the last load. Once a requested page has arrived, the list holds
 * only full pages and the last visible item is within mVisibleThreshold of the end, it increments
 * the page and calls onLoadMore. mLoading then blocks further requests until the item count grows.
 * It also records the first and last visible positions for callers.
 */
package com.talvono.contacts.ui.shared.recyclerview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Class used for infinite scrolling so we only need to load a set amount of data in the
 * recycler view at a single time.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    // Number of items loaded per page
    public static final int mOffset = 30;
    /**
     * How many items from the end the last visible position must reach before the next page is
     * requested.
     */
    private int mVisibleThreshold = 5;
    private int mStartingPageIndex = 0;

    private int mPreviousTotalItemCount = 0;
    /**
     * Starts true so the first growth of the item count is taken as the initial data arriving.
     */
    private boolean mLoading = true;
    private int mCurrentPage = 0;
    protected LinearLayoutManager mLayoutManager;

    private int mFirstVisibleItemPosition = 0;
    private int mLastVisibleItemPosition = 0;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    public void setVisibleThreshold(int visibleThreshold) {
        this.mVisibleThreshold = visibleThreshold;
    }

    public void setStartingPageIndex(int startingPageIndex) {
        this.mStartingPageIndex = startingPageIndex;
    }

    public void resetState() {
        // Call this when the list's data is replaced, so paging restarts from the starting page
        // and waits for new items.
        this.mCurrentPage = this.mStartingPageIndex;
        this.mPreviousTotalItemCount = 0;
        this.mLoading = true;
    }

    public int getFirstVisibleItemPosition() {
        return mFirstVisibleItemPosition;
    }

    public int getLastVisibleItemPosition() {
        return mLastVisibleItemPosition;
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int scrollState) {
        // Refreshes the visible positions once scrolling settles.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            mFirstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
            mLastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
        }
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        mFirstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        mLastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
        int totalItemCount = mLayoutManager.getItemCount();

        // A shrinking count means the data was reset, so paging restarts; with zero items it waits
        // for data before loading again.
        if (totalItemCount < mPreviousTotalItemCount) {
            this.mPreviousTotalItemCount = totalItemCount;
            this.mCurrentPage = this.mStartingPageIndex;
            if (totalItemCount == 0) this.mLoading = true;
        }

        // Growth while loading means the requested page has arrived, which unblocks the next
        // request.
        if (totalItemCount > mPreviousTotalItemCount && mLoading) {
            mPreviousTotalItemCount = totalItemCount;
            mLoading = false;
        }

        // Example with offset 30 and threshold 5: on page 0 with 30 items, 0*30+30 = 30 <= 30, and
        // a last visible position of 26 gives 31 > 30, so page 1 loads; if that page adds only 25
        // items (55 total), 1*30+30 = 60 > 55 and no further pages are requested.
        if (!mLoading && (mCurrentPage * mOffset) + mOffset <= totalItemCount
                && (mLastVisibleItemPosition + mVisibleThreshold) > totalItemCount) {
            mCurrentPage++;
            onLoadMore(mCurrentPage, totalItemCount, view);
            mLoading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
