/*
 * Supplies the two tabs of the contacts screen: index 0 is an all-contacts ContactsListFragment
 * and index 1 is a CompanyContactsListFragment. Each getItem call builds a new fragment. Its
 * arguments carry the tab's category index and, depending on the page mode set through
 * setPageMode, a list mode, plus the transfer type for transfer mode. The adapter keeps the last
 * fragment created for each tab so that scrollToContact and onQueryTextChange can forward to them.
 * setPageMode must be called before the pager requests items, because the mode is read only when
 * fragments are created.
 */
package com.talvono.contacts.ui.contacts;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talvono.logutil.D2Log;
import com.talvono.shared.utils.SharedConstant;

/**
 * Adapter class that returns pages of the corresponding tabs.
 */

public class ContactPagerAdapter extends FragmentStatePagerAdapter {
    public static final int ALL_CONTACTS_PAGE_INDEX = 0;
    public static final int COMPANY_CONTACT_PAGE_INDEX = 1;

    public static final String KEY_CONTACTS_CATEGORY = "contacts_category";

    /**
     * Fixed at two, matching the two page indexes that getItem handles.
     */
    private int mNumberOfTabs = 2;
    private Fragment mAllContactsListFragment;
    private Fragment mCompanyContactsListFragment;
    /**
     * Read only in getItem. A mode matching none of the three select cases adds no
     * contact_list_mode argument.
     */
    private int mPageMode = 0;
    private int mTransferType = 0;
    private static final String TAG = "ContactPagerAdapter";

    public ContactPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setPageMode(int pageMode, int transferType){
        this.mPageMode = pageMode;
        this.mTransferType = transferType;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case ALL_CONTACTS_PAGE_INDEX:
                // Each call creates a new fragment and replaces the stored reference, so later
                // forwarding goes to the newest instance.
                mAllContactsListFragment = new ContactsListFragment();
                Bundle allContactsBundle = new Bundle();
                allContactsBundle.putInt(KEY_CONTACTS_CATEGORY, ALL_CONTACTS_PAGE_INDEX);
                switch (mPageMode){
                    case SharedConstant.CONTACT_PAGE_MODE_SELECT_FOR_CALL_FORWARD:
                        allContactsBundle.putInt("contact_list_mode", SharedConstant.CONTACT_LIST_MODE_SELECT_FOR_CALL_FORWARD);
                        break;
                    case SharedConstant.CONTACT_PAGE_MODE_SELECT_FOR_ADD_CALL:
                        allContactsBundle.putInt("contact_list_mode", SharedConstant.CONTACT_LIST_MODE_SELECT_FOR_ADD_CALL);
                        break;
                    case SharedConstant.CONTACT_PAGE_MODE_SELECT_FOR_TRANSFER_CALL:
                        allContactsBundle.putInt("contact_list_mode", SharedConstant.CONTACT_LIST_MODE_SELECT_FOR_TRANSFER_CALL);
                        // Only transfer mode passes mTransferType to the fragment.
                        allContactsBundle.putInt("transfer_type", mTransferType);
                        break;
                }
                mAllContactsListFragment.setArguments(allContactsBundle);
                return mAllContactsListFragment;
            case COMPANY_CONTACT_PAGE_INDEX:
                mCompanyContactsListFragment = new CompanyContactsListFragment();
                Bundle companyContactsBundle = new Bundle();
                companyContactsBundle.putInt(KEY_CONTACTS_CATEGORY, COMPANY_CONTACT_PAGE_INDEX);
                switch (mPageMode){
                    case SharedConstant.CONTACT_PAGE_MODE_SELECT_FOR_CALL_FORWARD:
                        companyContactsBundle.putInt("contact_list_mode", SharedConstant.CONTACT_LIST_MODE_SELECT_FOR_CALL_FORWARD);
                        break;
                    case SharedConstant.CONTACT_PAGE_MODE_SELECT_FOR_ADD_CALL:
                        companyContactsBundle.putInt("contact_list_mode", SharedConstant.CONTACT_LIST_MODE_SELECT_FOR_ADD_CALL);
                        break;
                    case SharedConstant.CONTACT_PAGE_MODE_SELECT_FOR_TRANSFER_CALL:
                        companyContactsBundle.putInt("contact_list_mode", SharedConstant.CONTACT_LIST_MODE_SELECT_FOR_TRANSFER_CALL);
                        companyContactsBundle.putInt("transfer_type", mTransferType);
                        break;
                }
                mCompanyContactsListFragment.setArguments(companyContactsBundle);
                return mCompanyContactsListFragment;
            default:
                // Positions other than 0 and 1 give null; getCount keeps the pager within those
                // two.
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumberOfTabs;
    }

    /**
     * Returning null means this adapter saves no fragment states, so there is nothing for it to
     * restore.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Forwards only to the all-contacts tab. Does nothing before that tab's fragment has been
     * created.
     */
    public void scrollToContact(long contactId) {
        if (mAllContactsListFragment != null) {
            ((ContactsListFragment)mAllContactsListFragment).scrollToContact(contactId);
        }
    }

    /**
     * Sends the keyword to both tabs so both filter, then returns the result for the tab at
     * tabIndex. For example, a tabIndex of 1 returns the company fragment's result. Returns false
     * if either fragment hasn't been created yet or if tabIndex matches neither page index.
     */
    public boolean onQueryTextChange(int tabIndex, String keyWord) {
        boolean ret = false;

        if (mAllContactsListFragment == null || mCompanyContactsListFragment == null) {
            D2Log.e(TAG, "ContactsListFragment null");
            return false;
        }

        // Both fragments are called before tabIndex is checked, so the hidden tab stays in step
        // with the current search.
        boolean allContactsRet = ((ContactsListFragment)mAllContactsListFragment).doQueryTextChange(keyWord);
        boolean companyContactsRet = ((CompanyContactsListFragment)mCompanyContactsListFragment).doQueryTextChange(keyWord);

        if (tabIndex == ALL_CONTACTS_PAGE_INDEX) {
            return allContactsRet;
        } else if (tabIndex == COMPANY_CONTACT_PAGE_INDEX) {
            return companyContactsRet;
        }

        D2Log.e(TAG, "ContactsListFragment null");
        return ret;
    }


}
