/*
 * Supplies the four pages of a fragment pager (dialer, contacts, call history, notifications),
 * building a fresh fragment for each requested position and keeping a reference to the latest one
 * of each. The two contact tab counts are cached in fields. They reach the contacts fragment
 * either when getItem creates it or straight away through the update methods if it already exists.
 * When it does not exist yet, the update methods call notifyDataSetChanged instead. Because
 * getItemPosition always answers POSITION_NONE, that rebuilds the pages, and the new contacts
 * fragment gets the cached counts.
 */
package com.talvono.contacts.ui.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talvono.contacts.ui.contacts.ContactsFragment;
import com.talvono.contacts.ui.dialer.DialerFragment;
import com.talvono.contacts.ui.history.CallHistoryFragment;
import com.talvono.contacts.ui.notification.NotificationFragment;
import com.talvono.logutil.D2Log;

public class EntryPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = EntryPagerAdapter.class.getSimpleName();

    public static final int DIALER_PAGE_INDEX = 0;
    public static final int CONTACTS_PAGE_INDEX = 1;
    public static final int HISTORY_PAGE_INDEX = 2;
    public static final int NOTIFICATION_PAGE_INDEX = 3;

    /**
     * Returned by getCount and must stay in step with the four page index constants, since getItem
     * returns null for any other position.
     */
    private int mNumberOfTabs = 4;

    private Fragment mDialerFragment;
    private Fragment mContactsFragment;
    private Fragment mCallHistoryFragment;
    private Fragment mNotificationFragment;
    private int mAllContactsCount = 0;
    private int mCompanyContactsCount = 0;

    public EntryPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result;
        switch (position) {
            case CONTACTS_PAGE_INDEX:
                mContactsFragment = new ContactsFragment();
                ((ContactsFragment) mContactsFragment).updateTabCount(mAllContactsCount, mCompanyContactsCount);
                result = mContactsFragment;
                break;
            case DIALER_PAGE_INDEX:
                mDialerFragment = new DialerFragment();
                result = mDialerFragment;
                break;
            case HISTORY_PAGE_INDEX:
                mCallHistoryFragment = new CallHistoryFragment();
                result = mCallHistoryFragment;
                break;
            case NOTIFICATION_PAGE_INDEX:
                mNotificationFragment = new NotificationFragment();
                result = mNotificationFragment;
                break;
            default:
                // Reached only for positions outside 0 to 3, which getCount keeps the pager from
                // requesting.
                result = null;
        }

        return result;
    }

    @Override
    public int getCount() {
        return mNumberOfTabs;
    }

    /**
     * Caches both counts first so they survive even without a contacts fragment; returns true only
     * when the fragment was updated directly, false when a refresh was requested instead.
     */
    public boolean updateContactsTabCount(int allContactCount, int companionContactCount) {
        mAllContactsCount = allContactCount;
        mCompanyContactsCount = companionContactCount;
        if (mContactsFragment != null) {
            ((ContactsFragment) mContactsFragment).updateTabCount(mAllContactsCount, mCompanyContactsCount);
            return true;
        } else {
            D2Log.e(TAG, "mContactsFragment null, notifyDataSetChanged to force refresh adapter");
            try {
                // Any exception from the refresh is swallowed, so the method still returns false
                // rather than failing.
                notifyDataSetChanged();
            } catch (Exception e) {
                // ignore
            }
        }

        return false;
    }

    /**
     * Replaces only the all-contacts count; the company count keeps its last cached value when
     * pushed.
     */
    public boolean updateAllContactsTabCount(int allContactCount) {
        mAllContactsCount = allContactCount;
        if (mContactsFragment != null) {
            ((ContactsFragment) mContactsFragment).updateTabCount(mAllContactsCount, mCompanyContactsCount);
            return true;
        } else {
            D2Log.e(TAG, "mContactsFragment null, notifyDataSetChanged to force refresh adapter");
            try {
                notifyDataSetChanged();
            } catch (Exception e) {
                // ignore
            }
        }

        return false;
    }

    /**
     * Replaces only the company count, reusing the cached all-contacts count.
     */
    public boolean updateCorpContactsTabCount(int companionContactCount) {
        mCompanyContactsCount = companionContactCount;
        if (mContactsFragment != null) {
            ((ContactsFragment) mContactsFragment).updateTabCount(mAllContactsCount, mCompanyContactsCount);
            return true;
        } else {
            D2Log.e(TAG, "mContactsFragment null, notifyDataSetChanged to force refresh adapter");
            try {
                notifyDataSetChanged();
            } catch (Exception e) {
                // ignore
            }
        }

        return false;
    }

    public void scrollToContact(long id) {
        // Does nothing until the contacts page has been created.
        if (mContactsFragment != null) {
            ((ContactsFragment) mContactsFragment).scrollToContact(id);
        }
    }

    /**
     * The position is ignored: every page change resets the mode of whichever of the two fragments
     * have been created.
     */
    public void onPageSelected(int position) {
        if (mCallHistoryFragment != null) {
            ((CallHistoryFragment) mCallHistoryFragment).resetMode();
        }

        if (mNotificationFragment != null) {
            ((NotificationFragment) mNotificationFragment).resetMode();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged rebuild all pages, which is how
        // new fragments pick up cached counts.
        return POSITION_NONE;
    }
}
