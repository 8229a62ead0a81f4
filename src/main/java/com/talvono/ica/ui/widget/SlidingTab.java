/*
 * Turns a horizontal drag into an answer-or-decline choice. The widget lays out two equal-width
 * image handles and takes every touch itself. On touch-down it picks the held handle by which half
 * of its width was touched, and on lift it checks how far the touch moved toward the other side.
 * The listener hears each change of grabbed handle and, after a long enough drag, the triggered
 * handle.
 */
package com.talvono.ica.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Two-handle slider for incoming calls: grab the left handle (answer) or the right handle
 * (decline) and drag it across at least a third of the widget to trigger it.
 */
public class SlidingTab extends LinearLayout {

    /** Handle values reported to the listener; 0 means no handle is grabbed. */
    public static final int NO_HANDLE = 0;
    public static final int LEFT_HANDLE = 1;
    public static final int RIGHT_HANDLE = 2;

    public interface OnTriggerListener {
        void onTrigger(View v, int whichHandle);

        void onGrabbedStateChange(View v, int grabbedState);
    }

    private final ImageView mLeftTab;
    private final ImageView mRightTab;
    private OnTriggerListener mOnTriggerListener;
    private int mGrabbedState = NO_HANDLE;
    private float mDownX;

    public SlidingTab(Context context) {
        this(context, null);
    }

    public SlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mLeftTab = new ImageView(context);
        mRightTab = new ImageView(context);
        // Zero width with weight 1 gives each handle half of the widget, which matches the
        // half-width split used on touch-down.
        LayoutParams left = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        left.gravity = Gravity.START;
        addView(mLeftTab, left);
        addView(mRightTab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setLeftTabResources(int iconId, int targetId, int barId, int tabId) {
        mLeftTab.setImageResource(iconId);
        mLeftTab.setBackgroundResource(tabId);
    }

    public void setRightTabResources(int iconId, int targetId, int barId, int tabId) {
        mRightTab.setImageResource(iconId);
        mRightTab.setBackgroundResource(tabId);
    }

    public void setLeftHintText(int resId) {
        mLeftTab.setContentDescription(getContext().getString(resId));
    }

    public void setRightHintText(int resId) {
        mRightTab.setContentDescription(getContext().getString(resId));
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        mOnTriggerListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true keeps every gesture away from the two ImageViews, so onTouchEvent sees
        // the whole drag from down to up.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                // A touch left of the midpoint grabs the left handle and anything else grabs the
                // right one; on a widget 900 pixels wide, a touch at x=100 grabs LEFT_HANDLE.
                setGrabbedState(mDownX < getWidth() / 2f ? LEFT_HANDLE : RIGHT_HANDLE);
                return true;
            case MotionEvent.ACTION_UP: {
                // The handle is read before setGrabbedState resets it to NO_HANDLE.
                int handle = mGrabbedState;
                float moved = event.getX() - mDownX;
                setGrabbedState(NO_HANDLE);
                // The left handle must move right, and the right handle left, by more than a third
                // of the width. With width 900, down at 100 and up at 450, moved is 350, which is
                // more than 300, so LEFT_HANDLE triggers; up at 350 (moved 250) triggers nothing.
                boolean dragged = (handle == LEFT_HANDLE) ? moved > getWidth() / 3f : -moved > getWidth() / 3f;
                if (dragged && mOnTriggerListener != null) {
                    mOnTriggerListener.onTrigger(this, handle);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                setGrabbedState(NO_HANDLE);
                return true;
            default:
                return true;
        }
    }

    private void setGrabbedState(int state) {
        // Only real changes reach the listener, so a cancel with nothing held reports nothing.
        if (state != mGrabbedState) {
            mGrabbedState = state;
            if (mOnTriggerListener != null) {
                mOnTriggerListener.onGrabbedStateChange(this, state);
            }
        }
    }
}
