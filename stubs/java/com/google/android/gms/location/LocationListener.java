/*
 * Stand-in for com.google.android.gms.location.LocationListener of Google Play services, which
 * cannot run here: hears a location fix.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
