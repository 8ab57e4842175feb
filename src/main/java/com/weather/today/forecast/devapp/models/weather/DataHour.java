/*
 * Adds only an ozone reading to the hourly fields it inherits.
 */
package com.weather.today.forecast.devapp.models.weather;

/**
 * One hour of a forecast: the fields of Currently, and the ozone.
 */
public class DataHour extends Currently {
    private double ozone;

    public double getOzone() {
        return ozone;
    }
}
