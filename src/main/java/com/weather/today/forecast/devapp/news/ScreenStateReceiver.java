package com.weather.today.forecast.devapp.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The first screen-on of a day, with the news switched on, shows the daily weather news.
 */
public class ScreenStateReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && WeatherNewsHelper.isWeatherNewsEnabled(context)
                && !WeatherNewsHelper.isShownToday(context)) {
            context.startService(new Intent(context, GetDataService.class));
        }
    }
}
