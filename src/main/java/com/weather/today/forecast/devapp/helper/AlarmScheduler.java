/*
 * Schedules system alarms that start two services. NotificationService runs at once and then every
 * fifteen minutes. AlarmService is started by three daily alarms that fire shortly after 6, 12 and
 * 18 o'clock. On Android O and later the PendingIntents target foreground services, and
 * startForegroundCompat posts the notification such a service must show. Cancelling rebuilds a
 * PendingIntent with the same component and request code, which the alarm manager matches against
 * the scheduled one; each scheduling method cancels first, so repeated calls replace alarms
 * instead of stacking them.
 */
package com.weather.today.forecast.devapp.helper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.service.AlarmService;
import com.weather.today.forecast.devapp.service.NotificationService;

import java.util.Calendar;
import java.util.Random;

public class AlarmScheduler {
    private static int defaultRequestCode = 102;
    /**
     * Serves both as the id of the notification removed in stopNotificationService and as the
     * request code of the fifteen-minute alarm.
     */
    private static final int NOTIFICATION_ID = 1122;

    /**
     * Runs the service immediately; the repeating alarm then starts it again after each interval.
     */
    public static void startNotificationService(Context context) {
        context.startService(new Intent(context, NotificationService.class));
        scheduleNotificationAlarm(context);
    }

    /**
     * Removes the posted notification and the repeating alarm; it does not call stopService.
     */
    public static void stopNotificationService(Context context) {
        androidx.core.app.NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
        cancelNotificationAlarm(context);
    }

    /**
     * The PendingIntent must match the scheduled one in request code, component and kind
     * (foreground or plain service), so the SDK branch mirrors the one in
     * scheduleNotificationAlarm. Any failure is only printed.
     */
    private static void cancelNotificationAlarm(Context context) {
        try {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent launchIntent = new Intent(context, NotificationService.class);

            PendingIntent pendingIntent;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                pendingIntent = PendingIntent.getForegroundService(context, NOTIFICATION_ID, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                pendingIntent = PendingIntent.getService(context, NOTIFICATION_ID, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            }


            alarmMgr.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void scheduleNotificationAlarm(Context context) {
        // Cancelling first keeps a single repeating alarm even when this is called several times.
        cancelNotificationAlarm(context);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent launchIntent = new Intent(context, NotificationService.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getForegroundService(context, NOTIFICATION_ID, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            pendingIntent = PendingIntent.getService(context, NOTIFICATION_ID, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // The first run is one interval after the call and later runs follow every fifteen
        // minutes. ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
        // device.
        long interval = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
        alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() +
                        interval, interval, pendingIntent);
    }

    public static void scheduleDailyAlarms(Context context) {
        cancelDailyAlarms(context);
        // The last two arguments are a random minute from 0 to 4 and a random second from 0 to 59,
        // so the morning alarm lands between 06:00:00 and 06:04:59. Request codes 111 to 113 must
        // match the ones cancelDailyAlarms rebuilds.
        scheduleDailyAlarm(context, 111, 6, new Random().nextInt(5), new Random().nextInt(60));
        scheduleDailyAlarm(context, 112, 12, new Random().nextInt(5), new Random().nextInt(60));
        scheduleDailyAlarm(context, 113, 18, new Random().nextInt(5), new Random().nextInt(60));
    }

    /**
     * alarmId becomes the PendingIntent request code, and the slot's hour travels as the
     * HOUR_OF_DAY extra.
     */
    public static void scheduleDailyAlarm(Context context, int alarmId, int hourOfDay, int minute, int second) {
        Intent launchIntent = new Intent(context, AlarmService.class);
        launchIntent.putExtra("HOUR_OF_DAY", hourOfDay);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getForegroundService(context, alarmId, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            pendingIntent = PendingIntent.getService(context, alarmId, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Milliseconds keep their current value, since only hour, minute and second are set.
        // Example: a call at 14:00 for hour 12 with 3 and 20 gives 12:03:20 today, which has
        // passed, so the alarm moves to tomorrow; hour 18 stays today.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // A slot already past today starts tomorrow, so scheduling does not fire it at once.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        // The alarm is inexact, so the system may shift each daily delivery. RTC_WAKEUP follows
        // the wall clock and wakes the device.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Extras are not part of PendingIntent matching, so an intent without HOUR_OF_DAY still
     * matches each scheduled daily alarm by request code.
     */
    public static void cancelDailyAlarms(Context context) {
        Intent launchIntent = new Intent(context, AlarmService.class);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getForegroundService(context, 111, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            pendingIntent = PendingIntent.getService(context, 111, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        alarmMgr.cancel(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getForegroundService(context, 112, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            pendingIntent = PendingIntent.getService(context, 112, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        alarmMgr.cancel(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getForegroundService(context, 113, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            pendingIntent = PendingIntent.getService(context, 113, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        alarmMgr.cancel(pendingIntent);
    }

    /**
     * The channel uses minimum importance and shows no badge. Creating a channel with an existing
     * id does not add a second one, so this can run on every start.
     */
    private static void createForegroundChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("ForegroundService", "ForegroundService", NotificationManager.IMPORTANCE_MIN);
            channel.setShowBadge(false);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

    }

    /**
     * Does nothing below O. On O and later, a service started through getForegroundService must
     * call startForeground soon, and this posts a bare notification with the launcher icon for
     * that.
     */
    public static void startForegroundCompat(Service service, int notificationId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createForegroundChannel(service);
            Notification.Builder builder = new Notification.Builder(service, "ForegroundService");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            Notification notification = builder.build();
            service.startForeground(notificationId, notification);
        }
    }
}
