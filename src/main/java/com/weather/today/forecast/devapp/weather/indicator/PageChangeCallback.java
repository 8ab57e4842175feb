/*
 * All three gestures are abstract, so every implementer must handle each one.
 */
package com.weather.today.forecast.devapp.weather.indicator;

/**
 * Gestures on the lock screen pages: the content or the unlock bar is touched, the bar is slid to
 * the end.
 */
public interface PageChangeCallback {
    void onContentTouch();

    void onUnlockTouch();

    void onUnlock();
}
