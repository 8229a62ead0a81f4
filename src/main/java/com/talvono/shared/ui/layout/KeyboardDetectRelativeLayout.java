/*
 * Treats changes in its own measured height as the soft keyboard showing or hiding, and notifies
 * registered listeners in order of registration. onMeasure compares the new height spec with the
 * height from the last layout before measuring. A shrink fires onKeyboardShown and a growth fires
 * onKeyboardHidden. Duplicates are kept in the list, and each registration is notified separately.
 */
package com.talvono.shared.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class KeyboardDetectRelativeLayout extends RelativeLayout {

    private List<OnKeyboardChangedListener> mKeyboardListenerList = new ArrayList<>();

    public KeyboardDetectRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardDetectRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardDetectRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KeyboardDetectRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public interface OnKeyboardChangedListener {
        /**
         * call when keyboard shown
         */
        void onKeyboardShown();

        /**
         * call when keyboard hidden
         */
        void onKeyboardHidden();
    }

    /**
     * Add Keyboard Changed Listener
     */
    public void addKeyboardChangedListener(OnKeyboardChangedListener keyboardListener) {
        mKeyboardListenerList.add(keyboardListener);
    }

    /**
     * Remove Keyboard Changed Listener
     */
    public void removeKeyboardChangedListener(OnKeyboardChangedListener keyboardListener) {
        // Removes only the first matching registration when the listener was added more than once.
        mKeyboardListenerList.remove(keyboardListener);
    }

    /**
     * Example: 1800 to 1100 px fires shown, 1100 to 1800 px fires hidden, and equal heights fire
     * nothing. Before the first layout getHeight() is 0, so the first measure reports hidden. Any
     * height change counts, not only the keyboard. getHeight() changes only after layout, so
     * several measure passes can repeat the same notification.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int oldHeight = getHeight();
        if (oldHeight > newHeight) {
            notifyKeyboardShown();
        } else if (oldHeight < newHeight) {
            notifyKeyboardHidden();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    private void notifyKeyboardHidden() {
        for (OnKeyboardChangedListener keyboardListener : mKeyboardListenerList) {
            keyboardListener.onKeyboardHidden();
        }
    }

    private void notifyKeyboardShown() {
        for (OnKeyboardChangedListener keyboardListener : mKeyboardListenerList) {
            keyboardListener.onKeyboardShown();
        }
    }

}
