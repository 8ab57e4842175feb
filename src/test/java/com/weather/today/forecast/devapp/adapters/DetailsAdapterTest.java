/*
 * Checks that DetailsAdapter resets a row's rain-chance icon when a view is reused. Two parsed
 * hours, a snow hour with a precipitation type and a dry hour without one, feed an hourly-mode
 * adapter. The same row view renders the snow hour and then the dry hour, and the icon's source
 * resource is read back each time.
 */
package com.weather.today.forecast.devapp.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.weather.ActivityObservers;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailsAdapterTest {
    @Test
    public void aRecycledRowOfASnowHourShowsTheRainIconForADryHour() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Object> hours = new ArrayList<>(WeatherUtils.parseWeather("{\"hourly\":{\"data\":["
                + "{\"time\":1700000000,\"summary\":\"Snow\",\"icon\":\"snow\",\"precipProbability\":0.8,\"precipType\":\"snow\"},"
                + "{\"time\":1700003600,\"summary\":\"Clear\",\"icon\":\"clear-night\"}]}}").getHourly().getData());
        // Built in TYPE_HOURLY mode with the parsed hours, the Etc/GMT timezone and offset 0.
        DetailsAdapter adapter = new DetailsAdapter(context, hours, null, "Etc/GMT", 0, ActivityObservers.TYPE_HOURLY, false, false);
        adapter.setCurrentTemp("0.5");
        FrameLayout parent = new FrameLayout(context);

        // With no view to reuse, a new row is inflated for the snow hour.
        View row = adapter.getView(0, null, parent);
        ImageView icon = row.findViewById(R.id.ivIconRainChanceDetail);
        assertEquals(R.drawable.ic_snow_probability, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Passing row as convertView reuses it, so icon still refers to the same ImageView and
        // must now show the rain icon.
        adapter.getView(1, row, parent);
        assertEquals(R.drawable.ic_rain_probability, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
