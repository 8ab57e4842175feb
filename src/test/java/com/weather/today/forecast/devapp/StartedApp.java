/*
 * Sets up the app the way a user and the system would, for tests that need a running main screen
 * or a started service. start builds SettingActivity, taps the requested toggles and Done, then
 * launches MainActivity from the intent Done fired. It waits until stored weather appears in the
 * preferences. runStarted drains the application's queue of started services until it finds one
 * for the requested class, then creates and starts it.
 */
package com.weather.today.forecast.devapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.weather.today.forecast.devapp.activities.SettingActivity;
import com.weather.today.forecast.devapp.database.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test support: the app started as a user starts it, and services run as the system runs them. */
public final class StartedApp {
    public static final String LONDON = "51.5074,-0.1278";

    private StartedApp() {
    }

    /** Setup (tapping the given toggles), Done, then MainActivity until the current place (London) is shown. */
    public static ActivityController<MainActivity> start(int... setupToggles) throws InterruptedException {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int id : setupToggles) {
            setting.findViewById(id).performClick();
        }
        setting.findViewById(R.id.tvDone).performClick();
        // getNextStartedActivity returns and removes the intent that Done fired, so MainActivity
        // gets the same extras the app would pass it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(setting).getNextStartedActivity()).setup();
        // Polls until the preference stored under this key exists, so the caller gets a main
        // screen whose first weather is already saved.
        ProxyStarter.await(() -> PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", Object.class, main.get()) != null);
        return main;
    }

    /** Runs the first pending start of that service, as the system would. */
    public static <T extends Service> T runStarted(Class<T> service) {
        Intent intent;
        // Each call removes one queued intent, so intents for other services are consumed and lost
        // on the way to a match.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                // Runs onCreate and then onStartCommand with flags 0 and startId 1, the arguments
                // a first start would get.
                return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
            }
        }
        // Reached when the queue empties without a match, including when nothing was queued at
        // all.
        throw new AssertionError(service.getSimpleName() + " was not started");
    }
}
