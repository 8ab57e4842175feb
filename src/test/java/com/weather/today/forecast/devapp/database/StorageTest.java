/*
 * Exercises the database package directly, without activities. The tests cover the weather cache
 * keyed by location id, the ordered saved-place list with the current location at its head, and
 * boolean settings read back as text and text read back as booleans. They also cover city imports,
 * which are searched through the asynchronous searchLocal. search turns that callback into a
 * blocking call with ProxyStarter.await. The import tests feed CityLoader raw record text: records
 * are separated by [dev] and fields by semicolons inside quotes.
 */
package com.weather.today.forecast.devapp.database;

import static com.weather.today.forecast.devapp.MainScreen.place;
import static com.weather.today.forecast.devapp.ProxyStarter.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.weather.proxy.ForecastProxy;
import com.weather.today.forecast.devapp.helper.CityLoader;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The weather cache, saved places, settings and city lists through the database package. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void forecastIsReadBackUnderItsLocationKey() {
        // ForecastProxy.forecast produces the forecast JSON for these coordinates and time without
        // a running server.
        WeatherEntity weather = WeatherUtils.parseWeather(ForecastProxy.forecast(21.0285, 105.8542, 1_700_000_000L, false));
        weather.setUpdatedTime(1234L);
        weather.setAddressFormatted("Hanoi, Vietnam");
        // The data is saved under the id built from the coordinates, and the next line shows that
        // this id reads back as the text "21.0285,105.8542".
        ApplicationModules.getInstants().saveWeatherData(context, WeatherUtils.getAddressId(21.0285, 105.8542), weather);

        WeatherEntity cached = ApplicationModules.getInstants().getWeatherData(context, "21.0285,105.8542");
        // A delta of 0 requires the cached temperature to match exactly.
        assertEquals(weather.getCurrently().getTemperature(), cached.getCurrently().getTemperature(), 0);
        assertEquals(1234L, cached.getUpdatedTime());
        assertEquals("Hanoi, Vietnam", cached.getAddressFormatted());
        // A key that was never saved returns null rather than throwing.
        assertEquals(null, ApplicationModules.getInstants().getWeatherData(context, "51.5,-0.12"));
    }

    @Test
    public void savedPlacesAreListedInOrderAfterTheCurrentLocation() {
        Preference.addAddress(context, place("Paris, France", 48.8566, 2.3522));
        Preference.addAddress(context, place("Tokyo, Japan", 35.6762, 139.6503));
        // Turning on the current location makes getAddressList put a current-location entry ahead
        // of the saved places, which gives three entries.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);

        List<Address> list = ApplicationModules.getAddressList(context);
        assertEquals(3, list.size());
        assertTrue(list.get(0).isCurrentAddress);
        assertEquals("Paris, France", list.get(1).getFormatted_address());
        assertEquals("Tokyo, Japan", list.get(2).getFormatted_address());
        // findAddressById finds a saved place by the same "lat,lng" id text.
        assertEquals("Tokyo, Japan", WeatherUtils.findAddressById(context, "35.6762,139.6503").getFormatted_address());

        // removeAddress matches by formatted address, and removeAddressAt by index in the saved
        // list.
        Preference.removeAddress(context, "Paris, France");
        assertEquals("Tokyo, Japan", Preference.getAddressList(context).get(0).getFormatted_address());
        Preference.removeAddressAt(context, 0);
        assertTrue(Preference.getAddressList(context).isEmpty());
    }

    @Test
    public void booleansAndTheirTextAreReadEitherWay() {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", context);

        // A stored boolean reads back as the text "true", and the text "true" reads back as a
        // boolean.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", context));
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION", context));
        // A key that was never set reads back as an empty string, and getBooleanSPR falls back to
        // the default given.
        assertEquals("", PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", context));
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_FIRST_APP_INSTALLED", context, true));
    }

    /**
     * searchLocal answers through a callback, so a one-element flag records the answer and await
     * blocks until it arrives.
     */
    private List<Address> search(String text) throws InterruptedException {
        List<Address> found = new ArrayList<>();
        boolean[] answered = {false};
        ApplicationModules.getInstants().searchLocal(context, text, (query, results) -> {
            found.addAll(results);
            answered[0] = true;
        });
        await(() -> answered[0]);
        return found;
    }

    @Test
    public void importedCitiesAreFoundByPartOfTheirName() throws Exception {
        // Loads the gb local cities only if none are stored, and the import runs in the
        // background.
        CityLoader.loadLocalCitiesIfEmpty(context, "gb");
        await(() -> !ApplicationModules.getInstants().getLocalCities(context).isEmpty());

        List<Address> local = search("manch");
        assertEquals("Manchester, United Kingdom", local.get(0).getFormatted_address());
        assertEquals(53.4808, local.get(0).getGeometry().getLocation().getLat(), 1e-6);
        List<Address> famous = search("SAO PAU");
        // Famous cities seem to be imported separately and can arrive later, so the search is
        // repeated up to 100 times until it returns something.
        for (int i = 0; i < 100 && famous.isEmpty(); i++) {
            famous = search("SAO PAU");
        }
        assertEquals("São Paulo, Brazil", famous.get(0).getFormatted_address());
        // A search for Singapore returns exactly one match.
        assertEquals(1, search("Singapore").size());
    }

    @Test
    public void aShortCityRecordIsSkippedAndTheRestImported() throws Exception {
        // The first record has only a country after its id, so it is skipped and Ripon is still
        // imported.
        CityLoader.loadLocalCities(context, "1;\"United Kingdom\"[dev]2;\"United Kingdom\";\"Ripon\";\"54.14\";\"-1.52\"");
        // A leading newline before the first famous record must not stop the import.
        CityLoader.loadFamousCities(context, "\n[dev]3;\"Mali\";\"Timbuktu\";\"16.77\";\"-3.0\"");
        await(() -> !ApplicationModules.getInstants().getLocalCities(context).isEmpty());

        assertEquals("Ripon, United Kingdom", search("ripon").get(0).getFormatted_address());
        List<Address> famous = search("timbu");
        for (int i = 0; i < 100 && famous.isEmpty(); i++) {
            famous = search("timbu");
        }
        assertEquals("Timbuktu, Mali", famous.get(0).getFormatted_address());
    }

    @Test
    public void malformedCityRecordsLeaveTheAppRunning() throws Exception {
        // an exception nobody handles would end the app
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Catches exceptions from any thread for the duration of the import, so a crash on a
        // background thread is recorded.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // The latitude field holds the word north, which is not a number.
        CityLoader.loadLocalCities(context, "1;\"United Kingdom\"[dev]2;\"United Kingdom\";\"York\";\"north\";\"-1.08\"");
        int[] idled = {0};
        // Polls 51 times with no real condition, giving the background import time to fail if it
        // is going to.
        await(() -> ++idled[0] > 50);
        // Restores the earlier handler so later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler(previous);

        assertEquals(new ArrayList<Throwable>(), crashes);

        // Neither record is imported: the first is short and the second has a bad latitude.
        assertTrue(ApplicationModules.getInstants().getLocalCities(context).isEmpty());
        // The country code is passed in upper case. Because the table is still empty, the built-in
        // GB list is loaded, and the test expects 10 cities.
        CityLoader.loadLocalCitiesIfEmpty(context, "GB");
        await(() -> !ApplicationModules.getInstants().getLocalCities(context).isEmpty());
        assertEquals(10, ApplicationModules.getInstants().getLocalCities(context).size());
    }
}
