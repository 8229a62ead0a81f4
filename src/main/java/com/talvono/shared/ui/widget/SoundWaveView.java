/*
 * Draws two overlapping filled sine waves and scrolls them sideways. On each non-zero size change
 * the waves are rendered into a bitmap the size of the view and set as a horizontally repeating
 * shader; the animator drives waveMoveRatio from 0 to 1 every 2 seconds and onDraw shifts the
 * shader by that fraction of the width. startAnimation shows the view and starts the animator, and
 * hiding the view ends it.
 */
package com.talvono.shared.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.talvono.shared.R;

public class SoundWaveView extends View
{
    private ObjectAnimator mWaveAnimator;
    private Matrix mShaderMatrix;
    private Paint mViewPaint;
    private BitmapShader mWaveShader;
    private float mWaveMoveRatio;

    public SoundWaveView(Context context) {
        this(context, null);
    }

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Before the first startAnimation there is no animator, so visibility changes do nothing;
        // stopAnimation relies on the non-visible branch to end it.
        if (mWaveAnimator != null) {
            if(visibility == VISIBLE) {
                mWaveAnimator.start();
            } else {
                if (mWaveAnimator.isRunning()) {
                    mWaveAnimator.end();
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bitmap.createBitmap throws for a zero width or height, so the shader is built only once
        // the view has a real size.
        if (w > 0 && h > 0) {
            createWaveShader();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mWaveShader == null) {
            mViewPaint.setShader(null);
        } else {
            // Because the shader repeats horizontally, a shift of 1.0 * width looks the same as 0,
            // so the endless 0 to 1 loop scrolls without a jump.
            mShaderMatrix.setTranslate(mWaveMoveRatio * getWidth(), 0);
            mWaveShader.setLocalMatrix(mShaderMatrix);
            canvas.drawRect(0, 0, getWidth(), getHeight(), mViewPaint);
        }
    }

    public void startAnimation() {
        if (mWaveAnimator == null) {
            mWaveAnimator = new ObjectAnimator();
            mWaveAnimator = ObjectAnimator.ofFloat(this, "waveMoveRatio", 0.0f, 1.0f);
            mWaveAnimator.setDuration(2000);
            mWaveAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mWaveAnimator.setInterpolator(new LinearInterpolator());
        }
        // If the view was hidden, this already starts the animator through onVisibilityChanged;
        // the isStarted check keeps it from being restarted.
        setVisibility(VISIBLE);
        if (!mWaveAnimator.isStarted()) {
            mWaveAnimator.start();
        }
    }

    public void stopAnimation() {
        setVisibility(GONE);
    }

    @Keep
    public float getWaveMoveRatio() {
        return mWaveMoveRatio;
    }

    @Keep
    public void setWaveMoveRatio(float waveMoveRatio) {
        if (mWaveMoveRatio != waveMoveRatio) {
            mWaveMoveRatio = waveMoveRatio;
            invalidate();
        }
    }

    private void init() {
        mShaderMatrix = new Matrix();
        mViewPaint = new Paint();
        mViewPaint.setAntiAlias(true);
    }

    private void createWaveShader() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        double zero = 2 * Math.PI;
        int yOffset = viewHeight / 2;
        // One sine period spans the width, centered at half the height with that as amplitude; in
        // a 100 x 40 view, x = 25 gives 20 * sin(π/2) + 20 = 40, an empty column, and x = 75 gives
        // 0, a full one.
        double xOffset = zero / viewWidth;
        int waveColor = ContextCompat.getColor(getContext(), R.color.soundWaveColor);
        Bitmap wave = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas waveCanvas = new Canvas(wave);
        Paint wavePaint = new Paint();
        wavePaint.setStrokeWidth(1.5f);
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(waveColor);

        float[] waveYValues = new float[viewWidth + 1];
        // Each column is a vertical line from the curve to below the bottom, filling the area
        // under the wave; the array holds samples for x = 0 through width.
        for (int beginX = 0; beginX < viewWidth + 1; beginX++) {
            float beginY = (float) (yOffset * Math.sin(xOffset * beginX)) + yOffset;
            waveCanvas.drawLine(
                    beginX,
                    beginY,
                    beginX,
                    viewHeight + 1,
                    wavePaint
            );
            waveYValues[beginX] = beginY;
        }

        // second wave, shifted by half the width
        int offset = viewWidth / 2;
        for(int beginX = 0; beginX < viewWidth + 1; beginX++) {
            // Reuses the first wave's samples half a width ahead, wrapping at width + 1; with
            // width 100, x = 60 reads sample 110 % 101 = 9.
            int ghostIndex = (beginX + offset) % (viewWidth + 1);
            float ghostBeginY = waveYValues[ghostIndex];
            waveCanvas.drawLine(
                    beginX,
                    ghostBeginY,
                    beginX,
                    viewHeight + 1,
                    wavePaint
            );
        }

        mWaveShader = new BitmapShader(wave, BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.CLAMP);
        mViewPaint.setShader(mWaveShader);
    }
}
