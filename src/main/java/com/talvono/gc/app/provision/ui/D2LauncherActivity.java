/*
 * Hosts the sign-in pages in one fragment container and acts as their LoginCallbackListener, so
 * each callback swaps in the next page through showFragment instead of a back stack. It starts
 * with CheckAccountFragment, which answers with onExistingAccount or onAccountNone. The phone
 * number the user typed is kept in mInputPhoneNumber so that going back to the phone page refills
 * it. Every path that ends sign-in calls launchEntry, which starts the app service, opens the main
 * screen in a fresh task and finishes this activity. ProvisioningManager lives from onCreate until
 * the activity finishes.
 */
package com.talvono.gc.app.provision.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.talvono.contacts.R;
import com.talvono.contacts.ui.settings.CropFragment;
import com.talvono.csi.sdk.AccountUtils;
import com.talvono.gc.app.provision.ProvisioningManager;
import com.talvono.gc.app.provision.ui.fragments.CheckAccountFragment;
import com.talvono.gc.app.provision.ui.fragments.InputAccountFragment;
import com.talvono.gc.app.provision.ui.fragments.InputVerifyCodeFragment;
import com.talvono.gc.app.provision.ui.fragments.PrivacyTermFragment;
import com.talvono.gc.app.provision.ui.fragments.ProfileFragment;
import com.talvono.logutil.D2Log;
import com.talvono.shared.utils.AppUtils;

/**
 * The app's launcher: checks for a signed-in account and, without one, walks the user through
 * phone number, privacy terms, SMS code and profile, then opens the main screen.
 */
public class D2LauncherActivity extends AppCompatActivity
        implements LoginCallbackListener, CropFragment.OnCropListener {
    private static final String TAG = D2LauncherActivity.class.getSimpleName();

    /**
     * Set by AppUtils.kickOutAccount: the phone number page opens with the "access key invalid"
     * notice.
     */
    public static final String EXTRA_REMOTE_ACCOUNT_REMOVED = "remote_account_removed";

    /**
     * Both classes are started by name with setClassName, so these strings must match the declared
     * components exactly.
     */
    private static final String MAIN_ACTIVITY_CLASS = "com.talvono.contacts.ui.main.ContactsEntryActivity";
    private static final String APP_SERVICE_CLASS = "com.talvono.gc.app.service.McueAppService";

    /**
     * Tag reported by the attached page through onAttachFragmentTag; it is used only for logging
     * in onBackClick.
     */
    private String mCurrentFragmentTag;
    /**
     * Last phone number the user typed, handed back to InputAccountFragment so that page reopens
     * with it filled in; it stays null until a page reports one.
     */
    private String mInputPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provision_launcher_layout);

        // The server chosen on the hidden server page (or the default) becomes the base of
        // every API call.
        AppUtils.initAppConfig(getApplicationContext());
        // Must exist before InputVerifyCodeFragment calls ProvisioningManager.getInstance().
        ProvisioningManager.initializeInstance(getApplicationContext());

        // After a configuration change the fragment manager restores the current page, so the
        // account check runs only on a fresh start.
        if (savedInstanceState == null) {
            showFragment(new CheckAccountFragment());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the one in onAccountNone, read this
        // intent's extras, and the account check then starts over.
        setIntent(intent);
        showFragment(new CheckAccountFragment());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a real finish releases the manager; a rotation destroys and recreates the activity
        // while sign-in goes on.
        if (isFinishing()) {
            ProvisioningManager.cleanup();
        }
    }

    /**
     * replace without addToBackStack means pages never stack, so Back is handled in onBackPressed
     * and onBackClick. commitAllowingStateLoss lets a callback that arrives after
     * onSaveInstanceState still switch pages, at the cost of losing that switch if state is later
     * restored.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.provision_fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.provision_fragment_container);
    }

    @Override
    public void onAttachFragmentTag(String tag) {
        D2Log.d(TAG, "onAttachFragmentTag:" + tag);
        mCurrentFragmentTag = tag;
    }

    @Override
    public void onExistingAccount() {
        D2Log.d(TAG, "onExistingAccount");
        launchEntry();
    }

    @Override
    public void onAccountNone() {
        D2Log.d(TAG, "onAccountNone");
        boolean accountRemoved = getIntent().getBooleanExtra(EXTRA_REMOTE_ACCOUNT_REMOVED, false);
        // Shown once; a later check must not repeat the notice.
        getIntent().removeExtra(EXTRA_REMOTE_ACCOUNT_REMOVED);
        // The removed-account path uses the one-argument page with true, without the remembered
        // number, and skips the version check.
        if (accountRemoved) {
            showFragment(InputAccountFragment.newInstance(true));
        } else {
            AppUtils.checkAppVersion(getApplicationContext(), this);
            showFragment(InputAccountFragment.newInstance(mInputPhoneNumber, false));
        }
    }

    @Override
    public void requestAuthentication(String phoneNumber, String inputPhoneNumber, boolean isMigrate) {
        D2Log.d(TAG, "requestAuthentication isMigrate:" + isMigrate);
        mInputPhoneNumber = inputPhoneNumber;
        // Remembered before leaving the phone page so that Back from the code page returns to it
        // with the number filled in.
        showFragment(InputVerifyCodeFragment.newInstance(phoneNumber, isMigrate));
    }

    @Override
    public void showPrivacyAndTermAgreement(String phoneNumber, String inputPhoneNumber) {
        mInputPhoneNumber = inputPhoneNumber;
        showFragment(PrivacyTermFragment.newInstance(phoneNumber, inputPhoneNumber));
    }

    @Override
    public void onCancelPrivacyAndTermAgreement(String inputPhoneNumber) {
        mInputPhoneNumber = inputPhoneNumber;
        showFragment(InputAccountFragment.newInstance(inputPhoneNumber, false));
    }

    @Override
    public void onBackClick() {
        D2Log.d(TAG, "onBackClick from:" + mCurrentFragmentTag);
        // Back from the crop page returns to the profile page; from any other page it goes to the
        // phone page and drops the steps in between.
        if (getCurrentFragment() instanceof CropFragment) {
            showFragment(ProfileFragment.newInstance(false));
        } else {
            showFragment(InputAccountFragment.newInstance(mInputPhoneNumber, false));
        }
    }

    @Override
    public void onAuthenticationSuccess(boolean isAccountReady, boolean isAccountHasAvatar) {
        D2Log.d(TAG, "onAuthenticationSuccess ready:" + isAccountReady + " hasAvatar:" + isAccountHasAvatar);
        // isAccountReady is only logged; an account that already has an avatar skips the profile
        // page and goes straight to the main screen.
        if (isAccountHasAvatar) {
            launchEntry();
        } else {
            showFragment(ProfileFragment.newInstance(false));
        }
    }

    @Override
    public void onCropImage(Uri croppedImageUri) {
        showFragment(CropFragment.newInstance(croppedImageUri, false));
    }

    @Override
    public void onCropComplete(Uri imageUri) {
        // a null Uri: the picture could not be cropped, as after Cancel
        showFragment(ProfileFragment.newInstance(imageUri != null));
    }

    @Override
    public void onCropCancel() {
        showFragment(ProfileFragment.newInstance(false));
    }

    @Override
    public void onLaunchEntry() {
        launchEntry();
    }

    @Override
    public void onBackPressed() {
        // The code and privacy pages send Back to the phone page; other pages get the default
        // behaviour, which, with no back stack entries added by showFragment, normally closes the
        // activity.
        if (getCurrentFragment() instanceof InputVerifyCodeFragment
                || getCurrentFragment() instanceof PrivacyTermFragment) {
            onBackClick();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Starts the app service (which re-provisions the account) and opens the main screen in
     * place of this activity.
     */
    private void launchEntry() {
        // The app's Android account with its contacts sync keeps the app alive where battery
        // optimization would stop it.
        AccountUtils.checkPowerOptimization(getApplicationContext(), getString(R.string.d2CloudAccountType));

        Intent serviceIntent = new Intent();
        serviceIntent.setClassName(this, APP_SERVICE_CLASS);
        try {
            // A failure to start the service is only logged, and the main screen still opens.
            startService(serviceIntent);
        } catch (Exception e) {
            D2Log.e(TAG, "start app service failed:" + e.getMessage());
        }

        Intent intent = new Intent();
        intent.setClassName(this, MAIN_ACTIVITY_CLASS);
        // NEW_TASK with CLEAR_TASK removes everything else in the task, so Back from the main
        // screen cannot return to sign-in, and finish ends this activity too.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go only to the page that is showing now; if the user has moved to another page,
        // the result is dropped.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof InputAccountFragment) {
            InputAccountFragment inputAccountFragment = (InputAccountFragment) fragment;
            switch (requestCode) {
                case 9003: // WRITE_EXTERNAL_STORAGE
                    inputAccountFragment.grantedStoragePerm(requestCode);
                    break;
                case 9004: // POST_NOTIFICATIONS
                    inputAccountFragment.grantedNotificationPerm(requestCode);
                    break;
                case 8001: // ACCESS_FINE_LOCATION
                    inputAccountFragment.grantedLocationPerm(requestCode);
                    break;
                default:
                    break;
            }
        } else if (fragment instanceof ProfileFragment && requestCode == 8004) { // CAMERA
            ((ProfileFragment) fragment).grantedCameraPerm(grantResults.length > 0
                    ? grantResults[0] : PackageManager.PERMISSION_DENIED);
        }
    }
}
