/*
 * Robolectric tests of the main screen, run against a local ForecastProxy that the rule starts
 * before each test, with London as the place for loopback callers. Each test saves preferences or
 * places, starts MainActivity directly or through a helper, and then waits with
 * ProxyStarter.await, because forecast replies arrive asynchronously on the main looper. Expected
 * values are recomputed from ForecastProxy itself instead of being hard-coded, and intents for
 * started activities are read from the Robolectric shadow rather than launched.
 */
package com.weather.today.forecast.devapp;

import static com.weather.today.forecast.devapp.MainScreen.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.weather.proxy.ForecastProxy;
import com.weather.today.forecast.devapp.activities.SearchLocationActivity;
import com.weather.today.forecast.devapp.activities.SettingActivity;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.database.Preference;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.fragments.DailyWeatherFragment;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.news.WeatherNewsHelper;
import com.weather.today.forecast.devapp.radar.RadarActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * As a rule field it runs around every test, so each test gets a fresh proxy and has the
     * weather.proxy.url and weather.iplookup.url properties set before its body runs.
     */
    @Rule
    public final ProxyStarter.Running proxy = new ProxyStarter.Running("London");

    /** Setup's Done, then the main screen once the current place's weather has arrived. */
    private MainActivity mainAfterSetup() throws Exception {
        MainActivity main = StartedApp.start().get();
        TextView temperature = main.findViewById(R.id.tvTemperature);
        // The temperature view reads "--" until weather is bound. Waiting for any other text makes
        // later assertions see loaded data, and because await gives up after 10 s without failing,
        // those assertions are what catch a timeout.
        ProxyStarter.await(() -> !temperature.getText().toString().equals("--"));
        return main;
    }

    @Test
    public void doneOnSetupShowsTheWeatherOfTheCurrentPlace() throws Exception {
        MainActivity main = mainAfterSetup();

        // The stand-in's forecast for London (where it places a loopback caller) at the reply's time.
        long time = ApplicationModules.getInstants().getWeatherData(main, "51.5074,-0.1278").getCurrently().getTime();
        // Rebuilds the reply for the same coordinates at the time the app stored, so the expected
        // temperature and summary match exactly what the app received.
        JSONObject currently = new JSONObject(ForecastProxy.forecast(51.5074, -0.1278, time, false)).getJSONObject("currently");
        assertEquals("London,United Kingdom", title(main));
        // The proxy gives Fahrenheit and the screen shows rounded Celsius: 60 °F gives (60-32)*5/9
        // = 15.56, shown as "16".
        assertEquals(String.valueOf(Math.round((currently.getDouble("temperature") - 32) * 5 / 9)),
                ((TextView) main.findViewById(R.id.tvTemperature)).getText().toString());
        assertEquals(currently.getString("summary"), ((TextView) main.findViewById(R.id.tvSummary)).getText().toString());
    }

    @Test
    public void backLeavesTheDetailScreenBeforeTheApp() throws Exception {
        MainActivity main = mainAfterSetup();
        main.findViewById(R.id.llMoreDay).performClick();
        // Idling lets the fragment transaction commit before the container is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_container_home) instanceof DailyWeatherFragment);
        assertEquals(View.GONE, main.findViewById(R.id.ll_home_content).getVisibility());

        // The first back closes the daily detail and shows the home content again without
        // finishing; only the second back finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home_content).getVisibility());
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theRadarOpensOnTheShownPlace() throws Exception {
        MainActivity main = mainAfterSetup();
        main.findViewById(R.id.llWeatherRadar).performClick();
        // getNextStartedActivity returns the intent without launching RadarActivity, so its extras
        // can be checked directly.
        Intent radar = shadowOf(main).getNextStartedActivity();
        assertEquals(RadarActivity.class.getName(), radar.getComponent().getClassName());
        assertEquals("London,United Kingdom", radar.getStringExtra("ADDRESS_NAME"));
        // A 1e-9 tolerance requires the coordinates to be passed through unrounded.
        assertEquals(51.5074, radar.getDoubleExtra("ADDRESS_LAT", 0), 1e-9);
        assertEquals(-0.1278, radar.getDoubleExtra("ADDRESS_LNG", 0), 1e-9);
    }

    @Test
    public void aPlaceAddedOrPickedOnThePlacesScreensIsShown() throws Exception {
        // Starts with only Paris saved and current location off, so Paris is the first page shown.
        MainActivity main = MainScreen.start(MainScreen.place("Paris, France", 48.8566, 2.3522)).get();
        main.findViewById(R.id.iv_add_location_home).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchLocationActivity.class.getName(), search.getComponent().getClassName());
        // What the search screen does with a tapped result: save it and return it.
        Address tokyo = MainScreen.place("Tokyo, Japan", 35.6762, 139.6503);
        Preference.addAddress(main, tokyo);
        // receiveResult delivers to onActivityResult using the request code the app used for that
        // search intent.
        shadowOf(main).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("KEY_ADD_ADDRESS_SEARCH", tokyo));
        ProxyStarter.await(() -> title(main).equals("Tokyo, Japan"));
        assertEquals("Tokyo, Japan", title(main));

        // The places list's result names the place only by formatted address, which works because
        // Paris is already saved from the start.
        main.findViewById(R.id.llLocation).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("KEY_FORMATTED_ADDRESS", "Paris, France"));
        ProxyStarter.await(() -> title(main).equals("Paris, France"));
        assertEquals("Paris, France", title(main));
    }

    @Test
    public void theNewsAppSettingsLinkOpensTheDrawerWhereNewsTurnsOffWithoutAsking() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // News is enabled first so the toggle has something to turn off, and setup is marked
        // remembered as MainScreen.start does.
        WeatherNewsHelper.setWeatherNewsEnabled(context, true);
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
        Preference.addAddress(context, MainScreen.place("Paris, France", 48.8566, 2.3522));
        // The extra's value equals its key; this intent is expected to open the navigation drawer
        // at start.
        Intent link = new Intent(context, MainActivity.class).putExtra("OPEN_APP_SETTINGS", "OPEN_APP_SETTINGS");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));

        main.findViewById(R.id.tg_daily_weather_news).performClick();
        assertFalse(WeatherNewsHelper.isWeatherNewsEnabled(context));
        // No dialog appeared, so turning news off needed no confirmation.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aWidgetTapOpensThePageOfItsPlace() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
        Preference.addAddress(context, MainScreen.place("Paris, France", 48.8566, 2.3522));
        Preference.addAddress(context, MainScreen.place("Berlin, Germany", 52.52, 13.405));
        // A widget tap goes through SettingActivity with only the place name; the MainActivity
        // intent it forwards must show Berlin, the second saved place rather than the first.
        Intent tap = new Intent(context, SettingActivity.class).putExtra("KEY_LOCATION_WIDGET", "Berlin, Germany");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, tap).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        ProxyStarter.await(() -> title(main).equals("Berlin, Germany"));

        assertEquals("Berlin, Germany", title(main));
    }
}
