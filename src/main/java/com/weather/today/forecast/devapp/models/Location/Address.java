/*
 * Serializable address with an id, a formatted address string, a Geometry, country and city
 * strings, and two flags. isCurrentAddress is a public field, while the ad-view flag is private
 * and reached through accessors.
 */
package com.weather.today.forecast.devapp.models.Location;

import java.io.Serializable;

public class Address implements Serializable {
    private int id;
    private String formatted_address;
    private Geometry geometry;
    private boolean isAdView = false;
    public boolean isCurrentAddress = false;
    public String country = "";
    public String city = "";

    public Address() {

    }

    /**
     * Sets only the formatted address and the ad-view flag, leaving geometry null, id 0, and
     * country and city empty.
     */
    public Address(String nameTitle, boolean isAdView) {
        this.formatted_address = nameTitle;
        this.isAdView = isAdView;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isAdView() {
        return isAdView;
    }

    public void setAdView(boolean adView) {
        isAdView = adView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }
}
