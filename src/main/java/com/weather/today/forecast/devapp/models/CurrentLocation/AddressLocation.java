/*
 * Holds the address parts of one result and its formatted one-line text, which is readable only
 * through its getter.
 */
package com.weather.today.forecast.devapp.models.CurrentLocation;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One result of a reverse geocode reply.
 */
public class AddressLocation implements Serializable {
    /**
     * Starts as an empty list, so a newly built object never has a null list.
     */
    public ArrayList<Components> address_components = new ArrayList<>();
    private String formatted_address;

    public String getFormatted_address() {
        return formatted_address;
    }
}
