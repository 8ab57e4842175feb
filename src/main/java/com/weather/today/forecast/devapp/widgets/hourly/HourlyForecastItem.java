/*
 * Plain public fields with no validation: a new item has a null icon and zero time and
 * temperatures, so callers must set every field they read.
 */
package com.weather.today.forecast.devapp.widgets.hourly;

/**
 * One row of a widget list: an hour (temperature) or a day (min and max). Time in milliseconds,
 * temperatures in Fahrenheit as the forecast gives them.
 */
public class HourlyForecastItem {
    public String icon;
    public long time;
    public double temperature;
    public double displayTemperature;
    public double temperatureMin;
    public double temperatureMax;
}
