/*
 * Builds the radar layer list that RadarTypeProvider returns when useNewRadarTypes is false. It
 * holds eleven RadarType entries, each with a localized label, a key taken from a RadarKind
 * constant's name, and a plain and an "_active" drawable. List order is insertion order, and a new
 * list is built on each call.
 */
package com.weather.today.forecast.devapp.helpers.radar;

import android.content.Context;

import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

public class RadarOptions {

    /**
     * Needs a non-null context for the string lookups. The keys are strings like "TEMPERATURE" and
     * "WIND_GUST", because toString on an enum constant that does not override it returns the
     * constant's name.
     */
    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> radarTypes = new ArrayList<>();

        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_temperature),
                RadarKind.TEMPERATURE.toString(),
                R.drawable.ic_temperature_radar,
                R.drawable.ic_temperature_radar_active));

        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_fell_live),
                RadarKind.APPARENT_TEMPERATURE.toString(),
                R.drawable.ic_fell_like,
                R.drawable.ic_fell_like_active));

        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_radar),
                RadarKind.RADAR.toString(),
                R.drawable.ic_rain,
                R.drawable.ic_rain_active));

        // The precipitation-rate entry reuses the radar entry's rain icons, so only its label and
        // key tell the two apart.
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_forecast),
                RadarKind.PRECIPITATION_RATE.toString(),
                R.drawable.ic_rain,
                R.drawable.ic_rain_active));

        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_wind_speed),
                RadarKind.WIND_SPEED.toString(),
                R.drawable.ic_wind,
                R.drawable.ic_wind_active));

        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_wind_gust),
                RadarKind.WIND_GUST.toString(),
                R.drawable.ic_wind_gusts,
                R.drawable.ic_wind_gusts_active));

        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_dew_point),
                RadarKind.DEW_POINT.toString(),
                R.drawable.ic_swell,
                R.drawable.ic_swell_active));

        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_index_uv),
                RadarKind.UV_INDEX.toString(),
                R.drawable.ic_uv_index,
                R.drawable.ic_uv_index_active));

        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_msl_pressure),
                RadarKind.SEA_LEVEL_PRESSURE.toString(),
                R.drawable.ic_perssure,
                R.drawable.ic_perssure_active));

        // Colons are removed from the ozone label, so a resource text ending in ':' still shows as
        // a plain name.
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_ozone).replaceAll("\\:", ""),
                RadarKind.OZONE.toString(),
                R.drawable.ic_ozone,
                R.drawable.ic_ozone_active));

        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_emoji),
                RadarKind.EMOJI.toString(),
                R.drawable.ic_low_cloud,
                R.drawable.ic_low_cloud_active));

        return radarTypes;
    }

    /**
     * Package-private, so only this package can build these keys; renaming a constant changes the
     * key string stored in each RadarType.
     */
    enum RadarKind {
        TEMPERATURE,
        APPARENT_TEMPERATURE,
        RADAR,
        PRECIPITATION_RATE,
        WIND_SPEED,
        WIND_GUST,
        DEW_POINT,
        UV_INDEX,
        SEA_LEVEL_PRESSURE,
        OZONE,
        EMOJI
    }
}
