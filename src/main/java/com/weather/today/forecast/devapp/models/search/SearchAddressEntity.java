/*
 * Serializable search result with an address name, a country name and double coordinates
 * defaulting to 0.
 */
package com.weather.today.forecast.devapp.models.search;

import java.io.Serializable;

public class SearchAddressEntity implements Serializable {
    public String address_name = "";
    public String country_name = "";

    public double latitude = 0;
    public double longitude = 0;

}
