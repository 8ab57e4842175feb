/*
 * Shows an hourly forecast that the caller passes in whole through the fragment arguments,
 * together with the day list it belongs to. initViews copies KEY_HOURLY into items and builds a
 * TYPE_HOURLY DetailsAdapter over items and the day list, seeding it with the first day's
 * getMoonPhase() value. The unit, time-format and weather-data callbacks each rebuild the adapter
 * from the lists already held, because the adapter takes its formatting flags at construction. No
 * new data is fetched.
 */
package com.weather.today.forecast.devapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.adapters.DetailsAdapter;
import com.weather.today.forecast.devapp.helper.AdHelper;
import com.weather.today.forecast.devapp.models.weather.DataDay;
import com.weather.today.forecast.devapp.models.weather.DataHour;
import com.weather.today.forecast.devapp.weather.ActivityObservers;

import java.util.ArrayList;

public class HourlyWeatherFragment extends BaseWeatherFragment {
    private TextView tv_address_name, tv_hourly_time;
    /**
     * Copy of hourlyData typed as Object for the adapter; refreshed by updateItems.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private ArrayList<Object> dayItems = new ArrayList<>();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private Toolbar toolbar;
    private View rootView;
    private LinearLayout ll_banner_bottom;
    private ListView lvHour;
    private DetailsAdapter hourlyAdapter;
    private int offsetMillis = 0;
    private String address_name, timeZone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        // The same shared counter the daily fragment increments.
        ActivityObservers.detailViewCount++;
        initViews();
        return this.rootView;
    }

    private void updateItems() {
        // If KEY_HOURLY was absent, hourlyData is null and items keeps its earlier contents, which
        // are empty on first use.
        if (hourlyData != null) {
            items.clear();
            items.addAll(hourlyData);
        }
    }

    private void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        tv_address_name = rootView.findViewById(R.id.tv_address_name);
        tv_hourly_time = rootView.findViewById(R.id.tv_hourly_time);
        lvHour = rootView.findViewById(R.id.lvHour);
        ll_banner_bottom = rootView.findViewById(R.id.ll_banner_bottom);
        ((androidx.appcompat.app.AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((androidx.appcompat.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((androidx.appcompat.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        showBanner();

        final Bundle args = this.getArguments();
        // Both lists must be read before the adapter is built below; updateItems copies the hourly
        // list into items right away.
        hourlyData = (ArrayList<DataHour>) args.getSerializable("KEY_HOURLY");
        dayItems = (ArrayList<Object>) args.getSerializable("KEY_DAY");
        updateItems();

        timeZone = args.getString("KEY_TIMEZONE");
        offsetMillis = args.getInt("KEY_OFFSET");
        address_name = args.getString("KEY_ADDRESS_NAME");

        tv_address_name.setText(address_name);
        // Unlike the location-based hourly fragment, this header carries no date.
        tv_hourly_time.setText(getContext().getString(R.string.title_hourly_weather));
        hourlyAdapter = new DetailsAdapter(getActivity(), items, dayItems, timeZone, offsetMillis, ActivityObservers.TYPE_HOURLY, isFahrenheitTemperature(), isTimeFormat12H());
        // Precondition: KEY_DAY must hold at least one element and the first must be a DataDay,
        // otherwise get(0) or the cast throws.
        hourlyAdapter.setCurrentTemp(((DataDay) dayItems.get(0)).getMoonPhase());
        lvHour.setAdapter(hourlyAdapter);
        hourlyAdapter.notifyDataSetChanged();
        // No hours: hide the list and show the location-search background; the day list alone does
        // not keep the list visible.
        if (items.size() == 0) {
            lvHour.setVisibility(View.GONE);
            mainActivity.setHomeBackgroundResource(R.drawable.bg_search_location);
        } else {
            lvHour.setVisibility(View.VISIBLE);
        }
    }

    public void showBanner() {
        AdHelper.attachBannerView(ll_banner_bottom, ActivityObservers.bannerAd);
    }


    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // Unlike initViews, these rebuilt adapters are not given setCurrentTemp.
        hourlyAdapter = new DetailsAdapter(getActivity(), items, dayItems, timeZone, offsetMillis, ActivityObservers.TYPE_HOURLY, isFahrenheitTemperature(), isTimeFormat12H());
        lvHour.setAdapter(hourlyAdapter);
        hourlyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        hourlyAdapter = new DetailsAdapter(getActivity(), items, dayItems, timeZone, offsetMillis, ActivityObservers.TYPE_HOURLY, isFahrenheitTemperature(), isTimeFormat12H());
        lvHour.setAdapter(hourlyAdapter);
        hourlyAdapter.notifyDataSetChanged();

    }

    @Override
    public void onWeatherDataChanged() {
        super.onWeatherDataChanged();
        // The held lists are not reloaded here, so a weather-data notice only applies the current
        // unit and time preferences again.
        hourlyAdapter = new DetailsAdapter(getActivity(), items, dayItems, timeZone, offsetMillis, ActivityObservers.TYPE_HOURLY, isFahrenheitTemperature(), isTimeFormat12H());
        lvHour.setAdapter(hourlyAdapter);
        hourlyAdapter.notifyDataSetChanged();
    }
}
