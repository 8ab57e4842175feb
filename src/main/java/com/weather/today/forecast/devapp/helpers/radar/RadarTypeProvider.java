/*
 * Chooses the radar layer list: WeatherUnits' eight entries while useNewRadarTypes is true, its
 * default, and RadarOptions' eleven otherwise.
 */
package com.weather.today.forecast.devapp.helpers.radar;

import android.content.Context;

import com.weather.today.forecast.devapp.models.radar.RadarType;

import java.util.List;

public class RadarTypeProvider {

    public static boolean useNewRadarTypes = true;

    public static List<RadarType> getRadarTypes(Context context) {
        if (useNewRadarTypes) return WeatherUnits.getRadarTypes(context);
        return RadarOptions.getRadarTypes(context);
    }

}
