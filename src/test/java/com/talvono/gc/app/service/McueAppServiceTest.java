/*
 * Starts McueAppService with RECORD_AUDIO granted and checks that it runs in the foreground with
 * the status notification's id, on a notification that carries a channel.
 */
package com.talvono.gc.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.talvono.shared.statusbar.StatusBarNotificationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class McueAppServiceTest {

    @Test
    public void runsInForegroundWithStatusNotification() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        McueAppService service = Robolectric.setupService(McueAppService.class);

        assertEquals(StatusBarNotificationType.STATUS_NOTIFICATION.mId, shadowOf(service).getLastForegroundNotificationId());
        // getChannelId is non-null only for a notification built with a channel.
        assertNotNull(shadowOf(service).getLastForegroundNotification().getChannelId());
    }
}
