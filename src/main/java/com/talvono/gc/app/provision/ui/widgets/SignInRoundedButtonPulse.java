/*
 * A FrameLayout that inflates a layout holding a sign-in button and a pulse progress view, and
 * passes text, enabled state, tint and clicks through to that inner button. startProgress hides
 * the button and shows the pulse view, and stopProgress swaps them back. startCountDown disables
 * the button and shows the whole intervals left as its label. When the timer finishes, or
 * stopCountDown is called, the label saved in mCachedText comes back and the button is enabled
 * again. mCountDownTimer is shared by the timer callbacks and stopCountDown: it is non-null only
 * while a countdown runs.
 */
package com.talvono.gc.app.provision.ui.widgets;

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

public class SignInRoundedButtonPulse extends FrameLayout implements View.OnClickListener{

    private SignInRoundedButton mButtonWithText;
    private ProgressPulseView mProgressPulseView;
    /**
     * The caller's listener. It is invoked with this container as the clicked view, not the inner
     * button.
     */
    private OnClickListener mOnClickListener;

    /**
     * Non-null only while a countdown is running. Both the start guard and stopCountDown test it.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * The button label captured when a countdown starts, so it can be restored afterwards.
     */
    private String mCachedText;

    public SignInRoundedButtonPulse(Context context) {
        super(context);
    }

    public SignInRoundedButtonPulse(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Clicks are routed through onClick below rather than set directly, so the caller receives
        // this container as the view. This depends on init having assigned mButtonWithText.
        mOnClickListener = l;
        mButtonWithText.setOnClickListener(this);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.sgin_in_button_pulse_layout, this, true);

        mButtonWithText = (SignInRoundedButton) view.findViewById(R.id.button_text);
        mProgressPulseView = (ProgressPulseView) view.findViewById(R.id.pulse_view);

        // getIndex only yields attributes actually present in the XML, so the loop body runs only
        // when backgroundTint was set.
        TypedArray seArray = context.obtainStyledAttributes(attrs, R.styleable.ViewBackgroundHelper);
        if (seArray != null) {
            int count = seArray.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = seArray.getIndex(i);
                if (attr == R.styleable.ViewBackgroundHelper_backgroundTint) {
                    ColorStateList tintColor = seArray.getColorStateList(attr);
                    // The button takes the full colour state list, while the pulse view only
                    // accepts one colour. colorAccent is the default passed for that single value.
                    int customColor = seArray.getColor(
                            attr, ContextCompat.getColor(context, R.color.colorAccent));

                    // Set tint color.
                    ViewCompat.setBackgroundTintList(mButtonWithText, tintColor);
                    mProgressPulseView.setCustomBackgroundTint(customColor);
                }
            }
            // The array goes back to the framework pool here and must not be read again; the
            // variable is reused for the second styleable just below.
            seArray.recycle();
        }

        seArray = context.obtainStyledAttributes(attrs, R.styleable.SignInButtonPulse);
        if (seArray != null) {
            int count = seArray.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = seArray.getIndex(i);
                if (attr == R.styleable.SignInButtonPulse_buttonText) {
                    // Read by attr id, like the tint loop above.
                    mButtonWithText.setText(seArray.getText(attr));
                } else if (attr == R.styleable.SignInButtonPulse_buttonEnabled) {
                    // Defaults to enabled when the attribute value cannot be read as a boolean.
                    mButtonWithText.setEnabled(seArray.getBoolean(attr, true));
                }
            }
            seArray.recycle();
        }
        setClickable(true);
    }

    /**
     * Only the inner button changes state; the container's own enabled flag is left as it was.
     */
    @Override
    public void setEnabled(boolean enabled) {
        mButtonWithText.setEnabled(enabled);
    }

    public void setText(String text) {
        mButtonWithText.setText(text);
    }

    public void setText(int id) {
        mButtonWithText.setText(id);
    }

    public void startProgress() {
        // While the button is disabled, for example during a countdown, the progress pulse is not
        // shown and the call does nothing.
        if (mButtonWithText.isEnabled()) {
            mButtonWithText.setVisibility(View.GONE);
            mProgressPulseView.setVisibility(View.VISIBLE);
        }
    }

    public void stopProgress() {
        mProgressPulseView.setVisibility(View.GONE);
        mButtonWithText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Only clicks from the inner button are forwarded; any other view registered with this
        // listener is ignored.
        if (view.getId()==R.id.button_text){
            if(mOnClickListener!=null){
                mOnClickListener.onClick(this);
            }
        }
    }

    public void startCountDown(int millisInFuture, final int countDownInterval){
        // A second call while a countdown runs is ignored, so the first cached label is kept and
        // not overwritten by a countdown number.
        if(mCountDownTimer==null){
            mCountDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates: with 59500 ms left and a 1000 ms interval, the
                    // label reads 59.
                    mButtonWithText.setText(
                            String.valueOf(millisUntilFinished / countDownInterval));
                }

                @Override
                public void onFinish() {
                    // Cleared first so a new countdown can be started once this one ends.
                    mCountDownTimer = null;
                    mButtonWithText.setText(mCachedText);
                    mButtonWithText.setEnabled(true);
                }
            }.start();
            // Read before the label below is replaced with the countdown number, so the cache
            // holds the original text.
            mCachedText = mButtonWithText.getText().toString();
            // Shows the full count straight away, e.g. 60000 ms at 1000 ms intervals gives 60,
            // until the first tick replaces it.
            mButtonWithText.setText(
                    String.valueOf(millisInFuture / countDownInterval));
            mButtonWithText.setEnabled(false);
        }
    }

    public void stopCountDown(){
        if(mCountDownTimer!=null){
            // Cancelling stops further ticks, and onFinish is not called, so the restore steps are
            // repeated here.
            mCountDownTimer.cancel();
            mCountDownTimer = null;
            mButtonWithText.setText(mCachedText);
            mButtonWithText.setEnabled(true);
        }
    }
}
