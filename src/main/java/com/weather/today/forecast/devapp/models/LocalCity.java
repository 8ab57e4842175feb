/*
 * Serializable city entry with address, search, city and country names, double coordinates
 * defaulting to 0, and a selected flag.
 */
package com.weather.today.forecast.devapp.models;

import java.io.Serializable;

public class LocalCity implements Serializable {
    public String address_name = "";
    public String search_name = "";
    public String city_name = "";
    public String country_name = "";
    public double latitude = 0;
    public double longitude = 0;
    public boolean selected = false;
}
