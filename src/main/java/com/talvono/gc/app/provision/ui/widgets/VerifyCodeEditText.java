/*
 * An edit text for one character of a verification code that tells a listener when focus should
 * move between boxes. onMoveNext fires whenever a change leaves exactly one character.
 * onMovePrevious fires when the delete key is pressed while the field is already empty. Deletes
 * are caught in a wrapper around the input connection, because on an empty field the key press
 * changes no text and so never reaches the text watcher.
 */
package com.talvono.gc.app.provision.ui.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

public class VerifyCodeEditText extends AppCompatEditText implements TextWatcher {
    private OnTextListener mOnTextListener;

    public VerifyCodeEditText(Context context) {
        this(context, null);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The field watches its own text, so no outside watcher is needed to drive onMoveNext.
        addTextChangedListener(this);
    }

    public void setOnTextListener(OnTextListener listener) {
        mOnTextListener = listener;
    }

    public void removeOnTextListener() {
        mOnTextListener = null;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Every input connection the keyboard gets is wrapped, so its key events pass through
        // CodeInputConnection.
        return new CodeInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        int length = charSequence.length();
        // Fires on any change that leaves one character, including shrinking from two characters
        // to one, not only typing into an empty field.
        if (length == 1 && mOnTextListener != null) {
            mOnTextListener.onMoveNext();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    private class CodeInputConnection extends InputConnectionWrapper {
        public CodeInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                // Length is checked before the event is passed on. Deleting the last character
                // (length 1) therefore stays put, and only a second delete on the now empty field
                // moves back.
                if (VerifyCodeEditText.this.getText().length()==0
                        && mOnTextListener != null) {
                    mOnTextListener.onMovePrevious();
                }
            }
            // The key event is always forwarded, so normal deletion still happens.
            return super.sendKeyEvent(event);
        }
    }

    public interface OnTextListener {
        void onMovePrevious();
        void onMoveNext();
    }
}
