/*
 * Drives the home pages of the main activity, one page per saved place, and the day, hour and
 * detail screens opened from them, under Robolectric while the forecast proxy runs. Each test
 * opens the screen on the given places with MainScreen.start, and stop destroys the activity
 * afterwards. Expected values are worked out separately by asking ForecastProxy for the same
 * coordinates and time and parsing the reply with WeatherUtils, so each page must show what the
 * proxy returns for its own place. Loads run asynchronously and are waited for with await or
 * MainScreen.awaitWeather.
 */
package com.weather.today.forecast.devapp.fragments;

import static com.weather.today.forecast.devapp.MainScreen.page;
import static com.weather.today.forecast.devapp.MainScreen.text;
import static com.weather.today.forecast.devapp.MainScreen.title;
import static com.weather.today.forecast.devapp.ProxyStarter.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.weather.proxy.ForecastProxy;
import com.weather.today.forecast.devapp.MainActivity;
import com.weather.today.forecast.devapp.MainScreen;
import com.weather.today.forecast.devapp.ProxyStarter;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.models.weather.DataDay;
import com.weather.today.forecast.devapp.models.weather.DataHour;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The home page of each place and its detail screens, on the main screen started after setup. */
@RunWith(RobolectricTestRunner.class)
public class WeatherHomeFragmentTest {
    private static final Address LONDON = MainScreen.place("London, UK", 51.5074, -0.1278);
    private static final Address PARIS = MainScreen.place("Paris, France", 48.8566, 2.3522);
    private static final Address TOKYO = MainScreen.place("Tokyo, Japan", 35.6762, 139.6503);
    @Rule
    public final ProxyStarter.Running proxy = new ProxyStarter.Running("London");
    private ActivityController<MainActivity> controller;

    @After
    public void stop() {
        // Destroys the activity after each test. The null check covers a test that failed before
        // start.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The stand-in's current temperature at a place, in °C as the home page rounds it. */
    private static long celsiusNow(Address place) {
        // The coordinates are read from the Address, so the expected value follows the same place
        // the page was built for. The time is passed in seconds.
        double f = WeatherUtils.parseWeather(ForecastProxy.forecast(place.getGeometry().getLocation().getLat(),
                place.getGeometry().getLocation().getLng(), System.currentTimeMillis() / 1000, false)).getCurrently().getTemperature();
        // The raw value is in Fahrenheit and is converted first. Math.round then rounds half up,
        // for example 12.5 °C becomes 13.
        return Math.round(WeatherUtils.toCelsius(f));
    }

    @Test
    public void eachPlaceShowsItsForecastAndTheTitleFollowsTheSwipe() throws Exception {
        controller = MainScreen.start(PARIS, TOKYO);
        MainActivity activity = controller.get();
        View paris = page(activity).getView();
        assertEquals("Paris, France", title(activity));
        // The delta of 1 lets the page's rounding differ from this calculation by one degree.
        assertEquals(celsiusNow(PARIS), Long.parseLong(text(paris, R.id.tvTemperature)), 1);
        assertEquals("C", text(paris, R.id.tvTypeTemperature));
        assertTrue(text(paris, R.id.tvPressure).endsWith(" mbar"));
        assertTrue(text(paris, R.id.tv_rain_probability).endsWith(" km/h"));
        // The hourly strip of the home page holds exactly 24 entries.
        assertEquals(24, ((RecyclerView) paris.findViewById(R.id.rvHour)).getAdapter().getItemCount());
        paris.findViewById(R.id.tv_detail_weather_detail).performClick();
        // The detail dialog must show the same humidity text as the page it was opened from.
        assertEquals(text(paris, R.id.tvHumidity), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvHumidity));

        ((ViewPager) activity.findViewById(R.id.view_pager_home)).setCurrentItem(2, true);
        // Item 2 of the pager is the TOKYO page here, as the title check confirms. awaitWeather
        // lets its forecast load before the page is read.
        MainScreen.awaitWeather(activity);
        assertEquals("Tokyo, Japan", title(activity));
        assertEquals(celsiusNow(TOKYO), Long.parseLong(text(page(activity).getView(), R.id.tvTemperature)), 1);
    }

    /** Taps the third day on the page shown and checks that the day screen lists that place's hours of that day. */
    private static void assertDayShowsItsHours(MainActivity activity, Address place) throws Exception {
        // page returns the fragment of the page that is shown now, so the days belong to the
        // current place.
        RecyclerView days = page(activity).getView().findViewById(R.id.rvDay);
        // Position 2 is the third daily row. The expected time below is taken from the same index
        // of the daily data.
        days.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The day screen is built asynchronously, so the test waits until its list exists and has
        // an adapter.
        await(() -> activity.findViewById(R.id.lvHour) != null && ((ListView) activity.findViewById(R.id.lvHour)).getAdapter() != null);

        ListView hours = activity.findViewById(R.id.lvHour);
        double lat = place.getGeometry().getLocation().getLat(), lng = place.getGeometry().getLocation().getLng();
        // Repeats the page's first request at the current time and takes the time of daily entry
        // 2, which matches the tapped row.
        long dayTime = ((DataDay) WeatherUtils.parseWeather(ForecastProxy.forecast(lat, lng, System.currentTimeMillis() / 1000, false))
                .getDaily().getData().get(2)).getTime();
        // A second request at that day's time, with the last flag true, gives the hours the day
        // screen should list.
        List<DataHour> expected = WeatherUtils.parseWeather(ForecastProxy.forecast(lat, lng, dayTime, true)).getHourly().getData();
        assertEquals(24, hours.getAdapter().getCount());
        assertEquals(dayTime, ((DataHour) hours.getAdapter().getItem(0)).getTime());
        for (int i = 0; i < 24; i++) {
            // A tolerance of 0.001 means the listed temperatures must be the proxy values passed
            // through unchanged.
            assertEquals(expected.get(i).getTemperature(), ((DataHour) hours.getAdapter().getItem(i)).getTemperature(), 0.001);
        }
        // The header must start with the localized hourly title followed by a space.
        assertTrue(text(activity.getWindow().getDecorView(), R.id.tv_hourly_time).startsWith(activity.getString(R.string.title_hourly_weather) + " "));
    }

    @Test
    public void aTappedDayOpensItsPlacesHoursAlsoWhenTwoPlacesShareATimeZone() throws Exception {
        // Both places are checked in turn, so each day screen has to use its own place's
        // coordinates and not the other place's.
        controller = MainScreen.start(LONDON, PARIS);
        MainActivity activity = controller.get();
        assertDayShowsItsHours(activity, LONDON);

        // Back closes the day screen before the swipe to the second place.
        activity.onBackPressed();
        ((ViewPager) activity.findViewById(R.id.view_pager_home)).setCurrentItem(2, true);
        MainScreen.awaitWeather(activity);
        assertEquals("Paris, France", title(activity));
        assertDayShowsItsHours(activity, PARIS);
    }

    @Test
    public void moreDaysListsEightDaysAndMoreHoursTheNext24() throws Exception {
        controller = MainScreen.start(PARIS);
        MainActivity activity = controller.get();
        page(activity).getView().findViewById(R.id.llMoreDay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView days = activity.findViewById(R.id.lvDay);
        // The day list shows exactly 8 daily entries.
        assertEquals(8, days.getAdapter().getCount());
        // The first day is kept for the dialog check at the end of the test.
        DataDay day = (DataDay) days.getAdapter().getItem(0);
        assertEquals("Paris, France", text(activity.findViewById(R.id.fl_container_home), R.id.tv_address_name));

        activity.onBackPressed();
        page(activity).getView().findViewById(R.id.llMoreHour).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView hours = activity.findViewById(R.id.lvHour);
        assertEquals(24, hours.getAdapter().getCount());
        // Builds the first row straight from the adapter with no view to reuse, so it can be
        // inspected without laying out the list.
        View row = hours.getAdapter().getView(0, null, hours);
        assertTrue(text(row, R.id.tvPressure), text(row, R.id.tvPressure).endsWith(" mbar"));
        row.findViewById(R.id.tv_detail_weather_item).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(text(row, R.id.tvTemperature), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvTemperature));

        // one dialog helper showing a day and then an hour shows the hour's temperature
        WeatherDialogs dialogs = new WeatherDialogs();
        // Shows a day first (with a null hour), then an hour with that day's moon phase on the
        // same helper. The check expects the hour's temperature view to be visible afterwards.
        dialogs.showDetailItemDialog(activity, day, null, 0, "Europe/Paris", null);
        dialogs.showDetailItemDialog(activity, null, (DataHour) hours.getAdapter().getItem(0), 0, "Europe/Paris", day.getMoonPhase());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.tvTemperature).getVisibility());
    }

    @Test
    public void theCacheIsShownFirstAndPullToRefreshFetchesAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Builds a cache entry from a real forecast whose first temperature is replaced by 212.0,
        // which converts to 100 °C. That makes the cached value easy to recognize on screen.
        WeatherEntity stale = WeatherUtils.parseWeather(ForecastProxy.forecast(48.8566, 2.3522, System.currentTimeMillis() / 1000, false)
                .replaceFirst("\"temperature\":[-0-9.]+", "\"temperature\":212.0"));
        // The entry is dated 20 minutes ago.
        stale.setUpdatedTime(System.currentTimeMillis() - 20 * 60_000);
        // It is saved under the "lat,lng" key that the PARIS page looks up.
        ApplicationModules.getInstants().saveWeatherData(context, "48.8566,2.3522", stale);
        controller = MainScreen.start(PARIS);
        WeatherHomeFragment home = page(controller.get());
        // The cached value is drawn first: 212 °F shows as 100.
        assertEquals("100", text(home.getView(), R.id.tvTemperature));

        // Calls the same handler a pull-to-refresh gesture would call.
        home.onRefresh();
        // Waits until the shown value moves away from the cached 100 before comparing it with the
        // live forecast.
        await(() -> !"100".equals(text(home.getView(), R.id.tvTemperature)));
        assertEquals(celsiusNow(PARIS), Long.parseLong(text(home.getView(), R.id.tvTemperature)), 1);
        // Once the new data is drawn, the refresh indicator must be cleared.
        assertFalse(((SwipeRefreshLayout) home.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }
}
