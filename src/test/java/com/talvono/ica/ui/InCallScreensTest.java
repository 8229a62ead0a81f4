package com.talvono.ica.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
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
import com.talvono.csi.client.Csi3Connector;
import com.talvono.csi.client.ICsi3Interface;
import com.talvono.csi.client.ICsi3Listener;
import com.talvono.csi.sdk.AccountUtils;
import com.talvono.csi.service.CsiService;
import com.talvono.csi.service.auxillary.AudioService;
import com.talvono.csi.service.auxillary.CsiMcService;
import com.talvono.csi.service.auxillary.CsiProtoService;
import com.talvono.database.model.EvoxCallLog;
import com.talvono.ica.pickup.PickupService;
import com.talvono.ica.ui.fragments.BackgroundCallInfoFragment;
import com.talvono.ica.ui.fragments.CallActiveFooterFragment;
import com.talvono.ica.ui.fragments.CallEndedFooterFragment;
import com.talvono.ica.ui.fragments.CallIncomingFooterFragment;
import com.talvono.ica.ui.fragments.CallOutgoingFooterFragment;
import com.talvono.ica.ui.fragments.IcaDialogFragment;
import com.talvono.ica.ui.model.screen.DialogData;
import com.talvono.rpm.RpmService;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The in-call screens over the whole call chain: UiIcaServiceConnector, the call service and the
 * native engine stand-in (stubs/native).
 */
@RunWith(RobolectricTestRunner.class)
public class InCallScreensTest {
    private static final String ACCOUNT = "1001@talvono.com";
    private static final String CONTROL = "com.talvono.gc.fairlady1.csi.CONTROL_SERVICE";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ServiceController<CsiService> csi;
    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.setProperty("isi.standin.incoming", new File(tmp.getRoot(), "incoming").getPath());
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        bindable(RpmService.class, "com.talvono.gc.fairlady1.rpm.ANDROID_SERVICE");
        bindable(AudioService.class, CONTROL);
        bindable(CsiMcService.class, CONTROL);
        bindable(CsiProtoService.class, CONTROL);
        Bundle info = new Bundle();
        info.putString("auth_username", "1001");
        info.putString("password", "secret");
        info.putString("domain", "talvono.com");
        AccountUtils.createAccount(app.getContentResolver(), ACCOUNT, info);
        AccountUtils.signalReady(app, ACCOUNT);
        csi = Robolectric.buildService(CsiService.class, shadowOf(app).getNextStartedService()).create();
        Intent bind = new Intent("com.talvono.gc.fairlady1.csi.service.ANDROID_SERVICE3").setClass(app, CsiService.class);
        ICsi3Interface binder = ICsi3Interface.Stub.asInterface(csi.get().onBind(bind));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, CsiService.class), binder.asBinder());
        binder.registerListener(new ICsi3Listener.Stub() {
            @Override
            public void onEvent(int type, String json) {
                events.add(new Object[]{type, json});
            }
        });
        await(60); // the account is registered
    }

    @After
    public void tearDown() {
        UiIcaServiceConnector.clear();
        Csi3Connector.clear();
        csi.destroy();
        System.clearProperty("isi.standin.incoming");
    }

    @Test
    public void dialShowsOutgoingThenActiveScreenWithCallTime() throws Exception {
        ScreenManagerActivity sma = dial("5551234");
        assertTrue(footer(sma) instanceof CallOutgoingFooterFragment);
        until(() -> footer(sma) instanceof CallActiveFooterFragment);
        Thread.sleep(1500);
        sma.findViewById(R.id.audioMuteButton).performClick(); // the next screen carries the call time
        until(() -> !"00:00".equals(text(sma, R.id.callDuration)));
    }

    @Test
    public void holdResumeAndKeypadDigitReachTheCall() throws Exception {
        ScreenManagerActivity sma = dial("5551234");
        until(() -> footer(sma) instanceof CallActiveFooterFragment);
        sma.findViewById(R.id.holdButton).performClick();
        await(12);
        until(() -> sma.getString(R.string.onscreenResumeText).equals(text(sma, R.id.holdButton)));
        sma.findViewById(R.id.holdButton).performClick();
        await(13);
        until(() -> sma.findViewById(R.id.dtmfDialpadButton).isEnabled());
        sma.findViewById(R.id.dtmfDialpadButton).performClick();
        until(() -> sma.findViewById(R.id.audioCallDialer).getVisibility() == View.VISIBLE);
        View seven = sma.findViewById(R.id.incall_dialpad_seven);
        seven.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(await(18).contains("DTMF:7"));
        assertEquals("7", text(sma, R.id.incall_digits_input));
    }

    @Test
    public void incomingCallIsAnsweredAndTheNextDeclined() throws Exception {
        ring("5550001");
        ScreenManagerActivity first = screen();
        until(() -> footer(first) instanceof CallIncomingFooterFragment);
        first.findViewById(R.id.rightButton).performClick();
        until(() -> footer(first) instanceof CallActiveFooterFragment);
        ring("BYE");
        until(first::isFinishing);

        ring("5550002");
        ScreenManagerActivity second = screen();
        until(() -> footer(second) instanceof CallIncomingFooterFragment);
        second.findViewById(R.id.leftButton).performClick();
        await(15);
    }

    @Test
    public void endShowsCallEndedAndWritesACallLogRow() throws Exception {
        ScreenManagerActivity sma = dial("5551234");
        until(() -> footer(sma) instanceof CallActiveFooterFragment);
        sma.findViewById(R.id.btn_end_call).performClick();
        until(() -> footer(sma) instanceof CallEndedFooterFragment);
        until(() -> {
            try (Cursor c = app.getContentResolver().query(EvoxCallLog.Calls.CONTENT_URI, null, null, null, null)) {
                return c != null && c.getCount() == 1;
            }
        });
    }

    @Test
    public void secondCallIsSwappedAndMerged() throws Exception {
        ScreenManagerActivity sma = dial("5551234");
        until(() -> footer(sma) instanceof CallActiveFooterFragment);
        sma.findViewById(R.id.addCallButton).performClick(); // holds the call, opens the picker
        Robolectric.buildActivity(IntentReceiverActivity.class,
                new Intent(Intent.ACTION_CALL, Uri.parse("tel:5552222"))).setup();
        until(() -> overlay(sma) instanceof BackgroundCallInfoFragment);
        overlay(sma).getView().performClick(); // swap
        await(13);
        until(() -> sma.findViewById(R.id.addCallButton).isEnabled());
        sma.findViewById(R.id.addCallButton).performClick(); // merge
        until(() -> overlay(sma) == null && footer(sma) instanceof CallActiveFooterFragment);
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
        controller.pause().resume();
        until(() -> sma.getSupportFragmentManager().findFragmentByTag(IcaDialogFragment.DIALOG_DATA) != null);
        DialogFragment dialog = (DialogFragment) sma.getSupportFragmentManager()
                .findFragmentByTag(IcaDialogFragment.DIALOG_DATA);
        assertTrue(((DialogData) dialog.getArguments().getParcelable(IcaDialogFragment.DIALOG_DATA))
                .getStringData().contains("5553333"));
    }

    @Test
    public void pushIncomingCallIsFollowedByTheEngineCall() throws Exception {
        Robolectric.buildActivity(IntentReceiverActivity.class, new Intent(
                "com.talvono.gc.fairlady1.intent.action.PUSH_CALL", Uri.parse("tel:5550003"))).setup();
        ScreenManagerActivity sma = screen();
        until(() -> footer(sma) instanceof CallIncomingFooterFragment);
        ring("5550003");
        await(10);
        sma.findViewById(R.id.rightButton).performClick();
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
        RecyclerView list = pickup.get().mPickupView.findViewById(R.id.pickup_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());

        dial("5551234");
        Intent clear;
        do {
            clear = shadowOf(app).getNextStartedService();
        } while (!PickupService.class.getName().equals(clear.getComponent().getClassName()));
        pickup.withIntent(clear).startCommand(0, 2);
        assertTrue(shadowOf(pickup.get()).isStoppedBySelf());
    }

    /** Dials through the app's CALL intent and opens the in-call screen the call asks for. */
    private ScreenManagerActivity dial(String number) throws Exception {
        return dialController(number).get();
    }

    private ActivityController<ScreenManagerActivity> dialController(String number) throws Exception {
        Robolectric.buildActivity(IntentReceiverActivity.class,
                new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number))).setup();
        return screenController();
    }

    private ScreenManagerActivity screen() throws Exception {
        return screenController().get();
    }

    private ActivityController<ScreenManagerActivity> screenController() throws Exception {
        Intent[] started = new Intent[1];
        until(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && "com.talvono.gc.fairlady1.ica.ui.SCREEN_MANAGER".equals(i.getAction())) {
                started[0] = i;
            }
            return started[0] != null;
        });
        return Robolectric.buildActivity(ScreenManagerActivity.class, started[0]).setup();
    }

    private static Fragment footer(ScreenManagerActivity sma) {
        return sma.getSupportFragmentManager().findFragmentById(R.id.ica_footer_container);
    }

    private static Fragment overlay(ScreenManagerActivity sma) {
        return sma.getSupportFragmentManager().findFragmentById(R.id.ica_overlay_header_container);
    }

    private static String text(ScreenManagerActivity sma, int id) {
        return ((TextView) sma.findViewById(id)).getText().toString();
    }

    private void bindable(Class<? extends Service> cls, String action) {
        Intent intent = new Intent(app, cls).setAction(action);
        Service service = Robolectric.buildService(cls, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, cls), service.onBind(intent));
    }

    /** Makes the stand-in deliver a line: a caller number rings, "BYE" hangs up the remote end. */
    private void ring(String line) throws Exception {
        File part = tmp.newFile();
        Files.write(part.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8));
        Files.move(part.toPath(), new File(System.getProperty("isi.standin.incoming")).toPath(),
                StandardCopyOption.ATOMIC_MOVE);
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met");
    }

    /** The JSON of the next engine event with this code; other events are passed over. */
    private String await(int code) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Object[] event = events.poll(50, TimeUnit.MILLISECONDS);
            if (event != null && (int) event[0] == code) {
                return (String) event[1];
            }
        }
        fail("no event " + code);
        return null;
    }
}
