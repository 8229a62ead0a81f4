/*
 * Checks that adding an account of the app's cloud account type through D2CloudAuthService's
 * authenticator returns a KEY_INTENT that resolves to the sign-in launcher activity. Robolectric
 * creates the service so the test can call its mAuthenticator field directly.
 */
package com.talvono.authenticators.service;

import static org.junit.Assert.assertEquals;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.talvono.contacts.R;
import com.talvono.gc.app.provision.ui.D2LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthServiceTest {

    @Test
    public void addAccountLeadsToSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        D2CloudAuthService service = Robolectric.setupService(D2CloudAuthService.class);

        // Only the account type is given; the response, token type, required features and options
        // are all null.
        Bundle result = service.mAuthenticator.addAccount(null, app.getString(R.string.d2CloudAccountType), null, null, null);
        Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(D2LauncherActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }
}
