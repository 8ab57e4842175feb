/*
 * Keeps the screen receiver registered for as long as this sticky service lives: each start
 * unregisters, ignoring any exception, before registering again, and onDestroy unregisters it.
 */
package com.weather.today.forecast.devapp.news;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

 public class ScreenService extends Service {


    public ScreenService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            WeatherNewsHelper.unregisterScreenReceiver(ScreenService.this);
        } catch (Exception e) {

        }
        WeatherNewsHelper.registerScreenReceiver(ScreenService.this);
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            WeatherNewsHelper.unregisterScreenReceiver(ScreenService.this);

        } catch (Exception e) {

        }

        super.onDestroy();
    }
}
