/*
 * The constructor takes any object and keeps no reference; instances carry no state.
 */
package com.weather.today.forecast.devapp.weather.presenter;

/**
 * Held by a weather screen for its animations.
 */
public class AnimConstants {
    public AnimConstants(Object view) {
    }
}
