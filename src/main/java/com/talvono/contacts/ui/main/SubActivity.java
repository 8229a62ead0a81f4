package com.talvono.contacts.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.talvono.contacts.R;
import com.talvono.contacts.ui.contacts.ContactsFragment;
import com.talvono.contacts.ui.contacts.ContactsListCallback;
import com.talvono.contacts.ui.dialer.DialerFragment;
import com.talvono.contacts.ui.history.HistoryDetailFragment;
import com.talvono.contacts.ui.notification.BroadcastFragment;
import com.talvono.contacts.ui.shared.utils.Constants;
import com.talvono.logutil.D2Log;

/**
 * Hosts one secondary page, chosen by the intent action (Constants.LAUNCH_*), under a toolbar
 * with a back arrow. On finish it plays the int[] {enter, exit} animation pair given as
 * Constants.PAGE_FINISH_ANIMATION.
 */
public class SubActivity extends AppCompatActivity implements ContactsListCallback {
    private static final String TAG = SubActivity.class.getSimpleName();

    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_activity_layout);

        Toolbar toolbar = findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        if (savedInstanceState == null) {
            showPage(getIntent());
        }
    }

    /**
     * restart* launches reuse this activity (CLEAR_TOP): the page is rebuilt from the new action.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showPage(intent);
    }

    private void showPage(Intent intent) {
        String action = intent.getAction();
        Bundle args = new Bundle();
        Fragment fragment = null;
        int title = 0;

        if (Constants.LAUNCH_CALL_HISTORY_DETAIL_PAGE.equals(action)) {
            // name and number are read by the fragment from this activity's intent
            fragment = new HistoryDetailFragment();
        } else if (Constants.LAUNCH_BROADCAST_DETAIL_PAGE.equals(action)) {
            fragment = new BroadcastFragment();
            title = R.string.notification_broadcast_text;
        } else if (Constants.LAUNCH_DIALER_FOR_ADD_CALL.equals(action)) {
            fragment = new DialerFragment();
            args.putInt("dialer_mode", 1);
            title = R.string.tab_dialer;
        } else if (Constants.LAUNCH_DIALER_FOR_TRANSFER_CALL.equals(action)) {
            fragment = new DialerFragment();
            args.putInt("dialer_mode", 2);
            args.putInt(Constants.INTENT_EXTRA_TRANSFER_TYPE,
                    intent.getIntExtra(Constants.INTENT_EXTRA_TRANSFER_TYPE, 0));
            title = R.string.tab_dialer;
        } else if (Constants.LAUNCH_SELECT_CONTACT_FOR_CALLFORWARD.equals(action)) {
            fragment = new ContactsFragment();
            args.putInt("contact_page_mode", 1);
            title = R.string.tab_contacts;
        } else if (Constants.LAUNCH_SELECT_CONTACT_FOR_ADD_CALL.equals(action)) {
            fragment = new ContactsFragment();
            args.putInt("contact_page_mode", 2);
            title = R.string.tab_contacts;
        } else if (Constants.LAUNCH_SELECT_CONTACT_FOR_TRANSFER_CALL.equals(action)) {
            fragment = new ContactsFragment();
            args.putInt("contact_page_mode", 3);
            args.putInt(Constants.INTENT_EXTRA_TRANSFER_TYPE,
                    intent.getIntExtra(Constants.INTENT_EXTRA_TRANSFER_TYPE, 0));
            title = R.string.tab_contacts;
        }

        if (fragment == null) {
            D2Log.e(TAG, "no page for action " + action);
            finish();
            return;
        }

        TextView titleView = findViewById(R.id.app_toolbar_title);
        if (title != 0) {
            titleView.setText(title);
        }
        fragment.setArguments(args);
        mFragment = fragment;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.sub_fragment_container, fragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        int[] animation = getIntent().getIntArrayExtra(Constants.PAGE_FINISH_ANIMATION);
        if (animation != null && animation.length == 2) {
            overridePendingTransition(animation[0], animation[1]);
        }
    }

    // Contact pickers: the counts go to the contacts page's own tabs

    @Override
    public void onUpdateAllContactCount(int cnt) {
        if (mFragment instanceof ContactsFragment) {
            ((ContactsFragment) mFragment).updateTabCount(cnt, -1);
        }
    }

    @Override
    public void onUpdateCropContactCount(int cnt) {
        if (mFragment instanceof ContactsFragment) {
            ((ContactsFragment) mFragment).updateTabCount(-1, cnt);
        }
    }

    @Override
    public void onUpdateContactCount(int allCount, int cropCount) {
        if (mFragment instanceof ContactsFragment) {
            ((ContactsFragment) mFragment).updateTabCount(allCount, cropCount);
        }
    }
}
