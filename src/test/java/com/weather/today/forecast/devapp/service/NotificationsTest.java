/*
 * Tests the ongoing notification and the daily one. For the ongoing one it checks the text, the
 * icon level, the unit switch, the 15-minute repeat, a restart after boot and cancellation. For
 * the daily one it checks the three alarms set for 6, 12 and 18 h, and whether a notification
 * posts when its alarm fires. clockReads() moves the default time zone so that the current instant
 * reads a chosen local time, and fireAlarmOfHour() fires one alarm and runs the service it starts.
 * The time zone is JVM-wide, so the daily test restores it in a finally block.
 */
package com.weather.today.forecast.devapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weather.today.forecast.devapp.MainActivity;
import com.weather.today.forecast.devapp.ProxyStarter;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.StartedApp;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.models.weather.Currently;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    @Rule
    public final ProxyStarter.Running proxy = new ProxyStarter.Running("London");

    private static String shownText(Notification n, int id) {
        Context app = RuntimeEnvironment.getApplication();
        // contentView is a RemoteViews; apply() inflates it into real views whose text can be
        // read.
        return ((TextView) n.contentView.apply(app, new FrameLayout(app)).findViewById(id)).getText().toString();
    }

    @Test
    public void ongoingNotificationShowsTheFirstPlaceFollowsTheUnitAndGoesWhenOff() throws Exception {
        MainActivity main = StartedApp.start().get();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        WeatherUtils.clearWeatherCache(main); // as a location change does: the service fetches anew
        main.findViewById(R.id.tg_notifi_ongoing).performClick();
        StartedApp.runStarted(NotificationService.class);
        // Notification 1122 is the ongoing one; the wait also needs the refetched forecast in the
        // cache.
        ProxyStarter.await(() -> shadowOf(nm).getNotification(1122) != null
                && ApplicationModules.getInstants().getWeatherData(main, StartedApp.LONDON) != null);

        Notification n = shadowOf(nm).getNotification(1122);
        Currently now = ApplicationModules.getInstants().getWeatherData(main, StartedApp.LONDON).getCurrently();
        // The cached temperature is Fahrenheit; the notification shows it rounded to Celsius.
        long celsius = Math.round((now.getTemperature() - 32) * 5 / 9);
        assertEquals(celsius + "°C (" + now.getSummary() + ")", shownText(n, R.id.tv_temperature_second));
        assertEquals("London,United Kingdom", shownText(n, R.id.tv_address_second));
        // Zero and above is used as it is; a negative value is shifted, so -5 gives level 65.
        assertEquals(celsius >= 0 ? celsius : 60 - celsius, n.iconLevel);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The refresh alarm repeats every 15 minutes, 900000 ms.
        assertEquals(15 * 60 * 1000, shadowOf(am).peekNextScheduledAlarm().interval);

        main.findViewById(R.id.tgTemperature).performClick();
        StartedApp.runStarted(NotificationService.class);
        String fahrenheit = Math.round(now.getTemperature()) + "°F (" + now.getSummary() + ")";
        // Switching the unit must rebuild the notification in Fahrenheit, which can take a moment.
        ProxyStarter.await(() -> shownText(shadowOf(nm).getNotification(1122), R.id.tv_temperature_second).equals(fahrenheit));
        assertEquals(fahrenheit, shownText(shadowOf(nm).getNotification(1122), R.id.tv_temperature_second));

        // after a reboot the receiver starts the service again
        main.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        StartedApp.runStarted(NotificationService.class);

        main.findViewById(R.id.tg_notifi_ongoing).performClick();
        // Turning it off cancels the notification and its repeating alarm.
        assertNull(shadowOf(nm).getNotification(1122));
        assertNull(shadowOf(am).peekNextScheduledAlarm());
    }

    /** Sets the default time zone so that the current instant reads hour:minute on the local clock. */
    private static void clockReads(int hour, int minute) {
        // Minutes since midnight UTC; seconds are dropped, so the local clock reads hour:minute
        // plus the current seconds.
        long minutesUtc = System.currentTimeMillis() / 60000 % 1440;
        // The offset that turns the UTC minute into the wanted one, kept in 0..1439: at 20:00 UTC
        // (1200), 12:30 (750) gives -450, then 990.
        long offset = ((hour * 60 + minute - minutesUtc) % 1440 + 1440) % 1440;
        // Offsets above 12 hours become negative, so 990 becomes -450 minutes, a zone 7.5 hours
        // behind UTC.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 720 ? offset - 1440 : offset) * 60000, "test"));
    }

    /** Delivers the daily alarm of that hour and runs the service it starts. */
    private static void fireAlarmOfHour(ShadowAlarmManager am, int hour) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : am.getScheduledAlarms()) {
            // Daily alarms carry their hour as HOUR_OF_DAY; other alarms read as 0.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("HOUR_OF_DAY", 0) == hour) {
                // Firing only sends the alarm's intent; the service it started still has to be
                // run.
                am.fireAlarm(alarm);
                StartedApp.runStarted(AlarmService.class);
                return;
            }
        }
        throw new AssertionError("no alarm for " + hour + " h");
    }

    @Test
    public void dailyNotificationPostsInTheFirstMinutesOfItsHourOnly() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // At 19:00 those three alarms are 11, 17 and 23 hours ahead, which the check below
            // bounds to 10 to 24 hours.
            clockReads(19, 0); // set up in the evening: the 6, 12 and 18 h alarms first ring tomorrow
            MainActivity main = StartedApp.start(R.id.tgNotifi_settings).get();
            NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            ShadowAlarmManager am = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
            int daily = 0;
            for (ShadowAlarmManager.ScheduledAlarm alarm : am.getScheduledAlarms()) {
                // Only the daily alarms carry HOUR_OF_DAY; the check skips any other scheduled
                // alarm.
                if (shadowOf(alarm.operation).getSavedIntent().hasExtra("HOUR_OF_DAY")) {
                    long ahead = alarm.triggerAtTime - System.currentTimeMillis();
                    assertTrue(ahead + " ms", ahead > 10 * 3_600_000L && ahead < 24 * 3_600_000L);
                    daily++;
                }
            }
            assertEquals(3, daily);
            WeatherUtils.clearWeatherCache(main); // stale cache: the service fetches anew

            clockReads(12, 30);
            fireAlarmOfHour(am, 12);
            // There is no event to wait for when nothing should post, so the looper is run for
            // about half a second.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // 12:30 is past the first minutes of the 12 h alarm, so notification 1100 must not
            // post.
            assertNull(shadowOf(nm).getNotification(1100));

            // Three minutes into the hour, the same alarm does post.
            clockReads(12, 3);
            fireAlarmOfHour(am, 12);
            ProxyStarter.await(() -> shadowOf(nm).getNotification(1100) != null);
            Notification n = shadowOf(nm).getNotification(1100);
            Currently now = ApplicationModules.getInstants().getWeatherData(main, StartedApp.LONDON).getCurrently();
            assertEquals("London,United Kingdom", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(Math.round((now.getTemperature() - 32) * 5 / 9) + "°C (" + now.getSummary() + ")",
                    n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
