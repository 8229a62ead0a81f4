/*
 * Callback through which a component asks to enable or disable home-as-up.
 */
package com.talvono.contacts.ui.main;

public interface HomeupCallbackListener {
    void setHomeAsUpEnabled(boolean enabled);
}
