/*
 * Asks WeatherUtils.updateAllWidgets to refresh the widgets on every broadcast it receives,
 * ignoring the intent's action and extras.
 */
package com.weather.today.forecast.devapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weather.today.forecast.devapp.helper.WeatherUtils;

public class ClockReceiver extends BroadcastReceiver {
    public ClockReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WeatherUtils.updateAllWidgets(context);
    }
}
