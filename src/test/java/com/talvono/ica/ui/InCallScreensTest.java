/*
 * Tests the in-call screens over the call chain under Robolectric. setUp prepares the engine in a
 * temporary folder, creates and readies a SIP account, builds CsiService from the intent that
 * readying started, registers its binder for the app's bind, and queues engine events through a
 * listener. Tests place calls through the app's intents or ring(...), open ScreenManagerActivity
 * from the intent the app started, press buttons on the current footer, and wait with until() for
 * screen or audio state or with await() for engine event codes. tearDown waits for engine events
 * to stop before it clears the connectors and destroys the service, then removes account data and
 * the system properties that configure the engine.
 */
package com.talvono.ica.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.talvono.testing.Screens.closeAll;
import static com.talvono.testing.Screens.kept;
import static com.talvono.testing.Screens.texts;
import static com.talvono.testing.EngineStandIn.ring;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvono.contacts.R;
import com.talvono.contacts.ui.main.ContactsEntryActivity;
import com.talvono.csi.client.Csi3Connector;
import com.talvono.csi.client.ICsi3Interface;
import com.talvono.csi.client.ICsi3Listener;
import com.talvono.csi.sdk.AccountUtils;
import com.talvono.csi.service.CsiService;
import com.talvono.database.model.EvoxCallLog;
import com.talvono.ica.pickup.PickupService;
import com.talvono.contacts.ui.main.SubActivity;
import com.talvono.ica.ui.fragments.BackgroundCallInfoFragment;
import com.talvono.ica.ui.fragments.CallActiveFooterFragment;
import com.talvono.ica.ui.fragments.CallEndedFooterFragment;
import com.talvono.ica.ui.fragments.CallIncomingFooterFragment;
import com.talvono.ica.ui.fragments.CallOutgoingFooterFragment;
import com.talvono.ica.ui.fragments.IcaDialogFragment;
import com.talvono.ica.ui.model.screen.DialogData;
import com.talvono.shared.utils.AppUtils;
import com.talvono.testing.EngineStandIn;
import com.talvono.testing.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The in-call screens over the whole call chain: UiIcaServiceConnector, the call service and the
 * native engine stand-in (stubs/native).
 */
@RunWith(RobolectricTestRunner.class)
public class InCallScreensTest {
    /**
     * Matches the auth_username and domain that setUp puts in the account bundle.
     */
    private static final String ACCOUNT = "1001@talvono.com";
    /**
     * The action of the intent the app starts when the contact picker's dialer places a call; the
     * test feeds it back to IntentReceiverActivity.
     */
    private static final String CALL = "com.talvono.gc.fairlady1.intent.action.CALL";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ServiceController<CsiService> csi;
    private ICsi3Interface binder;
    /**
     * Each element is {event type, JSON payload}. The queue is filled from the binder callback and
     * read by EngineStandIn.await, which can block on it.
     */
    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    private final ICsi3Listener listener = new ICsi3Listener.Stub() {
        @Override
        public void onEvent(int type, String json) {
            events.add(new Object[]{type, json});
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EngineStandIn.prepare(app, tmp.getRoot());
        Bundle info = new Bundle();
        info.putString("auth_username", "1001");
        info.putString("password", "secret");
        info.putString("domain", "talvono.com");
        info.putString("conf_server_uri", "sip:10000000000@conf.example"); // as provisioning sets it
        AccountUtils.createAccount(app.getContentResolver(), ACCOUNT, info);
        AccountUtils.signalReady(app, ACCOUNT);
        // Readying the account leaves a started-service intent for CsiService, and the service is
        // created from that intent.
        csi = Robolectric.buildService(CsiService.class, shadowOf(app).getNextStartedService()).create();
        Intent bind = new Intent("com.talvono.gc.fairlady1.csi.service.ANDROID_SERVICE3").setClass(app, CsiService.class);
        // The same action intent is registered below, so the app's own bindService with it returns
        // this binder instead of a new service.
        binder = ICsi3Interface.Stub.asInterface(csi.get().onBind(bind));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, CsiService.class), binder.asBinder());
        binder.registerListener(listener);
        await(60); // the account is registered
    }

    @After
    public void tearDown() throws Exception {
        closeAll();
        // Repeats while events kept arriving during the 200 ms sleep, so it ends only after one
        // quiet 200 ms period.
        do { // the engine's last events reach the call layer before it is cleared
            events.clear();
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!events.isEmpty());
        // The connectors are cleared before the service is destroyed, and account data is removed
        // last.
        UiIcaServiceConnector.clear();
        Csi3Connector.clear();
        csi.destroy();
        AppUtils.removeAppAccountData(app, false, null); // the database outlives the test's sandbox
        // Tests set these properties to steer the engine, so they are cleared to give the next
        // test the defaults.
        System.clearProperty("isi.standin.incoming");
        System.clearProperty("isi.standin.answer");
    }

    @Test
    public void dialedCallRingsThenShowsTheEnginesCallTime() throws Exception {
        // With manual answering the call stays in the outgoing state until ring("ANSWER").
        System.setProperty("isi.standin.answer", "manual");
        ScreenManagerActivity sma = dial("5551234");
        until(() -> footer(sma) instanceof CallOutgoingFooterFragment);
        ring("ANSWER");
        until(() -> footer(sma) instanceof CallActiveFooterFragment);
        Thread.sleep(2500); // the call's timer runs; the screen's clock stands still meanwhile
        view(sma, R.id.dtmfDialpadButton).performClick(); // the keypad screen carries the call time
        until(() -> view(sma, R.id.audioCallDialer).isShown());
        String shown = ((TextView) header(sma).requireView().findViewById(R.id.callDuration)).getText().toString();
        // The text compares as a string because it is fixed-width mm:ss. For example, 00:03
        // compares above 00:02, so at least two seconds must show.
        assertTrue(shown, shown.compareTo("00:02") >= 0);
    }

    @Test
    public void callButtonsReachTheEngineAndTheAudio() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        ScreenManagerActivity sma = dial("5551234");
        until(() -> footer(sma) instanceof CallActiveFooterFragment);
        view(sma, R.id.audioMuteButton).performClick();
        until(audio::isMicrophoneMute);
        view(sma, R.id.audioRouteButton).performClick(); // no Bluetooth: toggles the speaker
        until(audio::isSpeakerphoneOn);
        view(sma, R.id.holdButton).performClick();
        // The hold click is confirmed by engine event 12 before the button state is checked. The
        // second click pairs with event 13, as in the swap test.
        await(12);
        until(() -> view(sma, R.id.holdButton).isSelected());
        view(sma, R.id.holdButton).performClick();
        await(13);
        until(() -> view(sma, R.id.dtmfDialpadButton).isEnabled());
        view(sma, R.id.dtmfDialpadButton).performClick();
        until(() -> view(sma, R.id.audioCallDialer).isShown());
        // The digit is sent with a touch-down event, not a click, and await(18) returns the
        // payload that must contain DTMF:7.
        view(sma, R.id.incall_dialpad_seven).dispatchTouchEvent(
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(await(18).contains("DTMF:7"));
    }

    @Test
    public void endShowsCallEndedAndWritesACallLogRow() throws Exception {
        int rows = callLogRows(); // the database singleton keeps earlier tests' rows
        ScreenManagerActivity sma = dial("5551234");
        until(() -> footer(sma) instanceof CallActiveFooterFragment);
        view(sma, R.id.btn_end_call).performClick();
        until(() -> footer(sma) instanceof CallEndedFooterFragment);
        // The log row is written asynchronously after the ended screen appears, so it is polled
        // for.
        until(() -> callLogRows() == rows + 1);
    }

    private int callLogRows() {
        // Counts every row in the call log; try-with-resources closes the cursor even if getCount
        // throws.
        try (Cursor c = app.getContentResolver().query(EvoxCallLog.Calls.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void secondCallIsSwappedAndMerged() throws Exception {
        // The main screen must be open first so the in-call layer is running when the second call
        // is added.
        mainScreen();
        ScreenManagerActivity sma = dial("5551234");
        until(() -> footer(sma) instanceof CallActiveFooterFragment);
        view(sma, R.id.addCallButton).performClick(); // holds the call, opens the contact picker
        await(12);
        pickerDial(started("launch_select_contact_for_add_call"), "launch_dialer_for_add_call", "5552222");
        // Robolectric does not deliver the CALL intent that the picker's dial starts, so it is fed
        // to IntentReceiverActivity by hand.
        kept(Robolectric.buildActivity(IntentReceiverActivity.class, started(CALL)).setup());
        // The first call, now held, shows in the overlay, and the new call is active in the
        // footer.
        until(() -> overlay(sma) instanceof BackgroundCallInfoFragment && footer(sma) instanceof CallActiveFooterFragment);
        // Clicking the overlay swaps the calls, confirmed by event 13. The add-call button, once
        // enabled again, then merges, which empties the overlay.
        overlay(sma).requireView().performClick(); // swap
        await(13);
        until(() -> view(sma, R.id.addCallButton).isEnabled());
        view(sma, R.id.addCallButton).performClick(); // merge
        until(() -> overlay(sma) == null && footer(sma) instanceof CallActiveFooterFragment);
    }

    @Test
    public void consultativeTransferGoesToThePickedNumber() throws Exception {
        mainScreen();
        // Keeps the controller so the screen can be paused and resumed after the picker runs.
        ActivityController<ScreenManagerActivity> controller = dialController("5551234");
        ScreenManagerActivity sma = controller.get();
        until(() -> footer(sma) instanceof CallActiveFooterFragment);
        view(sma, R.id.transferButton).performClick();
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item1) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item1).performClick(); // consultative
        pickerDial(started("launch_select_contact_for_transfer_call"), "launch_dialer_for_transfer_call", "5553333");
        // Resuming is what makes the screen pick up the transfer target the picker saved.
        controller.pause().resume(); // back on the in-call screen
        String complete = sma.getString(R.string.onscreenCompleteTransferText);
        until(() -> footer(sma) instanceof CallActiveFooterFragment
                && complete.contentEquals(((TextView) view(sma, R.id.transferButton)).getText()));
        view(sma, R.id.transferButton).performClick(); // complete the transfer
        // Event 44's payload must contain the number picked in the dialer.
        assertTrue(await(44).contains("5553333")); // the target called for consultation
    }

    @Test
    public void attendedTransferGoesToThePickedNumber() throws Exception {
        ActivityController<ScreenManagerActivity> controller = dialController("5551234");
        ScreenManagerActivity sma = controller.get();
        until(() -> footer(sma) instanceof CallActiveFooterFragment);
        // what the contact picker leaves behind for a transfer (type 0: attended)
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("phone_selected_contact_number_for_transfer_call", "5553333")
                .putInt("phone_selected_transfer_type", 0).apply();
        // Resuming reads the saved transfer target, and an IcaDialogFragment is expected under the
        // DIALOG_DATA tag.
        controller.pause().resume();
        until(() -> sma.getSupportFragmentManager().findFragmentByTag(IcaDialogFragment.DIALOG_DATA) != null);
        DialogFragment dialog = (DialogFragment) sma.getSupportFragmentManager()
                .findFragmentByTag(IcaDialogFragment.DIALOG_DATA);
        // The DialogData carried in the fragment's arguments must contain the transfer target's
        // number.
        assertTrue(((DialogData) dialog.getArguments().getParcelable(IcaDialogFragment.DIALOG_DATA))
                .getStringData().contains("5553333"));
    }

    @Test
    public void incomingCallIsAnsweredAndTheNextDeclined() throws Exception {
        mainScreen();
        ring("5550001");
        // An incoming ring makes the app start the screen manager, which screenController picks
        // up.
        ScreenManagerActivity first = screenController().get();
        until(() -> footer(first) instanceof CallIncomingFooterFragment);
        // The incoming footer's texts read Decline, then Answer, so the right button answers and
        // the left one declines.
        assertEquals("Decline|Answer|", texts(footer(first).requireView()));
        view(first, R.id.rightButton).performClick();
        until(() -> footer(first) instanceof CallActiveFooterFragment);
        // A BYE from the engine ends the call from the far side, and the screen finishes by
        // itself.
        ring("BYE");
        until(first::isFinishing);

        ring("5550002");
        ScreenManagerActivity second = screenController().get();
        until(() -> footer(second) instanceof CallIncomingFooterFragment);
        // Declining is confirmed by engine event 15 before the screen must finish.
        view(second, R.id.leftButton).performClick();
        await(15);
        until(second::isFinishing);
    }

    @Test
    public void pushIncomingCallIsFollowedByTheEngineCall() throws Exception {
        mainScreen();
        // The push announces a call to tel:5550003 first; the engine call to the same number then
        // arrives, and the flow continues as an ordinary incoming call.
        kept(Robolectric.buildActivity(IntentReceiverActivity.class, new Intent(
                "com.talvono.gc.fairlady1.intent.action.PUSH_CALL", Uri.parse("tel:5550003"))).setup());
        ring("5550003"); // the engine's call joins the one the push announced
        ScreenManagerActivity sma = screenController().get();
        until(() -> footer(sma) instanceof CallIncomingFooterFragment);
        view(sma, R.id.rightButton).performClick();
        until(() -> footer(sma) instanceof CallActiveFooterFragment);
    }

    @Test
    public void pickupListFromPushIsClearedWhenACallIsMade() throws Exception {
        Intent push = new Intent(app, PickupService.class)
                .putExtra("pickup_call_state", "ringing")
                .putExtra("pickup_caller_number", "0912345678")
                .putExtra("pickup_callee_number", "205")
                .putExtra("pickup_call_activity_id", "a1");
        ServiceController<PickupService> pickup =
                Robolectric.buildService(PickupService.class, push).create().startCommand(0, 1);
        // The list is read through the service's mPickupView field; one ringing push gives one
        // entry.
        RecyclerView list = pickup.get().mPickupView.findViewById(R.id.pickup_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());

        dial("5551234");
        Intent[] clear = new Intent[1];
        // Drains started services and keeps the first PickupService intent, which dialing makes
        // the app send.
        until(() -> {
            Intent i = shadowOf(app).getNextStartedService();
            if (i != null && PickupService.class.getName().equals(i.getComponent().getClassName())) {
                clear[0] = i;
            }
            return clear[0] != null;
        });
        // Delivering that intent with start id 2 must make the service stop itself.
        pickup.withIntent(clear[0]).startCommand(0, 2);
        assertTrue(shadowOf(pickup.get()).isStoppedBySelf());
    }

    /** In the contact picker, opens its dialer and dials the number there. */
    private void pickerDial(Intent picker, String dialerAction, String number) throws Exception {
        SubActivity contacts = kept(Robolectric.buildActivity(SubActivity.class, picker).setup()).get();
        until(() -> contacts.findViewById(R.id.open_dialer_button) != null);
        contacts.findViewById(R.id.open_dialer_button).performClick();
        SubActivity dialer = kept(Robolectric.buildActivity(SubActivity.class, started(dialerAction)).setup()).get();
        int[] keys = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
                R.id.seven, R.id.eight, R.id.nine};
        // Each digit picks its key by digit - '0', so 5 maps to R.id.five. A character other than
        // 0 to 9 would index outside the array.
        for (char digit : number.toCharArray()) {
            dialer.findViewById(keys[digit - '0']).performClick();
        }
        dialer.findViewById(R.id.dialButton).performClick();
    }

    /** The next activity started with this action (others started meanwhile are passed over). */
    private Intent started(String action) throws Exception {
        // A one-element array lets the lambda record the match, since it cannot assign a local
        // variable.
        Intent[] found = new Intent[1];
        until(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && action.equals(i.getAction())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the main screen, which starts the in-call layer (and binds it to the call service). */
    private void mainScreen() throws Exception {
        SignedIn.signIn(app);
        // Frames are paused here because signIn and the main screen come after setUp.
        ShadowChoreographer.setPaused(true); // the loading animation never idles
        kept(Robolectric.buildActivity(ContactsEntryActivity.class).setup());
        binder.registerListener(listener); // the app's connector drops other listeners when it binds
    }

    /** Dials through the app's CALL intent and opens the in-call screen the call asks for. */
    private ScreenManagerActivity dial(String number) throws Exception {
        return dialController(number).get();
    }

    private ActivityController<ScreenManagerActivity> dialController(String number) throws Exception {
        kept(Robolectric.buildActivity(IntentReceiverActivity.class,
                new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number))).setup());
        binder.registerListener(listener); // the app's connector drops other listeners when it binds
        return screenController();
    }

    /**
     * Skips started activities until the screen manager intent, then builds the in-call screen
     * from it. Every path that opens an in-call screen ends here.
     */
    private ActivityController<ScreenManagerActivity> screenController() throws Exception {
        Intent[] started = new Intent[1];
        until(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && "com.talvono.gc.fairlady1.ica.ui.SCREEN_MANAGER".equals(i.getAction())) {
                started[0] = i;
            }
            return started[0] != null;
        });
        return kept(Robolectric.buildActivity(ScreenManagerActivity.class, started[0]).setup());
    }

    private static Fragment header(ScreenManagerActivity sma) {
        return sma.getSupportFragmentManager().findFragmentById(R.id.ica_header_container);
    }

    private static Fragment overlay(ScreenManagerActivity sma) {
        // Null when no background call is shown. The merge test relies on this to see the held
        // call go.
        return sma.getSupportFragmentManager().findFragmentById(R.id.ica_overlay_header_container);
    }

    private static Fragment footer(ScreenManagerActivity sma) {
        return sma.getSupportFragmentManager().findFragmentById(R.id.ica_footer_container);
    }

    /** A view of the current footer (views of replaced footers may linger in the activity). */
    private static View view(ScreenManagerActivity sma, int id) {
        // Fails with a null error if no footer is attached, and requireView throws if the footer
        // has no view yet.
        return footer(sma).requireView().findViewById(id);
    }

    /**
     * Unlike waitFor in the launcher test, this waits against a 20 s wall clock. Each turn
     * advances the looper 50 ms, checks the condition, then sleeps 20 ms of real time.
     */
    private static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met");
    }

    /**
     * Waits on the shared event queue for the given code and returns a string that the tests
     * search with contains.
     */
    private String await(int code) throws Exception {
        return EngineStandIn.await(events, code);
    }
}
