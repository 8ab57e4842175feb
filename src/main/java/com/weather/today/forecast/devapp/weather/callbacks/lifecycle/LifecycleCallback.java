/*
 * Every implementer must define all four steps, and its owner has to forward each one.
 */
package com.weather.today.forecast.devapp.weather.callbacks.lifecycle;

/**
 * Lifecycle steps of a view holder that is not an activity.
 */
public interface LifecycleCallback {
    void onResume();

    void onPause();

    void onStart();

    void onStop();
}
