/*
 * Robolectric tests that drive ContactsEntryActivity through its dialer, contact list and search,
 * company page, contact card, call history, notifications and call-service events. Before each
 * test, signIn stores an account, one directory contact (Ann Lee, extension 100) and a
 * DeviceContacts provider that answers for the platform contacts authority. Each test then calls
 * open with an intent whose action picks the starting page. Because lists fill asynchronously, the
 * test polls with waitFor while the main looper runs. tearDown closes the screens registered
 * through kept, clears both connectors and removes the account data.
 */
package com.talvono.contacts.ui.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.talvono.contacts.R;
import com.talvono.contacts.ui.contacts.ViewContactActivity;
import com.talvono.csi.client.Csi3Connector;
import com.talvono.csi.client.ICsi3Interface;
import com.talvono.csi.client.ICsi3Listener;
import com.talvono.csi.service.CsiService;
import com.talvono.ica.ui.UiIcaServiceConnector;
import com.talvono.csi.sdk.AccountUtils;
import com.talvono.database.model.EvoxNotification;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.restful.model.abs.AbsGroup;
import com.talvono.restful.model.acs.AcsSetting;
import com.talvono.restful.model.branch.BranchItem;
import com.talvono.shared.dbUtils.CallLogDbHelper;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxBranchDbHelper;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.dbUtils.EvoxGroupDbHelper;
import com.talvono.shared.dbUtils.EvoxNotificationDbHelper;
import com.talvono.shared.dbUtils.EvoxSettingDbHelper;
import com.talvono.shared.model.CloudDirectoryInfo;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import static com.talvono.testing.Screens.texts;
import static com.talvono.testing.Screens.listWith;
import static com.talvono.testing.Screens.rowWith;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.talvono.testing.Screens.closeAll;
import static com.talvono.testing.Screens.kept;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs: dialer, contacts ("All" list, search, company sections) and contact card, call history, notifications. */
@RunWith(RobolectricTestRunner.class)
public class ContactsEntryActivityTest {
    /**
     * Expected action of every dial intent; the assertions join it with the intent's data string,
     * as in "… tel:100".
     */
    private static final String CALL = "com.talvono.gc.fairlady1.intent.action.CALL";
    /**
     * The Robolectric application whose content resolver backs every database helper used here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in signIn before each test; the contact, branch, group and setting rows are all stored
     * under this account.
     */
    private EvoxAccount mAccount;

    /** The device's contacts: Bob Device, 0912345678 (rows in whatever projection is asked). */
    public static class DeviceContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers with at most one row, Bob Device, whatever the URI. An unfiltered query always
         * gets it, and a filtered one gets it only when it names Bob.
         */
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            // A null projection falls back to a lone "_id" column, so the cursor always has at
            // least one column to fill.
            MatrixCursor c = new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
            // A query counts as filtered when its path contains "filter" or its selection uses
            // LIKE.
            boolean filtered = uri.getPath().contains("filter") || (sel != null && sel.contains("LIKE"));
            // A filtered query matches only if its first argument contains "Bob" or its path ends
            // in "0912". A LIKE search for "Ann" therefore gets no row, which is how the search
            // test sees Bob Device disappear.
            boolean wanted = !filtered || (args != null && args[0].contains("Bob")) || uri.getPath().endsWith("0912");
            // A sort order containing "LIMIT 0" asks for columns only, so no row is added.
            if (wanted && (order == null || !order.contains("LIMIT 0"))) {
                Object[] row = new Object[c.getColumnCount()];
                List<String> keys = Arrays.asList("_id", "contact_id", "display_name", "data1", "number",
                        "has_phone_number", "lookup");
                Object[] values = {7L, 7L, "Bob Device", "0912345678", "0912345678", 1, "k7"};
                for (int i = 0; i < row.length; i++) {
                    // Each requested column takes the value at the same index in keys, and unknown
                    // columns get null; projection {"display_name","photo_uri"} becomes {"Bob
                    // Device", null}.
                    int k = keys.indexOf(c.getColumnName(i));
                    row[i] = k < 0 ? null : values[k];
                }
                c.addRow(row);
            }
            return c;
        }
        /**
         * Writes are ignored: insert returns null and delete and update report zero rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void signIn() {
        // The claims' bid "b1" matches the branch given to Ann below and the branch id stored by
        // addCompany.
        String claims = "{\"ouid\":\"ou1\",\"bid\":\"b1\",\"uid\":\"u1\",\"role\":\"user\"}";
        // Builds a three-part dot-separated token whose middle part is the claims in URL-safe
        // Base64 with no line breaks; the outer parts are single fixed letters.
        String token = "h." + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) + ".s";
        // The last three arguments are the token above, the refresh value "refresh" and "3600",
        // each passed as a string.
        mAccount = EvoxAccountDbHelper.createEvoxAccount(app.getContentResolver(), "ann", "https://srv", "https://idp",
                token, "refresh", "3600");
        // Ann Lee, extension 100, is the contact the dialer match and the contact card both look
        // for.
        CloudDirectoryInfo ann = new CloudDirectoryInfo("42");
        ann.mFirstName = "Ann";
        ann.mLastName = "Lee";
        ann.mExtension = "100";
        EvoxContactDetailDbHelper contacts = new EvoxContactDetailDbHelper(app);
        // The insert operation is applied through a one-element batch in branch "b1".
        contacts.applyBatch(new ArrayList<>(Arrays.asList(contacts.insertContactOp(mAccount, ann, "b1"))));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers DeviceContacts under ContactsContract.AUTHORITY, so contacts queries made
        // through the app's resolver reach it.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        // Screens registered through kept are closed before the connectors are cleared.
        closeAll();
        UiIcaServiceConnector.clear(); // bound in this test's app
        Csi3Connector.clear();
        AccountUtils.removeAllAccountData(app, false); // the database outlives the test's sandbox
    }

    /** Polls condition for up to ~3 s, letting app time pass (the toolbar menu is posted with a delay). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds; each sleeps 10 ms of real time and advances the main looper by 20 ms,
        // so the looper sees up to 6 s of app time.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The final check fails the test when the condition never held.
        assertTrue(condition.getAsBoolean());
    }

    /** The company's branch, a group and the branch setting, as a sync stores them. */
    private void addCompany() {
        // the account's branch (the "All" list keeps users whose branch it knows), a group,
        // and the branch setting that lets the user see every branch (else the company page hides its branches)
        BranchItem branch = new BranchItem();
        // Id "b1" ties this branch to the account's claims and to Ann's contact row.
        branch.id = "b1";
        branch.branch_code = "7";
        branch.display_name = "Main Office";
        branch.hq = "false"; // as the sync stores the server's flag
        // A second branch flagged "true"; the contacts test expects its row to carry "HQ" and the
        // Main Office row not to.
        BranchItem hq = new BranchItem();
        hq.id = "b0";
        hq.branch_code = "1";
        hq.display_name = "Head Office";
        hq.hq = "true";
        EvoxBranchDbHelper branches = new EvoxBranchDbHelper(app);
        // Both branches are stored in one batch.
        branches.applyBatch(new ArrayList<>(Arrays.asList(branches.insertBranchOp(mAccount, branch),
                branches.insertBranchOp(mAccount, hq))));
        AbsGroup group = new AbsGroup();
        // Group g1 in branch b1 with extension 200; the company page is expected to show it as
        // "Groups (1)|Sales".
        group.group_id = "g1";
        group.branch_id = "b1";
        group.name = "Sales";
        group.extension = "200";
        group.member_count = 0;
        EvoxGroupDbHelper groups = new EvoxGroupDbHelper(app);
        groups.applyBatch(new ArrayList<>(Arrays.asList(groups.insertGroupOp(mAccount, group))));
        AcsSetting allBranches = new AcsSetting();
        allBranches.group = "address_book";
        allBranches.type = "branch_address_book_permission_mode";
        allBranches.value = "all";
        EvoxSettingDbHelper settings = new EvoxSettingDbHelper(app);
        // Stored under the branch_setting item MIME type that the setting helper is given.
        settings.applyBatch(new ArrayList<>(Arrays.asList(
                settings.insertSettingOp(mAccount, "vnd.android.cursor.item/branch_setting", allBranches))));
    }

    /**
     * Builds the activity with the intent, runs it through setup to the resumed state, and
     * registers the controller with kept so tearDown closes it.
     */
    private ContactsEntryActivity open(Intent intent) {
        return kept(Robolectric.buildActivity(ContactsEntryActivity.class, intent).setup()).get();
    }

    @Test
    public void dialerShowsTheMatchAndHandsTheNumberToTheInCallLayer() throws Exception {
        ContactsEntryActivity a = open(new Intent(Intent.ACTION_DIAL));
        // With no digits entered, a tap on dial starts nothing.
        a.findViewById(R.id.dialButton).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        // Keys 1, 0, 0 enter "100", Ann's extension, and the name line must then show her.
        for (int key : new int[]{R.id.one, R.id.zero, R.id.zero}) a.findViewById(key).performClick();
        TextView name = a.findViewById(R.id.text_name);
        waitFor(() -> name.getText().toString().contains("Ann"));

        a.findViewById(R.id.dialButton).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        // The dial intent carries the CALL action and the number as a tel: URI.
        assertEquals(CALL + " tel:100", call.getAction() + " " + call.getDataString());
        // The package manager must resolve the intent to the in-call layer's
        // IntentReceiverActivity.
        assertEquals("com.talvono.ica.ui.IntentReceiverActivity",
                a.getPackageManager().resolveActivity(call, 0).activityInfo.name);

        // a service code: the '#' is part of the number, not a URI fragment
        for (int key : new int[]{R.id.star, R.id.seven, R.id.two, R.id.pound}) a.findViewById(key).performClick();
        a.findViewById(R.id.dialButton).performClick();
        // The scheme-specific part must keep the trailing '#', so "*72#" arrives whole.
        assertEquals("*72#", shadowOf(a).getNextStartedActivity().getData().getSchemeSpecificPart());
    }

    @Test
    public void callHistoryNewestFirstAndDelete() throws Exception {
        // The log for "200" is inserted first and the log for "300" second; the list is expected
        // to show "300" above "200".
        CallLogDbHelper.insertNewCallLog(app, new CallLogDbHelper.CallLogItem(60000, "200", 2, null, null, null,
                null, null, null, null, null, null, null, null));
        CallLogDbHelper.insertNewCallLog(app, new CallLogDbHelper.CallLogItem(1000, "300", 1, null, null, null,
                null, null, null, null, null, null, null, null));
        ContactsEntryActivity a = open(new Intent("com.talvono.gc.fairlady1.contacts.ui.RECENT_CALLS"));
        // The RECENT_CALLS action opens the pager on the history page.
        assertEquals(EntryPagerAdapter.HISTORY_PAGE_INDEX, ((ViewPager) a.findViewById(R.id.entry_viewpager)).getCurrentItem());
        RecyclerView list = a.findViewById(R.id.call_history_recycler_view);
        // Waits for both the adapter count and the laid-out children, since texts reads the views
        // on screen.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        String shown = texts(list);
        // Passes the shown text as the message so a failure prints the list.
        assertTrue(shown, shown.indexOf("300") < shown.indexOf("200"));

        View newest = list.getChildAt(0);
        // The row's info layout is clicked before the delete button in the same row.
        newest.findViewById(R.id.call_history_item_info_layout).performClick();
        newest.findViewById(R.id.call_history_menu_delete_button).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(texts(list).contains("300"));
    }

    @Test
    public void notificationsShowOpenAndUndoADelete() throws Exception {
        // Three notifications are inserted, two seconds, one second and zero seconds before now.
        long now = System.currentTimeMillis();
        ContentValues voicemail = new ContentValues();
        voicemail.put("type", 1);
        voicemail.put("date", now - 2000);
        voicemail.put("read", 0);
        // paramfive holds the caller number; the missed-call text is expected to be formatted with
        // "200".
        voicemail.put("paramfive", "100");
        app.getContentResolver().insert(EvoxNotification.CONTENT_URI, voicemail);
        long broadcastId = EvoxNotificationDbHelper.insertBroadcastMessage(app, 2, now - 1000, "Office closed");
        ContentValues missed = new ContentValues();
        missed.put("type", 3);
        missed.put("date", now);
        missed.put("read", 0);
        missed.put("paramfive", "200");
        app.getContentResolver().insert(EvoxNotification.CONTENT_URI, missed);

        ContactsEntryActivity a = open(new Intent("com.talvono.gc.fairlady1.contacts.ui.NOTIFICATIONS"));
        RecyclerView list = a.findViewById(R.id.notification_recycler_view);
        // Waits for three adapter items and three laid-out rows before reading the text.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        String shown = texts(list);
        assertTrue(shown, shown.contains(app.getString(R.string.notification_broadcast_text))
                && shown.contains(app.getString(R.string.notification_missing_call_text, "200")));

        rowWith(list, app.getString(R.string.notification_broadcast_text)).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        // Clicking the broadcast row starts its detail page, with the row id in the "_id" extra.
        assertEquals("launch_broadcast_detail_page " + broadcastId, open.getAction() + " " + open.getLongExtra("_id", -1));

        // the detail page deleted it: hidden, with an undo
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("_id", broadcastId));
        // The returned id hides that row, leaving two.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The undo button is found by Material's snackbar action id on the window's decor view.
        View undo = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        undo.performClick();
        // The undo restores the hidden row, back to three.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void notificationsSecondDeleteWhileTheFirstUndoShowsUndoesOnlyTheSecond() throws Exception {
        long broadcastId = EvoxNotificationDbHelper.insertBroadcastMessage(app, 2, System.currentTimeMillis(), "Office closed");
        ContentValues missed = new ContentValues();
        missed.put("type", 3);
        missed.put("date", System.currentTimeMillis());
        missed.put("read", 0);
        missed.put("paramfive", "200");
        // parseId returns the inserted row's id, which the detail page's result later reports
        // back.
        long missedId = ContentUris.parseId(app.getContentResolver().insert(EvoxNotification.CONTENT_URI, missed));
        ContactsEntryActivity a = open(new Intent("com.talvono.gc.fairlady1.contacts.ui.NOTIFICATIONS"));
        RecyclerView list = a.findViewById(R.id.notification_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        String broadcast = app.getString(R.string.notification_broadcast_text);
        String missedCall = app.getString(R.string.notification_missing_call_text, "200");
        // The lookup runs again on every call, because a second snackbar brings a new action view.
        Supplier<View> undo = () -> a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);

        // the detail page deletes the broadcast, then the missed call while the first undo still shows
        rowWith(list, broadcast).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("_id", broadcastId));
        // The first delete has hidden the broadcast and its undo is showing.
        waitFor(() -> list.getChildCount() == 1 && undo.get() != null);
        View firstUndo = undo.get();
        rowWith(list, missedCall).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("_id", missedId));
        // A different action view means the second snackbar replaced the first.
        waitFor(() -> undo.get() != null && undo.get() != firstUndo);

        undo.get().performClick();
        // The latest undo brings back only the missed call; the broadcast stays hidden.
        waitFor(() -> list.getChildCount() == 1);
        String shown = texts(list);
        assertTrue(shown, shown.contains(missedCall) && !shown.contains(broadcast));
    }

    @Test
    public void voicemailPlayTappedTwiceBeforeItIsReadyPlays() throws Exception {
        ContentValues voicemail = new ContentValues();
        voicemail.put("type", 1);
        voicemail.put("date", System.currentTimeMillis());
        voicemail.put("read", 0);
        voicemail.put("paramfive", "100");
        voicemail.put("paramseven", "vm1.wav"); // already downloaded
        app.getContentResolver().insert(EvoxNotification.CONTENT_URI, voicemail);
        // Registers the downloaded file's path with a 5000 ms duration and no preparation delay,
        // so the player can be prepared from it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.getFilesDir() + "/vm1.wav"),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // players act as on a device, where a call in the wrong state throws
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ContactsEntryActivity a = open(new Intent("com.talvono.gc.fairlady1.contacts.ui.NOTIFICATIONS"));
        RecyclerView list = a.findViewById(R.id.notification_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);

        View row = list.getChildAt(0);
        // The row's info layout is clicked before its play icon is used.
        row.findViewById(R.id.voicemail_item_info_layout).performClick();
        ImageView play = row.findViewById(R.id.voicemail_play_pause_icon);
        play.performClick();
        play.performClick(); // again before the player is ready
        // Passes once the icon was created from the pause drawable, even though play was tapped
        // twice.
        waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_24dp_pause);
    }

    @Test
    @Config(qualifiers = "h800dp") // the company page's sections all laid out
    public void contactsListSearchCompanySectionsAndCardCall() throws Exception {
        addCompany();
        ContactsEntryActivity a = open(new Intent(Intent.ACTION_MAIN));
        View root = a.getWindow().getDecorView();
        ((ViewPager) a.findViewById(R.id.entry_viewpager)).setCurrentItem(EntryPagerAdapter.CONTACTS_PAGE_INDEX);
        // Device and directory contacts must share one list: the list holding Bob Device must also
        // hold Ann Lee.
        waitFor(() -> listWith(root, "Bob Device") != null && texts(listWith(root, "Bob Device")).contains("Ann Lee"));
        RecyclerView all = listWith(root, "Bob Device");
        // The Main Office heading appears once the branch rows from addCompany are loaded.
        waitFor(() -> texts(all).contains("Main Office"));
        assertTrue(texts(rowWith(all, "Head Office")).contains("HQ"));
        assertFalse(texts(rowWith(all, "Main Office")).contains("HQ"));

        Toolbar toolbar = a.findViewById(R.id.app_toolbar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_contact_search) != null);
        MenuItem search = toolbar.getMenu().findItem(R.id.action_contact_search);
        search.expandActionView();
        ((TextView) search.getActionView().findViewById(R.id.query_edit_text)).setText("Ann");
        waitFor(() -> texts(all).contains("Ann Lee") && !texts(all).contains("Bob Device"));
        search.collapseActionView();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the search view collapses and the looper runs, the soft keyboard must be hidden.
        assertFalse(shadowOf((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

        ((ViewPager) a.findViewById(R.id.contacts_viewpager)).setCurrentItem(1);
        // The expected texts are the branch, group and user sections; the @Config height lets all
        // three lay out at once.
        waitFor(() -> listWith(root, "Branches (2)|") != null && listWith(root, "Groups (1)|Sales") != null
                && listWith(root, "Users (1)|AL|Ann Lee") != null);

        // Clicking Ann's row starts the contact card.
        rowWith(all, "Ann Lee").performClick();
        Intent card = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewContactActivity.class.getName(), card.getComponent().getClassName());
        // The card is built from the started intent and registered with kept like the main screen.
        ViewContactActivity v = kept(Robolectric.buildActivity(ViewContactActivity.class, card).setup()).get();
        RecyclerView numbers = v.findViewById(R.id.contact_details_list_view);
        waitFor(() -> texts(numbers).contains("100"));
        // Clicking the number row on the card starts the same CALL intent as the dialer.
        rowWith(numbers, "100").performClick();
        Intent call = shadowOf(v).getNextStartedActivity();
        assertEquals(CALL + " tel:100", call.getAction() + " " + call.getDataString());
    }

    @Test
    public void whileOpenTheCallServiceHearsResumeAndOnLeavingPause() throws Exception {
        // A list that allows concurrent adds and reads, filled by the binder stub with each event
        // code in order.
        List<Integer> sent = new CopyOnWriteArrayList<>();
        ICsi3Interface.Stub callService = new ICsi3Interface.Stub() {
            // Records each event code and returns an empty reply.
            @Override public String sendEvent(int event, String json) { sent.add(event); return ""; }
            @Override public void registerListener(ICsi3Listener l) { }
            @Override public void unregisterListener(ICsi3Listener l) { }
            @Override public void unregisterAllListener() { }
        };
        // Binding with the ANDROID_SERVICE3 intent for CsiService returns this stub.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.talvono.gc.fairlady1.csi.service.ANDROID_SERVICE3").setClass(app, CsiService.class),
                new ComponentName(app, CsiService.class), callService);
        // Built with no intent, so the activity starts on its default page.
        ActivityController<ContactsEntryActivity> main = kept(Robolectric.buildActivity(ContactsEntryActivity.class).setup());
        // Idles so the service connection and the resume event are delivered before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(71), sent); // cancels the service's pending idle sign-out (70)
        // Pausing the activity adds event 70 after 71.
        main.pause();
        assertEquals(Arrays.asList(71, 70), sent);
    }
}
