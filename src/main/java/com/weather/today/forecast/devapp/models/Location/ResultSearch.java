/*
 * Wraps the places a search returned; results has no default, so it stays null when never filled.
 */
package com.weather.today.forecast.devapp.models.Location;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A geocode reply: the places found for an address.
 */
public class ResultSearch implements Serializable {
    private ArrayList<Address> results;

    public ArrayList<Address> getResults() {
        return results;
    }
}
