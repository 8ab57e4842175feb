/*
 * Receives the radar overlay type the user has chosen.
 */
package com.weather.today.forecast.devapp.radar;

import com.weather.today.forecast.devapp.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType radarType);
}
