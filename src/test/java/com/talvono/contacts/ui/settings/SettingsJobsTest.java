package com.talvono.contacts.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talvono.contacts.R;
import com.talvono.contacts.ui.main.SubActivity;
import com.talvono.csi.sdk.AccountUtils;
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
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The settings pages' jobs through SubActivity, Alice signed in to the stand-in cloud server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private static final String ALICE = "3001";
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true); // the save buttons' progress animation never ends
        com.talvono.logutil.D2Log.mEnabled = true;
        server = SignedIn.signIn(app);
    }

    @After
    public void tearDown() {
        AccountUtils.removeAllAccountData(app, false); // the database outlives the test's sandbox
    }

    /** Polls while the main looper runs with 50 ms of frames: a frame lifts the barrier that holds Volley's delivery. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private SubActivity open(String action) {
        return Robolectric.buildActivity(SubActivity.class, new Intent(app, SubActivity.class).setAction(action))
                .setup().get();
    }

    private static String text(SubActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void hubSwitchesChangeTheServerSettingsAndSummariesShowThem() throws Exception {
        SubActivity hub = open("launch_settings_page");
        assertEquals("Calls ring on this device", text(hub, R.id.setting_availability_desc));
        assertEquals("Enabled", text(hub, R.id.call_waiting_enable));
        assertEquals("Off", text(hub, R.id.setting_callforward_desc));

        hub.findViewById(R.id.setting_availability_switch).performClick();
        waitFor(() -> "off".equals(server.setting("device", ALICE, "availability")));
        hub.findViewById(R.id.call_waiting_enable_switch).performClick();
        waitFor(() -> "off".equals(server.setting("user", ALICE, "call_waiting_enable")));
        waitFor(() -> !PrefSettingUtils.isAvailableEnabled(app));

        hub = open("launch_settings_page");
        assertEquals("Calls do not ring on this device", text(hub, R.id.setting_availability_desc));
        assertEquals("Disabled", text(hub, R.id.call_waiting_enable));
    }
}
