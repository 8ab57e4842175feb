/*
 * Holds a minimum and a maximum temperature as ints, both set by the constructor.
 */
package com.weather.today.forecast.devapp.models.radar;

public class RadarModel {
    public int minTemperature;
    public int maxTemperature;

    public RadarModel(int min, int max) {
        this.minTemperature = min;
        this.maxTemperature = max;
    }
}
