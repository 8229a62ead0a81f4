/*
 * A button whose two-argument constructor uses the theme's confirmButtonStyle attribute as its
 * default style, so instances inflated from XML take that look.
 */
package com.talvono.contacts.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.talvono.contacts.R;

public class ButtonText extends AppCompatButton {
    public ButtonText(Context context) {
        // Delegates so instances built in code get the same default style.
        this(context, null);
    }

    public ButtonText(final Context context, final AttributeSet attrs) {
        super(context, attrs, R.attr.confirmButtonStyle);
    }

    public ButtonText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
}
