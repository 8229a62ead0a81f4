/*
 * Wraps a multi-line EditText with a counter showing the current length against a maximum read
 * from attributes, 200 when absent. The view registers itself as the EditText's TextWatcher: after
 * each change it refreshes the counter and picks a background for the disabled, empty, full or
 * normal state, and it forwards all three callbacks to one externally set watcher.
 */
package com.talvono.shared.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.talvono.shared.R;

public class MultilineInputDisplayField extends LinearLayout implements TextWatcher
{
    private EditText mEditText;
    private TextView mTextLimit;
    /**
     * The single external watcher that receives forwarded callbacks; addTextChangedListener
     * replaces it rather than adding another.
     */
    private TextWatcher mWatcher;

    private int mMaxLength;

    public MultilineInputDisplayField(Context context) {
        this(context, null);
    }

    public MultilineInputDisplayField(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.multiline_input_display_field, this, true);
        mEditText = view.findViewById(R.id.multiline_display_field_text);
        mTextLimit = view.findViewById(R.id.multiline_display_field_text_limit);

        String hint, text;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MultilineInputDisplayField, 0, 0);
        try {
            hint = a.getString(R.styleable.MultilineInputDisplayField_hint);
            text = a.getString(R.styleable.MultilineInputDisplayField_text);
            mMaxLength = a.getInteger(R.styleable.MultilineInputDisplayField_length, 200);
        } finally {
            a.recycle();
        }

        // Text is set before this view registers as a watcher, so no callback runs for it and the
        // counter starts at 0/max even when the attribute supplies text.
        mEditText.setHint(hint);
        mEditText.setText(text);

        // Only an existing LengthFilter, such as one from maxLength in the layout, is swapped for
        // one using mMaxLength; other filters stay, and if none is a LengthFilter the array is set
        // back as it was.
        InputFilter[] inputFilters = mEditText.getFilters();
        for (int i = 0; i < inputFilters.length; i++) {
            if (inputFilters[i] instanceof InputFilter.LengthFilter) {
                inputFilters[i] = new InputFilter.LengthFilter(mMaxLength);
                break;
            }
        }
        mEditText.setFilters(inputFilters);
        mEditText.addTextChangedListener(this);
        mTextLimit.setText(String.format("%d/%d", 0, mMaxLength));
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (mWatcher != null) {
            mWatcher.beforeTextChanged(charSequence, i, i1, i2);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (mWatcher != null) {
            mWatcher.onTextChanged(charSequence, i, i1, i2);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        Editable text = mEditText.getText();

        mTextLimit.setText(String.format("%d/%d", text.length(), mMaxLength));

        // Checked in order: disabled wins, then empty, then full; with a maximum of 200, text of
        // 200 characters gets the full background and 199 gets the normal one.
        if (!mEditText.isEnabled()) {
            Drawable background = getResources().getDrawable(R.drawable.input_field_background);
            mEditText.setBackground(background);
        } else if (TextUtils.isEmpty(text)) {
            Drawable background1 = getResources().getDrawable(R.drawable.input_field_background_empty);
            mEditText.setBackground(background1);
        } else if (mMaxLength <= text.length()) {
            Drawable background2 = getResources().getDrawable(R.drawable.input_field_background_full);
            mEditText.setBackground(background2);
        } else {
            Drawable background3 = getResources().getDrawable(R.drawable.input_field_background);
            mEditText.setBackground(background3);
        }

        if (mWatcher != null) {
            mWatcher.afterTextChanged(editable);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only an empty field gets its background changed here; non-empty text keeps its current
        // background until the next text change. super.setEnabled is not called, so only the inner
        // views change state.
        Editable text = mEditText.getText();
        if (TextUtils.isEmpty(text)) {
            if (!enabled) {
                mEditText.setBackground(getResources().getDrawable(R.drawable.input_field_background));
            } else {
                mEditText.setBackground(getResources().getDrawable(R.drawable.input_field_background_empty));
            }
        }

        mEditText.setEnabled(enabled);
        mTextLimit.setEnabled(enabled);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mWatcher = watcher;
    }

    public Editable getText() {
        return mEditText.getText();
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
        invalidate();
    }

    public CharSequence getHint() {
        return mEditText.getHint();
    }

    public void setHint(CharSequence hint) {
        mEditText.setHint(hint);
        invalidate();
    }

    public void setHint(@StringRes int resId) {
        setHint(getContext().getResources().getText(resId));
    }

    public int length() {
        return  mEditText.length();
    }

}
