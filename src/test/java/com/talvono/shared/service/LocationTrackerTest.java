/*
 * Checks under Robolectric that LocationTracker first reports the GPS provider's last known fix,
 * then takes over a newer fix delivered through the shadow LocationManager.
 */
package com.talvono.shared.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Sign-in reads the country from the tracker's coordinates: a new fix must replace the last known one. */
    @Test
    public void newFixReplacesLastKnownLocation() {
        Application app = RuntimeEnvironment.getApplication();
        // The grant and the enabled GPS provider are set before the tracker is built, because the
        // first assertion expects the last known fix to be readable right after construction.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(25.03, 121.56));

        LocationTracker tracker = new LocationTracker(app);
        assertEquals(25.03, tracker.getLatitude(), 0.001);

        shadowOf(lm).simulateLocation(at(22.63, 120.30));
        // The simulated fix is queued on the paused main looper, and idling it delivers the fix
        // before the second assertion reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(22.63, tracker.getLocation().getLatitude(), 0.001);
    }
}
