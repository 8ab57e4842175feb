/*
 * Keeps the weather-news switch, the date the news was last shown and a turn-off counter in
 * SharedPreference, and keeps ScreenService in step with the switch. setWeatherNewsEnabled stores
 * the flag, posts WEATHER_NEWS_STATUS_CHANGED on the default EventBus, then starts or stops the
 * service. start runs the service only when the stored flag is already on. The register and
 * unregister methods share one static receiver reference for screen on and off broadcasts.
 */
package com.weather.today.forecast.devapp.news;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.today.forecast.devapp.models.Event;

import org.greenrobot.eventbus.EventBus;

public class WeatherNewsHelper {
    // The receiver instance that was registered, so the same one can be unregistered
    private static ScreenStateReceiver screenStateReceiver;

    /**
     * The news flags default to off, so there is nothing to prepare before start.
     */
    public static void initialize(Context context) {
    }

    /**
     * Watches the screen for the daily news when the user has switched it on.
     */
    public static void start(Context context) {
        // Because the flag defaults to false, the service is not started until the switch has been
        // turned on once.
        if (SharedPreference.getBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", false)) {
            startScreenService(context);
        }
    }

    public static void saveShowDate(Context context) {
        // The date has day precision. isShownToday formats with the same pattern and compares
        // strings, so both patterns must stay identical or the check never matches.
        String today = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy");
        SharedPreference.setString(context, "com.utilityFLAG_SHOW_WEATHER_NEWS", today);
    }

    public static void incrementTurnOffCount(Context context) {
        // The counter is read, incremented and written back in separate calls.
        int current = SharedPreference.getInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", 0);
        SharedPreference.setInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", current + 1);
    }

    public static boolean isTurnOffDescriptionAllowed(Context context) {
        int count = SharedPreference.getInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", 0);
        // The check allows turning off while the counter is below 10. For example, a count of 9
        // returns true, and after one more increment the count is 10 and the check returns false.
        return count < 10;
    }

    public static void setWeatherNewsEnabled(Context context, boolean enable) {
        SharedPreference.setBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", enable);
        // The event is posted after the flag is saved, so subscribers reading isWeatherNewsEnabled
        // see the new value.
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
        if (enable) {
            startScreenService(context);
        } else {
            stopScreenService(context);
        }

    }

    public static void registerScreenReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SCREEN_ON");
            filter.addAction("android.intent.action.SCREEN_OFF");
            // Each call creates a new receiver, and the static field keeps only the latest one.
            ScreenStateReceiver receiver = new ScreenStateReceiver();
            context.registerReceiver(receiver, filter);
            // The field is assigned only after registerReceiver returns, so a failed registration
            // leaves the previous value in place.
            screenStateReceiver = receiver;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void unregisterScreenReceiver(Context context) {
        try {
            if (screenStateReceiver == null) {
                return;
            }
            ScreenStateReceiver receiver = screenStateReceiver;
            // The field is cleared before unregistering, so a second call returns early even if
            // this unregister throws.
            screenStateReceiver = null;
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void startScreenService(Context context) {
        // Any running instance is stopped before the service is started again, so each call starts
        // it from a stopped state.
        stopScreenService(context);
        Intent intent = new Intent(context, ScreenService.class);
        context.startService(intent);
    }

    public static void stopScreenService(Context context) {
        Intent intent = new Intent(context, ScreenService.class);
        context.stopService(intent);
    }

    public static boolean isWeatherNewsEnabled(Context context) {
        return SharedPreference.getBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", false);
    }

    /**
     * True once the news has been shown today (or the app was installed today).
     */
    public static boolean isShownToday(Context context) {
        String today = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy");
        // The result stays false until saveShowDate has stored today's date in the same format.
        return today.equals(SharedPreference.getString(context, "com.utilityFLAG_SHOW_WEATHER_NEWS", ""));
    }
}
