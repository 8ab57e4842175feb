/*
 * Stores a forecast made by the proxy for Paris, builds the daily list factory of a widget and
 * checks its second row against the forecast JSON: the weekday in GMT, and the day's maximum
 * turned from Fahrenheit to Celsius and rounded. It then stores a copy cut to five days, calls
 * onDataSetChanged and expects row 1 to still show that same day.
 */
package com.weather.today.forecast.devapp.widgets.hourly;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.weather.proxy.ForecastProxy;
import com.weather.today.forecast.devapp.MainScreen;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.database.Preference;
import com.weather.today.forecast.devapp.helper.WeatherUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WidgetDailyServiceTest {

    @Test
    public void aWidgetsDailyListShowsTheCachedDays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Preference.addAddress(app, MainScreen.place("Paris, France", 48.8566, 2.3522));
        // The time is passed in whole seconds.
        String forecast = ForecastProxy.forecast(48.8566, 2.3522, System.currentTimeMillis() / 1000, false);
        ApplicationModules.getInstants().saveWeatherData(app, "48.8566,2.3522", WeatherUtils.parseWeather(forecast));

        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetDailyService.class).create().get()
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        factory.onCreate();
        // Row 1 is the second day; applying the RemoteViews into a new FrameLayout inflates real
        // views that can be read.
        View row = factory.getViewAt(1).apply(app, new FrameLayout(app));

        JSONObject tomorrow = new JSONObject(forecast).getJSONObject("daily").getJSONArray("data").getJSONObject(1);
        // The weekday is formatted in GMT, so the test expects the row to use GMT as well; another
        // zone can shift the day near midnight.
        SimpleDateFormat day = new SimpleDateFormat("EEE");
        day.setTimeZone(TimeZone.getTimeZone("Etc/GMT"));
        assertEquals(day.format(tomorrow.getLong("time") * 1000), ((TextView) row.findViewById(R.id.tv_day_item_widget_hourly)).getText().toString());
        // For example, a temperatureMax of 68.9 gives (68.9 - 32) * 5 / 9 = 20.5, which Math.round
        // turns into 21.
        assertEquals(String.valueOf(Math.round((tomorrow.getDouble("temperatureMax") - 32) * 5 / 9)),
                ((TextView) row.findViewById(R.id.tv_temp_max_item_widget_hourly)).getText().toString());

        // A forecast of five days fills the page from its first day.
        JSONObject fiveDays = new JSONObject(forecast);
        JSONArray days = fiveDays.getJSONObject("daily").getJSONArray("data");
        while (days.length() > 5) days.remove(5);
        ApplicationModules.getInstants().saveWeatherData(app, "48.8566,2.3522", WeatherUtils.parseWeather(fiveDays.toString()));
        // Makes the factory read the stored data again before the row is rebuilt; tomorrow still
        // comes from the full forecast, so the second day must be unchanged.
        factory.onDataSetChanged();
        row = factory.getViewAt(1).apply(app, new FrameLayout(app));
        assertEquals(day.format(tomorrow.getLong("time") * 1000), ((TextView) row.findViewById(R.id.tv_day_item_widget_hourly)).getText().toString());
    }
}
