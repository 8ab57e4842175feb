package com.weather.today.forecast.devapp.weather.callbacks.data;

/**
 * Marks a screen that redraws its data.
 */
public interface DataRefreshCallback {
}
