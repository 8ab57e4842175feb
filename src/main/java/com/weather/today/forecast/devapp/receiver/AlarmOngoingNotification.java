/*
 * Starts NotificationService when a broadcast arrives and the KEY_NOTIFICATION_ONGOING preference
 * is on, and otherwise does nothing. On Android 8.0 and later the service is started as a
 * foreground service, before that as an ordinary one. Any exception from the preference read or
 * the start is only logged.
 */
package com.weather.today.forecast.devapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.utility.DebugLog;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.service.NotificationService;

public class AlarmOngoingNotification extends BroadcastReceiver {

    public AlarmOngoingNotification() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DebugLog.loge("");
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
                Intent serviceAlarm = new Intent(context, NotificationService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceAlarm);
                } else {
                    context.startService(serviceAlarm);
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
