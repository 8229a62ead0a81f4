/*
 * A RecyclerView that shows an optional empty view while its adapter reports zero items and hides
 * it otherwise. One observer is moved from the old adapter to the new one in setAdapter, and every
 * change notification it receives re-runs updateView. Setting the adapter or the empty view also
 * re-checks at once. With no adapter set, updateView does nothing, so the empty view keeps
 * whatever visibility it had.
 */
package com.talvono.contacts.ui.shared.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class D2RecyclerView extends RecyclerView {

    private View mEmptyView;

    public D2RecyclerView(@NonNull Context context) {
        super(context);
    }

    public D2RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public D2RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every callback, whether a full change or a range insert, remove, move or change, ends in
     * updateView, so the empty view follows the item count after any notification.
     */
    private final AdapterDataObserver adapterDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            updateView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            super.onItemRangeChanged(positionStart, itemCount, payload);
            updateView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateView();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            updateView();
        }
    };

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // Unregistering first stops a replaced adapter from toggling the empty view later.
            oldAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }
        // Checked immediately because the new adapter may already hold zero items without ever
        // sending a notification.
        updateView();
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateView();
    }

    private void updateView() {
        if (getAdapter() != null) {
            if (getAdapter().getItemCount() == 0) {
                if (mEmptyView != null) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            } else {
                // Hides only a view that is currently VISIBLE, so an empty view set to INVISIBLE
                // elsewhere is left as it is.
                if (mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE) {
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        }
    }
}
