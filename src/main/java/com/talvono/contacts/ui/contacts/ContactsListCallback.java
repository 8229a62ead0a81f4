/*
 * Reports contact counts, for one list alone or for both together.
 */
package com.talvono.contacts.ui.contacts;

public interface ContactsListCallback
{
    void onUpdateAllContactCount(int cnt);
    void onUpdateCropContactCount(int cnt);
    void onUpdateContactCount(int allCount, int cropCount);
}
