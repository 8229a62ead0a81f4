/*
 * Runs CsiService over EngineStandIn, which is prepared in a temporary folder, and binds
 * Csi3Connector to the service's own binder. Calls are driven through sendEvent with Gson-encoded
 * Csi3CallParam objects. Events the service reports come back through the registered ICsi3Listener
 * into a queue, and each test waits for event codes in the order it expects them. setUp follows a
 * fixed order: prepare the engine, create and bind the service, register the listener, store the
 * SIP account, then deliver the start that the ready signal produces. tearDown clears the
 * connector, destroys the service, removes account data and clears the incoming-call system
 * property.
 */
package com.talvono.csi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.talvono.testing.EngineStandIn.ring;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.talvono.csi.client.Csi3Connector;
import com.talvono.csi.client.ICsi3Listener;
import com.talvono.csi.client.Csi3Return;
import com.talvono.csi.client.call.Csi3CallParam;
import com.talvono.csi.sdk.AccountUtils;

import com.talvono.testing.EngineStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The call service through its own binder, over the native engine stand-in (stubs/native).
 */
@RunWith(RobolectricTestRunner.class)
public class CsiServiceTest {
    /**
     * The account name passed to createAccount and signalReady; the first test expects its event
     * to contain this name.
     */
    private static final String ACCOUNT = "1001@talvono.com";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ServiceController<CsiService> csi;
    /**
     * The listener fills this queue with type and JSON pairs, and EngineStandIn.await reads it; a
     * blocking queue lets the test thread wait for events.
     */
    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EngineStandIn.prepare(app, tmp.getRoot());

        // the service runs and the UI is bound to it before any account exists
        csi = Robolectric.buildService(CsiService.class).create();
        // The application shadow maps this bind intent to the service's onBind result, so a bind
        // to it reaches this service instance.
        Intent bind = new Intent("com.talvono.gc.fairlady1.csi.service.ANDROID_SERVICE3").setClass(app, CsiService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, CsiService.class), csi.get().onBind(bind));
        // The listener stores each event it hears as a type and JSON pair.
        Csi3Connector.initializeInstance(app).registerListener(new ICsi3Listener.Stub() {
            @Override
            public void onEvent(int type, String json) {
                events.add(new Object[]{type, json});
            }
        });

        // the SIP account as SyncManager stores it after a sync, and the ready signal it sends
        Bundle info = new Bundle();
        info.putString("auth_username", "1001");
        info.putString("password", "secret");
        info.putString("domain", "talvono.com");
        AccountUtils.createAccount(app.getContentResolver(), ACCOUNT, info);
        // Earlier service starts are cleared so that the next started service is the one sent
        // after signalReady.
        shadowOf(app).clearStartedServices();
        AccountUtils.signalReady(app, ACCOUNT);
        // That intent is delivered to the created service as a start command with start id 1.
        csi.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
    }

    @After
    public void tearDown() {
        Csi3Connector.clear();
        csi.destroy();
        AccountUtils.removeAllAccountData(app, false); // the database outlives the test's sandbox
        // Clears the incoming-call property so that no value carries into the next test.
        System.clearProperty("isi.standin.incoming");
    }

    @Test
    public void storedAccountRegistersAndListenerHearsIt() throws Exception {
        // The event with code 60 must mention the stored account.
        assertTrue(await(60).contains(ACCOUNT));
    }

    @Test
    public void outgoingCallProgressesAndEnds() throws Exception {
        // Each call test first waits for code 60, the event the first test checks, before it
        // places or rings a call.
        await(60);
        // call returns the id from sendEvent's reply, and each later event must carry that same
        // id.
        String id = call("5551234");
        assertEquals(id, param(await(4)).id);
        assertEquals(id, param(await(6)).id);
        // Sends code 21 with only the id set, then expects that id again on the code 15 event.
        send(21, id, null);
        assertEquals(id, param(await(15)).id);
    }

    @Test
    public void holdResumeMuteAndDtmfReachTheEngine() throws Exception {
        await(60);
        String id = call("5551234");
        await(6);
        send(22, id, null);
        await(12);
        send(23, id, null);
        await(13);
        // The digits travel in dtmfDigits, and the code 18 event must name digit 7.
        send(35, id, "7");
        assertTrue(await(18).contains("DTMF:7"));
        send(33, id, null);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // No event is awaited after code 33, so mute is polled for up to five seconds in 20 ms
        // steps.
        long end = System.currentTimeMillis() + 5000;
        while (!audio.isMicrophoneMute() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(audio.isMicrophoneMute());
    }

    @Test
    public void incomingCallsAreAnsweredAndRejected() throws Exception {
        await(60);
        ring("5550001");
        // After ring, the code 10 event's address must contain the ringing number.
        Csi3CallParam first = param(await(10));
        assertTrue(first.address.contains("5550001"));
        send(24, first.id, null);
        await(6);
        // After the answer, ring with BYE must lead to a code 16 event for the same call.
        ring("BYE");
        assertEquals(first.id, param(await(16)).id);

        ring("5550002");
        Csi3CallParam second = param(await(10));
        // The second call gets code 25 instead of 24 and must end with a code 15 event.
        send(25, second.id, null);
        assertEquals(second.id, param(await(15)).id);
    }

    @Test
    public void networkChangeReachesRpm() throws Exception {
        await(60);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a connected Wi-Fi network as active, then sends the connectivity broadcast for the
        // service to receive.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(50);
        // The static getRpm is read only after the code 50 event has arrived.
        assertEquals("WIFI", CsiService.getRpm().getCurrentRadioState());
    }

    /**
     * Encodes a param with only the address set, sends it with code 20, and reads callParam.id
     * from the Csi3Return reply.
     */
    private String call(String number) throws Exception {
        Csi3CallParam p = new Csi3CallParam();
        p.address = number;
        return new Gson().fromJson(Csi3Connector.getInstance().sendEvent(20, new Gson().toJson(p)),
                Csi3Return.class).callParam.id;
    }

    /**
     * Sends a param with the id and optional digits; Gson leaves the digits field out when it is
     * null.
     */
    private void send(int event, String id, String digits) throws Exception {
        Csi3CallParam p = new Csi3CallParam();
        p.id = id;
        p.dtmfDigits = digits;
        Csi3Connector.getInstance().sendEvent(event, new Gson().toJson(p));
    }

    private static Csi3CallParam param(String json) {
        return new Gson().fromJson(json, Csi3CallParam.class);
    }

    /**
     * Waits on this test's event queue through EngineStandIn.await.
     */
    private String await(int code) throws Exception {
        return EngineStandIn.await(events, code);
    }
}
