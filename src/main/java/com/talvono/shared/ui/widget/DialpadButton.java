/*
 * One dialpad key made of a number label and a letter label from an inflated layout. The labels
 * can be set from XML attributes or from the setters. alphabetSpecial=true applies a different
 * letter style and top margin. Only the two-argument constructor exists, so the view is built by
 * XML inflation or with an explicit AttributeSet.
 */
package com.talvono.shared.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvono.shared.R;

public class DialpadButton extends RelativeLayout {

    private TextView mNumberTextView;
    private TextView mAlphabetTextView;

    public DialpadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Attributes are visited in the order returned by the TypedArray. The special style is applied
     * only when the flag is true, so false leaves the layout's style. recycle() releases the
     * TypedArray after the loop.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialpadButtonView = inflater.inflate(R.layout.dialpad_button_layout, this, true);
        mNumberTextView = dialpadButtonView.findViewById(R.id.dialpad_button_number_text);
        mAlphabetTextView = dialpadButtonView.findViewById(R.id.dialpad_button_alphabet_text);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DialpadButton);
        if (ta == null) return;

        int typedArrayCount = ta.getIndexCount();
        for (int i = 0; i < typedArrayCount; i++) {
            int attr = ta.getIndex(i);
            if (attr == R.styleable.DialpadButton_numberText) {
                mNumberTextView.setText(ta.getText(attr));
            } else if (attr == R.styleable.DialpadButton_alphabetText) {
                mAlphabetTextView.setText(ta.getText(attr));
            } else if (attr == R.styleable.DialpadButton_alphabetSpecial) {
                boolean isPlus = ta.getBoolean(attr, false);
                if (isPlus) {
                    applySpecialAlphabetStyle();
                }
            }
        }

        ta.recycle();
    }

    public void setNumber(String number) {
        mNumberTextView.setText(number);
    }

    public void setAlphabetText(String alphabetText) {
        mAlphabetTextView.setText(alphabetText);
    }

    /**
     * The cast to RelativeLayout.LayoutParams requires the letter label's parent in the inflated
     * layout to be a RelativeLayout. setLayoutParams is called so the new top margin triggers a
     * relayout. Calling this twice just applies the same style and margin again.
     */
    public void applySpecialAlphabetStyle() {
        mAlphabetTextView.setTextAppearance(getContext(), R.style.DialpadButtonSpecialAlphabet);
        int topMargin = getResources().getDimensionPixelSize(R.dimen.dialpad_special_alphabet_top_margin);
        LayoutParams params = (LayoutParams) mAlphabetTextView.getLayoutParams();
        params.topMargin = topMargin;
        mAlphabetTextView.setLayoutParams(params);
    }
}
