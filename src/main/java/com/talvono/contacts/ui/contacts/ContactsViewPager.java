package com.talvono.contacts.ui.contacts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the contacts page ("All" and company lists), inflated from contacts_layout.
 */
public class ContactsViewPager extends ViewPager {

    public ContactsViewPager(Context context) {
        super(context);
    }

    public ContactsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
