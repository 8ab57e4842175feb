/*
 * Loads and shows hourly weather for one place and time, given as latitude, longitude and a time
 * value in seconds. newInstance packs these into arguments, onCreate unpacks them and makes a
 * WeatherLoader, and onCreateView builds the views and calls loadHourlyWeather. That method shows
 * a cached WeatherEntity when ApplicationModules has one under the key "lat,lng_time". Otherwise
 * it asks the loader, and the loader's onRequestSuccess callback parses, displays and caches the
 * response. The loading flag and an empty hourly list together decide whether an extra banner goes
 * in the empty-state area.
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

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.adapters.DetailsAdapter;
import com.weather.today.forecast.devapp.helper.AdHelper;
import com.weather.today.forecast.devapp.helper.DateHelper;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.models.weather.DataDay;
import com.weather.today.forecast.devapp.models.weather.DataHour;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;
import com.weather.today.forecast.devapp.network.RequestType;
import com.weather.today.forecast.devapp.network.WeatherLoader;
import com.weather.today.forecast.devapp.weather.ActivityObservers;

import java.util.ArrayList;
import java.util.List;

public class HourlyLocationFragment extends BaseWeatherFragment {
    private TextView tv_address_name, tv_hourly_time;
    private Toolbar toolbar;
    private View rootView;
    private LinearLayout ll_banner_bottom, ll_banner_empty;
    private String address_name, timeZone;
    private WeatherLoader presenter;
    private View progressBar;
    private double latitude;
    private double longitude;
    /**
     * Seconds; multiplied by 1000 wherever it is formatted as a date.
     */
    private long time;
    private ListView lvHour;
    private ArrayList<Object> hourlyItems = new ArrayList<>();
    private DetailsAdapter hourlyAdapter;
    private int offsetMillis = 0;
    private boolean autoRefresh = false;
    /**
     * True until data is shown from cache or network; it stays true when there is no network, so
     * the empty-state banner is not added in that case.
     */
    private boolean loading = true;
    /**
     * Lets showHourlyWeather rewrite the header once with the real offset; initViews first writes
     * it while offsetMillis is still 0.
     */
    private boolean timeHeaderSet = false;
    /**
     * Optional; when set, showHourlyWeather passes its getMoonPhase() value to the adapter's
     * setCurrentTemp.
     */
    private DataDay dayData;

    public void setAutoRefresh(boolean refresh) {
        this.autoRefresh = refresh;
    }

    public void setDayData(DataDay data) {
        this.dayData = data;
    }

    /**
     * onCreate(Bundle) reads the other values only when "address_name" is present, so callers must always
     * go through this factory.
     */
    public static HourlyLocationFragment newInstance(String address_name, String timeZone, double latitude, double longitude, long time) {
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + address_name);
        args.putString("address_name", address_name);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);
        HourlyLocationFragment fragment = new HourlyLocationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = this.getArguments();
        // Without the address_name key nothing is read and presenter stays null; onCreateView then
        // skips initViews and loadHourlyWeather, so the loader is never called while unset.
        if (args != null && args.containsKey("address_name")) {
            address_name = args.getString("address_name");
            timeZone = args.getString("timeZone");
            latitude = args.getDouble("latitude");
            longitude = args.getDouble("longitude");
            time = args.getLong("time");
            presenter = new WeatherLoader(this);
            DebugLog.loge("address_name: " + address_name);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (address_name != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            initViews();
            // Must follow initViews: both the cache path and showHourlyWeather use progressBar,
            // tv_hourly_time and lvHour, which are found there.
            loadHourlyWeather();
            return this.rootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        tv_address_name = rootView.findViewById(R.id.tv_address_name);
        tv_hourly_time = rootView.findViewById(R.id.tv_hourly_time);
        lvHour = rootView.findViewById(R.id.lvHour);
        ll_banner_bottom = rootView.findViewById(R.id.ll_banner_bottom);
        ll_banner_empty = rootView.findViewById(R.id.ll_banner_empty);
        updateBanners();
        progressBar.setVisibility(View.VISIBLE);
        tv_address_name.setText(address_name);
        // time is in seconds, so it becomes milliseconds for formatting; offsetMillis is still 0
        // here, so no zone offset is applied until showHourlyWeather runs.
        tv_hourly_time.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateHelper.formatDateLocalized(time * 1000L, offsetMillis, getContext()));
        ((androidx.appcompat.app.AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((androidx.appcompat.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((androidx.appcompat.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    public void loadHourlyWeather() {
        String latLng = latitude + "," + longitude;
        // Cache key example: latitude 21.0, longitude 105.8 and time 3600 give "21.0,105.8_3600".
        WeatherEntity entity = ApplicationModules.getInstants().getHourlyWeatherData(getContext(), latLng + "_" + time);

        if (entity != null) {
            loading = false;
            progressBar.setVisibility(View.GONE);
            showHourlyWeather(entity);
        } else if (!UtilsLib.isNetworkConnect(getContext())) {
            UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
            progressBar.setVisibility(View.GONE);
        } else {
            // The progress bar stays visible until onRequestSuccess or onRequestError hides it.
            presenter.fetchHourlyWeather(latitude, longitude, time);
        }
    }

    public void updateBanners() {
        AdHelper.attachBannerView(ll_banner_bottom, ActivityObservers.bannerAd);
        if (!loading && hourlyItems.isEmpty()) {
            AdHelper.attachBannerView(ll_banner_empty, ActivityObservers.bannerAd);
        }
    }

    private void updateHourlyItems(List<DataHour> hours) {
        // A null list leaves the previous items in place instead of clearing them.
        if (hours == null) return;
        hourlyItems.clear();
        hourlyItems.addAll(hours);
    }

    public void showHourlyWeather(WeatherEntity entity) {
        loading = false;
        if (entity != null) {
            // Example: offset "5.5" gives 5.5 * 3600000 = 19800000 ms and "-3" gives -10800000; an
            // unparsable string keeps the previous offsetMillis.
            try {
                // offset is given in hours, stored in milliseconds
                offsetMillis = (int) (Float.parseFloat(entity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException ignored) {

            }
            if (!timeHeaderSet) {
                tv_hourly_time.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateHelper.formatDateLocalized(time * 1000L, offsetMillis, getContext()));
                timeHeaderSet = true;
            }
            updateHourlyItems(entity.getHourly().getData());
            timeZone = entity.getTimezone();
            // A new adapter is made on every call, with the hourly list passed and the daily slot
            // null.
            hourlyAdapter = new DetailsAdapter(getActivity(), hourlyItems, null, entity.getTimezone(), offsetMillis, ActivityObservers.TYPE_HOURLY, isFahrenheitTemperature(), isTimeFormat12H());
            if (dayData != null) {
                hourlyAdapter.setCurrentTemp(dayData.getMoonPhase());
            }
            lvHour.setAdapter(hourlyAdapter);

            hourlyAdapter.notifyDataSetChanged();
            // Empty result: hide the list, switch the home background and run updateBanners again,
            // which now adds the empty-state banner because loading is false.
            if (hourlyItems.size() == 0) {
                lvHour.setVisibility(View.GONE);
                mainActivity.setHomeBackgroundResource(R.drawable.bg_search_location);
                updateBanners();
            } else {
                lvHour.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRequestSuccess(RequestType requestType, String response, String requestedTime) {
        super.onRequestSuccess(requestType, response, requestedTime);
        // The spinner is hidden for every request type, while setRequesting(false) is called only
        // for hourly requests.
        progressBar.setVisibility(View.GONE);
        loading = false;
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            presenter.setRequesting(false);
            // Only a parsed entity with a non-null currently block is shown and cached; any
            // exception from showing or saving is logged and dropped.
            WeatherEntity entity = WeatherUtils.parseWeather(response);
            if (entity != null) {
                try {
                    if (entity.getCurrently() != null) {
                        showHourlyWeather(entity);
                        String latLng = latitude + "," + longitude;
                        boolean saveRemoteData = autoRefresh;
                        // Saved under requestedTime from the callback, while loadHourlyWeather
                        // looks up the time field, so a later cache hit needs the two strings to
                        // match.
                        ApplicationModules.getInstants().saveHourlyWeatherData(getContext(), latLng + "_" + requestedTime, entity);
                    }
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                }
            }
        }
    }

    @Override
    public void onRequestError(RequestType requestType, int statusCode, String errorResponse) {
        super.onRequestError(requestType, statusCode, errorResponse);
        // Only the spinner changes on error; loading stays true and no message is shown here.
        progressBar.setVisibility(View.GONE);
    }
}
