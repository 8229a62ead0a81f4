/*
 * A button whose two-argument constructor, the one used when inflating from XML, takes its default
 * style from the theme's signInButtonStyle attribute instead of the platform button style.
 */
package com.talvono.gc.app.provision.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.talvono.contacts.R;

public class SignInRoundedButton extends AppCompatButton {

    public SignInRoundedButton(Context context) {
        this(context, null);
    }

    public SignInRoundedButton(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.signInButtonStyle);
    }

    /**
     * Lets a subclass or caller pick a different default style attribute, which bypasses
     * signInButtonStyle.
     */
    public SignInRoundedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
