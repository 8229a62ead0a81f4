/*
 * Opens the pages hosted by SubActivity the way the app reaches them, and checks what each page
 * shows and stores. The entry points are a main-menu item, a LaunchUtils helper, a dialled code, a
 * list row or the sign-in screen. The pages covered are about and terms, the country picker, the
 * profile and its avatar crop and upload, server selection, feedback upload through the S3
 * transfer utility, call history detail, broadcast detail and delete, and the contact pickers.
 * Robolectric builds each recorded start intent into a real activity, helpers idle the main looper
 * after setup and after actions, and SignedIn.waitFor polls for asynchronous results. Native
 * graphics mode lets the tests encode and decode real bitmaps.
 */
package com.talvono.contacts.ui.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.talvono.testing.Screens.closeAll;
import static com.talvono.testing.Screens.kept;
import static com.talvono.testing.Screens.fromMainMenu;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.auth.BasicAWSCredentials;
import com.talvono.contacts.R;
import com.talvono.contacts.ui.main.ContactsEntryActivity;
import com.talvono.contacts.ui.main.SubActivity;
import com.talvono.contacts.ui.shared.utils.Constants;
import com.talvono.contacts.ui.shared.utils.LaunchUtils;
import com.talvono.csi.sdk.AccountUtils;
import com.talvono.database.model.EvoxNotification;
import com.talvono.gc.app.provision.ui.D2LauncherActivity;
import com.talvono.shared.dbUtils.CallLogDbHelper;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.dbUtils.EvoxNotificationDbHelper;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.testing.SignedIn;

import static com.talvono.testing.Screens.texts;
import static com.talvono.testing.Screens.listWith;
import static com.talvono.testing.Screens.rowWith;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.Consumer;

/** SubActivity's pages, each opened with the intent the app's own caller starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubPagesTest {
    /**
     * The Robolectric application for the running test; tests that need a user call
     * SignedIn.signIn themselves.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        closeAll();
        // Account data is removed after every test, including tests that never signed in, so no
        // test starts with another test's account.
        AccountUtils.removeAllAccountData(app, false);
    }

    /** The intent a LaunchUtils helper starts from a caller activity. */
    private static Intent launched(Consumer<Activity> helper) {
        // A bare Activity acts as the caller; its shadow records the intent that the helper
        // starts, and that intent is returned instead of being run.
        Activity caller = kept(Robolectric.buildActivity(Activity.class).setup()).get();
        helper.accept(caller);
        return shadowOf(caller).getNextStartedActivity();
    }

    private static Intent launched(String action) {
        // Shorthand for the right-to-left slide helper with a launch action.
        return launched(a -> LaunchUtils.launchSubActivityFromRightToLeft(a, action));
    }

    private static SubActivity open(Intent intent) {
        // The page is kept for tearDown, and the looper is idled so that work posted during
        // creation has run before the test reads views.
        SubActivity page = kept(Robolectric.buildActivity(SubActivity.class, intent).setup()).get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static String title(Activity a, int id) {
        // Reads the text of the TextView with that id; a view of another type throws
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ContactsEntryActivity entry(String action) {
        // Opens the main screen with an intent that carries only the given action, which selects
        // the tab or view.
        return kept(Robolectric.buildActivity(ContactsEntryActivity.class, new Intent(action)).setup()).get();
    }

    @Test
    public void aboutShowsTheVersionAndTermsTheAsset() throws Exception {
        SignedIn.signIn(app);
        SubActivity about = open(fromMainMenu(R.id.action_about));
        // The about text is trimmed because the view may carry surrounding whitespace.
        assertEquals("Talvono 1.0.0", title(about, R.id.aboutInfo).trim());
        assertEquals(app.getString(R.string.toolbar_about_title_text), title(about, R.id.app_toolbar_title));
        // Finishing the page must set the slide-out transition, read here from the shadow's
        // pending enter animation.
        about.finish();
        assertEquals(R.anim.slide_out_enter, shadowOf(about).getPendingTransitionEnterAnimationResourceId());

        SubActivity terms = open(fromMainMenu(R.id.action_terms));
        // The terms text appears after setup, so the test polls until it is non-empty before
        // checking how it starts.
        SignedIn.waitFor(() -> title(terms, R.id.policy_message).length() > 0);
        assertTrue(title(terms, R.id.policy_message).startsWith("Privacy Policy and Terms of Use"));
    }

    @Test
    public void countryPickedReturnsToSignIn() throws Exception {
        ActivityController<D2LauncherActivity> launcher = kept(Robolectric.buildActivity(D2LauncherActivity.class).setup());
        D2LauncherActivity signIn = launcher.get();
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        // A synthetic ACTION_DOWN at 0,0 on the spinner makes it start the country picker
        // activity, which the sign-in screen's shadow then records.
        signIn.findViewById(R.id.country_code_spinner).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        SubActivity picker = open(shadowOf(signIn).getNextStartedActivity());

        ((EditText) picker.findViewById(R.id.search_country)).setText("Japan");
        // Searching narrows the list to a single row; clicking it chooses that country and must
        // finish the picker.
        RecyclerView list = picker.findViewById(R.id.countries_recycler_view);
        SignedIn.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());

        // The test expects the spinner to show the picked code, +81, after this pause and resume
        // cycle.
        launcher.pause().resume();
        SignedIn.waitFor(() -> texts(signIn.findViewById(R.id.country_code_spinner)).contains("+81"));
    }

    @Test
    public void profileShowsTheUserAndStoresACroppedPhotoAsTheAvatar() throws Exception {
        SignedIn.signIn(app);
        // Opened as LaunchUtils opens the profile page from a caller.
        SubActivity profile = open(launched(Constants.LAUNCH_SETTING_PROFILE_PAGE));
        assertEquals("Alice Chen", title(profile, R.id.contact_name));
        View root = profile.findViewById(R.id.sub_fragment_container);
        // The whole text of the page container is the failure message; the extension and the email
        // are each matched with a trailing | after them.
        assertTrue(texts(root), texts(root).contains("101|") && texts(root).contains("alice.chen@example.com|"));

        // a file that is no picture can't be cropped: the profile page stays, nothing is uploaded
        File notes = new File(app.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "not a picture".getBytes());
        crop(profile, notes);
        // The toolbar still shows the profile title after the failed crop.
        assertEquals(app.getString(R.string.toolbar_setting_profile_title_text), title(profile, R.id.app_toolbar_title));
        assertEquals(null, profile.findViewById(R.id.crop_ok_button));
        assertEquals(null, contact("3001").mAvatarURL);

        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 600 by 300 PNG, not square, for the crop to turn into the square avatar.
            Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        crop(profile, picked);

        // stored: 112dp square (density 1), uploaded, and the upload's address kept with the avatar
        SignedIn.waitFor(() -> contact("3001").mAvatarURL != null);
        CloudDirectoryInfo alice = contact("3001");
        // Decodes the stored avatar bytes to check the pixel size.
        Bitmap avatar = BitmapFactory.decodeByteArray(alice.mAvatarByte, 0, alice.mAvatarByte.length);
        assertEquals(112, avatar.getWidth());
        assertEquals(112, avatar.getHeight());
        // Reads back what the server received at the avatar URL and compares it byte for byte with
        // profile_avatar.jpg in the files directory.
        try (InputStream in = new URL(alice.mAvatarURL).openStream()) {
            byte[] cropped = Files.readAllBytes(new File(app.getFilesDir(), "profile_avatar.jpg").toPath());
            assertArrayEquals(cropped, in.readAllBytes());
        }
        // The profile page is still the one shown once the upload is done.
        assertEquals(app.getString(R.string.toolbar_setting_profile_title_text), title(profile, R.id.app_toolbar_title));

        choose(profile, 1); // the camera, once its permission is granted
        // Delivers the permission result directly with request code 0 instead of going through a
        // permission dialog.
        profile.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(profile).getNextStartedActivity().getAction());
    }

    /** Picks file from the gallery and presses Crop. */
    private static void crop(SubActivity profile, File file) {
        // Position 0 in the sources dialog must start an ACTION_PICK intent.
        choose(profile, 0);
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the file's URI as the picked result, and idling lets the page act on it before
        // Crop is pressed.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.crop_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the profile's photo sources and takes the one at position which. */
    private static void choose(SubActivity profile, int which) {
        // The camera button opens the sources dialog, and the list is taken from the latest dialog
        // shown.
        profile.findViewById(R.id.profile_camera_button).performClick();
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick takes the row view, its position and its id; which is passed as both
        // position and id.
        sources.performItemClick(sources.getChildAt(which), which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CloudDirectoryInfo contact(String userId) {
        // Reads the stored directory entry for the user id, whose avatar bytes and URL the profile
        // test checks.
        return EvoxContactDetailDbHelper.getContact(app, userId, false);
    }

    @Test
    public void dialledCodeOpensTheServerPageWhichSavesTypeAndAddress() throws Exception {
        SignedIn.signIn(app);
        // The dial screen is the main activity opened with ACTION_DIAL.
        ContactsEntryActivity dialer = entry(Intent.ACTION_DIAL);
        ((EditText) dialer.findViewById(R.id.digits)).setText("+26579490+");
        // Dialling this code starts the server page instead of a call, so the next started
        // activity is that page.
        dialer.findViewById(R.id.dialButton).performClick();
        SubActivity server = open(shadowOf(dialer).getNextStartedActivity());

        // Choosing the local server option comes before typing its address.
        server.findViewById(R.id.local_server).performClick();
        ((EditText) server.findViewById(R.id.local_server_address_edit_text)).setText("http://localhost:8443");
        server.findViewById(R.id.select_server_ok_button).performClick();
        // The choice is stored in default shared preferences as server_type 3, with the address
        // stored beside it; -1 and the empty string are only the fallbacks for missing keys.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("server_type", -1));
        assertEquals("http://localhost:8443", PreferenceManager.getDefaultSharedPreferences(app).getString("server_address", ""));
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // asks for a restart
    }

    @Test
    public void feedbackIsHandedToTheS3Client() throws Exception {
        SignedIn.signIn(app);
        // The support page comes from the main menu, and its feedback button starts the feedback
        // page.
        SubActivity support = open(fromMainMenu(R.id.action_support));
        support.findViewById(R.id.support_feedback_button).performClick();
        SubActivity feedback = open(shadowOf(support).getNextStartedActivity());
        // Tapping the display field brings up the input field, and done is pressed before send so
        // the text is committed first.
        feedback.findViewById(R.id.multiline_display_field_text).performClick();
        ((EditText) feedback.findViewById(R.id.multiline_input_field_text)).setText("No ring tone");
        feedback.findViewById(R.id.input_text_done).performClick();
        feedback.findViewById(R.id.support_feedback_send_button).performClick();

        // the SDK records the upload; with no network to reach AWS it ends failed
        TransferUtility transfers = new TransferUtility(new AmazonS3Client(new BasicAWSCredentials("a", "b")), app);
        // Waits for exactly one upload that has reached FAILED, so the state is final before
        // bucket and key are read.
        SignedIn.waitFor(() -> transfers.getTransfersWithType(TransferType.UPLOAD).size() == 1
                && transfers.getTransfersWithType(TransferType.UPLOAD).get(0).getState() == TransferState.FAILED);
        TransferObserver upload = transfers.getTransfersWithType(TransferType.UPLOAD).get(0);
        assertEquals("gc-client-log", upload.getBucket());
        // The key is the failure message; it must start with the app folder prefix and end in
        // .log.
        assertTrue(upload.getKey(), upload.getKey().startsWith("Talvono/") && upload.getKey().endsWith(".log"));
    }

    @Test
    public void historyDetailShowsTheNumbersCalls() throws Exception {
        SignedIn.signIn(app);
        // Three log entries, two of them for 300, so the list shows three rows and the detail for
        // 300 must list two calls.
        for (String number : new String[]{"300", "200", "300"}) {
            CallLogDbHelper.insertNewCallLog(app, new CallLogDbHelper.CallLogItem(60000, number, 2, null, null, null,
                    null, null, null, null, null, null, null, null));
        }
        ContactsEntryActivity a = entry("com.talvono.gc.fairlady1.contacts.ui.RECENT_CALLS");
        RecyclerView list = a.findViewById(R.id.call_history_recycler_view);
        SignedIn.waitFor(() -> list.getChildCount() == 3);
        // Either row for 300 works, because only that number's detail is checked.
        View row = rowWith(list, "300");
        // Tapping the info area shows the row's menu, whose history button starts the detail page.
        row.findViewById(R.id.call_history_item_info_layout).performClick();
        row.findViewById(R.id.call_history_menu_history_button).performClick();
        SubActivity detail = open(shadowOf(a).getNextStartedActivity());

        RecyclerView calls = detail.findViewById(R.id.history_detail_recycler_view);
        // The adapter is set asynchronously, so the test polls for both its presence and its
        // count.
        SignedIn.waitFor(() -> calls.getAdapter() != null && calls.getAdapter().getItemCount() == 2);
        assertEquals("300", title(detail, R.id.app_toolbar_second_title));
    }

    @Test
    public void broadcastDetailMarksReadAndItsDeleteGoesBackToTheList() throws Exception {
        SignedIn.signIn(app);
        // Inserts one broadcast directly and keeps its row id for the read-flag checks.
        long id = EvoxNotificationDbHelper.insertBroadcastMessage(app, 2, System.currentTimeMillis(), "Office closed");
        ContactsEntryActivity a = entry("com.talvono.gc.fairlady1.contacts.ui.NOTIFICATIONS");
        RecyclerView list = a.findViewById(R.id.notification_recycler_view);
        SignedIn.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        SubActivity detail = open(open);
        assertEquals("Office closed", title(detail, R.id.broadcast_body_text_view));
        // Opening the detail page must set the notification's read flag to 1.
        assertEquals(1, read(id));

        Toolbar toolbar = detail.findViewById(R.id.app_toolbar);
        // Triggers the delete menu item as a toolbar tap would.
        toolbar.getMenu().performIdentifierAction(R.id.action_notification_delete, 0);
        assertTrue(detail.isFinishing());
        // Passes the detail page's result code and intent to the list activity by hand, since the
        // two activities were built separately.
        shadowOf(a).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // The row leaves the list at once while the delete can still be undone; the database row
        // remains until the offer times out.
        SignedIn.waitFor(() -> list.getAdapter().getItemCount() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10)); // the undo offer times out
        SignedIn.waitFor(() -> read(id) == -1);
    }

    /** The notification's read flag, -1 once it is gone. */
    private int read(long id) {
        // Queries by _id with a bound argument; an empty cursor means the row has been deleted.
        try (Cursor c = app.getContentResolver().query(EvoxNotification.CONTENT_URI, new String[]{"read"},
                "_id=?", new String[]{String.valueOf(id)}, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void contactPickersHandTheirChoiceBack() throws Exception {
        SignedIn.signIn(app);
        // Opened bottom-to-top to pick a contact to add to a call; the controller is kept so that
        // new intents can be delivered to the same page.
        ActivityController<SubActivity> page = kept(Robolectric.buildActivity(SubActivity.class, launched(a ->
                LaunchUtils.launchSubActivityFromBottomToTop(a, Constants.LAUNCH_SELECT_CONTACT_FOR_ADD_CALL))).setup());
        SubActivity addCall = page.get();
        // to the dial pad and back: each restart (CLEAR_TOP) reaches this activity, which rebuilds its page
        SignedIn.waitFor(() -> addCall.findViewById(R.id.open_dialer_button) != null);
        // Each recorded start is fed back through newIntent instead of building a new activity, so
        // addCall stays the same instance throughout.
        addCall.findViewById(R.id.open_dialer_button).performClick();
        page.newIntent(shadowOf(addCall).getNextStartedActivity());
        addCall.findViewById(R.id.contactButton).performClick();
        page.newIntent(shadowOf(addCall).getNextStartedActivity());
        assertEquals(app.getString(R.string.toolbar_add_call_title_text), title(addCall, R.id.app_toolbar_title));
        // Picking a contact must start the app's call action to that contact's number and finish
        // the picker.
        pick(addCall, "Bob Lin");
        Intent call = shadowOf(addCall).getNextStartedActivity();
        assertEquals("com.talvono.gc.fairlady1.intent.action.CALL tel:102", call.getAction() + " " + call.getDataString());
        assertTrue(addCall.isFinishing());

        // The transfer picker is opened with transfer type 1; it must store that type with the
        // chosen number in default shared preferences and then finish.
        SubActivity transfer = open(launched(a -> LaunchUtils.launchSubActivityForTransfer(a, 1)));
        pick(transfer, "Carol Wang");
        assertEquals("103", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("phone_selected_contact_number_for_transfer_call", ""));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("phone_selected_transfer_type", 0));
        assertTrue(transfer.isFinishing());
    }

    private static void pick(SubActivity picker, String name) throws InterruptedException {
        View root = picker.findViewById(R.id.sub_fragment_container);
        // Waits until some list under the page container shows the name, then clicks the row that
        // shows it.
        SignedIn.waitFor(() -> listWith(root, name) != null);
        rowWith(listWith(root, name), name).performClick();
    }

}
