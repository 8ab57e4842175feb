/*
 * Four separate unit hooks, all empty by default, so a view overrides only the units it actually
 * displays and ignores the rest.
 */
package com.weather.today.forecast.devapp.weather.callbacks.unit;

/**
 * Hears that a unit changed: the temperature unit (ActivityObservers.TemperatureUnitNotifier) or the
 * wind, pressure and precipitation units (ActivityObservers.SettingsNotifier).
 */
public interface TemperatureUnitCallback {
    default void onTemperatureUnitChanged() {
    }

    default void onWindUnitChanged() {
    }

    default void onPressureUnitChanged() {
    }

    default void onPrecipitationUnitChanged() {
    }
}
