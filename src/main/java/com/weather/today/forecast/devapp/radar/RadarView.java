/*
 * View contract for the radar screen; it also receives radar type selections through
 * RadarTypeListener.
 */
package com.weather.today.forecast.devapp.radar;

import com.weather.today.forecast.devapp.base.MvpView;
import com.weather.today.forecast.devapp.models.AppSettings;

public interface RadarView extends MvpView, RadarTypeListener {
    void showRadarType(String addressName);

    void onSettingsLoaded(AppSettings appSettings);
}
