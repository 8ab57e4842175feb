package com.google.android.gms.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationServicesTest {
    private final List<Location> fixes = new ArrayList<>();

    private void connectAndRequest(Context context) {
        GoogleApiClient[] client = new GoogleApiClient[1];
        client[0] = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        LocationServices.FusedLocationApi.requestLocationUpdates(client[0],
                                LocationRequest.create().setPriority(100).setNumUpdates(1), fixes::add);
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                })
                .addApi(LocationServices.API)
                .build();
        client[0].connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(client[0].isConnected());
    }

    @Test
    public void theClientDeliversTheDevicesLocationAndNothingWithoutOne() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(ConnectionResult.SUCCESS, GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app));

        connectAndRequest(app);
        assertEquals(0, fixes.size());

        Location hanoi = new Location(LocationManager.GPS_PROVIDER);
        hanoi.setLatitude(21.03);
        hanoi.setLongitude(105.85);
        hanoi.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, hanoi);

        connectAndRequest(app);
        assertEquals(1, fixes.size());
        assertEquals(21.03, fixes.get(0).getLatitude(), 1e-9);
        assertEquals(105.85, fixes.get(0).getLongitude(), 1e-9);
    }
}
