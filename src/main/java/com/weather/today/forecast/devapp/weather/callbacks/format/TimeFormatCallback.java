/*
 * Both hooks default to doing nothing, so an implementer overrides only the format change it cares
 * about.
 */
package com.weather.today.forecast.devapp.weather.callbacks.format;

/**
 * Hears that the 12/24 h time format or the date format changed
 * (ActivityObservers.TimeFormatNotifier).
 */
public interface TimeFormatCallback {
    default void onTimeFormatChanged() {
    }

    default void onDateFormatChanged() {
    }
}
