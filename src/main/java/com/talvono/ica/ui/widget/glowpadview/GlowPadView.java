/*
 * Draws three target circles and maps where a touch is lifted to one of three target indices. A
 * touch-down marks the pad grabbed so the circles show. On lift the listener hears, in order:
 * release, no handle, a target chosen from the lift position, then onFinishFinalAnimation. A
 * cancel reports release and no handle but no target. With no listener set, touches get plain View
 * handling.
 */
package com.talvono.ica.ui.widget.glowpadview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Incoming-call target pad: the width is split into one slot per target (0 answer, 1 answer as
 * audio, 2 decline); touching down grabs the handle and lifting over a slot triggers that target.
 */
public class GlowPadView extends View {

    public interface OnTriggerListener {
        int NO_HANDLE = 0;
        int CENTER_HANDLE = 1;

        void onGrabbed(View v, int handle);

        void onReleased(View v, int handle);

        void onTrigger(View v, int target);

        void onGrabbedStateChange(View v, int handle);

        void onFinishFinalAnimation();
    }

    private static final int TARGET_COUNT = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTriggerListener mOnTriggerListener;
    private boolean mShowTargetsOnIdle;
    private boolean mGrabbed;

    public GlowPadView(Context context) {
        this(context, null);
    }

    public GlowPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xFFFFFFFF);
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        mOnTriggerListener = listener;
    }

    public void setShowTargetsOnIdle(boolean show) {
        mShowTargetsOnIdle = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn while idle unless setShowTargetsOnIdle(true) was called; the
        // invalidate() calls on grab and release redraw the pad.
        if (!mShowTargetsOnIdle && !mGrabbed) {
            return;
        }
        float slot = getWidth() / (float) TARGET_COUNT;
        // Each circle is centred in its slot with a radius of a third of the smaller of slot width
        // and height, so circles never overlap. For example, width 600 and height 150 give slots
        // of 200 and a radius of 50.
        float radius = Math.min(slot, getHeight()) / 3f;
        for (int i = 0; i < TARGET_COUNT; i++) {
            canvas.drawCircle(slot * i + slot / 2f, getHeight() / 2f, radius, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnTriggerListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mGrabbed = true;
                mOnTriggerListener.onGrabbed(this, OnTriggerListener.CENTER_HANDLE);
                mOnTriggerListener.onGrabbedStateChange(this, OnTriggerListener.CENTER_HANDLE);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP: {
                mGrabbed = false;
                mOnTriggerListener.onReleased(this, OnTriggerListener.CENTER_HANDLE);
                mOnTriggerListener.onGrabbedStateChange(this, OnTriggerListener.NO_HANDLE);
                // Each third of the width is one target: with width 600, a lift at x=450 gives
                // 1350/600=2.25, truncated to 2. Math.max(1, ...) keeps the divisor non-zero
                // before layout. The clamp maps a lift dragged past either edge to 0 or 2, so
                // every lift triggers some target.
                int target = (int) (event.getX() * TARGET_COUNT / Math.max(1, getWidth()));
                mOnTriggerListener.onTrigger(this, Math.max(0, Math.min(TARGET_COUNT - 1, target)));
                mOnTriggerListener.onFinishFinalAnimation();
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                mGrabbed = false;
                mOnTriggerListener.onReleased(this, OnTriggerListener.CENTER_HANDLE);
                mOnTriggerListener.onGrabbedStateChange(this, OnTriggerListener.NO_HANDLE);
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
