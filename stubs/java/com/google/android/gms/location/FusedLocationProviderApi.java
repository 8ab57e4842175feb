/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderApi of Google Play services,
 * which cannot run here: see LocationServices.FusedLocationApi.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);
}
