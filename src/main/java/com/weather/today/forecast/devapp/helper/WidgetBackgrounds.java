/*
 * Maps a weather icon name such as "rain" or "clear-night" to the widget's background drawable;
 * any name not listed falls back to default_bg_widget.
 */
package com.weather.today.forecast.devapp.helper;

import com.weather.today.forecast.devapp.R;

public class WidgetBackgrounds {

    public static int getWidgetBackground(String icon) {

        // The null check comes first because a switch on a null String throws
        // NullPointerException; null gets the same default as an unknown name.
        if (icon == null) return R.drawable.default_bg_widget;
        switch (icon) {
            case "clear-day":
                return R.drawable.clear_day_widget_bg;
            case "partly-cloudy-day":
                return R.drawable.partly_cloudy_day_widget_bg;
            case "clear-night":
                return R.drawable.clear_night_widget_bg;
            case "partly-cloudy-night":
                return R.drawable.partly_cloudy_night_widget_bg;
            case "rain":
                return R.drawable.rain_widget_bg;
            case "snow":
                return R.drawable.snow_widget_bg;
            case "sleet":
                return R.drawable.sleet_widget_bg;
            case "wind":
                return R.drawable.wind_widget_bg;
            case "fog":
                return R.drawable.fog_widget_bg;
            case "cloudy":
                return R.drawable.cloudy_widget_bg;
            case "night":
                return R.drawable.night_widget_bg;
            default:
                return R.drawable.default_bg_widget;
        }
    }
}
