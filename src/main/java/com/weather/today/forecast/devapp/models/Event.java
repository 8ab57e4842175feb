/*
 * A single constant that signals the weather news status changed.
 */
package com.weather.today.forecast.devapp.models;

public enum Event {
    WEATHER_NEWS_STATUS_CHANGED
}
