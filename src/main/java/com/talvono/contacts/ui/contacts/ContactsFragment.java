/*
 * Shows contacts in a two-tab pager, with all contacts on tab 0 and a company tab on tab 1, and
 * passes toolbar search text to whichever page is showing. onCreateView reads the page mode and
 * transfer type from the arguments, builds the adapter and tabs, and gives both tab titles a count
 * of 0. updateTabCount later rewrites the titles; while the fragment is paused it stores the
 * counts in pending fields, and onResume applies them once both are set. scrollToContact moves to
 * the first page and asks the adapter to scroll there.
 */
package com.talvono.contacts.ui.contacts;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.talvono.contacts.R;
import com.talvono.csi.sdk.AccountUtils;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.logutil.D2Log;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxDbHelper;
import com.talvono.shared.dbUtils.EvoxSettingDbHelper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class ContactsFragment extends Fragment
        implements TabLayout.OnTabSelectedListener,
        ContactsSearchView.OnQueryTextListener
{
    private static String TAG = "ContactsFragment";

    private ContactsViewPager mViewPager;
    private ContactPagerAdapter mContactPagerAdapter;
    private TabLayout mTabLayout;

    /**
     * Set in onPause and cleared in onResume; while it is true, updateTabCount stores counts
     * instead of touching the tabs.
     */
    private boolean mIsPaused;

    /**
     * A value of -1 means nothing is pending; negative counts are never stored, so -1 cannot clash
     * with a real count.
     */
    private int mPendingAllContactsCount = -1;
    private int mPendingCompanyContactsCount = -1;

    /**
     * Both stay 0 when the fragment has no arguments, and are handed to the adapter to set up its
     * pages.
     */
    private int mPageMode = 0;
    private int mTransferType = 0;

    public ContactsFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPageMode = bundle.getInt("contact_page_mode", 0);
            mTransferType = bundle.getInt("transfer_type", 0);
        }

        View rootView = inflater.inflate(R.layout.contacts_layout, container, false);
        setHasOptionsMenu(true);

        mTabLayout = (TabLayout) rootView.findViewById(R.id.contacts_tab_layout);

        mViewPager = (ContactsViewPager) rootView.findViewById(R.id.contacts_viewpager);
        // The adapter uses this fragment's child fragment manager.
        mContactPagerAdapter = new ContactPagerAdapter(getChildFragmentManager());
        // The adapter gets the mode before it is attached to the pager below.
        mContactPagerAdapter.setPageMode(mPageMode, mTransferType);
        mViewPager.setAdapter(mContactPagerAdapter);
        mViewPager.setCurrentItem(0);
        // Keeps one page on each side alive, so with two pages neither is destroyed when the user
        // swaps tabs.
        mViewPager.setOffscreenPageLimit(1);

        // This creates the tabs from the adapter's pages, so the getTabAt(0) and getTabAt(1) calls
        // below rely on the adapter offering at least two pages.
        mTabLayout.setupWithViewPager(mViewPager);

        mTabLayout.addOnTabSelectedListener(this);

        // Titles start at count 0 until updateTabCount supplies real counts; sub_tab_all takes one
        // number, and sub_tab_talvono takes a name and a number.
        mTabLayout.getTabAt(0).setText(String.format(getString(R.string.sub_tab_all), 0));

        final Cursor cursor = EvoxDbHelper.getUserProfileCursor(getContext());
        // Falls back to the generic company string when the profile cursor has no row.
        String company = getString(R.string.company);
        if (cursor.moveToFirst()) {
            company = cursor.getString(cursor.getColumnIndex("company"));
        }
        cursor.close();
        mTabLayout.getTabAt(1).setText(String.format(getString(R.string.sub_tab_talvono), company, 0));

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        menuInflater.inflate(R.menu.toolbar_menu, menu);

        // The search action view's text changes come back through onQueryTextChange.
        MenuItem mi = menu.findItem(R.id.action_contact_search);
        ContactsSearchView sv = (ContactsSearchView) mi.getActionView();
        D2Log.d(TAG, "onCreateOptionsMenu setOnQueryTextListener:");
        sv.setOnQueryTextListener(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        menu.setGroupVisible(R.id.contacts_menu_group, true);
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Submitting does nothing more, because filtering already happens on every text change.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // Only the page on screen receives the query; the other page keeps its previous filter.
        int position = mViewPager.getCurrentItem();
        return mContactPagerAdapter.onQueryTextChange(position, newText);
    }

    @Override
    public void onPause() {
        super.onPause();

        mIsPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        mIsPaused = false;
        // Both counts must be pending. For example, if only updateTabCount(12, -1) arrived while
        // paused, the pending all count is 12 and the company count stays -1, so nothing is
        // applied and the 12 remains stored.
        if (mPendingAllContactsCount != -1 && mPendingCompanyContactsCount != -1) {
            updateTabCount(mPendingAllContactsCount, mPendingCompanyContactsCount);
            mPendingAllContactsCount = -1;
            mPendingCompanyContactsCount = -1;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * A negative count leaves that tab's title unchanged; for example, updateTabCount(-1, 5)
     * rewrites only tab 1.
     */
    public void updateTabCount(int allContactsCount, int companyContactsCount) {
        // When detached, the counts are dropped rather than stored as pending.
        if (getActivity() == null) {
            return;
        }
        if (mIsPaused) {
            if (allContactsCount >= 0) {
                mPendingAllContactsCount = allContactsCount;
            }
            if (companyContactsCount >= 0) {
                mPendingCompanyContactsCount = companyContactsCount;
            }
            return;
        }

        // Also guards against the view not yet being created or the fragment not being added,
        // which getString needs.
        if (mTabLayout == null || !isAdded()) {
            D2Log.e(TAG, "null mTabLayout:");
            return;
        }

        if (allContactsCount >= 0) {
            mTabLayout.getTabAt(0).setText(String.format(getString(R.string.sub_tab_all), allContactsCount));
        }
        if (companyContactsCount >= 0) {
            String company = getString(R.string.company);
            // Under EVOX2 the name is the account's branch name when it has a branch id and
            // exactly one custom branch permission, otherwise the OU display name; with no
            // account, the generic string stays.
            if (AccountUtils.isUsingEVOX2(getContext())) {
                EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(getContext(), "");
                if (account != null) {
                    ArrayList<String> list = EvoxSettingDbHelper.getCustomBranchAddressBookPermissionBranchIdList(getContext(), account);
                    if (TextUtils.isEmpty(account.branchId) || list == null || list.size() != 1) {
                        company = EvoxSettingDbHelper.getOuDisplayName(getContext(), account);
                    } else {
                        // Customize address book
                        company = account.branchName;
                    }
                }
            } else {
                // Without EVOX2, the name comes from the profile cursor, the same way onCreateView
                // reads it.
                Cursor cursor = EvoxDbHelper.getUserProfileCursor(getContext());
                if (cursor.moveToFirst()) {
                    company = cursor.getString(cursor.getColumnIndex("company"));
                }
                cursor.close();
            }
            mTabLayout.getTabAt(1).setText(String.format(getString(R.string.sub_tab_talvono), company, companyContactsCount));
        }
    }

    public void scrollToContact(long contactId) {
        if (mViewPager != null) {
            // Switches to the all-contacts page first, since that is the page the adapter scrolls.
            mViewPager.setCurrentItem(0);
        }
        if (mContactPagerAdapter != null) {
            mContactPagerAdapter.scrollToContact(contactId);
        }
    }
}
