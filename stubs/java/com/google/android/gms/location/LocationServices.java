/*
 * Stand-in for com.google.android.gms.location.LocationServices of Google Play services, which
 * cannot run here. FusedLocationApi delivers, on the main thread, the newest last known location
 * of the device's android.location.LocationManager providers; nothing when there is none (or no
 * permission to read it).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
    public static final Api API = new Api();

    /**
     * The request and the connection state are ignored: at most one stored fix is posted, while
     * the real API keeps sending fixes at the set rate.
     */
    public static final FusedLocationProviderApi FusedLocationApi = (client, request, listener) -> {
        LocationManager locationManager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return;
        }
        if (newest != null) {
            final Location fix = newest;
            new Handler(Looper.getMainLooper()).post(() -> listener.onLocationChanged(fix));
        }
    };

    private LocationServices() {
    }
}
