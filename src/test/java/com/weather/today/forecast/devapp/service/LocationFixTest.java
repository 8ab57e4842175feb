/*
 * Checks that LocationService hands the device's last known position to FetchAddressIntentService,
 * and starts no lookup when there is no position. locate() runs the work on the test thread, then
 * searches the recorded service starts for the lookup's intent.
 */
package com.weather.today.forecast.devapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationFixTest {
    private Intent locate(Application app) {
        LocationService service = Robolectric.setupService(LocationService.class);
        // Called directly on the test thread, since nothing here runs queued work.
        service.onHandleWork(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Drains every recorded start and skips other services; null means no lookup was started.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (FetchAddressIntentService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void theDevicesLocationIsSentToTheAddressLookupAndNothingWithoutOne() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Permissions are granted but no position is known yet, so no lookup starts.
        assertNull(locate(app));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(21.03);
        here.setLongitude(105.85);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // The position travels as a Location parcelable under this extra, with its coordinates
        // unchanged; the asserts allow an error of 1e-9.
        Location sent = locate(app).getParcelableExtra("com.weather.today.forecast.devapp.LOCATION_DATA_EXTRA");
        assertEquals(21.03, sent.getLatitude(), 1e-9);
        assertEquals(105.85, sent.getLongitude(), 1e-9);
    }
}
