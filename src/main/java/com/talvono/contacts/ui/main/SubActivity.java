package com.talvono.contacts.ui.main;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talvono.contacts.R;
import com.talvono.contacts.ui.about.AboutFragment;
import com.talvono.contacts.ui.contacts.ContactsFragment;
import com.talvono.contacts.ui.contacts.ContactsListCallback;
import com.talvono.contacts.ui.dialer.DialerFragment;
import com.talvono.contacts.ui.greeting.CallForwardFragment;
import com.talvono.contacts.ui.greeting.GreetingTextFragment;
import com.talvono.contacts.ui.history.HistoryDetailFragment;
import com.talvono.contacts.ui.notification.BroadcastFragment;
import com.talvono.contacts.ui.pickup.CallPickupFragment;
import com.talvono.contacts.ui.settings.AudioFragment;
import com.talvono.contacts.ui.settings.CropFragment;
import com.talvono.contacts.ui.settings.ProfileFragment;
import com.talvono.contacts.ui.settings.SelectCountryFragment;
import com.talvono.contacts.ui.settings.SelectServerFragment;
import com.talvono.contacts.ui.settings.SettingsFragment;
import com.talvono.contacts.ui.shared.utils.Constants;
import com.talvono.contacts.ui.shared.utils.LaunchUtils;
import com.talvono.contacts.ui.support.SupportFeedbackFragment;
import com.talvono.contacts.ui.support.SupportFragment;
import com.talvono.contacts.ui.terms.PrivacyTermsFragment;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.logutil.D2Log;
import com.talvono.shared.contact.ContactManager;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.utils.SharedConstant;

/**
 * Hosts one secondary page under a toolbar. The page is picked from the intent action (one of the
 * Constants.LAUNCH_* values), and is built again for every new intent, since the restart helpers
 * reach an existing instance with CLEAR_TOP.
 */
public class SubActivity extends AppCompatActivity implements HomeupCallbackListener,
        ImageCropCallbackListener, CropFragment.OnCropListener, ContactsListCallback {

    private static final String TAG = "SubActivity";
    private static final String PAGE_TAG = "sub_page";
    private static final String CROP_TAG = "crop_page";

    private TextView mTitleView;
    private TextView mSecondTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_activity_layout);

        // The toolbar must be the action bar before a page's onCreate runs: HistoryDetailFragment
        // fills the two title views only when a support action bar exists.
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        mTitleView = (TextView) findViewById(R.id.app_toolbar_title);
        mSecondTitleView = (TextView) findViewById(R.id.app_toolbar_second_title);

        // After a re-creation the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            showPage(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Pages read their extras from getIntent(), so the new intent replaces the old one first.
        setIntent(intent);
        showPage(intent);
    }

    private void showPage(Intent intent) {
        String action = intent.getAction();
        D2Log.d(TAG, "showPage:" + action);

        mSecondTitleView.setVisibility(View.GONE);
        int titleResId = 0;
        Fragment fragment = null;
        Bundle args = new Bundle();
        int transferType = intent.getIntExtra(Constants.INTENT_EXTRA_TRANSFER_TYPE, 0);

        if (Constants.LAUNCH_ABOUT_PAGE.equals(action)) {
            fragment = new AboutFragment();
            titleResId = R.string.toolbar_about_title_text;
        } else if (Constants.LAUNCH_BROADCAST_DETAIL_PAGE.equals(action)) {
            fragment = new BroadcastFragment();
            titleResId = R.string.toolbar_broadcast_title_text;
        } else if (Constants.LAUNCH_DIALER_FOR_ADD_CALL.equals(action)) {
            fragment = new DialerFragment();
            args.putInt("dialer_mode", SharedConstant.DIALER_MODE_FOR_ADD_CALL);
            titleResId = R.string.toolbar_add_call_title_text;
        } else if (Constants.LAUNCH_DIALER_FOR_TRANSFER_CALL.equals(action)) {
            fragment = new DialerFragment();
            args.putInt("dialer_mode", SharedConstant.DIALER_MODE_FOR_TRANSFER_CALL);
            args.putInt(Constants.INTENT_EXTRA_TRANSFER_TYPE, transferType);
            titleResId = R.string.toolbar_transfer_call_title_text;
        } else if (Constants.LAUNCH_CALL_HISTORY_DETAIL_PAGE.equals(action)) {
            // The page sets both titles itself from the "name" and "number" extras.
            fragment = new HistoryDetailFragment();
        } else if (Constants.LAUNCH_SELECT_CONTACT_FOR_CALLFORWARD.equals(action)) {
            fragment = new ContactsFragment();
            args.putInt("contact_page_mode", SharedConstant.CONTACT_PAGE_MODE_SELECT_FOR_CALL_FORWARD);
            titleResId = R.string.toolbar_select_contact_title_text;
        } else if (Constants.LAUNCH_SELECT_CONTACT_FOR_ADD_CALL.equals(action)) {
            fragment = new ContactsFragment();
            args.putInt("contact_page_mode", SharedConstant.CONTACT_PAGE_MODE_SELECT_FOR_ADD_CALL);
            titleResId = R.string.toolbar_add_call_title_text;
        } else if (Constants.LAUNCH_SELECT_CONTACT_FOR_TRANSFER_CALL.equals(action)) {
            fragment = new ContactsFragment();
            args.putInt("contact_page_mode", SharedConstant.CONTACT_PAGE_MODE_SELECT_FOR_TRANSFER_CALL);
            args.putInt(Constants.INTENT_EXTRA_TRANSFER_TYPE, transferType);
            titleResId = R.string.toolbar_transfer_call_title_text;
        } else if (Constants.LAUNCH_SELECT_COUNTRY_PAGE.equals(action)) {
            fragment = new SelectCountryFragment();
            args.putInt("country_selector_mode", SharedConstant.COUNTRY_SELECTOR_MODE_LOGIN_PHONE_NUMBER);
            titleResId = R.string.toolbar_select_country_title_text;
        } else if (Constants.LAUNCH_SELECT_COUNTRY_FOR_CALLFORWARD.equals(action)) {
            fragment = new SelectCountryFragment();
            args.putInt("country_selector_mode", SharedConstant.COUNTRY_SELECTOR_MODE_CALL_FORWARD_NUMBER);
            titleResId = R.string.toolbar_select_country_title_text;
        } else if (Constants.LAUNCH_SELECT_SERVER_PAGE.equals(action)) {
            fragment = new SelectServerFragment();
            titleResId = R.string.toolbar_select_server_title_text;
        } else if (Constants.LAUNCH_SETTINGS_PAGE.equals(action)) {
            fragment = new SettingsFragment();
            titleResId = R.string.toolbar_settings_title_text;
        } else if (Constants.LAUNCH_SETTING_PROFILE_PAGE.equals(action)) {
            fragment = new ProfileFragment();
            titleResId = R.string.toolbar_setting_profile_title_text;
        } else if (Constants.LAUNCH_SETTING_AUDIO_PAGE.equals(action)) {
            fragment = new AudioFragment();
            titleResId = R.string.toolbar_setting_audio_title_text;
        } else if (Constants.LAUNCH_SETTING_CALLPICKUP_PAGE.equals(action)) {
            fragment = new CallPickupFragment();
            titleResId = R.string.toolbar_setting_callpickup_title_text;
        } else if (Constants.LAUNCH_SETTING_CALLFORWARD_PAGE.equals(action)) {
            fragment = new CallForwardFragment();
            titleResId = R.string.toolbar_setting_callforward_title_text;
        } else if (Constants.LAUNCH_SETTING_GREETING_PAGE.equals(action)
                || Constants.LAUNCH_SETTING_GREETING_TEXT_PAGE.equals(action)) {
            // Only the text greeting page exists; it changes its own title while editing.
            fragment = new GreetingTextFragment();
            titleResId = R.string.toolbar_setting_voicemail_text_title_text;
        } else if (Constants.LAUNCH_SUPPORT_PAGE.equals(action)) {
            fragment = new SupportFragment();
            titleResId = R.string.toolbar_support_title_text;
        } else if (Constants.LAUNCH_SUPPORT_FEEDBACK_PAGE.equals(action)) {
            // The page changes its own title while editing.
            fragment = new SupportFeedbackFragment();
            titleResId = R.string.toolbar_support_feedback_title_text;
        } else if (Constants.LAUNCH_TERMS_PAGE.equals(action)) {
            fragment = new PrivacyTermsFragment();
            titleResId = R.string.toolbar_terms_title_text;
        }

        if (fragment == null) {
            D2Log.e(TAG, "no page for action:" + action);
            finish();
            return;
        }

        if (titleResId != 0) {
            mTitleView.setText(titleResId);
        } else {
            mTitleView.setText("");
        }
        fragment.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.beginTransaction()
                .replace(R.id.sub_fragment_container, fragment, PAGE_TAG)
                .commitNow();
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
        LaunchUtils.applyFinishAnimation(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length > 0 && grantResults.length > 0
                && Manifest.permission.CAMERA.equals(permissions[0])) {
            Fragment page = getSupportFragmentManager().findFragmentByTag(PAGE_TAG);
            if (page instanceof ProfileFragment) {
                ((ProfileFragment) page).grantedCameraPerm(grantResults[0]);
            }
        }
    }

    // HomeupCallbackListener
    @Override
    public void setHomeAsUpEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    // ImageCropCallbackListener: the profile page hands over a picked photo
    @Override
    public void onCropImage(Uri croppedImageUri) {
        mTitleView.setText(R.string.crop_title_text);
        // The crop page hides its own toolbar and uses this activity's one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.sub_fragment_container, CropFragment.newInstance(croppedImageUri, false), CROP_TAG)
                .addToBackStack(CROP_TAG)
                .commit();
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    // CropFragment.OnCropListener: the crop is saved as profile_avatar.jpg, which the profile page
    // shows when it is built again
    @Override
    public void onCropComplete(Uri imageUri) {
        D2Log.d(TAG, "onCropComplete:" + imageUri);
        // a null Uri: the picture could not be cropped, and the page stays as Cancel leaves it
        if (imageUri != null) {
            uploadAvatar(imageUri.getPath());
        }
        closeCropPage();
    }

    /** As the sign-in profile step does: the cropped photo goes to the server and becomes the avatar. */
    private void uploadAvatar(String filePath) {
        EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(this, "");
        if (account != null) {
            new ContactManager(this, account).uploadAvatar(filePath);
        }
    }

    @Override
    public void onCropCancel() {
        closeCropPage();
    }

    private void closeCropPage() {
        getSupportFragmentManager().popBackStack(CROP_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mTitleView.setText(R.string.toolbar_setting_profile_title_text);
    }

    // ContactsListCallback: the contact picker's tab counts
    @Override
    public void onUpdateAllContactCount(int cnt) {
        updateContactsTabCount(cnt, -1);
    }

    @Override
    public void onUpdateCropContactCount(int cnt) {
        updateContactsTabCount(-1, cnt);
    }

    @Override
    public void onUpdateContactCount(int allCount, int cropCount) {
        updateContactsTabCount(allCount, cropCount);
    }

    private void updateContactsTabCount(int allCount, int companyCount) {
        Fragment page = getSupportFragmentManager().findFragmentByTag(PAGE_TAG);
        if (page instanceof ContactsFragment) {
            ((ContactsFragment) page).updateTabCount(allCount, companyCount);
        }
    }
}
