/*
 * Drives D2LauncherActivity through its sign-in flows under Robolectric against a local
 * CloudServer: typing a phone number, passing the privacy page, confirming the number dialog,
 * entering the SMS code and launching. setUp points the app's preferences at the server, sets the
 * phone region and registers a ProvisioningService binder so the app's bind resolves in-process.
 * tearDown closes the kept screens, cleans up the provisioning manager, stops the server and wipes
 * the account data. The helpers build on one another (idle, then waitFor, launch, submitPhone,
 * requestCode, enterCode, signIn), and each test starts from the helper that reaches the state it
 * needs. Tests then check the database, started intents, dialogs or the server's SMS log.
 */
package com.talvono.gc.app.provision.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.talvono.testing.Screens.closeAll;
import static com.talvono.testing.Screens.kept;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;


import com.google.firebase.provider.FirebaseInitProvider;
import com.talvono.contacts.R;
import com.talvono.csi.sdk.AccountUtils;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.gc.app.provision.ProvisioningManager;
import com.talvono.gc.app.provision.ui.fragments.InputAccountFragment;
import com.talvono.gc.app.provision.ui.fragments.InputVerifyCodeFragment;
import com.talvono.provisioning.service.ProvisioningService;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxBranchDbHelper;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.dbUtils.EvoxSettingDbHelper;
import com.talvono.shared.utils.AppUtils;
import com.talvono.shared.utils.SharedVariables;
import com.talvono.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The sign-in jobs, from the launcher, against the stand-in cloud server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class D2LauncherActivityTest {
    /**
     * The server files each SMS code under the international form, so a flow started by typing
     * TYPED reads its code back under PHONE.
     */
    private static final String PHONE = "+886912000001"; // Alice in stubs/cloud-data.json
    private static final String TYPED = "0912000001";
    /**
     * Compared by class name against started intents in the first test.
     */
    private static final String MAIN = "com.talvono.contacts.ui.main.ContactsEntryActivity";

    private Application mApp;
    private CloudServer mServer;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // frames only when the clock moves (see idle()): the endless loading animation would spin idle() forever
        ShadowChoreographer.setPaused(true);
       
        // Robolectric does not create manifest providers: start Firebase the way the app does
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.talvono.gc.fairlady1.firebaseinitprovider");
        // The server must be started before useServer, because its base URL is read from the
        // running instance.
        mServer = new CloudServer().start();
        useServer(3, mServer.baseUrl()); // as SelectServerFragment saves LOCAL
        // TW is the region the phone input uses, so the local numbers typed in these tests become
        // the +886 numbers the server is queried with.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString("phone_selected_country_region", "TW").commit();
        // Robolectric does not connect bindService to a real service on its own, so this
        // instance's binder is registered for the ProvisioningService component and the app's bind
        // gets it.
        ProvisioningService service = Robolectric.buildService(ProvisioningService.class).create().get();
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, ProvisioningService.class),
                service.onBind(new Intent("com.talvono.gc.fairlady1.provisioning.BIND_SERVICE")));
    }

    @After
    public void tearDown() {
        closeAll();
        ProvisioningManager.cleanup();
        mServer.stop();
        // the database outlives the test's sandbox (privacy agreements stay in it)
        AccountUtils.removeAllAccountData(mApp, false);
    }

    /**
     * Writes the server type, address and an empty SSL host name in one commit, so the launcher
     * reads all three together at its next start.
     */
    private void useServer(int type, String address) {
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putInt("server_type", type).putString("server_address", address)
                .putString("ssl_hostname", "").commit();
    }

    /** Runs the main looper and 50 ms of frames: layout passes lift the barriers that hold posted work. */
    private static void idle() {
        // With frames paused in setUp, this 50 ms advance of the main looper's clock is what runs
        // due tasks and frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Each of the 400 turns advances the looper 50 ms and then sleeps 50 ms of real time, so work
     * on other threads, such as calls to the server, can finish. That gives about 400 × 50 ms = 20
     * s before the AssertionError.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * The fragment now in the provisioning container shows which step of sign-in is on screen; it
     * is null if none is attached.
     */
    private static Fragment page(D2LauncherActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.provision_fragment_container);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Acts on the most recently shown dialog, and fails with a cast or null error if that is not
     * an AlertDialog with a dialog_ok view.
     */
    private static void clickDialogOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_ok).performClick();
        idle();
    }

    private static D2LauncherActivity launch() {
        // Goes through kept, to match closeAll in tearDown, and idles once so work posted during
        // setup runs before the test acts.
        D2LauncherActivity activity = kept(Robolectric.buildActivity(D2LauncherActivity.class).setup()).get();
        idle();
        return activity;
    }

    private static void submitPhone(D2LauncherActivity activity, String typed) {
        ((EditText) activity.findViewById(R.id.phone_number_input_edit_text)).setText(typed);
        click(activity, R.id.input_account_continue_button);
    }

    /** Phone number, privacy terms, confirm: ends on the code page once the SMS went out. */
    private D2LauncherActivity requestCode() throws InterruptedException {
        return requestCode(TYPED);
    }

    /**
     * The privacy page appears only for a number that has not yet agreed, so its button is clicked
     * only if present. The dialog confirmed next is the one that sends the request.
     */
    private D2LauncherActivity requestCode(String typed) throws InterruptedException {
        D2LauncherActivity activity = launch();
        submitPhone(activity, typed);
        if (activity.findViewById(R.id.privacy_term_continue_button) != null) {
            click(activity, R.id.privacy_term_continue_button);
        }
        clickDialogOk();
        // Looking up button_text in the whole activity first keeps the nested lookup from failing
        // with a null error while the code page is not yet shown.
        waitFor(() -> activity.findViewById(R.id.button_text) != null  // the send button, enabled once the SMS went out
                && activity.findViewById(R.id.verify_code_complete_button).findViewById(R.id.button_text).isEnabled());
        return activity;
    }

    /**
     * The code must have at least four characters, one per box. The click is not followed by idle,
     * so the caller's waitFor runs the result.
     */
    private static void enterCode(D2LauncherActivity activity, String code) {
        int[] boxes = {R.id.first_digit_code, R.id.second_digit_code, R.id.third_digit_code, R.id.fourth_digit_code};
        for (int i = 0; i < 4; i++) {
            ((EditText) activity.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        View complete = activity.findViewById(R.id.verify_code_complete_button);
        complete.findViewById(R.id.button_text).performClick();
    }

    private D2LauncherActivity signIn() throws InterruptedException {
        return signIn(TYPED, PHONE);
    }

    /**
     * After the code, the app either shows a page with a launch button or starts the next activity
     * at once; the wait accepts both, and the button is clicked only in the first case.
     */
    private D2LauncherActivity signIn(String typed, String phone) throws InterruptedException {
        D2LauncherActivity activity = requestCode(typed);
        // The code is the one the server recorded as sent to that number, so the test enters
        // exactly what was issued.
        enterCode(activity, mServer.lastSmsCode(phone));
        waitFor(() -> activity.findViewById(R.id.launch_button) != null
                || shadowOf(mApp).peekNextStartedActivity() != null);
        if (activity.findViewById(R.id.launch_button) != null) {
            click(activity, R.id.launch_button);
        }
        return activity;
    }

    @Test
    public void signInWithIssuedCodeSyncsDirectoryAndOpensMainScreen() throws Exception {
        signIn();

        EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(mApp, "");
        assertNotNull(account);
        assertNotNull(EvoxContactDetailDbHelper.getContact(mApp, "3002", false)); // a colleague
        assertEquals("Example Trading Co.", EvoxSettingDbHelper.getOuDisplayName(mApp, account));
        // Skips started activities until one whose class is MAIN. The loop also stops when the
        // queue runs out, which leaves null and fails the assertion below, or at an intent with no
        // component.
        Intent next;
        do {
            next = shadowOf(mApp).getNextStartedActivity();
        } while (next != null && next.getComponent() != null
                && !MAIN.equals(next.getComponent().getClassName()));
        assertNotNull(next);
        // the app's Android account (contacts sync), which the authenticator serves
        assertEquals(PHONE, accounts()[0].name);

        // signed out as a kick-out push does: the account goes, and the next user gets their own
        AppUtils.kickOutAccount(mApp, true);
        assertEquals(0, accounts().length);
        while (shadowOf(mApp).getNextStartedActivity() != null) ; // the restart of the sign-in
        signIn("0912000002", "+886912000002"); // Bob
        // The Android account for the second user may be added after the launch, so it is polled
        // rather than read once.
        waitFor(() -> accounts().length == 1);
        assertEquals("+886912000002", accounts()[0].name);
    }

    private android.accounts.Account[] accounts() {
        // Only accounts of the type named by the d2CloudAccountType resource are counted, so
        // accounts of other types on the device do not affect the counts.
        return android.accounts.AccountManager.get(mApp).getAccountsByType(mApp.getString(R.string.d2CloudAccountType));
    }

    @Test
    public void wrongCodeShowsErrorAndStaysOnCodePage() throws Exception {
        D2LauncherActivity activity = requestCode();
        // Picks a code that cannot match: 1111 if the issued code is 0000, otherwise 0000.
        String wrong = "0000".equals(mServer.lastSmsCode(PHONE)) ? "1111" : "0000";
        enterCode(activity, wrong);
        String message = mApp.getString(R.string.provision_error_auth_code_wrong);
        // The null checks cover the time before any dialog exists. The wait ends only when a shown
        // dialog's message equals the wrong-code text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null
                && message.contentEquals(((TextView) ShadowDialog.getLatestDialog()
                        .findViewById(R.id.dialog_message)).getText()));
        clickDialogOk();
        // After the error is dismissed, the verification page must still be the current step.
        assertTrue(page(activity) instanceof InputVerifyCodeFragment);
    }

    @Test
    public void rotatedConsentPageStillRequestsCodeForTypedPhone() throws Exception {
        // Carol: no other case agrees for her (agreements stay in the database, and the page shows only once)
        ActivityController<D2LauncherActivity> shown = Robolectric.buildActivity(D2LauncherActivity.class).setup();
        idle();
        submitPhone(shown.get(), "0912000003");
        // rotated on the consent page: the activity is recreated from its saved state
        // (not recreate(): its window-focus step needs a frame, and frames wait for the clock here)
        Bundle state = new Bundle();
        // Saving state before destroy captures what the activity and its fragments put in the
        // bundle, and setup(state) below rebuilds a new activity from it.
        shown.pause().stop().saveInstanceState(state).destroy();
        D2LauncherActivity activity = kept(Robolectric.buildActivity(D2LauncherActivity.class).setup(state)).get();
        idle();

        // The restored consent page must still carry the typed number into the confirmation
        // dialog's title.
        click(activity, R.id.privacy_term_continue_button);
        String title = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString();
        assertTrue(title, title.replace(" ", "").contains("0912000003")); // as typed ("0912 000 003"), not null
        clickDialogOk();
        // The server receiving a code for the +886 form shows that the restored page sent the
        // number as typed.
        waitFor(() -> mServer.lastSmsCode("+886912000003") != null);
    }

    @Test
    public void emptyPhoneNumberIsRefused() {
        D2LauncherActivity activity = launch();
        submitPhone(activity, "");

        // An empty number leaves sign-in on the account page with its error layout shown, and the
        // server logs no SMS at all.
        assertTrue(page(activity) instanceof InputAccountFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_account_error_message_layout).getVisibility());
        assertTrue(mServer.smsLog().isEmpty());
    }

    @Test
    public void reProvisionRefreshesTokenAndSyncsAgain() throws Exception {
        mServer.setTokenLifetime(3600); // expires within 90 days: the next provision refreshes
        signIn();
        EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(mApp, "");
        // Taken from the account stored by the first sign-in; the later comparisons use this
        // object.
        assertNull(EvoxBranchDbHelper.getBranchInfo(mApp, account, "2002")); // first sync: own branch only

        // reProvision starts the service by intent. Robolectric only records that start, so the
        // test finds the intent and runs a new service with it by hand.
        ProvisioningService.reProvision(mApp);
        Intent provision;
        // This loop assumes the provision intent is queued; if the queue runs out first, provision
        // is null and getAction throws.
        do { // the app service started with the main screen comes first
            provision = shadowOf(mApp).getNextStartedService();
        } while (!"com.talvono.gc.fairlady1.provisioning.ACTION_PROVISION".equals(provision.getAction()));
        ProvisioningService service = Robolectric.buildService(ProvisioningService.class, provision).create().get();
        service.onStartCommand(provision, 0, 1);
        waitFor(() -> EvoxBranchDbHelper.getBranchInfo(mApp, account, "2002") != null); // the full sync's branches

        // The token stored before re-provisioning is compared with the one stored after, so an
        // unchanged token fails the test.
        assertNotEquals(account.accessToken, EvoxAccountDbHelper.getEvoxAccount(mApp, "").accessToken);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void hiddenServerPageSavesServerUsedByNextStart() throws Exception {
        // Resets the saved server so the launcher does not start with the server configured in
        // setUp.
        useServer(0, "");
        D2LauncherActivity activity = launch();
        // Per the assertion below, this input opens the server selection page instead of
        // requesting a code.
        submitPhone(activity, "+26579490+");
        Intent page = shadowOf(mApp).getNextStartedActivity();
        assertEquals("launch_select_server_page", page.getAction());

        // The page's class is known only from the started intent, so it is loaded by name; the
        // unchecked cast is what the annotation covers.
        Activity sub = kept(Robolectric.buildActivity(
                (Class<Activity>) Class.forName(page.getComponent().getClassName()), page).setup()).get();
        idle();
        click(sub, R.id.local_server);
        ((EditText) sub.findViewById(R.id.local_server_address_edit_text)).setText(mServer.baseUrl());
        click(sub, R.id.select_server_ok_button);

        // Clearing the static first means the final assertion passes only if the restarted
        // launcher reads the saved address again.
        SharedVariables.mServerAddress = null;
        Intent restart = shadowOf(mApp).getNextStartedActivity();
        assertEquals(D2LauncherActivity.class.getName(), restart.getComponent().getClassName());
        kept(Robolectric.buildActivity(D2LauncherActivity.class, restart).setup());
        assertEquals(mServer.baseUrl(), SharedVariables.mServerAddress);
    }
}
