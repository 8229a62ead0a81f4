/*
 * A Chronometer that measures and draws its text turned a quarter turn. It reads top to bottom by
 * default, or bottom to top when its gravity asks for bottom alignment.
 */
package com.talvono.ica.ui.util;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Chronometer;

public class VerticalChronometer extends Chronometer {
    final int clockwise = 90;
    final int counterClockwise = -90;
    final boolean topDown;

    public VerticalChronometer(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        int gravity = getGravity();
        // Bottom vertical gravity selects bottom-to-top reading and is replaced with top, keeping
        // the horizontal gravity bits.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = false;
        } else {
            topDown = true;
        }
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Measures with the specs swapped and then swaps the result, so the text's horizontal
        // extent becomes the view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the paint must be given the current text color and
        // drawable state before the layout is drawn directly.
        TextPaint textPaint = getPaint();
        int thisColor = getCurrentTextColor();
        textPaint.setColor(thisColor);
        textPaint.drawableState = getDrawableState();

        canvas.save();

        // Clockwise turns about the top-right corner and counterclockwise about the bottom-left,
        // so in both cases the rotated text lands inside the view bounds.
        if (topDown) {
            canvas.translate(getWidth(), 0);
            canvas.rotate(clockwise);
        } else {
            canvas.translate(0, getHeight());
            canvas.rotate(counterClockwise);
        }

        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }
}
