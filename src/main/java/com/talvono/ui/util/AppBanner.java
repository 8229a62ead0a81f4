package com.talvono.ui.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talvono.shared.ui.widget.SoundWaveView;

/**
 * Shows the network status banner and the "return to call" banner at the top of a screen.
 */
public class AppBanner {

    /**
     * Shows the network banner with the given text and background colour. A timeout of 0 keeps it
     * up until the next call; a positive timeout hides it after that many milliseconds. alert
     * makes accessibility services announce the text.
     */
    public static void setNetworkBanner(Context context, final ViewGroup layout, int textViewId,
                                        int textResId, int colorResId, int timeoutMs, boolean alert) {
        if (layout == null) {
            return;
        }

        // A hide still pending from an earlier banner must not hide this one
        Runnable pendingHide = (Runnable) layout.getTag(textViewId);
        if (pendingHide != null) {
            layout.removeCallbacks(pendingHide);
            layout.setTag(textViewId, null);
        }

        TextView textView = layout.findViewById(textViewId);
        if (textView != null) {
            textView.setText(textResId);
        }
        // The colour goes on the whole layout, not on the text view.
        layout.setBackgroundColor(ContextCompat.getColor(context, colorResId));
        layout.setVisibility(View.VISIBLE);
        if (alert) {
            layout.announceForAccessibility(context.getString(textResId));
        }

        // A timeout of 0 or below leaves the banner visible.
        if (timeoutMs > 0) {
            Runnable hide = new Runnable() {
                @Override
                public void run() {
                    layout.setVisibility(View.GONE);
                    // The tag is cleared so a later call does not try to remove a hide that
                    // already ran.
                    layout.setTag(textViewId, null);
                }
            };
            layout.setTag(textViewId, hide);
            layout.postDelayed(hide, timeoutMs);
        }
    }

    /**
     * Shows the in-call banner with its sound wave running while a call is in progress, hides it
     * otherwise.
     */
    public static void setInCallBanner(Context context, ViewGroup layout, int soundWaveViewId,
                                       boolean inCall) {
        if (layout == null) {
            return;
        }

        // If the id is missing or is not a SoundWaveView, only the animation is skipped.
        View soundWave = layout.findViewById(soundWaveViewId);
        if (inCall) {
            layout.setVisibility(View.VISIBLE);
            if (soundWave instanceof SoundWaveView) {
                ((SoundWaveView) soundWave).startAnimation();
            }
        } else {
            // The animation is stopped before the banner is hidden.
            if (soundWave instanceof SoundWaveView) {
                ((SoundWaveView) soundWave).stopAnimation();
            }
            layout.setVisibility(View.GONE);
        }
    }
}
