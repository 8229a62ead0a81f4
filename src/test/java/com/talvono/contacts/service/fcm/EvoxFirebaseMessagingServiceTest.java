/*
 * Calls EvoxFirebaseMessagingService's onMessageReceived with pushes of each data type it handles,
 * for a user signed in against a CloudServer, and checks what follows. The checks cover rows in
 * the notification and call log providers, posted status bar notifications, started services and
 * activities, sign-out and push token registration. setUp signs in before it creates the service,
 * and each test reads results through the content resolver and Robolectric shadows. Tests that
 * depend on asynchronous work poll with SignedIn.waitFor instead of asserting at once, and
 * tearDown closes the screens that tests keep.
 */
package com.talvono.contacts.service.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.talvono.testing.Screens.closeAll;
import static com.talvono.testing.Screens.kept;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.talvono.contacts.R;
import com.talvono.contacts.ui.main.ContactsEntryActivity;
import com.talvono.contacts.ui.main.SubActivity;
import com.talvono.database.model.EvoxCallLog;
import com.talvono.database.model.EvoxNotification;
import com.talvono.gc.app.provision.ui.D2LauncherActivity;
import com.talvono.ica.pickup.PickupService;
import com.talvono.ica.ui.StatusBarUpdater;
import com.talvono.ica.ui.UiIcaServiceConnector;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.utils.PrefSettingUtils;
import com.talvono.stubs.cloud.CloudServer;
import com.talvono.testing.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Pushes to a signed-in user, handed to the service as Firebase would: a RemoteMessage with the
 * push's data (type, date, JSON body).
 */
@RunWith(RobolectricTestRunner.class)
public class EvoxFirebaseMessagingServiceTest {
    private Application mApp;
    /**
     * The server the user signed in to: its baseUrl serves the voicemail and broadcast files, and
     * it records call activities and registered push tokens.
     */
    private CloudServer mServer;
    private EvoxFirebaseMessagingService mService;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mServer = SignedIn.signIn(mApp);
        StatusBarUpdater.destroy(); // an earlier test's updater holds its context
        // The service is built after the sign-in and the updater reset, so both are in place when
        // it is created.
        mService = Robolectric.setupService(EvoxFirebaseMessagingService.class);
    }

    @After
    public void tearDown() {
        // Pairs with the Screens.kept calls in the tests that open activities.
        closeAll();
    }

    /**
     * Puts type and body into the data map alongside a date stamped with the current time, in
     * milliseconds precision with a numeric zone offset such as +0000.
     */
    private void push(String type, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date()));
        data.put("body", body);
        // Calls the service on the test thread, as Firebase would hand over a received message;
        // the sender string only satisfies the builder.
        mService.onMessageReceived(new RemoteMessage.Builder("fcm@example").setData(data).build());
    }

    /**
     * Builds a call body from caller 102 to callee 101, both in branch 2001; only the activity id
     * changes between tests.
     */
    private static String call(String activityId) {
        return "{\"cx_activity_id\":\"" + activityId + "\",\"caller_number\":\"102\",\"caller_branch_id\":\"2001\","
                + "\"caller_user_id\":\"3002\",\"callee_number\":\"101\",\"callee_branch_id\":\"2001\",\"callee_user_id\":\"3001\"}";
    }

    /**
     * Counts every row the provider returns for uri, with no projection or filter;
     * try-with-resources closes the cursor.
     */
    private int count(android.net.Uri uri) {
        try (Cursor c = mApp.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Counts the notifications that the NotificationManager shadow currently holds.
     */
    private int notifications() {
        return shadowOf(mApp.getSystemService(NotificationManager.class)).getAllNotifications().size();
    }

    @Test
    public void voicemailIsListedAndNotified() throws Exception {
        String voicemail = "{\"cx_activity_id\":\"A1\",\"caller_number\":\"102\",\"caller_branch_id\":\"2001\","
                + "\"caller_user_id\":\"3002\",\"voice_url\":\"" + mServer.baseUrl() + "/files/3001/vm.wav\"}";
        // One push must produce exactly one stored notification row and one posted notification.
        push("voice_mail", voicemail);

        assertEquals(1, count(EvoxNotification.CONTENT_URI));
        assertEquals(1, notifications());
        // a tap opens the main screen's notifications list
        Intent tap = shadowOf(shadowOf(mApp.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(ContactsEntryActivity.class.getName(), mApp.getPackageManager().resolveActivity(tap, 0).activityInfo.name);

        // after a second voicemail is notified, dismissing the first still marks the first read
        PendingIntent dismiss = shadowOf(mApp.getSystemService(NotificationManager.class)).getAllNotifications().get(0).deleteIntent;
        // The dismiss intent was captured while only A1 was posted, so it belongs to A1; the
        // second voicemail reuses the body with only the activity id replaced.
        push("voice_mail", voicemail.replace("A1", "A5"));
        dismiss.send();
        // Runs the work that the dismiss broadcast queued on the main looper before the read flags
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Ordering by _id puts A1 first: its READ must be 1 after the dismiss, and A5's must stay
        // 0.
        try (Cursor c = mApp.getContentResolver().query(EvoxNotification.CONTENT_URI, new String[]{EvoxNotification.READ}, null, null, "_id")) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
            c.moveToNext();
            assertEquals(0, c.getInt(0));
        }
    }

    @Test
    public void broadcastIsListedAndOpensItsText() throws Exception {
        // Both language versions of the message are served by the CloudServer under
        // /files/broadcast/, and the detail page must show the text of one of them.
        String path = mServer.baseUrl() + "/files/broadcast/";
        push("broadcast_message", "{\"message_path\":{\"zh\":\"" + path + "zh.html\",\"en\":\"" + path + "en.html\"}}");

        // Opened with the notifications action so that the main screen shows its notification
        // list; it is kept so that tearDown closes it.
        ContactsEntryActivity main = kept(Robolectric.buildActivity(ContactsEntryActivity.class,
                new Intent("com.talvono.gc.fairlady1.contacts.ui.NOTIFICATIONS")).setup()).get();
        RecyclerView list = main.findViewById(R.id.notification_recycler_view);
        // Waits until the broadcast row is bound before clicking it.
        SignedIn.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // The click only records a start request, so the recorded intent is built into a real
        // SubActivity to inspect the detail page.
        SubActivity detail = kept(Robolectric.buildActivity(SubActivity.class, shadowOf(main).getNextStartedActivity()).setup()).get();
        assertEquals("The office is closed on Friday.",
                ((TextView) detail.findViewById(R.id.broadcast_body_text_view)).getText().toString().trim());
    }

    @Test
    public void missedCallAddsCallLogAndNotification() throws Exception {
        StatusBarUpdater.getInstance(mApp); // watches the call log, as the running app service does
        UiIcaServiceConnector.initializeInstance(mApp);
        // The server records activity A2 from 102 first; the incoming push and then the
        // missed-call push both use that id.
        mServer.addCallActivity("A2", "102");
        push("incoming_call", call("A2"));
        push("missing_call", call("A2"));

        // Passes only with exactly one call log row and exactly one posted notification, so two
        // pushes about the same call must not give two entries.
        SignedIn.waitFor(() -> count(EvoxCallLog.Calls.CONTENT_URI) == 1 && notifications() == 1);
    }

    @Test
    public void pickupStartsPickupList() {
        // Grants the overlay permission in Robolectric's settings shadow before the push arrives.
        ShadowSettings.setCanDrawOverlays(true);
        PrefSettingUtils.setPickupEnabled(mApp, true); // "pick up all calls" on the pickup page
        push("call_pickup", "{\"cx_activity_id\":\"A3\",\"caller_number\":\"0227000000\",\"callee_number\":\"102\","
                + "\"callee_branch_id\":\"2001\",\"callee_user_id\":\"3002\",\"call_state\":\"ringing\"}");

        Intent started; // the call service comes first: the push brings up the ICA connector
        // Takes started services off the queue in order until it reaches the PickupService intent.
        do {
            started = shadowOf(mApp).getNextStartedService();
        } while (!PickupService.class.getName().equals(started.getComponent().getClassName()));
        // The pickup intent carries the callee number from the push body.
        assertEquals("102", started.getStringExtra("pickup_callee_number"));
    }

    @Test
    public void incomingCallBringsUpCallScreen() throws Exception {
        UiIcaServiceConnector.initializeInstance(mApp); // the app is running
        push("incoming_call", call("A4"));

        // peekNextStartedActivity leaves the intent in the queue while polling, so
        // getNextStartedActivity below removes the same push-call intent.
        SignedIn.waitFor(() -> {
            Intent next = shadowOf(mApp).peekNextStartedActivity();
            return next != null && "com.talvono.gc.fairlady1.intent.action.PUSH_CALL".equals(next.getAction());
        });
        Intent screen = shadowOf(mApp).getNextStartedActivity();
        // Caller number 102 from the call body becomes the tel: data URI.
        assertEquals("tel:102", screen.getDataString());
        // Some activity declared in the app must handle the call screen intent.
        assertTrue(mApp.getPackageManager().resolveActivity(screen, 0) != null);
    }

    @Test
    public void reProvisionPushRunsProvisioning() {
        // An empty JSON object is enough as the body for this push type.
        push("user_setting_updated", "{}");

        // Only the first service started after the push is read, so the provisioning start must
        // come before any other.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals("com.talvono.gc.fairlady1.provisioning.ACTION_PROVISION", started.getAction());
    }

    @Test
    public void loginOnAnotherDeviceSignsOut() {
        // The device number is the signed-in user's own, and the client id names a different
        // device.
        push("device_login", "{\"device_number\":\"" + SignedIn.PHONE + "\",\"client_id\":\"another-device\"}");

        // The stored account is gone afterwards, and the launcher activity is the next one
        // started.
        assertNull(EvoxAccountDbHelper.getEvoxAccount(mApp, ""));
        assertEquals(D2LauncherActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newTokenIsRegisteredWithServer() throws Exception {
        // Called directly, as Firebase does when it issues a new token; registration with the
        // server is asynchronous, so the test polls the tokens the server has recorded.
        mService.onNewToken("token-2");

        SignedIn.waitFor(() -> mServer.pushTokens().contains("token-2"));
    }
}
