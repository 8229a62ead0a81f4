package com.talvono.rpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.talvono.csi.rpm.IRpm;
import com.talvono.csi.rpm.IRpmListener;
import com.talvono.csi.rpm.RpmRadioInterface;
import com.talvono.csi.rpm.RpmRadioStatistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RpmServiceTest {

    /**
     * A Wi-Fi connection reaches the RPM state machine, which tells the logged-in account's
     * listener to use the Wi-Fi interface.
     */
    @Test
    public void networkChangeReachesRpmListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, RpmService.class).setAction("com.talvono.gc.fairlady1.rpm.ANDROID_SERVICE");
        IRpm rpm = IRpm.Stub.asInterface(Robolectric.buildService(RpmService.class, bind).create().get().onBind(bind));
        LinkedBlockingQueue<RpmRadioInterface> radios = new LinkedBlockingQueue<>();
        rpm.registerRadioPolicyListener(new IRpmListener.Stub() {
            @Override
            public void onAccountToIpIndication(RpmRadioInterface radio, String accountUid) {
                radios.add(radio);
            }

            @Override
            public void onCallPoorQualityIndication(List<String> callIds, RpmRadioStatistics statistics) {
            }
        }, 23);
        rpm.notifyAccountStatusUpdate("1001@talvono.com", "talvono.com", false, true, "");

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        RpmRadioInterface radio = null;
        long end = System.currentTimeMillis() + 10000;
        while ((radio == null || !"WIFI".equals(radio.mName)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            radio = radios.poll(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull(radio);
        assertEquals("WIFI", radio.mName);
        assertTrue(radio.isIpNetwork());
        assertEquals("WIFI", rpm.getCurrentRadioState());
    }
}
