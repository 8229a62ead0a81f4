/*
 * Callback reporting whether a delete view should be shown or hidden.
 */
package com.talvono.contacts.ui.main;

public interface OnDeleteViewListener {
    void onDeleteViewVisibility(boolean visible);
}
