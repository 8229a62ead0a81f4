/*
 * Keeps DefaultItemAnimator's other animations, but animateAdd finishes each add at once and
 * returns false, so new rows appear without animating.
 */
package com.talvono.contacts.ui.history;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Class implementing {@link androidx.recyclerview.widget.RecyclerView.ItemAnimator} with default
 * run animations
 */
public final class HistoryDetailItemAnimator extends DefaultItemAnimator {

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        dispatchAddFinished(holder);
        return false;
    }
}
