/*
 * All three are abstract: list replaced, one location added, one location removed.
 */
package com.weather.today.forecast.devapp.weather.callbacks.location;

/**
 * Hears changes of the saved locations (ActivityObservers.LocationNotifier).
 */
public interface LocationCallback {
    void onLocationListChanged();

    void onLocationAdded();

    void onLocationRemoved();
}
