/*
 * Holds the days of a forecast; the list starts empty rather than null.
 */
package com.weather.today.forecast.devapp.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Daily implements Serializable {
    private ArrayList<DataDay> data = new ArrayList<>();

    public ArrayList<DataDay> getData() {
        return data;
    }
}
