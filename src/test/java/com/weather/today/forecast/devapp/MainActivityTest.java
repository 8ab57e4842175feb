package com.weather.today.forecast.devapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.weather.proxy.ForecastProxy;
import com.weather.today.forecast.devapp.activities.SettingActivity;
import com.weather.today.forecast.devapp.database.ApplicationModules;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void doneOnSetupShowsTheWeatherOfTheCurrentPlace() throws Exception {
        ForecastProxy proxy = ProxyStarter.start("London");
        try {
            SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
            setting.findViewById(R.id.tvDone).performClick();
            Intent next = shadowOf(setting).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            TextView temperature = main.findViewById(R.id.tvTemperature);
            TextView summary = main.findViewById(R.id.tvSummary);
            ProxyStarter.await(() -> !temperature.getText().toString().equals("--"));

            // The stand-in's forecast for London at the time of the reply the screen shows.
            long time = ApplicationModules.getInstants().getWeatherData(main, "51.5074,-0.1278").getCurrently().getTime();
            JSONObject currently = new JSONObject(ForecastProxy.forecast(51.5074, -0.1278, time, false)).getJSONObject("currently");
            assertEquals("London,United Kingdom", ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
            assertEquals(String.valueOf(Math.round((currently.getDouble("temperature") - 32) * 5 / 9)), temperature.getText().toString());
            assertEquals(currently.getString("summary"), summary.getText().toString());
        } finally {
            proxy.stop();
        }
    }
}
