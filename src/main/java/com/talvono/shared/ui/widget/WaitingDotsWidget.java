/*
 * Draws three filled circles in a row that shrink and grow in a staggered, repeating wave as a
 * waiting indicator. The view reads dot size and colour from styled attributes, builds a private
 * drawable, and passes its drawing and start/stop calls to that drawable. The drawable holds three
 * endless ValueAnimators. Their update listeners write each dot's scale into a shared array and
 * redraw the view, and each draw pass reads that array. Animation follows the window: detaching
 * stops the animators and remembers whether they were running, so the next attach starts them
 * again.
 */
package com.talvono.shared.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.talvono.shared.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WaitingDotsWidget extends View {
    /**
     * Created in init and assigned nowhere else, so the other methods use it without a null check.
     */
    private WaitingDotsDrawable mWaitingDotsDrawable;
    /**
     * Pixel size from the dotWidth and dotHeight attributes, 8 by default. It is only used as the
     * content size in onMeasure.
     */
    private int mDotWidth, mDotHeight;
    private int mDotColor;
    /**
     * Set on detach when the dots were running and cleared on the next attach, so the animation
     * resumes after reattaching. It starts false, so a new view stays still until startAnimate is
     * called.
     */
    private boolean mAnimateOnAttach;

    public WaitingDotsWidget(Context context) {
        super(context);
        init(context, null, 0, R.style.WaitingDotsWidget);
    }

    public WaitingDotsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, R.style.WaitingDotsWidget);
    }

    public WaitingDotsWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, R.style.WaitingDotsWidget);
    }

    public WaitingDotsWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, R.style.WaitingDotsWidget);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The extra save level keeps the drawable's per-dot translate and scale away from anything
        // drawn later on this canvas.
        canvas.save();
        mWaitingDotsDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding the view stops the animators. Becoming VISIBLE again does not restart them here,
        // so startAnimate must be called to resume.
        if (visibility == GONE || visibility == INVISIBLE) {
            stopAnimate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAnimateOnAttach) {
            // The flag is cleared before starting, so one detach leads to one restart.
            mAnimateOnAttach = false;
            startAnimate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // isRunning is read before stopping, because stopAnimate ends the animators and isRunning
        // would then report false.
        mAnimateOnAttach = mWaitingDotsDrawable.isRunning();
        stopAnimate();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted content size is one dot's width and height plus padding. For example,
        // dotWidth 8 with 4 px padding on each side asks for 16 px. resolveSizeAndState then gives
        // way to an EXACTLY spec and caps the size at an AT_MOST spec.
        int dw = mDotWidth;
        int dh = mDotHeight;

        // Passes the current drawable state to the drawable when it is stateful. The measured size
        // does not depend on this step.
        updateDrawableState();

        dw += getPaddingLeft() + getPaddingRight();
        dh += getPaddingTop() + getPaddingBottom();

        int measuredWidth = resolveSizeAndState(dw, widthMeasureSpec, 0);
        int measuredHeight = resolveSizeAndState(dh, heightMeasureSpec, 0);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private void init(Context context, AttributeSet attrs, final int defStyle, int defStyleRes) {
        final Resources.Theme theme = context.getTheme();
        // Values come from the XML attribute set first, then the default style attribute, then the
        // widget's own style resource. The fixed fallbacks below apply last.
        final TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.WaitingDotsWidget, defStyle, defStyleRes);

        try {
            // Falls back to 8 pixels and white when neither the layout nor the style sets a value.
            mDotWidth = a.getDimensionPixelSize(R.styleable.WaitingDotsWidget_dotWidth, 8);
            mDotHeight = a.getDimensionPixelSize(R.styleable.WaitingDotsWidget_dotHeight, 8);
            mDotColor = a.getColor(R.styleable.WaitingDotsWidget_dotColor, Color.WHITE);

            mWaitingDotsDrawable = new WaitingDotsDrawable();
            mWaitingDotsDrawable.setColor(mDotColor);
            // Making the view the drawable's callback lets invalidateSelf in start redraw this
            // widget.
            mWaitingDotsDrawable.setCallback(this);
            postInvalidate();
        } finally {
            // This sits in finally so the TypedArray is recycled even if reading an attribute
            // throws.
            a.recycle();
        }
    }

    private void updateDrawableState() {
        final int[] state = getDrawableState();
        if (mWaitingDotsDrawable!= null && mWaitingDotsDrawable.isStateful()) {
            mWaitingDotsDrawable.setState(state);
        }
    }

    /**
     * Does nothing when the dots are already running, because the drawable's start checks
     * isRunning first.
     */
    public void startAnimate() {
        mWaitingDotsDrawable.start();
    }

    /**
     * Ends only animators that have started and removes their listeners. The next start adds the
     * listeners back from the stored map.
     */
    public void stopAnimate() {
        mWaitingDotsDrawable.stop();
    }

    //---------------------------------------------------------------- WaitingDotsDrawable inner class
    private class WaitingDotsDrawable extends Drawable implements Animatable {
        /**
         * The resting scale for every dot, so all three circles draw at full radius until the
         * first animation update.
         */
        private static final float SCALE = 1f;
        private int alpha = 255;
        private Paint mPaint;
        /**
         * One scale per dot, indexed 0 to 2 from left to right. The animator listeners write it
         * and drawDots reads it.
         */
        private float[] scaleFloats = new float[]{SCALE, SCALE, SCALE};
        private ArrayList<ValueAnimator> mAnimators;
        /**
         * Keeps each animator's listener so start can add it again, because stopAnimators removes
         * all update listeners.
         */
        private HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> mUpdateListeners = new HashMap<>();

        public WaitingDotsDrawable() {
            mPaint = new Paint();
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            // The animators are built once here. Their listeners are stored in the map but not yet
            // attached, so nothing runs until start.
            mAnimators = createAnimators();
        }

        @Override
        public void start() {
            // Returning early keeps a second start from restarting the animators and replaying
            // their delays.
            if (mAnimators == null || isRunning()) {
                return;
            }

            startAnimators();
            invalidateSelf();
        }

        @Override
        public void stop() {
            stopAnimators();
        }

        @Override
        public boolean isRunning() {
            // Reports only the first animator's state, because the loop returns on its first pass.
            // An empty list falls through to false. All three animators are started and stopped
            // together.
            for (ValueAnimator valueAnimator : mAnimators) {
                return valueAnimator.isRunning();
            }
            return false;
        }

        @Override
        public void draw(Canvas canvas) {
            drawDots(canvas, mPaint);
        }

        @Override
        public void setAlpha(int i) {
            alpha = i;
        }

        @Override
        public int getAlpha() {
            return alpha;
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }

        public void setColor(int color) {
            mPaint.setColor(color);
        }

        public int getColor() {
            return mPaint.getColor();
        }

        private ArrayList<ValueAnimator> createAnimators() {
            ArrayList<ValueAnimator> animators = new ArrayList<>();
            // Start delays in milliseconds that put the dots 120 ms apart, which makes the
            // left-to-right wave.
            final int[] delays = new int[]{120, 240, 360};

            for (int i = 0; i < 3; i++) {
                // A final copy of the loop variable, because the anonymous listener can only
                // capture an effectively final value.
                final int index = i;

                // Each cycle scales a dot from full size down to 0.3 and back over 750 ms. A
                // repeat count of -1 is ValueAnimator.INFINITE, so it loops until ended.
                ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
                scaleAnim.setDuration(750);
                scaleAnim.setRepeatCount(-1);
                scaleAnim.setStartDelay(delays[i]);
                addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // postInvalidate here is the enclosing view's method, because Drawable has
                        // none, so each update redraws the widget.
                        scaleFloats[index] = (float) valueAnimator.getAnimatedValue();
                        postInvalidate();
                    }
                });
                animators.add(scaleAnim);
            }
            return animators;
        }

        private void startAnimators() {
            for (int i = 0; i < mAnimators.size(); i++) {
                ValueAnimator animator = mAnimators.get(i);
                ValueAnimator.AnimatorUpdateListener updateListener = mUpdateListeners.get(animator);
                if (updateListener != null) {
                    // The stored listener is added back before starting, because an earlier stop
                    // removed it. Without this, the scales would stop changing after a restart.
                    animator.addUpdateListener(updateListener);
                }
                animator.start();
            }
        }

        private void stopAnimators() {
            if (mAnimators != null) {
                for (ValueAnimator animator : mAnimators) {
                    // Skips animators that were never started.
                    if (animator != null && animator.isStarted()) {
                        animator.removeAllUpdateListeners();
                        animator.end();
                    }
                }
            }
        }

        void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener updateListener) {
            mUpdateListeners.put(animator, updateListener);
        }

        private void drawDots(Canvas canvas, Paint paint) {
            // Width and height are the enclosing view's, not the drawable's bounds. The smaller
            // side limits the dot radius.
            int dimension = Math.min(getWidth(), getHeight());
            int padding = 15;
            // Three diameters and two 15 px gaps fill the smaller side. For a 200 by 60 view, the
            // radius is (60 - 30) / 6 = 5.
            float radius = (dimension - 2 * padding) / 6f;
            // Distance between the centers of the outer dots, so the middle dot sits at the center
            float dotsWidth = radius * 2 * 2 + padding * 2;
            // With width 200 and radius 5, dotsWidth is 50 and startPos is 75, so the centres fall
            // at 75, 100 and 125 and the middle dot sits at the view centre. getWidth() / 2 uses
            // integer division.
            float startPos = getWidth() / 2 - dotsWidth / 2;
            float startY = getHeight() / 2;

            for (int i = 0; i < 3; i++) {
                canvas.save();
                // Each step moves right by one diameter plus one padding.
                float transX = startPos + radius * 2 * i + i * padding;
                canvas.translate(transX, startY);
                float scale = scaleFloats[i];
                // Scaling about the translated origin shrinks each circle around its own centre
                // rather than toward the canvas corner.
                canvas.scale(scale, scale);
                canvas.drawCircle(0, 0, radius, paint);
                canvas.restore();
            }
        }
    }
}
