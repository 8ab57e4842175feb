/*
 * Callback from RadarTypeAdapter when a row in the drop menu is tapped.
 */
package com.weather.today.forecast.devapp.radar.dropmenu;

import com.weather.today.forecast.devapp.models.radar.RadarType;

public interface DropMenuCallback {
    void onTypeSelected(RadarType radarType);
}
