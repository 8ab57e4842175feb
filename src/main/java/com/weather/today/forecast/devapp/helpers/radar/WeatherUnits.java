/*
 * Describes the map layers keyed by WeatherParam names such as "WIND" or "PRESSURE": the list
 * shown to the user, plus the label, API key, unit text and query parameters for each. Units come
 * from the WIND_SPEED_UNIT, PRESSURE_UNIT and PRECIPITATION_UNIT preferences and from
 * WeatherUtils.isFahrenheit, and they are read fresh on each call, so a settings change shows up
 * on the next call. getUnitLabel and buildMetricQuery make the same unit choice for a key, one as
 * display text and one as URL parameters.
 */
package com.weather.today.forecast.devapp.helpers.radar;

import android.content.Context;

import com.utility.SharedPreference;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.models.Precipitation;
import com.weather.today.forecast.devapp.models.Pressure;
import com.weather.today.forecast.devapp.models.WindSpeed;
import com.weather.today.forecast.devapp.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

public class WeatherUnits {

    /**
     * Public and mutable; toApiKey returns it for any key it does not recognise.
     */
    public static String defaultParam = WeatherParam.WIND.toString();

    /**
     * Turns a layer key into its short API name, e.g. "Humidity" → "rh" and "pressure" →
     * "pressure"; null gives "". WIND must match exactly, while the other keys ignore case.
     */
    public static String toApiKey(String key) {
        if (key == null) return "";
        if (key.equals(WeatherParam.WIND.toString())) return "wind";
        if (key.equalsIgnoreCase(WeatherParam.RAIN.toString())) return "rain";
        if (key.equalsIgnoreCase(WeatherParam.TEMPERATURE.toString())) return "temp";
        if (key.equalsIgnoreCase(WeatherParam.CLOUDS.toString())) return "clouds";
        if (key.equalsIgnoreCase(WeatherParam.HUMIDITY.toString())) return "rh";
        if (key.equalsIgnoreCase(WeatherParam.PRESSURE.toString())) return "pressure";
        if (key.equalsIgnoreCase(WeatherParam.WAVES.toString())) return "waves";
        if (key.equalsIgnoreCase(WeatherParam.CURRENTS.toString())) return "currents";
        return defaultParam;
    }

    /**
     * Lists eight layers in display order. Each label is the same text getRadarLabel returns for
     * that key, which is why both strip colons from the wind and humidity strings.
     */
    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> params = new ArrayList<>();
        params.add(new RadarType(
                context.getString(R.string.wind).replaceAll("\\:", ""),
                WeatherParam.WIND.toString(),
                R.drawable.ic_wind, R.drawable.ic_wind_active));
        params.add(new RadarType(
                context.getString(R.string.lbl_rain_snow),
                WeatherParam.RAIN.toString(),
                R.drawable.ic_rain, R.drawable.ic_rain_active));
        params.add(new RadarType(
                context.getString(R.string.settings_temperature),
                WeatherParam.TEMPERATURE.toString(),
                R.drawable.ic_temperature_radar, R.drawable.ic_temperature_radar_active));
        params.add(new RadarType(
                context.getString(R.string.lbl_clouds),
                WeatherParam.CLOUDS.toString(),
                R.drawable.ic_clouds_radar, R.drawable.ic_clouds_radar_active));
        params.add(new RadarType(
                context.getString(R.string.details_weather_humidity).replaceAll("\\:", ""),
                WeatherParam.HUMIDITY.toString(),
                R.drawable.ic_humidity, R.drawable.ic_humidity_active));
        params.add(new RadarType(
                context.getString(R.string.lbl_pressure),
                WeatherParam.PRESSURE.toString(),
                R.drawable.ic_perssure, R.drawable.ic_perssure_active));
        params.add(new RadarType(
                context.getString(R.string.lbl_waves),
                WeatherParam.WAVES.toString(),
                R.drawable.ic_waves, R.drawable.ic_waves_active));
        params.add(new RadarType(
                context.getString(R.string.lbl_currents),
                WeatherParam.CURRENTS.toString(),
                R.drawable.ic_currents, R.drawable.ic_currents_active));

        return params;
    }

    /**
     * Returns "" when context or key is null, or when the key names no WeatherParam.
     */
    public static String getRadarLabel(Context context, String key) {
        if (context == null || key == null) return "";
        if (key.equals(WeatherParam.WIND.toString()))
            return context.getString(R.string.wind).replaceAll("\\:", "");
        if (key.equalsIgnoreCase(WeatherParam.RAIN.toString()))
            return context.getString(R.string.lbl_rain_snow);
        if (key.equalsIgnoreCase(WeatherParam.TEMPERATURE.toString()))
            return context.getString(R.string.settings_temperature);
        if (key.equalsIgnoreCase(WeatherParam.CLOUDS.toString()))
            return context.getString(R.string.lbl_clouds);
        if (key.equalsIgnoreCase(WeatherParam.HUMIDITY.toString()))
            return context.getString(R.string.details_weather_humidity).replaceAll("\\:", "");
        if (key.equalsIgnoreCase(WeatherParam.PRESSURE.toString()))
            return context.getString(R.string.lbl_pressure);
        if (key.equalsIgnoreCase(WeatherParam.WAVES.toString()))
            return context.getString(R.string.lbl_waves);
        if (key.equalsIgnoreCase(WeatherParam.CURRENTS.toString()))
            return context.getString(R.string.lbl_currents);
        return "";
    }

    /**
     * Returns the unit shown beside a layer's value; HUMIDITY, unknown keys and a null context or
     * key get "". Each branch compares the stored preference text with a unit constant's text,
     * ignoring case, and falls through to a default unit when none matches.
     */
    public static String getUnitLabel(Context context, String key) {
        if (context == null || key == null) return "";

        if (key.equalsIgnoreCase(WeatherParam.TEMPERATURE.toString())) {
            if (WeatherUtils.isFahrenheit(context)) return "°F";
            else return "°C";
        }

        if (key.equalsIgnoreCase(WeatherParam.WIND.toString())
                || key.equalsIgnoreCase(WeatherParam.CURRENTS.toString())) {
            // With nothing stored, the default is WindSpeed.Kmh, so the result is km/h; a stored
            // Mph gives mph and Ms gives m/s.
            if (SharedPreference.getString(context,
                    "WIND_SPEED_UNIT",
                    WindSpeed.Kmh.toString())
                    .equalsIgnoreCase(WindSpeed.Mph.toString()))
                return "mph";
            if (SharedPreference.getString(context,
                    "WIND_SPEED_UNIT",
                    WindSpeed.Kmh.toString())
                    .equalsIgnoreCase(WindSpeed.Ms.toString()))
                return "m/s";
            return "km/h";
        }

        // An unset preference defaults to mmHg, so hPa is returned only when a stored value
        // matches none of inHg, mmHg or mbar.
        if (key.equalsIgnoreCase(WeatherParam.PRESSURE.toString())) {
            if (SharedPreference.getString(context,
                    "PRESSURE_UNIT",
                    Pressure.mmHg.toString())
                    .equalsIgnoreCase(Pressure.inHg.toString()))
                return "inHg";
            if (SharedPreference.getString(context,
                    "PRESSURE_UNIT",
                    Pressure.mmHg.toString())
                    .equalsIgnoreCase(Pressure.mmHg.toString()))
                return "mmHg";
            if (SharedPreference.getString(context,
                    "PRESSURE_UNIT",
                    Pressure.mmHg.toString())
                    .equalsIgnoreCase(Pressure.mbar.toString()))
                return "mBar";

            return "hPa";
        }

        if (key.equalsIgnoreCase(WeatherParam.CLOUDS.toString())) {
            if (SharedPreference.getString(context,
                    "WIND_SPEED_UNIT",
                    WindSpeed.Kmh.toString())
                    .equalsIgnoreCase(WindSpeed.Mph.toString()))
                return "in";

            return "mm";
        }

        // Rain follows the precipitation preference, default mm.
        if (key.equalsIgnoreCase(WeatherParam.RAIN.toString())) {
            if (SharedPreference.getString(context,
                    "PRECIPITATION_UNIT",
                    Precipitation.mm.toString())
                    .equalsIgnoreCase(Precipitation.in.toString()))
                return "in";

            return "mm";
        }

        // Wave height follows the wind speed preference: mph gives feet, while km/h or m/s give
        // metres.
        if (key.equalsIgnoreCase(WeatherParam.WAVES.toString())) {
            if (SharedPreference.getString(context,
                    "WIND_SPEED_UNIT",
                    WindSpeed.Kmh.toString())
                    .equalsIgnoreCase(WindSpeed.Mph.toString()))
                return "ft";

            return "m";
        }
        return "";
    }

    /**
     * Builds URL parameters starting with "&metric=F" or "&metric=C" from isFahrenheit, then a
     * second parameter with the unit for the key's layer; a null context or key gives "". For wind
     * the unit codes differ from getUnitLabel's display text: "ms" and "kmh" instead of "m/s" and
     * "km/h". Example: key "pressure", Celsius, stored inHg → "&metric=C&metricPressure=inHg".
     */
    public static String buildMetricQuery(Context context, String key) {
        if (context == null || key == null) return "";
        StringBuilder builder = new StringBuilder();
        builder.append("&").append("metric=");
        if (WeatherUtils.isFahrenheit(context))
            builder.append("F");
        else
            builder.append("C");

        // Temperature needs only the first parameter, so it returns before the "&" separator is
        // added, e.g. "&metric=F".
        if (key.equalsIgnoreCase(WeatherParam.TEMPERATURE.toString()))
            return builder.toString();

        builder.append("&");

        if (key.equalsIgnoreCase(WeatherParam.WIND.toString())
                || key.equalsIgnoreCase(WeatherParam.CURRENTS.toString())) {

            builder.append("metricWind=");
            // Makes the same choice as getUnitLabel: stored Mph → mph, Ms → ms, anything else or
            // unset → kmh.
            if (SharedPreference.getString(context,
                    "WIND_SPEED_UNIT",
                    WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString()))
                builder.append("mph");
            else if (SharedPreference.getString(context,
                    "WIND_SPEED_UNIT",
                    WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Ms.toString()))
                builder.append("ms");
            else builder.append("kmh");
        }

        if (key.equalsIgnoreCase(WeatherParam.PRESSURE.toString())) {
            builder.append("metricPressure=");
            // Follows the same order and mmHg default as the pressure label, with "mBar" for a
            // stored mbar.
            if (SharedPreference.getString(context,
                    "PRESSURE_UNIT",
                    Pressure.mmHg.toString()).equalsIgnoreCase(Pressure.inHg.toString()))
                builder.append("inHg");
            else if (SharedPreference.getString(context,
                    "PRESSURE_UNIT",
                    Pressure.mmHg.toString()).equalsIgnoreCase(Pressure.mmHg.toString()))
                builder.append("mmHg");
            else if (SharedPreference.getString(context,
                    "PRESSURE_UNIT",
                    Pressure.mmHg.toString()).equalsIgnoreCase(Pressure.mbar.toString()))
                builder.append("mBar");
            else builder.append("hPa");
        }

        if (key.equalsIgnoreCase(WeatherParam.CLOUDS.toString())) {
            builder.append("metricClouds=");
            if (SharedPreference.getString(context,
                    "WIND_SPEED_UNIT",
                    WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString()))
                builder.append("in");
            else builder.append("mm");
        }

        if (key.equalsIgnoreCase(WeatherParam.RAIN.toString())) {
            builder.append("metricRain=");
            if (SharedPreference.getString(context,
                    "PRECIPITATION_UNIT",
                    Precipitation.mm.toString()).equalsIgnoreCase(Precipitation.in.toString()))
                builder.append("in");
            else builder.append("mm");
        }

        if (key.equalsIgnoreCase(WeatherParam.WAVES.toString())) {
            builder.append("metricWaves=");
            if (SharedPreference.getString(context,
                    "WIND_SPEED_UNIT",
                    WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString()))
                builder.append("ft");
            else builder.append("m");
        }
        return builder.toString().trim();
    }

    /**
     * Constant names are the layer keys; toString gives the name, e.g. WAVES → "WAVES", and the
     * methods above compare keys against it.
     */
    public enum WeatherParam {
        WIND,
        RAIN,
        TEMPERATURE,
        CLOUDS,
        HUMIDITY,
        PRESSURE,
        WAVES,
        CURRENTS
    }
}
