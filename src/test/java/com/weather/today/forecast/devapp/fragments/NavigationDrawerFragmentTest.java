/*
 * Drives the navigation drawer of the main activity under Robolectric while the forecast proxy
 * runs, and checks that its controls change the home page, the saved preferences and the started
 * activities and services. Each test opens the main screen on one place through MainScreen.start
 * and keeps the controller in a field, so that stop can tear the activity down after every test.
 * Results are read through MainScreen.page and MainScreen.text. Expected temperatures come from
 * asking ForecastProxy directly for the same coordinates and parsing the reply with WeatherUtils.
 * Asynchronous redraws are waited for with ProxyStarter.await or by idling the main looper.
 */
package com.weather.today.forecast.devapp.fragments;

import static com.weather.today.forecast.devapp.MainScreen.page;
import static com.weather.today.forecast.devapp.MainScreen.text;
import static com.weather.today.forecast.devapp.ProxyStarter.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weather.proxy.ForecastProxy;
import com.weather.today.forecast.devapp.MainActivity;
import com.weather.today.forecast.devapp.MainScreen;
import com.weather.today.forecast.devapp.ProxyStarter;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.activities.MyLocationActivity;
import com.weather.today.forecast.devapp.custom.UnitSettingsDialog;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.radar.RadarActivity;
import com.weather.today.forecast.devapp.service.ServiceLockScreen;
import com.weather.today.forecast.devapp.widget_guide.AppWidgetsGuideActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** The navigation drawer of the main screen: its rows, its toggles and the unit settings dialog. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {
    /**
     * The coordinates here must match the ones written into fahrenheitNow, because both read the
     * same proxy forecast.
     */
    private static final Address PARIS = MainScreen.place("Paris, France", 48.8566, 2.3522);
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final ProxyStarter.Running proxy = new ProxyStarter.Running("London");
    /**
     * Each test sets this field. It stays null when a test fails before the screen starts, which
     * is why stop checks it first.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void stop() {
        // Walks the activity through pause, stop and destroy, so that no live activity is carried
        // into the next test.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Rounds the proxy's current temperature for the coordinates of PARIS, with the time given in
     * seconds. No conversion is applied, because the raw forecast value is the one the page shows
     * in Fahrenheit; the home page test converts the same value to Celsius.
     */
    private static long fahrenheitNow() {
        return Math.round(WeatherUtils.parseWeather(ForecastProxy.forecast(48.8566, 2.3522, System.currentTimeMillis() / 1000, false))
                .getCurrently().getTemperature());
    }

    @Test
    public void theFahrenheitToggleRedrawsTheHomeTemperature() throws Exception {
        controller = MainScreen.start(PARIS);
        View home = page(controller.get()).getView();
        // The home page starts in Celsius, so the unit label must read C before the toggle is
        // tapped.
        assertEquals("C", text(home, R.id.tvTypeTemperature));

        // The toggle belongs to the activity's drawer rather than to the home page view, so it is
        // found through the activity.
        controller.get().findViewById(R.id.tgTemperature).performClick();
        // The home page redraws asynchronously, so the test waits for the label to flip before it
        // reads the number.
        await(() -> text(home, R.id.tvTypeTemperature).equals("F"));
        // The delta of 1 lets the shown whole number differ by one degree from the rounded
        // forecast.
        assertEquals(fahrenheitNow(), Long.parseLong(text(home, R.id.tvTemperature)), 1);
        // The choice is saved as the string "true" under this key and read back with getStringKey.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    @Test
    public void unitSettingsDoneRedrawsTheTemperatureAndTheWind() throws Exception {
        controller = MainScreen.start(PARIS);
        MainActivity activity = controller.get();
        View home = page(activity).getView();
        // The wind speed is shown in the view with id tv_rain_probability, and its default unit is
        // km/h.
        assertTrue(text(home, R.id.tv_rain_probability).endsWith(" km/h"));

        activity.findViewById(R.id.ll_unit_settings).performClick();
        // Idling for 600 ms lets the dialog fragment be committed and drawn before it is looked up
        // by the tag "dialog".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View dialog = ((UnitSettingsDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        dialog.findViewById(R.id.tg_temperature).performClick();
        // Tapping the distance row opens the wind unit list as a MaterialDialog, which becomes the
        // latest shown dialog.
        dialog.findViewById(R.id.rl_distance_format).performClick();
        MaterialDialog windUnits = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The list's recycler view lays out its rows only after the looper runs. Without this step
        // findViewHolderForAdapterPosition would return null.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 2 of the list is the m/s entry, as the next assertion checks.
        windUnits.getRecyclerView().findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("m/s", text(dialog, R.id.tv_distance_format));
        // Done applies both changed units at once and closes the dialog, so the home page must
        // show F and m/s together.
        dialog.findViewById(R.id.btn_done).performClick();
        await(() -> text(home, R.id.tv_rain_probability).endsWith(" m/s"));

        assertEquals("F", text(home, R.id.tvTypeTemperature));
        assertEquals(fahrenheitNow(), Long.parseLong(text(home, R.id.tvTemperature)), 1);
        // Closing the dialog removes its fragment, so the lookup by tag returns null.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void eachRowStartsItsTarget() throws Exception {
        // Registers a share target for plain-text ACTION_SEND, so that the share row resolves to a
        // known package instead of to nothing.
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.katana.ShareActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
        controller = MainScreen.start(PARIS);
        MainActivity activity = controller.get();
        // The drawer header shows the version label, and the upgrade row is visible in this build.
        assertEquals("Version 1.0", text(activity.findViewById(R.id.navigation_drawer), R.id.tv_version));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_get_full_version).getVisibility());

        // Each row pairs a clickable view id with the start of its expected target: an activity
        // class name, a package name, or the start of a URI.
        Object[][] rows = {
                {R.id.llWeatherRadar, RadarActivity.class.getName()},
                {R.id.ll_weather_widgets, AppWidgetsGuideActivity.class.getName()},
                {R.id.llLocation, MyLocationActivity.class.getName()},
                {R.id.llRate, "market://details?id=com.weather.today.forecast.devapp"},
                {R.id.ll_get_full_version, "market://details?id=com.weather.today.forecast.devapp.pro"},
                {R.id.llMoreApp, "market://developer"},
                {R.id.llfeedback, "mailto:"},
                {R.id.ll_report_problem, "mailto:"},
                {R.id.llShare, "com.facebook.katana"},
        };
        for (Object[] row : rows) {
            activity.findViewById((Integer) row[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against exactly the intent that click launched.
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Rows that open a chooser wrap the real intent in EXTRA_INTENT. Unwrapping it lets
            // the same prefix check apply to every row.
            if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
                started = started.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            // The target is the explicit component's class if there is one, else the package, else
            // the data URI. If none is set, String.valueOf turns the missing URI into the text
            // "null", so the assertion fails with a message instead of throwing.
            String target = started.getComponent() != null ? started.getComponent().getClassName()
                    : started.getPackage() != null ? started.getPackage() : String.valueOf(started.getData());
            assertTrue(target + " for " + row[1], target.startsWith((String) row[1]));
        }
    }

    @Test
    public void afterAnUnlockTwoTapsTurnTheLockScreenOffAndOnAgain() throws Exception {
        // Grants the overlay permission, so that the lock screen toggle may stay on.
        ShadowSettings.setCanDrawOverlays(true);
        // The preference is set before start, so the toggle is drawn already checked.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
        controller = MainScreen.start(PARIS);
        MainActivity activity = controller.get();
        ToggleButton lock = activity.findViewById(R.id.tg_lock_screen);
        assertTrue(lock.isChecked());
        // Sends the app's unlock broadcast and idles the looper, so its receiver runs before the
        // taps below.
        activity.sendBroadcast(new Intent("com.weather.today.forecast.devapp.unlock"));
        shadowOf(Looper.getMainLooper()).idle();

        lock.performClick();
        // Turning the lock screen off first asks for confirmation, and the positive button
        // confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        // Turning it off stops ServiceLockScreen. getNextStoppedService removes the record, so it
        // is checked only once.
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());

        // Turning it back on asks nothing: the toggle is checked at once, the preference is saved
        // and the service is started.
        lock.performClick();
        assertTrue(lock.isChecked());
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
