/*
 * Pairs a temperature unit string with a wind speed unit string, and the constructor replaces the
 * "C" and Kmh defaults.
 */
package com.weather.today.forecast.devapp.models;

public class AppSettings {
    public String temperature = "C";
    public String windSpeed = WindSpeed.Kmh.toString();

    public AppSettings(String _temperature, String _windSpeed) {
        this.temperature = _temperature;
        this.windSpeed = _windSpeed;
    }
}
