/*
 * Holds the hours of a forecast; the list starts empty rather than null.
 */
package com.weather.today.forecast.devapp.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Hourly implements Serializable {
    private ArrayList<DataHour> data = new ArrayList<>();

    public ArrayList<DataHour> getData() {
        return data;
    }
}
