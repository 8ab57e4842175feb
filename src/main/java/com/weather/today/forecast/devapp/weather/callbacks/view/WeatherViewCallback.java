/*
 * One optional hook, empty by default, telling a view to rebuild itself from current data.
 */
package com.weather.today.forecast.devapp.weather.callbacks.view;

/**
 * Hears that the weather data or the settings behind it changed (ActivityObservers.WeatherDataNotifier).
 */
public interface WeatherViewCallback {
    default void onWeatherDataChanged() {
    }
}
