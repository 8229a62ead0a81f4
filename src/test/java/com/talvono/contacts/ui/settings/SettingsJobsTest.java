/*
 * Robolectric tests of the settings pages hosted by SubActivity, each opened by an action string,
 * with Alice signed in to the CloudServer returned by SignedIn. Each test makes its choices on a
 * page, then checks what the server stores for Alice, what PrefSettingUtils keeps, and the summary
 * on a freshly opened settings hub. start, open and next build pages and pickers and register them
 * with kept. tap and confirm press a ButtonWithProgress and accept its dialog, and waitFor runs
 * the main looper between checks. tearDown closes the screens, clears the connectors, destroys the
 * call service if a test created one and removes the account data.
 */
package com.talvono.contacts.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.talvono.testing.Screens.closeAll;
import static com.talvono.testing.Screens.fromMainMenu;
import static com.talvono.testing.Screens.kept;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvono.contacts.R;
import com.talvono.contacts.ui.main.SubActivity;
import com.talvono.csi.client.Csi3Connector;
import com.talvono.csi.sdk.AccountUtils;
import com.talvono.csi.service.CsiService;
import com.talvono.csi.service.auxillary.AudioService;
import com.talvono.csi.service.auxillary.CsiMcService;
import com.talvono.csi.service.auxillary.CsiProtoService;
import com.talvono.ica.ui.UiIcaServiceConnector;
import com.talvono.rpm.RpmService;
import com.talvono.shared.utils.PrefSettingUtils;
import com.talvono.stubs.cloud.CloudServer;
import com.talvono.testing.SignedIn;
import com.talvono.testing.SpeechRoute;

import static com.talvono.testing.Screens.texts;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The settings pages' jobs through SubActivity, Alice signed in to the stand-in cloud server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Alice's user id, the key under which every server setting in these tests is read.
     */
    private static final String ALICE = "3001";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by SignedIn in setUp; tests read stored settings from it and one test stops and restarts
     * it.
     */
    private CloudServer server;
    /**
     * Only the audio test creates it, so tearDown destroys it only when it is set.
     */
    private ServiceController<CsiService> csi;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true); // the save buttons' progress animation never ends
        // Signs Alice in and keeps the server for the tests' checks.
        server = SignedIn.signIn(app);
    }

    @After
    public void tearDown() {
        closeAll();
        UiIcaServiceConnector.clear();
        Csi3Connector.clear();
        // Null in every test except the audio one.
        if (csi != null) csi.destroy();
        AccountUtils.removeAllAccountData(app, false); // the database outlives the test's sandbox
    }

    /** Polls while the main looper runs with 50 ms of frames: a frame lifts the barrier that holds Volley's delivery. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds of 50 ms looper time and 20 ms real sleep: 20 s of app time and about 8
        // s of wall time.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The final check fails the test when the condition never held.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Uses an explicit SubActivity intent whose action picks the page. Returning the controller
     * lets tests pause, resume or destroy the page themselves.
     */
    private ActivityController<SubActivity> start(String action) {
        return kept(Robolectric.buildActivity(SubActivity.class, new Intent(app, SubActivity.class).setAction(action)).setup());
    }

    /**
     * Creates the service, calls onBind with the same intent, and registers the returned binder,
     * so later bindService calls with a matching intent get it. The controller is returned so the
     * caller can destroy the service.
     */
    private <T extends Service> ServiceController<T> bindable(Class<T> cls, String action) {
        Intent intent = new Intent(app, cls).setAction(action);
        ServiceController<T> service = Robolectric.buildService(cls, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, cls), service.get().onBind(intent));
        return service;
    }

    private SubActivity open(String action) {
        return start(action).get();
    }

    /** The SubActivity the page started (a picker), created and resumed. */
    private static SubActivity next(SubActivity page) {
        // Builds the next intent the page started into a SubActivity, runs it through setup and
        // registers it with kept.
        return kept(Robolectric.buildActivity(SubActivity.class, shadowOf(page).getNextStartedActivity()).setup()).get();
    }

    private static void touch(SubActivity page, int id) {
        // Sends a lone ACTION_DOWN at (0,0) with no UP; the forwarding test relies on it to make
        // the page start its country picker.
        page.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** A tap on a ButtonWithProgress (its inner button). */
    private static void tap(SubActivity page, int id) {
        // The id lookup goes through the wrapper to its inner R.id.button_text, the view that
        // takes the click.
        View button = page.findViewById(id).findViewById(R.id.button_text);
        // Asserts the button is enabled, so a disabled button fails the test instead of ignoring
        // the click.
        assertTrue(button.isEnabled());
        button.performClick();
    }

    /** Tap, confirm, and wait until the page is done with the server and closed. */
    private void confirm(SubActivity page, int id) throws InterruptedException {
        tap(page, id);
        // Waits for a dialog that has an OK button before clicking it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // The page finishes once the save has gone through, so waiting for isFinishing also waits
        // for the server.
        waitFor(page::isFinishing);
    }

    /** The shown row of a contact list under view with this text, or null. */
    private static View rowWith(View view, String text) {
        // Depth-first search: only a shown view with the contact_list_view id checks its direct
        // children, and the first child whose text contains the string is returned. Otherwise each
        // child is searched in turn.
        if (view.getId() == R.id.contact_list_view && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (texts(((ViewGroup) view).getChildAt(i)).contains(text)) return ((ViewGroup) view).getChildAt(i);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = rowWith(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static String text(SubActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void hubSwitchesChangeTheServerSettingsAndSummariesShowThem() throws Exception {
        // Opens the hub the way the main menu's settings item does.
        SubActivity hub = kept(Robolectric.buildActivity(SubActivity.class, fromMainMenu(R.id.action_settings)).setup()).get();
        assertEquals("Calls ring on this device", text(hub, R.id.setting_availability_desc));
        assertEquals("Enabled", text(hub, R.id.call_waiting_enable));
        assertEquals("Off", text(hub, R.id.setting_callforward_desc));

        hub.findViewById(R.id.setting_availability_switch).performClick();
        // The availability switch must reach both the server's device setting and the local
        // preference.
        waitFor(() -> "off".equals(server.setting("device", ALICE, "availability")) && !PrefSettingUtils.isAvailableEnabled(app));
        hub.findViewById(R.id.call_waiting_enable_switch).performClick();
        // Keeps an unchanging reference for the lambda, since hub is reassigned below.
        SubActivity shown = hub;
        waitFor(() -> "off".equals(server.setting("user", ALICE, "call_waiting_enable"))
                && "Disabled".equals(text(shown, R.id.call_waiting_enable)));

        // A freshly opened hub must show the stored values.
        hub = open("launch_settings_page");
        assertEquals("Calls do not ring on this device", text(hub, R.id.setting_availability_desc));
        assertEquals("Disabled", text(hub, R.id.call_waiting_enable));
    }

    @Test
    public void availabilityAnswerAfterTheHubIsLeftIsStoredOrDropped() throws Exception {
        ActivityController<SubActivity> hub = start("launch_settings_page");
        CompoundButton toggle = hub.get().findViewById(R.id.setting_availability_switch);
        // The state the first click turns the switch to.
        boolean on = !toggle.isChecked();
        toggle.performClick();
        // Destroys the hub right after the click, so the server's answer arrives after it is gone.
        hub.pause().stop().destroy();
        // A successful answer that arrives after the hub is gone is still stored on the server and
        // in the preference.
        waitFor(() -> (on ? "on" : "off").equals(server.setting("device", ALICE, "availability"))
                && PrefSettingUtils.isAvailableEnabled(app) == on);

        // the server is down: the error comes after the hub is left, and nothing is reverted
        int port = server.port();
        server.stop();
        try {
            hub = start("launch_settings_page");
            hub.get().findViewById(R.id.setting_availability_switch).performClick();
            hub.pause().stop().destroy();
            // Twenty rounds give one second of looper time for the failed request to come back.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } finally {
            // Runs in finally so the server is restarted even when a step fails.
            server.start(port);
        }
        // The preference still holds the first click's value.
        assertEquals(on, PrefSettingUtils.isAvailableEnabled(app));
    }

    @Test
    public void callForwardingToPhoneContactOrOffIsSavedAndShown() throws Exception {
        // always, to a phone number of the country picked in the country picker
        ActivityController<SubActivity> forward = start("launch_setting_callforward_page");
        SubActivity page = forward.get();
        page.findViewById(R.id.setting_callforward_always).performClick();
        page.findViewById(R.id.setting_callforward_to_phone).performClick();
        // The touch makes the page start the country picker, so the page is paused as the picker
        // comes to the front.
        touch(page, R.id.countries_spinner);
        forward.pause();
        SubActivity countries = next(page);
        ((TextView) countries.findViewById(R.id.search_country)).setText("Taiwan");
        RecyclerView list = countries.findViewById(R.id.countries_recycler_view);
        // Waits until the search leaves one country and its row is bound.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        forward.resume();
        // After the page resumes, the spinner shows the picked country's code.
        assertEquals("+886", ((Spinner) page.findViewById(R.id.country_code_spinner)).getSelectedItem());
        ((TextView) page.findViewById(R.id.phone_number_input_edit_text)).setText("0912345678");
        confirm(page, R.id.save_button);
        assertEquals("unconditional", server.setting("user", ALICE, "call_forwarding_type"));
        // The number is stored with the country code, and its leading 0 is dropped: "0912345678"
        // becomes "+886912345678".
        assertEquals("+886912345678", server.setting("user", ALICE, "call_forwarding_number"));
        // The hub's summary shows the national number in groups.
        assertEquals("Always to 0912 345 678", text(open("launch_settings_page"), R.id.setting_callforward_desc));

        // when busy, to a colleague picked from the contacts picker
        forward = start("launch_setting_callforward_page");
        page = forward.get();
        page.findViewById(R.id.setting_callforward_onbusy).performClick();
        page.findViewById(R.id.open_contacts).performClick();
        forward.pause();
        SubActivity contacts = next(page);
        View root = contacts.getWindow().getDecorView();
        waitFor(() -> rowWith(root, "Bob Lin") != null);
        rowWith(root, "Bob Lin").performClick();
        // Picking a contact closes the picker at once.
        assertTrue(contacts.isFinishing());
        forward.resume();
        // The number field is filled with "102" from Bob Lin's row.
        assertEquals("102", text(page, R.id.phone_number_input_edit_text));
        confirm(page, R.id.save_button);
        assertEquals("on_busy", server.setting("user", ALICE, "call_forwarding_type"));
        // A colleague is stored by user id, and the phone number is cleared to "".
        assertEquals("3002", server.setting("user", ALICE, "call_forwarding_user_id"));
        assertEquals("", server.setting("user", ALICE, "call_forwarding_number"));
        assertEquals("When busy to Bob Lin", text(open("launch_settings_page"), R.id.setting_callforward_desc));

        // off
        page = open("launch_setting_callforward_page");
        // Choosing Never saves the "off" type.
        page.findViewById(R.id.setting_callforward_never).performClick();
        confirm(page, R.id.save_button);
        assertEquals("off", server.setting("user", ALICE, "call_forwarding_type"));
        assertEquals("Off", text(open("launch_settings_page"), R.id.setting_callforward_desc));
    }

    @Test
    public void callForwardingRefusesAnEmptyNumber() throws Exception {
        SubActivity page = open("launch_setting_callforward_page");
        page.findViewById(R.id.setting_callforward_always).performClick();
        page.findViewById(R.id.setting_callforward_to_ext).performClick();
        // Save is tapped with no number entered.
        tap(page, R.id.save_button);
        // The page shows the error message and opens no dialog, and the server keeps "off".
        assertEquals("Please enter a number", text(page, R.id.input_number_error_text_view));
        assertTrue(page.findViewById(R.id.input_number_error_message_layout).isShown());
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals("off", server.setting("user", ALICE, "call_forwarding_type"));
    }

    @Test
    public void callPickupModeIsKept() {
        SubActivity page = open("launch_setting_callpickup_page");
        // Both choices are clicked in turn; only the last one, my group members, must be kept.
        page.findViewById(R.id.call_pickup_all).performClick();
        page.findViewById(R.id.call_pickup_my_group_members).performClick();
        page = open("launch_setting_callpickup_page");
        assertTrue(page.findViewById(R.id.call_pickup_my_group_members_img).isShown());
        assertFalse(page.findViewById(R.id.call_pickup_all_img).isShown());
        // The hub's pickup summary names the kept choice.
        assertEquals("My group members", text(open("launch_settings_page"), R.id.setting_pickup_desc));
    }

    @Test
    public void audioSwitchesReachTheCallServiceAndAreKept() {
        // bindService calls onServiceConnected right away, so pages get their binders without
        // extra looper runs.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        // Registers the services the call service binds, then the call service itself, each from
        // its own onBind.
        bindable(RpmService.class, "com.talvono.gc.fairlady1.rpm.ANDROID_SERVICE");
        for (Class<? extends Service> aux : List.of(AudioService.class, CsiMcService.class, CsiProtoService.class)) {
            bindable(aux, "com.talvono.gc.fairlady1.csi.CONTROL_SERVICE");
        }
        csi = bindable(CsiService.class, "com.talvono.gc.fairlady1.csi.service.ANDROID_SERVICE3");
        UiIcaServiceConnector.initializeInstance(app); // as the main screen does
        int[] switches = {R.id.setting_echo_canceller_switch, R.id.setting_noise_suppressor_switch,
                R.id.setting_loudness_enhancer_switch, R.id.setting_microphone_valume_switch,
                R.id.setting_microphone_boost_switch};

        SubActivity page = open("launch_setting_audio_page");
        boolean[] was = new boolean[switches.length];
        // Records each switch's state before clicking it.
        for (int i = 0; i < switches.length; i++) {
            was[i] = ((CompoundButton) page.findViewById(switches[i])).isChecked();
            page.findViewById(switches[i]).performClick();
        }
        // The gain follows the boost switch, the fifth entry: if it was on, clicking turns it off
        // and gives 1.0, otherwise 1.5.
        assertEquals(was[4] ? 1.0f : 1.5f, PrefSettingUtils.getMicrophoneRecordingGain(app), 0f);

        page = open("launch_setting_audio_page"); // shown as the call service reports them (request 74)
        for (int i = 0; i < switches.length; i++) {
            // Each switch on the reopened page shows the opposite of its first state.
            assertEquals(!was[i], ((CompoundButton) page.findViewById(switches[i])).isChecked());
        }
    }

    @Test
    public void greetingTextAndLanguageAreSavedAndTheSpokenGreetingUploaded() throws Exception {
        // Sends the page's speech requests to the signed-in server.
        SpeechRoute.to(server.baseUrl());
        SubActivity page = open("launch_setting_greeting_page");
        View confirm = page.findViewById(R.id.confirm_greeting_button).findViewById(R.id.button_text);
        waitFor(confirm::isEnabled); // the speech token came
        // Tapping the display field opens the text input, and Done applies the typed text.
        page.findViewById(R.id.multiline_display_field_text).performClick();
        ((TextView) page.findViewById(R.id.multiline_input_field_text)).setText("Alice is away today.");
        page.findViewById(R.id.input_text_done).performClick();
        page.findViewById(R.id.greeting_text_language_one).performClick(); // Chinese
        confirm(page, R.id.confirm_greeting_button);

        assertEquals("tts", server.setting("user", ALICE, "greeting_type"));
        assertEquals("Alice is away today.", server.setting("user", ALICE, "greeting_tts"));
        assertEquals("zh-TW", server.setting("user", ALICE, "greeting_tts_language"));
        // Reads the first four bytes of the uploaded greeting file from its stored URL; they must
        // be "RIFF".
        try (InputStream wav = new URL(server.setting("user", ALICE, "greeting_file_url")).openStream()) {
            assertEquals("RIFF", new String(wav.readNBytes(4), StandardCharsets.US_ASCII));
        }
        page = open("launch_setting_greeting_page");
        // The reopened page shows the saved text with the first language still checked.
        assertEquals("Alice is away today.", text(page, R.id.multiline_display_field_text));
        assertTrue(((CompoundButton) page.findViewById(R.id.greeting_text_language_one)).isChecked());
    }
}
