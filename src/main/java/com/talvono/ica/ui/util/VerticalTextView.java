/*
 * A TextView that swaps its measured width and height and draws its layout rotated ninety degrees,
 * in the same way as VerticalChronometer. Bottom vertical gravity makes it read bottom to top; any
 * other gravity reads top to bottom.
 */
package com.talvono.ica.ui.util;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class VerticalTextView extends TextView {
    final int clockwise = 90;
    final int counterClockwise = -90;
    final boolean topDown;

    public VerticalTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        int gravity = getGravity();
        // Only a bottom vertical gravity flips direction; it is rewritten to top, keeping
        // horizontal bits.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = false;
        } else {
            topDown = true;
        }
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Swapped specs in, swapped dimensions out: the unrotated text's height becomes this
        // view's width.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        int thisColor = getCurrentTextColor();
        textPaint.setColor(thisColor);
        // The layout is drawn without super.onDraw, so color and drawable state are copied onto
        // the paint here.
        textPaint.drawableState = getDrawableState();

        canvas.save();

        if (topDown) {
            canvas.translate(getWidth(), 0);
            canvas.rotate(clockwise);
        } else {
            canvas.translate(0, getHeight());
            canvas.rotate(counterClockwise);
        }

        // Padding is applied inside the rotated frame, and restore undoes every transform for
        // later drawing.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }
}
