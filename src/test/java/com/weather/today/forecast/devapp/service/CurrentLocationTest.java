/*
 * Tests how the app picks its current place. The place first comes from the IP lookup, then from a
 * device GPS fix. The fix is named by the device geocoder when that geocoder returns addresses,
 * and otherwise by the proxy. The Geocoder shadow's static answer decides which path is taken, and
 * locate() plays the system's part in running LocationService and FetchAddressIntentService.
 * Checks read the main screen's title and compare its temperature with the forecast cached under
 * the position's key.
 */
package com.weather.today.forecast.devapp.service;

import static com.weather.today.forecast.devapp.MainScreen.title;
import static com.weather.today.forecast.devapp.ProxyStarter.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;


import com.weather.today.forecast.devapp.MainActivity;
import com.weather.today.forecast.devapp.ProxyStarter;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** The current location: by IP first, then the device position named by the device's geocoder or else the proxy's reverse geocode. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CurrentLocationTest.DeviceGeocoder.class)
public class CurrentLocationTest {
    /** The device's geocoder: it names a position by the addresses set here, by none at first. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so every Geocoder instance in the test shares one answer; the resetter empties
         * it between tests.
         */
        static List<Address> answer = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The position and maxResults are ignored: every call gets the same list.
            return answer;
        }

        @Resetter
        public static void reset() {
            // A new list rather than clear(), because a test may have assigned an unmodifiable
            // singleton list.
            answer = new ArrayList<>();
        }
    }

    @Rule
    public final ProxyStarter.Running proxy = new ProxyStarter.Running("London");
    private final Application app = RuntimeEnvironment.getApplication();

    private static String shownTemperature(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvTemperature)).getText().toString();
    }

    /** The cached forecast of the place as the page shows it. */
    private String cachedTemperature(String key) {
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(app, key);
        // A message rather than null, so the await comparison with the shown text stays false
        // instead of throwing.
        if (weather == null) return "no forecast of " + key;
        double temperature = weather.getCurrently().getTemperature();
        // Rounds the way the page shows it: converted with WeatherUtils.toCelsius unless the app
        // is set to Fahrenheit.
        return Math.round(WeatherUtils.isFahrenheit(app) ? temperature : WeatherUtils.toCelsius(temperature)) + "";
    }

    @Test
    public void theDevicePositionBecomesTheCurrentPlaceAndItsWeatherOnTheFirstPage() throws Exception {
        // Without these permissions the service could not read the device position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Turns on following the current location.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> title(main).startsWith("London"));
        // The IP result has no space after the comma, which tells it apart from the
        // reverse-geocoded Manchester below.
        assertEquals("London,United Kingdom", title(main));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.47);
        fix.setLongitude(-2.25);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Becomes the GPS provider's last known fix, so the service has a position to read.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        locate();
        // The geocoder answers with nothing yet, so this title comes from the proxy's reverse
        // geocode.
        await(() -> title(main).equals("Manchester, United Kingdom"));
        assertEquals("Manchester, United Kingdom", title(main));
        // The forecast is cached under the key "lat,lng", here "53.47,-2.25".
        await(() -> shownTemperature(main).equals(cachedTemperature("53.47,-2.25")));
        assertEquals(cachedTemperature("53.47,-2.25"), shownTemperature(main));

        // The device's geocoder names the position in one line, and the full address is chosen.
        PreferenceHelper.saveBooleanSPR("KEY_FULL_ADDRESS", true, app);
        Address named = new Address(Locale.UK);
        named.setAddressLine(0, "Deansgate, Manchester M3, UK");
        // The geocoder now answers with one address, and its address line becomes the title.
        DeviceGeocoder.answer = Collections.singletonList(named);
        locate();
        await(() -> title(main).equals("Deansgate, Manchester M3, UK"));
        assertEquals("Deansgate, Manchester M3, UK", title(main));
    }

    /** MainActivity enqueued LocationService's work. As the system runs a job: the work on a thread of its own, the service stopped when it returns. */
    private void locate() throws InterruptedException {
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        // onHandleWork runs on its own thread, as the system runs queued work, so that the test
        // thread can start the services it asks for.
        Thread work = new Thread(() -> service.onHandleWork(new Intent()));
        work.start();
        // A short head start only; the wait below decides when the work is over.
        work.join(200);
        await(() -> {
            Intent started = shadowOf(app).getNextStartedService();
            // Robolectric records started services but does not run them, so the address lookup is
            // built and started here whenever it shows up.
            if (started != null && started.getComponent().getClassName().equals(FetchAddressIntentService.class.getName())) {
                Robolectric.buildService(FetchAddressIntentService.class, started).create().startCommand(0, 0);
            }
            // The wait ends once onHandleWork has returned.
            return !work.isAlive();
        });
        // As the system does when the work returns.
        service.onDestroy();
    }
}
