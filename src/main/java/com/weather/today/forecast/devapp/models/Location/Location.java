/*
 * A coordinate pair whose lat and lng getAddressId joins into the place key; an object made with
 * the empty constructor reads 0, 0.
 */
package com.weather.today.forecast.devapp.models.Location;

import java.io.Serializable;

/**
 * geometry.location of a geocode reply.
 */
public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location() {
    }

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
