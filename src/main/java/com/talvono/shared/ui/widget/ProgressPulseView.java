/*
 * Bounces three dots up by 5 dp and back in a staggered wave that repeats while the view is
 * visible. The first layout pass in which the view is visible records the resting and raised y,
 * marks layout ready and starts the set, whose end listener restarts it. Hiding or detaching calls
 * stop, which removes that listener before ending the set, and becoming visible builds a new set
 * through start.
 */
package com.talvono.shared.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.talvono.shared.R;

public class ProgressPulseView extends LinearLayout
{
    private ImageView mLeftDot;
    private ImageView mCenterDot;
    private ImageView mRightDot;

    /**
     * Shared by all three dots: the start is read from the left dot only, and the end is that
     * minus the 5 dp lift in pixels.
     */
    private float mDotYStartPos;
    private float mDotYEndPos;
    private AnimatorSet mPulseAnimatorSet;

    private boolean mIsLayoutReady;
    private final int mMoveDp = 5;
    /**
     * One leg in milliseconds; each dot goes up and, through one REVERSE repeat, back down in 2 *
     * 150 = 300 ms.
     */
    private final int mDuration = 150;

    public ProgressPulseView(Context context) {
        this(context, null);
    }

    public ProgressPulseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == GONE || visibility == INVISIBLE) {
            stop();
        } else if (visibility == VISIBLE) {
            // start returns early until positions have been captured, so a visibility change
            // before the first layout has no effect.
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.progress_pulse_view, this, true);
        // Initialize variables
        mLeftDot = view.findViewById(R.id.pulse_left_dot);
        mCenterDot = view.findViewById(R.id.pulse_center_dot);
        mRightDot = view.findViewById(R.id.pulse_right_dot);
        // view is laid out
        ProgressPulseView thisView = this;
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (thisView.getVisibility() == VISIBLE) {
                    thisView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mDotYStartPos = mLeftDot.getY();
                    float moveAmount = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            mMoveDp,
                            getResources().getDisplayMetrics()
                    );
                    // Screen y grows downward, so subtracting lifts the dot; at a density of 2.0
                    // the 5 dp becomes 10 px.
                    mDotYEndPos = mDotYStartPos - moveAmount;
                    mIsLayoutReady = true;
                    start();
                }
            }
        });
    }

    /**
     * set color for progress view
     * @param color tint color applied to the background
     */
    public void setCustomBackgroundTint(int color) {
        // Needs a background drawable on this view, since getBackground() returns null when none
        // is set; SRC_IN keeps the drawable's shape and alpha and replaces its colors.
        Drawable drawable = getBackground();
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    /**
     * start animation
     */
    private void start() {
        if (!mIsLayoutReady) {
            return;
        }
        // Ending any current set first keeps repeated calls, such as a layout start followed by a
        // visibility change, from running two loops.
        stop();

        ObjectAnimator leftDotAnimator = ObjectAnimator.ofFloat(mLeftDot, "y", mDotYStartPos, mDotYEndPos);
        leftDotAnimator.setDuration(mDuration);
        leftDotAnimator.setRepeatCount(1);
        leftDotAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        leftDotAnimator.setStartDelay(2 * mDuration);

        ObjectAnimator centerDotAnimator = ObjectAnimator.ofFloat(mCenterDot, "y", mDotYStartPos, mDotYEndPos);
        centerDotAnimator.setDuration(mDuration);
        centerDotAnimator.setRepeatCount(1);
        centerDotAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        centerDotAnimator.setStartDelay(mDuration);

        ObjectAnimator rightDotAnimator = ObjectAnimator.ofFloat(mRightDot, "y", mDotYStartPos, mDotYEndPos);
        rightDotAnimator.setDuration(mDuration);
        rightDotAnimator.setRepeatCount(1);
        rightDotAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        // The right dot runs from 50 to 350 ms, the center from 150 to 450 ms and the left from
        // 300 to 600 ms, so one cycle lasts 600 ms before the listener restarts it.
        rightDotAnimator.setStartDelay(50);

        // Set up animator set
        mPulseAnimatorSet = new AnimatorSet();
        mPulseAnimatorSet.playTogether(rightDotAnimator, centerDotAnimator, leftDotAnimator);
        mPulseAnimatorSet.start();
        mPulseAnimatorSet.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
            }
            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                if (mPulseAnimatorSet != null) {
                    mPulseAnimatorSet.start();
                }
            }
            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
            }
            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {
            }
        });
    }

    /**
     * stop animation
     */
    private void stop() {
        if (mPulseAnimatorSet != null) {
            // Listeners go first because end() fires onAnimationEnd, which would otherwise start
            // the set again.
            mPulseAnimatorSet.removeAllListeners();
            if (mPulseAnimatorSet.isStarted()) {
                mPulseAnimatorSet.end();
                mPulseAnimatorSet.cancel();
            }
            mPulseAnimatorSet = null;
        }
    }
}
