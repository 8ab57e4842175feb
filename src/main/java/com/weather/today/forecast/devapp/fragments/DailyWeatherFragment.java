/*
 * Shows a daily forecast list handed in through the fragment arguments, with a toolbar, an address
 * title and a bottom banner. initViews copies the KEY_DAY list into items and wraps it in a
 * DetailsAdapter of TYPE_DAILY. The adapter takes the temperature unit and 12-hour flag at
 * construction, so the unit and time-format callbacks build a fresh adapter rather than refreshing
 * the old one. No network or cache lookup is made; the data is only what the caller put in the
 * bundle.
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

import com.weather.today.forecast.devapp.FeatureFlags;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.adapters.DetailsAdapter;
import com.weather.today.forecast.devapp.helper.AdHelper;
import com.weather.today.forecast.devapp.models.weather.DataDay;
import com.weather.today.forecast.devapp.weather.ActivityObservers;

import java.util.ArrayList;

public class DailyWeatherFragment extends BaseWeatherFragment {
    private TextView tv_address_name;
    private ListView lvDay;
    private Toolbar toolbar;
    private View rootView;
    private LinearLayout ll_banner_bottom;
    private String address_name, timeZone;
    private ArrayList<Object> items = new ArrayList<>();
    private ArrayList<DataDay> days = new ArrayList<>();
    private DetailsAdapter dayAdapter;
    private int offsetMillis = 0;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
        // Shared static counter, bumped on every view creation, including when the view is created
        // again after being destroyed.
        ActivityObservers.detailViewCount++;
        initViews();
        return this.rootView;
    }

    private void updateItems() {
        // Clearing first keeps items equal to days after each call instead of appending
        // duplicates.
        items.clear();
        items.addAll(days);
        boolean enabled = FeatureFlags.enabled;
    }

    private void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar_daily);
        tv_address_name = rootView.findViewById(R.id.tv_address_name);
        lvDay = rootView.findViewById(R.id.lvDay);
        ll_banner_bottom = rootView.findViewById(R.id.ll_banner_bottom);
        ((androidx.appcompat.app.AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((androidx.appcompat.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((androidx.appcompat.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        showBanner();

        // Precondition: the caller must supply arguments holding KEY_DAY, KEY_OFFSET, KEY_TIMEZONE
        // and KEY_ADDRESS_NAME; getInt returns 0 when KEY_OFFSET is absent.
        final Bundle args = this.getArguments();
        days = (ArrayList<DataDay>) args.getSerializable("KEY_DAY");
        offsetMillis = args.getInt("KEY_OFFSET");
        timeZone = args.getString("KEY_TIMEZONE");
        address_name = args.getString("KEY_ADDRESS_NAME");
        tv_address_name.setText(address_name);

        updateItems();
        // The day list goes in the second list slot, with null for hourly data, the reverse of the
        // hourly fragments.
        dayAdapter = new DetailsAdapter(getActivity(), null, items, timeZone, offsetMillis, ActivityObservers.TYPE_DAILY, isFahrenheitTemperature(), isTimeFormat12H());
        lvDay.setAdapter(dayAdapter);
        // With no days, the list is hidden and the main activity shows the location-search
        // background instead.
        if (items.size() == 0) {
            lvDay.setVisibility(View.GONE);
            mainActivity.setHomeBackgroundResource(R.drawable.bg_search_location);
        } else {
            lvDay.setVisibility(View.VISIBLE);
        }
        dayAdapter.notifyDataSetChanged();
    }

    public void showBanner() {
        AdHelper.attachBannerView(ll_banner_bottom, ActivityObservers.bannerAd);
    }


    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // Rebuilt over the same items, so only the preference-driven formatting changes.
        dayAdapter = new DetailsAdapter(getActivity(), null, items, timeZone, offsetMillis, ActivityObservers.TYPE_DAILY, isFahrenheitTemperature(), isTimeFormat12H());
        lvDay.setAdapter(dayAdapter);
        dayAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        dayAdapter = new DetailsAdapter(getActivity(), null, items, timeZone, offsetMillis, ActivityObservers.TYPE_DAILY, isFahrenheitTemperature(), isTimeFormat12H());
        lvDay.setAdapter(dayAdapter);
        dayAdapter.notifyDataSetChanged();

    }
}
