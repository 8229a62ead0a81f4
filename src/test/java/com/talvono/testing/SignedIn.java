package com.talvono.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.provider.FirebaseInitProvider;
import com.talvono.provisioning.service.ProvisioningCommands;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.utils.AppUtils;
import com.talvono.shared.utils.PrefSettingUtils;
import com.talvono.stubs.cloud.CloudServer;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * Test fixture: the stand-in cloud server on loopback and Alice signed in to it through the
 * provisioning commands, as the sign-in screens do.
 */
public final class SignedIn {
    public static final String PHONE = "+886912000001"; // Alice, ext 101, branch 2001

    private SignedIn() {
    }

    /**
     * The app's database and singletons outlive a test within the test JVM, so the server does too
     * and a user still signed in from an earlier test is kept.
     */
    private static CloudServer sServer;

    public static CloudServer signIn(Application app) throws Exception {
        // Set up on every call, before the app config is read.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.talvono.gc.fairlady1.firebaseinitprovider");
        if (sServer == null) {
            sServer = new CloudServer().start();
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("server_type", 3).putString("server_address", sServer.baseUrl())
                .putString("ssl_hostname", "").commit();
        AppUtils.initAppConfig(app);
        // Sign-in is skipped only when both the account exists and the first sync finished; a
        // half-done earlier sign-in is redone.
        if (EvoxAccountDbHelper.getEvoxAccount(app, "") != null && PrefSettingUtils.isFirstTimeSyncDone(app)) {
            return sServer;
        }
        PrefSettingUtils.setFirstTimeSyncDone(app, false); // its preferences singleton outlives a test
        ProvisioningCommands commands = new ProvisioningCommands(app);
        // The count is taken before the request, so the wait below sees this request's code, not
        // an earlier one.
        int sent = sServer.smsLog().size();
        commands.requestAuthentication(PHONE);
        // answered: this request's code is sent and its reply marks the EVOX2 server
        waitFor(() -> sServer.smsLog().size() > sent
                && PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_using_evox2_api", false));
        commands.verifyAuthentication(PHONE, sServer.lastSmsCode(PHONE));
        waitFor(() -> PrefSettingUtils.isFirstTimeSyncDone(app));
        return sServer;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after about 1200 × 50 ms = 60 s, with the main looper idled each round.
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
