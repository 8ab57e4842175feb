package com.weather.today.forecast.devapp.helper;

/**
 * BS, BZ, KY and US appear in both lists.
 */
public interface CountryCodes {

    // country codes that use imperial units
    String[] imperialCountryCodes = new String[] {
            "GB", "US","WS","BS","BZ","VG","VI","KY","DM","DO","GD","MM"};

    // country codes that use Fahrenheit (°F)
    String[] fahrenheitCountryCodes =new String[] { "BS", "BZ", "KY", "PW", "US" };
}
