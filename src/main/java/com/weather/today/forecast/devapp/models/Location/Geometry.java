/*
 * Wraps a place's location; getLocation is null when none was set, which findAddressById checks
 * before building a key.
 */
package com.weather.today.forecast.devapp.models.Location;

import java.io.Serializable;

public class Geometry implements Serializable {
    private Location location;

    public Geometry() {
    }

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
