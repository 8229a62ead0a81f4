/*
 * Animates a logo and three dots in a loop. The first layout pass in which the view is visible
 * records each dot's resting x, the view's x and its width. It then runs one AnimatorSet that
 * slides the dots out to the layout width, staggered, while fading the logo out, and a second set
 * that brings them back and fades the logo in. Each set's end listener starts the other.
 * mIsLayoutReady and mIsPendingAnimation defer a start made before layout or while detached,
 * hiding pauses the running set, and detaching stops it but keeps the pending flag.
 */
package com.talvono.shared.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.talvono.shared.R;

public class LoadingView extends LinearLayout
{
    private ImageView mLogo;
    private ImageView mLeftDot;
    private ImageView mCenterDot;
    private ImageView mRightDot;

    /**
     * Resting positions captured by the layout listener; both sets animate from or back to them
     * and stopAnimation restores them, so they stay 0 until that listener has run.
     */
    private float mLeftDotxPos;
    private float mCenterDotxPos;
    private float mRightDotxPos;
    private float mLayoutxPos;

    private AnimatorSet mLeftToCenterSet;
    private AnimatorSet mCenterToRightSet;
    /**
     * Whichever of the two sets is running, so pause and resume act on it; null means nothing is
     * running.
     */
    private AnimatorSet mCurrentAnimatorSet;
    private int mLayoutWidth;

    /**
     * mIsLayoutReady turns true once positions are captured; mIsPendingAnimation marks a run that
     * must start or resume later, on layout, reattach or becoming visible.
     */
    private boolean mIsLayoutReady;
    private boolean mIsPendingAnimation;

    /**
     * Base step in milliseconds; delays and the logo fade are multiples of it, so one set lasts 3
     * * 300 = 900 ms.
     */
    private final int mDuration = 300;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding pauses instead of stopping and marks the run pending, so showing the view again
        // resumes it where it paused rather than rebuilding the sets.
        if (visibility == GONE || visibility == INVISIBLE) {
            if (mCurrentAnimatorSet != null) {
                pauseAnimation();
                mIsPendingAnimation = true;
            }
        } else if (visibility == VISIBLE) {
            if (mIsPendingAnimation) {
                resumeAnimation();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts from scratch, because onDetachedFromWindow has already torn the sets down.
        if (mIsPendingAnimation && mIsLayoutReady) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // stopAnimation clears mIsPendingAnimation, so whether a run was active or pending is read
        // first and written back afterwards for a later reattach.
        boolean wasAnimating = mCurrentAnimatorSet != null || mIsPendingAnimation;
        stopAnimation();
        mIsPendingAnimation = wasAnimating;
        super.onDetachedFromWindow();
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.loading_view, this, true);
        // Initialize variables
        mLogo = view.findViewById(R.id.logo_image_view);
        mLeftDot = view.findViewById(R.id.left_dot);
        mCenterDot = view.findViewById(R.id.center_dot);
        mRightDot = view.findViewById(R.id.right_dot);
        // view is laid out
        LoadingView thisView = this;
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits for a pass in which the view is visible, then removes itself so positions
                // are captured once; getX values are relative to the parent.
                if (thisView.getVisibility() == VISIBLE) {
                    thisView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = thisView.getMeasuredWidth();
                    mLayoutWidth = width;
                    mLayoutxPos = thisView.getX();
                    mLeftDotxPos = mLeftDot.getX();
                    mCenterDotxPos = mCenterDot.getX();
                    mRightDotxPos = mRightDot.getX();
                    mIsLayoutReady = true;
                    if (mIsPendingAnimation) {
                        startAnimation();
                    }
                }
            }
        });
    }

    public void startAnimate() {
        startAnimation();
    }

    public void stopAnimate() {
        stopAnimation();
    }

    /**
     * Outbound set: the right dot leaves after 100 ms, the center after 300 ms and the left after
     * 600 ms, each taking 300 ms to reach x = mLayoutWidth, while the logo fades from 1 to 0
     * between 300 and 900 ms.
     */
    private void centerToRight() {
        ObjectAnimator leftDotAnimator = ObjectAnimator.ofFloat(mLeftDot, "x", mLeftDotxPos, mLayoutWidth);
        leftDotAnimator.setDuration(mDuration);
        leftDotAnimator.setStartDelay(2 * mDuration);
        leftDotAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator centerDotAnimator = ObjectAnimator.ofFloat(mCenterDot, "x", mCenterDotxPos, mLayoutWidth);
        centerDotAnimator.setDuration(mDuration);
        centerDotAnimator.setStartDelay(mDuration);
        centerDotAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator rightDotAnimator = ObjectAnimator.ofFloat(mRightDot, "x", mRightDotxPos, mLayoutWidth);
        rightDotAnimator.setDuration(mDuration);
        rightDotAnimator.setStartDelay(100);
        rightDotAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator logoAnimator = ObjectAnimator.ofFloat(mLogo, "alpha", 1, 0);
        logoAnimator.setDuration(2 * mDuration);
        logoAnimator.setStartDelay(mDuration);

        // Set up animator set
        mCenterToRightSet = new AnimatorSet();
        mCenterToRightSet.playTogether(rightDotAnimator, centerDotAnimator,  leftDotAnimator, logoAnimator);
        mCurrentAnimatorSet = mCenterToRightSet;
        mCenterToRightSet.start();
        // The return set is built on the first end and restarted on later ones;
        // mCurrentAnimatorSet then points at it for pause and resume.
        mCenterToRightSet.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
            }
            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                if (mLeftToCenterSet == null) {
                    leftToCenter();
                } else {
                    mLeftToCenterSet.start();
                }
                mCurrentAnimatorSet = mLeftToCenterSet;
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
     * Return set: each dot moves from mLayoutxPos back to its recorded x with the same 100, 300
     * and 600 ms delays, and the logo fades in over the first 300 ms.
     */
    private void leftToCenter() {
        ObjectAnimator rightDotAnimator = ObjectAnimator.ofFloat(mLeftDot, "x", mLayoutxPos, mLeftDotxPos);
        rightDotAnimator.setDuration(mDuration);
        rightDotAnimator.setStartDelay(2 * mDuration);
        rightDotAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator centerDotAnimator = ObjectAnimator.ofFloat(mCenterDot, "x", mLayoutxPos, mCenterDotxPos);
        centerDotAnimator.setDuration(mDuration);
        centerDotAnimator.setStartDelay(mDuration);
        centerDotAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator leftDotAnimator = ObjectAnimator.ofFloat(mRightDot, "x", mLayoutxPos, mRightDotxPos);
        leftDotAnimator.setDuration(mDuration);
        leftDotAnimator.setStartDelay(100);
        leftDotAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator logoAnimator = ObjectAnimator.ofFloat(mLogo, "alpha", 0, 1);
        logoAnimator.setDuration(mDuration);

        // Set up animator set
        mLeftToCenterSet = new AnimatorSet();
        mLeftToCenterSet.playTogether(logoAnimator, leftDotAnimator, centerDotAnimator, rightDotAnimator);
        mCurrentAnimatorSet = mLeftToCenterSet;
        mLeftToCenterSet.start();
        mLeftToCenterSet.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
            }
            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                // mCenterToRightSet keeps its own end listener, so restarting it continues the
                // loop; it is null after stopAnimation.
                if (mCenterToRightSet != null) {
                    mCenterToRightSet.start();
                    mCurrentAnimatorSet = mCenterToRightSet;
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

    private void startAnimation() {
        if (mIsLayoutReady) {
            // A repeated start tears down the running sets and resets the dots first, so a fresh
            // cycle begins instead of a second one stacking.
            if (mCurrentAnimatorSet != null) {
                stopAnimation();
            }
            centerToRight();
            mIsPendingAnimation = false;
        } else {
            mIsPendingAnimation = true;
        }
    }

    private void stopAnimation() {
        // Listeners are removed before end() because end() fires onAnimationEnd, which would
        // otherwise start the other set.
        if (mLeftToCenterSet != null) {
            mLeftToCenterSet.removeAllListeners();
            if (mLeftToCenterSet.isStarted()) {
                mLeftToCenterSet.end();
                mLeftToCenterSet.cancel();
            }
            mLeftToCenterSet = null;
        }
        if (mCenterToRightSet != null) {
            mCenterToRightSet.removeAllListeners();
            if (mCenterToRightSet.isStarted()) {
                mCenterToRightSet.end();
                mCenterToRightSet.cancel();
            }
            mCenterToRightSet = null;
        }
        mCurrentAnimatorSet = null;
        mIsPendingAnimation = false;
        mLeftDot.setX(mLeftDotxPos);
        mCenterDot.setX(mCenterDotxPos);
        mRightDot.setX(mRightDotxPos);
    }

    private void pauseAnimation() {
        if (mCurrentAnimatorSet != null) {
            mCurrentAnimatorSet.pause();
        }
    }

    private void resumeAnimation() {
        if (mCurrentAnimatorSet != null) {
            mCurrentAnimatorSet.resume();
        }
    }
}
