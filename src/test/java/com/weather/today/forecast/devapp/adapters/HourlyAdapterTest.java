/*
 * Checks that HourlyAdapter binds two parsed forecast hours to their rows and passes a row tap to
 * its listener. The JSON goes through WeatherUtils.parseWeather. Each row is created with
 * onCreateViewHolder and filled with onBindViewHolder, and the hour label, rain-chance text and
 * visibility are then read from the views. The first listener adds each view it receives to
 * checked, and the second listener is a no-op.
 */
package com.weather.today.forecast.devapp.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HourlyAdapterTest {
    @Test
    public void twoForecastHoursFillTwoRowsAndATapReachesTheListener() {
        Context context = RuntimeEnvironment.getApplication();
        WeatherEntity weather = WeatherUtils.parseWeather("{\"timezone\":\"Asia/Ho_Chi_Minh\",\"hourly\":{\"data\":["
                + "{\"time\":1700000000,\"summary\":\"Light Rain\",\"icon\":\"rain\",\"precipProbability\":0.35,\"precipType\":\"rain\"},"
                + "{\"time\":1700003600,\"summary\":\"Clear\",\"icon\":\"clear-night\"}]}}");
        List<View> checked = new ArrayList<>();
        // 7 * 3_600_000 is seven hours in milliseconds. Added to time 1700000000 in seconds, it
        // renders as 05:13, and the next hour, 3600 seconds later, as 06:13.
        HourlyAdapter adapter = new HourlyAdapter(context, weather.getHourly().getData(), 7 * 3_600_000, false, false,
                (view, isChecked) -> checked.add(view), (view, position) -> { });
        FrameLayout parent = new FrameLayout(context);

        RecyclerView.ViewHolder first = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(first, 0);
        RecyclerView.ViewHolder second = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(second, 1);

        assertEquals(2, adapter.getItemCount());
        assertEquals("05:13", ((TextView) first.itemView.findViewById(R.id.tvHourItem)).getText().toString());
        // A precipProbability of 0.35 is shown as 35%.
        assertEquals("35%", ((TextView) first.itemView.findViewById(R.id.tvRainChanceValue)).getText().toString());
        // The first hour has a precipitation probability, so its rain-chance block stays visible.
        assertEquals(View.VISIBLE, first.itemView.findViewById(R.id.llRainChance).getVisibility());
        assertEquals("06:13", ((TextView) second.itemView.findViewById(R.id.tvHourItem)).getText().toString());
        // No precipitation probability: the rain-chance block is hidden.
        assertEquals(View.GONE, second.itemView.findViewById(R.id.llRainChance).getVisibility());

        // A tap on ll_hour must reach the first listener exactly once, carrying the tapped view.
        second.itemView.findViewById(R.id.ll_hour).performClick();
        assertEquals(1, checked.size());
        assertSame(second.itemView.findViewById(R.id.ll_hour), checked.get(0));
    }
}
