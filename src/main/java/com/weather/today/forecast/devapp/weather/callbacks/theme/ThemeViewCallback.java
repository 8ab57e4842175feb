/*
 * One optional hook, empty by default, for redrawing when the background's visibility flips.
 */
package com.weather.today.forecast.devapp.weather.callbacks.theme;

/**
 * Hears that the background image was hidden or shown (ActivityObservers.ThemeNotifier).
 */
public interface ThemeViewCallback {
    default void onBackgroundChanged() {
    }
}
