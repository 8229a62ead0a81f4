package com.talvono.contacts.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talvono.contacts.R;
import com.talvono.contacts.ui.contacts.ContactsListCallback;
import com.talvono.contacts.ui.history.CallHistoryFragment;
import com.talvono.contacts.ui.notification.NotificationFragment;
import com.talvono.contacts.ui.shared.utils.Constants;
import com.talvono.contacts.ui.shared.utils.LaunchUtils;
import com.talvono.ica.ui.UiIcaServiceConnector;
import com.talvono.logutil.D2Log;
import com.talvono.shared.utils.SharedIntents;

/**
 * Home screen: toolbar, four tabs (dialer, contacts, call history, notifications) over a pager
 * of EntryPagerAdapter's pages. Opened on the dialer by the dial intents, on the call history by
 * RECENT_CALLS and on the notifications by NOTIFICATIONS.
 */
public class ContactsEntryActivity extends AppCompatActivity implements OnDeleteViewListener,
        ContactsListCallback, CallHistoryFragment.OnCallHistoryListener,
        NotificationFragment.OnNotificationListener {
    private static final String TAG = ContactsEntryActivity.class.getSimpleName();

    private static final int[] TAB_TITLES = new int[]{R.string.tab_dialer, R.string.tab_contacts,
            R.string.tab_history, R.string.tab_notifications};

    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private EntryPagerAdapter mAdapter;
    private int mPagerScrollState = ViewPager.SCROLL_STATE_IDLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The pages and the contact card read the connector with getInstance()
        try {
            UiIcaServiceConnector.initializeInstance(getApplicationContext());
        } catch (Exception e) {
            D2Log.e(TAG, "UiIcaServiceConnector.initializeInstance failed: " + e);
        }

        setContentView(R.layout.contacts_entry_layout);
        mToolbar = findViewById(R.id.app_toolbar);
        setSupportActionBar(mToolbar);

        mTabLayout = findViewById(R.id.entry_tab_layout);
        mViewPager = findViewById(R.id.entry_viewpager);
        mAdapter = new EntryPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOffscreenPageLimit(EntryPagerAdapter.NOTIFICATION_PAGE_INDEX);

        // Tabs are added here rather than by setupWithViewPager, which would rebuild them (and
        // drop titles and badges) each time the adapter refreshes its pages.
        for (int title : TAB_TITLES) {
            mTabLayout.addTab(mTabLayout.newTab().setText(title), false);
        }
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mAdapter.onPageSelected(position);
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mPagerScrollState = state;
            }
        });

        selectPage(pageForIntent(getIntent()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The dialer reads the number from getIntent() in onResume
        setIntent(intent);
        selectPage(pageForIntent(intent));
    }

    /**
     * The call service signs the account out when the app stays idle (event 70), and a resume
     * (event 71) cancels that.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sendAppResumePauseEvent(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sendAppResumePauseEvent(false);
    }

    private void sendAppResumePauseEvent(boolean isResume) {
        try {
            UiIcaServiceConnector.getInstance().sendAppResumePauseEvent(isResume);
        } catch (Exception e) {
            D2Log.e(TAG, "sendAppResumePauseEvent failed: " + e);
        }
    }

    /**
     * The overflow opens the pages that hang off the main screen; the pages add their own groups.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.entry_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            LaunchUtils.launchSubActivityFromRightToLeft(this, Constants.LAUNCH_SETTINGS_PAGE);
        } else if (id == R.id.action_support) {
            LaunchUtils.launchSubActivityFromRightToLeft(this, Constants.LAUNCH_SUPPORT_PAGE);
        } else if (id == R.id.action_about) {
            LaunchUtils.launchSubActivityFromRightToLeft(this, Constants.LAUNCH_ABOUT_PAGE);
        } else if (id == R.id.action_terms) {
            LaunchUtils.launchSubActivityFromRightToLeft(this, Constants.LAUNCH_TERMS_PAGE);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private int pageForIntent(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (SharedIntents.INTENT_CALL_LOG.equals(action) || SharedIntents.INTENT_VIEW_HISTORY.equals(action)) {
            return EntryPagerAdapter.HISTORY_PAGE_INDEX;
        } else if (SharedIntents.INTENT_NOTIFICATION.equals(action)) {
            return EntryPagerAdapter.NOTIFICATION_PAGE_INDEX;
        }
        // DIAL, ACTION_DIAL, VIEW tel:/sip:, DIALER_TAB, MAIN and launches without action
        return EntryPagerAdapter.DIALER_PAGE_INDEX;
    }

    private void selectPage(int position) {
        mViewPager.setCurrentItem(position, false);
        TabLayout.Tab tab = mTabLayout.getTabAt(position);
        if (tab != null && !tab.isSelected()) {
            tab.select();
        }
    }

    /**
     * False while the user drags the pager or it settles on a page.
     */
    public boolean isPagerScrollingIdle() {
        return mPagerScrollState == ViewPager.SCROLL_STATE_IDLE;
    }

    /**
     * In delete mode the tabs are hidden, so the page can't be switched under the selection.
     */
    @Override
    public void onDeleteViewVisibility(boolean visible) {
        mTabLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onUpdateAllContactCount(int cnt) {
        mAdapter.updateAllContactsTabCount(cnt);
    }

    @Override
    public void onUpdateCropContactCount(int cnt) {
        mAdapter.updateCorpContactsTabCount(cnt);
    }

    @Override
    public void onUpdateContactCount(int allCount, int cropCount) {
        mAdapter.updateContactsTabCount(allCount, cropCount);
    }

    @Override
    public void onNewCallLog(boolean hasNewMissCallLog) {
        setTabBadge(EntryPagerAdapter.HISTORY_PAGE_INDEX, hasNewMissCallLog);
    }

    @Override
    public void onReadStatusChanged(boolean hasUnreadNotification) {
        setTabBadge(EntryPagerAdapter.NOTIFICATION_PAGE_INDEX, hasUnreadNotification);
    }

    private void setTabBadge(int position, boolean visible) {
        TabLayout.Tab tab = mTabLayout.getTabAt(position);
        if (tab == null) {
            return;
        }
        if (visible) {
            tab.getOrCreateBadge().setVisible(true);
        } else {
            tab.removeBadge();
        }
    }
}
