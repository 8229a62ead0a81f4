/*
 * A compound control that inflates a ButtonText and a ProgressPulseView into itself and shows one
 * or the other. startProgress and stopProgress swap their visibility. startCountDown disables the
 * inner button and shows the remaining ticks as its label, then restores the saved label when the
 * timer ends or is stopped. Clicks on the inner button reach the listener given to
 * setOnClickListener, with this container passed as the clicked view. init runs only from the
 * two-argument constructor and applies the tint, text and enabled attributes from XML.
 */
package com.talvono.contacts.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.talvono.contacts.R;
import com.talvono.shared.ui.widget.ProgressPulseView;

public class ButtonWithProgress extends FrameLayout implements View.OnClickListener {
    private ButtonText                 mButtonWithText;
    private ProgressPulseView          mProgressPulseView;
    private OnClickListener            mOnClickListener;
    private CountDownTimer             mCountDownTimer;
    /**
     * Holds the button label from before a countdown, so onFinish and stopCountDown can put it
     * back.
     */
    private String                     mCachedText;

    public ButtonWithProgress(final Context context) {
        super(context);
    }

    public ButtonWithProgress(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void setOnClickListener(final OnClickListener listener) {
        mOnClickListener = listener;
        // The container registers itself on the inner button, and onClick forwards to the stored
        // listener.
        mButtonWithText.setOnClickListener(this);
    }

    private void init(final Context context, final AttributeSet attrs) {
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.confirm_button_layout, this, true);
        mButtonWithText = view.findViewById(R.id.button_text);
        mProgressPulseView = view.findViewById(R.id.pulse_view);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ViewBackgroundHelper);
        if (typedArray != null) {
            final int attrCount = typedArray.getIndexCount();
            for (int i = 0; i < attrCount; ++i) {
                final int attr = typedArray.getIndex(i);
                if (attr == R.styleable.ViewBackgroundHelper_backgroundTint) {
                    final ColorStateList colorStateList = typedArray.getColorStateList(attr);
                    final int defaultColor = ContextCompat.getColor(context, R.color.colorAccent);
                    final int color = typedArray.getColor(attr, defaultColor);
                    ViewCompat.setBackgroundTintList(mButtonWithText, colorStateList);
                    mProgressPulseView.setCustomBackgroundTint(color);
                }
            }
            typedArray.recycle();
        }

        final TypedArray pluseTypeArray = context.obtainStyledAttributes(attrs,
                R.styleable.SignInButtonPulse);
        if (pluseTypeArray != null) {
            final int attrCount = pluseTypeArray.getIndexCount();
            for (int i = 0; i < attrCount; ++i) {
                final int attr = pluseTypeArray.getIndex(i);
                if (attr == R.styleable.SignInButtonPulse_buttonText) {
                    mButtonWithText.setText(pluseTypeArray.getText(attr));
                } else if (attr == R.styleable.SignInButtonPulse_buttonEnabled) {
                    mButtonWithText.setEnabled(pluseTypeArray.getBoolean(attr, true));
                }
            }
            pluseTypeArray.recycle();
        }
        setClickable(true);
    }

    /**
     * Changes only the inner button's state, so startProgress and the countdown logic see it.
     */
    public void setEnabled(boolean enable) {
        mButtonWithText.setEnabled(enable);
    }

    public void setText(String content) {
        mButtonWithText.setText(content);
    }

    public void setText(int resId) {
        mButtonWithText.setText(resId);
    }

    public void startProgress() {
        // Does nothing while the button is disabled, e.g. during a countdown, so the label stays
        // visible.
        if (mButtonWithText.isEnabled()) {
            mButtonWithText.setVisibility(GONE);
            mProgressPulseView.setVisibility(VISIBLE);
        }
    }

    public void stopProgress() {
        mProgressPulseView.setVisibility(GONE);
        mButtonWithText.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_text) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(this);
            }
        }
    }

    public void startCountDown(final int millisInFuture, final int countDownInterval) {
        // Only one timer runs at a time, and a call made while one is active is ignored.
        if (mCountDownTimer == null) {
            mCountDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                @Override
                public void onTick(final long millisUntilFinished) {
                    // Shows whole intervals left, e.g. 59000 ms with a 1000 ms interval shows
                    // "59".
                    mButtonWithText.setText(String.valueOf(millisUntilFinished / countDownInterval));
                }

                @Override
                public void onFinish() {
                    // Cleared here so a later startCountDown can start a new timer.
                    mCountDownTimer = null;
                    mButtonWithText.setText(mCachedText);
                    mButtonWithText.setEnabled(true);
                }
            }.start();
            // The label is saved before it is overwritten with the full count, e.g. 60000/1000
            // gives "60". The button stays disabled until the timer finishes or is stopped.
            mCachedText = mButtonWithText.getText().toString();
            mButtonWithText.setText(String.valueOf(millisInFuture / countDownInterval));
            mButtonWithText.setEnabled(false);
        }
    }

    public void stopCountDown() {
        // Does nothing when no countdown is running, so the saved label is not restored twice.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
            mButtonWithText.setText(mCachedText);
            mButtonWithText.setEnabled(true);
        }
    }
}
