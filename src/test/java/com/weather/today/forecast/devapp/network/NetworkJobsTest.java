/*
 * Calls the app's network classes (WeatherLoader, LocationFinder, and VolleyRequest with
 * UrlBuilder) against the running proxy. Every callback is collected in results, as
 * "type|extra|body" on success or "type|error code" on failure. Each test starts its requests,
 * waits with await until the list reaches the expected size, and then parses the body with
 * WeatherUtils or Gson. Callbacks arrive asynchronously, so tests either send requests one after
 * another or pick each record by its type prefix instead of by its position.
 */
package com.weather.today.forecast.devapp.network;

import static com.weather.today.forecast.devapp.ProxyStarter.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.weather.today.forecast.devapp.ProxyStarter;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.models.CurrentLocation.CurrentLocation;
import com.weather.today.forecast.devapp.models.Location.ResultSearch;
import com.weather.today.forecast.devapp.models.LocationNetwork;
import com.weather.today.forecast.devapp.models.weather.DataHour;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Forecast, history, IP lookup and geocoding through the app's network classes and the proxy stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    @Rule
    public final ProxyStarter.Running proxy = new ProxyStarter.Running("London");
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test object for each test, so every test starts with an empty list.
     */
    private final List<String> results = new ArrayList<>();
    private final WeatherListener listener = new WeatherListener() {
        @Override
        public void onRequestSuccess(RequestType type, String response, String extraInfo) {
            // String concatenation writes a null extraInfo as the text "null".
            results.add(type + "|" + extraInfo + "|" + response);
        }

        @Override
        public void onRequestError(RequestType type, int error, String errorMessage) {
            // Error records have no body part, so body must not be called on them.
            results.add(type + "|error " + error);
        }
    };

    /**
     * Returns the text after the second pipe. For example, "LOCATION_REQUEST|Ho Chi Minh|{...}"
     * gives "{...}".
     */
    private String body(int index) {
        String result = results.get(index);
        return result.substring(result.indexOf('|', result.indexOf('|') + 1) + 1);
    }

    @Test
    public void forecastsOfTwoPlacesDiffer() throws Exception {
        WeatherLoader loader = new WeatherLoader(listener);
        loader.fetchWeather(21.0285, 105.8542, 0);
        // Each request waits for the previous one, so index 0 is the first place's forecast and
        // index 1 the second place's.
        await(() -> results.size() == 1);
        loader.fetchWeather(51.5074, -0.1278, 0);
        await(() -> results.size() == 2);

        WeatherEntity hanoi = WeatherUtils.parseWeather(body(0));
        WeatherEntity london = WeatherUtils.parseWeather(body(1));
        // The proxy returns a time zone for each place, so the two forecasts are told apart by
        // their zones.
        assertEquals("Etc/GMT-7", hanoi.getTimezone());
        assertEquals("Etc/GMT", london.getTimezone());
        assertEquals(48, hanoi.getHourly().getData().size());
        assertEquals(8, london.getDaily().getData().size());
        // With a delta of 0.5, the two current temperatures must differ by more than half a
        // degree.
        assertNotEquals(hanoi.getCurrently().getTemperature(), london.getCurrently().getTemperature(), 0.5);
        assertTrue(london.getCurrently().getSummary().length() > 0);
    }

    @Test
    public void historyOfADayWhileAForecastIsLoading() throws Exception {
        long time = 1_700_000_000L;
        WeatherLoader loader = new WeatherLoader(listener);
        // Both requests are in flight together and may finish in either order. The records are
        // therefore picked by prefix, and the trailing pipe in "WEATHER_REQUEST|" keeps it from
        // matching the hourly record.
        loader.fetchHourlyWeather(48.8566, 2.3522, time);
        loader.fetchWeather(48.8566, 2.3522, 0);
        await(() -> results.size() == 2);

        String history = results.get(0).startsWith("WEATHER_REQUEST_HOURLY") ? results.get(0) : results.get(1);
        String forecast = results.get(0).startsWith("WEATHER_REQUEST|") ? results.get(0) : results.get(1);
        assertTrue(forecast, forecast.contains("\"hourly\""));
        // The extra field of an hourly record is the requested time in seconds.
        assertTrue(history, history.startsWith("WEATHER_REQUEST_HOURLY|" + time + "|"));
        // The body is found by "|{" because the extra field in front of it holds the time.
        WeatherEntity day = WeatherUtils.parseWeather(history.substring(history.indexOf("|{") + 1));
        assertEquals(24, day.getHourly().getData().size());
        for (DataHour hour : day.getHourly().getData()) {
            // Every hour must lie within 86,400 seconds (one day) of the requested time.
            assertTrue(Math.abs(hour.getTime() - time) < 86400);
        }
        assertEquals(time, day.getCurrently().getTime());
    }

    @Test
    public void ipLookupFindsTheCityOfTheStandIn() throws Exception {
        new LocationFinder(listener).detectLocation(context);
        await(() -> results.size() == 1);

        assertTrue(results.get(0), results.get(0).startsWith("CURRENT_LOCATION_IP|"));
        LocationNetwork location = new Gson().fromJson(body(0), LocationNetwork.class);
        assertEquals("London", location.getCity());
        assertEquals("GB", location.country_code);
        // A successful lookup also saves a non-empty API key in the preferences.
        assertFalse(PreferenceHelper.getApiKeyFindLocation(context).isEmpty());
    }

    @Test
    public void reverseGeocodeAndAddressSearchNameTheCity() throws Exception {
        VolleyRequest request = new VolleyRequest();
        request.sendWeatherRequest(UrlBuilder.buildGeocodeUrl(53.47, -2.25), "GET_ADDRESS_FROM_LAT_LNG", true, listener, RequestType.ADDRESS_DETAILS);
        await(() -> results.size() == 1);
        // The extra argument "Ho Chi Minh" comes back as the record's extra field, as the prefix
        // check below expects.
        request.sendWeatherRequestWithTag(UrlBuilder.buildAddressUrl("Ho Chi Minh"), "SEARCH", true, listener, RequestType.LOCATION_REQUEST, "Ho Chi Minh");
        await(() -> results.size() == 2);

        CurrentLocation reverse = new Gson().fromJson(body(0), CurrentLocation.class);
        assertEquals("Manchester, United Kingdom", reverse.getResults().get(0).getFormatted_address());
        assertTrue(results.get(1).startsWith("LOCATION_REQUEST|Ho Chi Minh|"));
        ResultSearch search = new Gson().fromJson(body(1), ResultSearch.class);
        assertEquals(1, search.getResults().size());
        assertEquals("Ho Chi Minh City, Vietnam", search.getResults().get(0).getFormatted_address());
        assertEquals(10.8231, search.getResults().get(0).getGeometry().getLocation().getLat(), 1e-6);
    }

    @Test
    public void unreachableProxyIsReportedAsAnError() throws Exception {
        // Stops the proxy, so both requests below fail to connect.
        proxy.stop();
        new WeatherLoader(listener).fetchWeather(21.0285, 105.8542, 0);
        await(() -> results.size() == 1);
        new VolleyRequest().sendRequest(UrlBuilder.buildApiKeyUrl(), "REQUEST_TAG_GET_KEY", true,
                (success, result) -> results.add("key|success " + success));
        await(() -> results.size() == 2);

        // WeatherLoader reports the failure through onRequestError with code -101.
        assertEquals("WEATHER_REQUEST|error -101", results.get(0));
        // sendRequest reports the failure through its callback with success set to false.
        assertEquals("key|success false", results.get(1));
    }
}
