/*
 * City, country and coordinates of the device's network location; coordinates never filled read as
 * 0, which is also a real point on the map.
 */
package com.weather.today.forecast.devapp.models;

/**
 * Reply of the IP lookup.
 */
public class LocationNetwork {
    public String country_code;
    private String city;
    private String country;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
