/*
 * RecyclerView subclass that never consumes touches sent to its own onTouchEvent, leaving them for
 * the parent, while child views such as the pickup buttons still receive touches dispatched to
 * them.
 */
package com.talvono.ica.pickup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class PickupRecyclerView extends RecyclerView {

    public PickupRecyclerView(final Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this constructor when the view is declared in XML.
     */
    public PickupRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PickupRecyclerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Do not consume touch events.
        return false;
    }

}
