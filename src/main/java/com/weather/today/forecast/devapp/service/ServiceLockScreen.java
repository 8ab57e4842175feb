/*
 * Started rather than bound: the receiver is registered in onCreate and removed in onDestroy, so
 * it lives exactly as long as the service.
 */
package com.weather.today.forecast.devapp.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.weather.today.forecast.devapp.receiver.LockScreenReceiver;

/**
 * Runs while the weather lock screen is switched on. Screen on/off broadcasts reach only a
 * receiver registered at run time, so this service holds LockScreenReceiver registered until it is
 * stopped.
 */
public class ServiceLockScreen extends Service {
    private LockScreenReceiver lockScreenReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no component can bind; the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        lockScreenReceiver = new LockScreenReceiver();
        registerReceiver(lockScreenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate again and registers the receiver anew.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would leak once the
        // service stops.
        unregisterReceiver(lockScreenReceiver);
        super.onDestroy();
    }
}
