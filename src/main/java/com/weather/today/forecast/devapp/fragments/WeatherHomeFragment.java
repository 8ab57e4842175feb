/*
 * Shows one address's weather on the home page: current conditions, a 24-hour list with a line
 * chart of temperatures, and a daily list with a bar chart of temperature ranges, or an ad page
 * instead when the address is flagged as an ad entry. Loading starts in updateAddress with
 * CachedWeatherTask, which reads the local store under a "lat,lng" key and then either draws the
 * stored entity or calls loadWeatherForAddress. loadWeatherForAddress runs WeatherLoadTask, which
 * reuses a recent stored entity or asks WeatherLoader for network data. A successful request
 * returns through onRequestSuccess, where WeatherFetchTask parses, stores and broadcasts the
 * result before updateUI draws it. updateUI fills the shared state (weatherEntity, currently,
 * today, hourlyData, dailyData, timezone, timeOffset) that the unit, format and click callbacks
 * later reuse to redraw without fetching again.
 */
package com.weather.today.forecast.devapp.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.adapters.ChartAdapter;
import com.weather.today.forecast.devapp.adapters.DailyForecastAdapter;
import com.weather.today.forecast.devapp.adapters.HourlyAdapter;
import com.weather.today.forecast.devapp.network.RequestType;
import com.weather.today.forecast.devapp.network.WeatherLoader;
import com.weather.today.forecast.devapp.custom.RoundedValueFormatter;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.database.Preference;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.helper.AdHelper;
import com.weather.today.forecast.devapp.helper.DateHelper;
import com.weather.today.forecast.devapp.helper.StoreLinks;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.models.BarChartItem;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.models.Precipitation;
import com.weather.today.forecast.devapp.models.Pressure;
import com.weather.today.forecast.devapp.models.WindSpeed;
import com.weather.today.forecast.devapp.models.weather.Currently;
import com.weather.today.forecast.devapp.models.weather.DataDay;
import com.weather.today.forecast.devapp.models.weather.DataHour;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;
import com.weather.today.forecast.devapp.weather.ActivityObservers;
import com.weather.today.forecast.devapp.weather.listeners.ItemCheckListener;
import com.weather.today.forecast.devapp.weather.listeners.ItemClickListener;
import com.weather.today.forecast.devapp.weather.listeners.ItemTouchListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as its own click, refresh and list-item listener, and receives network results from
 * WeatherLoader through the onRequestSuccess and onRequestError overrides of the base fragment.
 */
public class WeatherHomeFragment extends BaseWeatherFragment
        implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        ItemClickListener,
        ItemCheckListener,
        ItemTouchListener {
    /**
     * Starts as an empty Address, which onCreateView replaces with the "Address" argument and
     * updateAddress replaces again. Its geometry supplies the latitude and longitude used both for
     * the network request and for the cache key.
     */
    private Address address = new Address();
    /**
     * Built in onCreateView with this fragment as its callback, so the replies to fetchWeather
     * arrive in onRequestSuccess or onRequestError.
     */
    private WeatherLoader weatherLoader;

    private TextView currentlyDetailText, weatherDetailText, chanceOfRainText;

    private RecyclerView dailyRecycler, hourlyRecycler, dailyChartRecycler;
    private SwipeRefreshLayout swipeRefresh;
    private ScrollView weatherScroll, adScroll;
    private TextView dateText, summaryText, maxTemperatureText, temperatureText;
    private TextView temperatureUnitText, minTemperatureText, humidityText, dewPointText;
    private TextView precipitationText, feelsLikeText, windText, sunriseText, sunsetText;
    private TextView pressureText, rainProbabilityText, cloudCoverText, uvIndexText, moonPhaseText;
    private ImageView rateButton, shareButton, weatherIcon, moonPhaseIcon, precipTypeIcon;
    private TextView hourText, hourTypeText;
    private LineChart hourlyChart;
    private LinearLayout currentlyDetailContainer, weatherDetailContainer;
    private View rootView;
    private RelativeLayout adsContainer;
    /**
     * Set by updateAddress. When true, updateUI stores the whole entity in preferences, replaces
     * the offset with the device's own offset and saves that offset as well.
     */
    private boolean saveToDatabase;
    private LinearLayout nativeHomeContainer, medAdContainer, twoAdsContainer, bottomAdContainer, nativeBottomAdContainer,locationContainer;
    private LinearLayout weatherContainer;
    /**
     * The last entity drawn by updateUI. It stays null until the first draw, and WeatherLoadTask
     * draws cached data only while it is null. The chart builders and the detail dialog read it.
     */
    private WeatherEntity weatherEntity;
    /**
     * These four start as empty objects so that click handlers and unit callbacks have something
     * to read before the first load; updateUI replaces all of them.
     */
    private Currently currently = new Currently();
    private DataDay today = new DataDay();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private ArrayList<DataDay> dailyData = new ArrayList<>();
    private DailyForecastAdapter dailyAdapter;
    private HourlyAdapter hourlyAdapter;
    /**
     * Null until updateUI runs for the first time. onTimeFormatChanged treats null as "nothing
     * loaded yet" and skips its redraw.
     */
    private String timezone;
    /**
     * Milliseconds added to epoch times when they are formatted for display. It comes from the
     * entity's offset in hours, or from the device's offset when saveToDatabase is set.
     */
    private int timeOffset = 0;
    /**
     * Kept so that a newer load can cancel an older one before that one reaches onPostExecute.
     */
    WeatherLoadTask weatherLoadTask;
    private WeatherDialogs detailDialog;
    /**
     * Kept as one shared instance so that updateUI can remove it and then add it again; each
     * redraw therefore leaves at most one registration on the view tree observer.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollAfterUpdateListener = () -> updateSwipeOnScrollAfterUpdate();

    /**
     * Both task fields let a newer request cancel the previous task, so a stale parse or cache
     * read never reaches the UI.
     */
    private WeatherFetchTask weatherFetchTask;
    CachedWeatherTask cachedWeatherTask;

    /**
     * Packs the address as a Serializable argument, which onCreateView reads back. The boolean is
     * stored under "Load".
     */
    public static WeatherHomeFragment newInstance(Address address, boolean loadData) {
        WeatherHomeFragment fragment = new WeatherHomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("Load", loadData);
        args.putSerializable("Address", address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Every view field is null until bindViews runs, so it must come before any other code
        // touches the views, including updateAddress.
        bindViews();
        List<Address> addresses = Preference.getAddressList(getContext());
        // With four or more saved addresses the add-location view is hidden. With three or fewer,
        // or when the list is null, it is shown. updateAddress repeats this same check.
        if (addresses != null && addresses.size() > 3) {
            this.mainActivity.getAddLocationView().setVisibility(View.GONE);
        } else {
            this.mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
        }

        // getArguments is expected to be non-null here, as newInstance always sets the arguments.
        // No load starts in this method; loading begins in updateAddress or onRefresh.
        address = (Address) getArguments().getSerializable("Address");
        weatherLoader = new WeatherLoader(this);
        return rootView;
    }

    /**
     * Switches the fragment to a new address and chooses between the ad page and the weather page.
     * A null address is ignored and leaves the current state unchanged. save is copied to
     * saveToDatabase for updateUI to use later.
     */
    public void updateAddress(final Address address, boolean save) {
        if (address == null) {
            return;
        }

        this.address = address;
        saveToDatabase = save;

        final boolean isAdAddress = this.address.isAdView();
        assert this.mainActivity != null;
        List<Address> addresses = Preference.getAddressList(getContext());
        if (addresses != null && addresses.size() > 3) {
            this.mainActivity.getAddLocationView().setVisibility(View.GONE);
        } else {
            this.mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
        }

        // A current-location address without a formatted name gets the localized "current
        // location" label, so the toolbar title is never blank for it.
        if ((this.address.getFormatted_address() == null || this.address.getFormatted_address().isEmpty()) && this.address.isCurrentAddress) {
            this.address.setFormatted_address(getString(R.string.txt_current_location));
        }

        this.mainActivity.setToolbarTitle(this.address.getFormatted_address());

        // Ad entries show only the ad page, and the existing banner and native ad views are moved
        // into its containers. No weather load starts for them.
        if (isAdAddress) {
            weatherContainer.setVisibility(View.GONE);
            adsContainer.setVisibility(View.VISIBLE);

            AdHelper.attachBannerView(twoAdsContainer, ActivityObservers.bannerAdView);
            AdHelper.attachBannerView(nativeHomeContainer, ActivityObservers.nativeAdView);

            adScroll.fullScroll(ScrollView.FOCUS_UP);
        } else {
            weatherContainer.setVisibility(View.VISIBLE);
            adsContainer.setVisibility(View.GONE);
            // Reset to the top so the new address does not open at the previous address's scroll
            // position.
            weatherScroll.fullScroll(ScrollView.FOCUS_UP);

            if (this.address != null && this.address.getGeometry() != null) {
                // Builds the cache key as "latitude,longitude". For example, 48.85 and 2.35 give
                // "48.85,2.35". WeatherFetchTask stores entities under a key built the same way,
                // and the order must match or the cached data is never found.
                String key = this.address.getGeometry().getLocation().getLat() + "," + this.address.getGeometry().getLocation().getLng();

                // Cancelling the earlier read stops its onPostExecute from running, so a fast
                // switch between addresses draws only the latest address's cached data.
                if (cachedWeatherTask != null) {
                    cachedWeatherTask.cancel(true);
                }

                cachedWeatherTask = new CachedWeatherTask(getContext(), key);
                cachedWeatherTask.execute("");
            }
        }
    }

    /**
     * For an ad entry this moves the native and banner views back onto the ad page. Otherwise it
     * places them in the weather page's middle and bottom containers.
     */
    public void updateAdVisibility() {
        if (this.address.isAdView()) {
            weatherContainer.setVisibility(View.GONE);
            adsContainer.setVisibility(View.VISIBLE);

            AdHelper.attachBannerView(nativeHomeContainer, ActivityObservers.nativeAdView);
            AdHelper.attachBannerView(twoAdsContainer, ActivityObservers.bannerAdView);

            adScroll.fullScroll(ScrollView.FOCUS_UP);
        } else {
            AdHelper.attachBannerView(medAdContainer, ActivityObservers.nativeAdView);
            AdHelper.attachBannerView(bottomAdContainer, ActivityObservers.bannerAdView);
        }
    }

    /**
     * Only runs while the fragment is attached and the address has a full geometry with a
     * location; otherwise nothing is requested. The actual decision between cache and network is
     * made in WeatherLoadTask.
     */
    private void loadWeatherForAddress() {
        if (getContext() == null) return;

        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double longitude = address.getGeometry().getLocation().getLng();
            double latitude = address.getGeometry().getLocation().getLat();

            DebugLog.loge("\nlatitude, longitude: " + latitude + "," + longitude);
            try {
                // Any earlier load still running is cancelled, so only the newest task can act on
                // its result.
                if (weatherLoadTask != null) {
                    weatherLoadTask.cancel(true);
                }

                // Uses the same "latitude,longitude" order as the key written by WeatherFetchTask.
                String key = latitude + "," + longitude;
                weatherLoadTask = new WeatherLoadTask(getContext(), key, longitude, latitude);
                weatherLoadTask.execute("");

            } catch (Exception e) {
            }

        }
    }

    /**
     * Shows the spinner and starts a load. The spinner is cleared later by whichever path ends the
     * load: a fresh cache hit, a parsed response, an error, or no network.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);

        loadWeatherForAddress();

        mainActivity.updateRefreshState(true);

    }

    /**
     * Looks up every view from rootView, connects the click and scroll listeners, and sets the
     * starting visibility. The currently-detail link starts hidden; updateChartVisibility shows it
     * only when the summary text is cut off.
     */
    public void bindViews() {
        locationContainer= rootView.findViewById(R.id.ll_click_location);
        locationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.onLocationClick();
            }
        });
        nativeHomeContainer = rootView.findViewById(R.id.ll_native_home_page);
        twoAdsContainer = rootView.findViewById(R.id.ll_ads_two);
        bottomAdContainer = rootView.findViewById(R.id.ll_AdView_Botton);
        medAdContainer = rootView.findViewById(R.id.ll_med_ads_home);
        nativeBottomAdContainer = rootView.findViewById(R.id.ll_native_adview_bottom);
        weatherContainer = rootView.findViewById(R.id.ll_home_weather);
        adsContainer = rootView.findViewById(R.id.ll_adsview);
        currentlyDetailContainer = rootView.findViewById(R.id.ll_detail_currently);
        weatherDetailContainer = rootView.findViewById(R.id.ll_detail_weather_detail);
        // The weather page starts visible. updateAddress and updateAdVisibility switch it off for
        // ad entries.
        weatherContainer.setVisibility(View.VISIBLE);
        currentlyDetailContainer.setVisibility(View.GONE);
        weatherDetailContainer.setVisibility(View.VISIBLE);
        hourlyChart = rootView.findViewById(R.id.line_chart_hourly);
        dailyChartRecycler = rootView.findViewById(R.id.rvChartDaily);
        currentlyDetailText = rootView.findViewById(R.id.tv_detail_currently);
        weatherDetailText = rootView.findViewById(R.id.tv_detail_weather_detail);
        chanceOfRainText = rootView.findViewById(R.id.tv_chance_of_rain);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);
        weatherScroll = rootView.findViewById(R.id.scrollWeather);
        adScroll = rootView.findViewById(R.id.scroll_page_ads);
        assert this.mainActivity != null;
        hourTypeText = rootView.findViewById(R.id.tvHourType);
        dateText = rootView.findViewById(R.id.tvDate);
        hourText = rootView.findViewById(R.id.tvHour);
        temperatureText = rootView.findViewById(R.id.tvTemperature);
        temperatureUnitText = rootView.findViewById(R.id.tvTypeTemperature);
        maxTemperatureText = rootView.findViewById(R.id.tvMaxTemperature);
        minTemperatureText = rootView.findViewById(R.id.tvMinTemperature);
        rainProbabilityText = rootView.findViewById(R.id.tv_rain_probability);
        windText = rootView.findViewById(R.id.tvWind);
        summaryText = rootView.findViewById(R.id.tvSummary);
        precipTypeIcon = rootView.findViewById(R.id.ivPrecipType);
        rateButton = rootView.findViewById(R.id.iv_rate_home);
        shareButton = rootView.findViewById(R.id.iv_share_home);
        humidityText = rootView.findViewById(R.id.tvHumidity);
        precipitationText = rootView.findViewById(R.id.tvPrecipitation);
        feelsLikeText = rootView.findViewById(R.id.tvWillHome);
        sunriseText = rootView.findViewById(R.id.tvSunrise);
        dewPointText = rootView.findViewById(R.id.tvDewPoint);
        cloudCoverText = rootView.findViewById(R.id.tvCloudCover);
        uvIndexText = rootView.findViewById(R.id.tv_uv_index);
        pressureText = rootView.findViewById(R.id.tvPressure);
        sunsetText = rootView.findViewById(R.id.tvSunset);
        weatherIcon = rootView.findViewById(R.id.ivWeatherHome);
        moonPhaseText = rootView.findViewById(R.id.tv_moon_phases);
        moonPhaseIcon = rootView.findViewById(R.id.iv_moon_phases);
        dailyRecycler = rootView.findViewById(R.id.rvDay);
        hourlyRecycler = rootView.findViewById(R.id.rvHour);
        TextView llMoreHour = rootView.findViewById(R.id.llMoreHour);
        TextView llMoreDay = rootView.findViewById(R.id.llMoreDay);

        // Both bottom ad containers start hidden. updateAdVisibility fills bottomAdContainer later
        // for weather addresses.
        nativeBottomAdContainer.setVisibility(View.GONE);
        bottomAdContainer.setVisibility(View.GONE);

        llMoreHour.setOnClickListener(this);
        llMoreDay.setOnClickListener(this);
        hourlyRecycler.setOnClickListener(this);
        dailyRecycler.setOnClickListener(this);
        currentlyDetailText.setOnClickListener(this);
        weatherDetailText.setOnClickListener(this);

        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adScroll.fullScroll(ScrollView.FOCUS_UP);

        // Enables pull-to-refresh only when the scroll is at the top. updateUI registers a second
        // listener that follows the same rule.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(() -> updateSwipeOnScroll());

        shareButton.setOnClickListener(view -> onShareClick(view));

        rateButton.setOnClickListener(view -> onRateClick(view));
    }

    /**
     * Pull-to-refresh is enabled only at scrollY 0. Anywhere else, a downward swipe must scroll
     * the page back up instead of starting a refresh.
     */
    private void updateSwipeOnScroll() {
        if (weatherScroll.getScrollY() == 0) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }
    }

    private void onShareClick(View view) {
        StoreLinks.shareApp(getActivity());
    }

    private void onRateClick(View view) {
        WeatherUtils.rateApp(getContext());
    }

    /**
     * Only a WEATHER_REQUEST result is parsed. The progress dialog and spinner are cleared for
     * every request type before the base class handles the result.
     */
    @Override
    public void onRequestSuccess(RequestType type, String response, String source) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherUtils.dismissProgressDialog();
        swipeRefresh.setRefreshing(false);

        if (type.equals(RequestType.WEATHER_REQUEST)) {

            // A previous parse still in progress is cancelled, so an older response cannot
            // overwrite a newer one in updateUI.
            if (weatherFetchTask != null) {
                weatherFetchTask.cancel(true);
                weatherFetchTask = null;
            }

            weatherFetchTask = new WeatherFetchTask(response);
            weatherFetchTask.execute("");

        }

        super.onRequestSuccess(type, response, source);
    }

    /**
     * Receives the hourly temperatures on the main thread and charts at most the first 24 values.
     * For example, 48 values are cut to indices 0 through 23 so the chart matches the 24-entry
     * hourly list.
     */
    public Observer<ArrayList<Integer>> createHourlyObserver() {
        return new Observer() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                // The raw Observer passes each item to the typed overload below by casting it.
                onNext((ArrayList<Integer>) o);
            }

            public void onNext(ArrayList<Integer> data) {

                ArrayList<Integer> dataList = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    if (i == 24) break;
                    dataList.add(data.get(i));
                }
                showHourlyChart(dataList);
            }


            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Collects every hourly temperature, rounded to an int and converted to Celsius first when the
     * unit is not Fahrenheit. With no entity or no hourly data it emits an empty list, which
     * showHourlyChart ignores.
     */
    public Observable<ArrayList<Integer>> createHourlyObservable() {
        return Observable.create(new ObservableOnSubscribe<ArrayList<Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<Integer>> subscriber) {
                ArrayList<Integer> data = new ArrayList<>();

                if (weatherEntity != null && !weatherEntity.getHourly().getData().isEmpty()) {
                    for (DataHour item : weatherEntity.getHourly().getData()) {
                        int temp = (int) Math.round(item.getTemperature());
                        if (!isFahrenheitTemperature()) {
                            temp = (int) Math.round(WeatherUtils.toCelsius(item.getTemperature()));
                        }
                        data.add(temp);
                    }
                }

                // Nothing is emitted once the subscriber has been disposed.
                if (!subscriber.isDisposed()) {
                    subscriber.onNext(data);
                    subscriber.onComplete();
                }
            }
        });
    }

    /**
     * The temperature list is built on the io scheduler, and the result is delivered on the
     * Android main thread because showHourlyChart changes views.
     */
    public void loadHourlyTemperatures() {
        createHourlyObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(createHourlyObserver());
    }

    /**
     * Makes one bar per day from that day's temperature range. All bars are then given the widest
     * range as their scale. For example, in Fahrenheit, highs and lows of 86.7/68.2 and 80/75 give
     * progress values 18 and 5, and both bars get progressMax 18. In Celsius mode the converted
     * high and low are first truncated to int.
     */
    public void buildDailyBarData() {
        if (weatherEntity != null && weatherEntity.getDaily() != null) {
            if (!weatherEntity.getDaily().getData().isEmpty()) {
                int maxProgress = 0;
                ArrayList<BarChartItem> data = new ArrayList<>();
                for (DataDay day : weatherEntity.getDaily().getData()) {
                    double maxTemp = day.getTemperatureMax();
                    double minTemp = day.getTemperatureMin();
                    if (!isFahrenheitTemperature()) {
                        maxTemp = (int) WeatherUtils.toCelsius(day.getTemperatureMax());
                        minTemp = (int) WeatherUtils.toCelsius(day.getTemperatureMin());
                    }
                    int progress = (int) Math.abs(maxTemp - minTemp);
                    if (maxProgress < progress) {
                        maxProgress = progress;
                    }
                    data.add(new BarChartItem(progress, (int) minTemp, (int) maxTemp));
                }

                // Runs only after the loop, because the widest range is known only once every day
                // has been seen.
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).progressMax = maxProgress;
                }

                showDailyChart(data);

            }
        }
    }

    /**
     * Builds a new ChartAdapter on every call instead of updating the old one.
     */
    public void showDailyChart(ArrayList<BarChartItem> data) {
        ChartAdapter adapter = new ChartAdapter(getContext(), data);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        dailyChartRecycler.setLayoutManager(mLayoutManager);
        dailyChartRecycler.setItemAnimator(new DefaultItemAnimator());
        dailyChartRecycler.setAdapter(adapter);

        // On API 24 and later the minimum width is 56dp per day, for example 448dp for eight days,
        // so the horizontal scroller spans all of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dailyChartRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
        }
    }

    /**
     * Rebuilds the daily list adapter and then the bar chart from dailyData and timezone.
     * Exceptions are logged rather than thrown, so a failure leaves the rest of the UI drawn.
     */
    public void setupDailyList() {
        try {
            dailyAdapter = new DailyForecastAdapter(getContext(), dailyData, timezone, this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dailyRecycler.setLayoutManager(mLayoutManager);
            dailyRecycler.setItemAnimator(new DefaultItemAnimator());
            dailyRecycler.setAdapter(dailyAdapter);

            buildDailyBarData();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dailyRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }

        try {
            // In right-to-left layouts the 7-day scroller jumps to its right end. The 100 ms delay
            // gives the rebuilt content time to be measured before fullScroll runs.
            final HorizontalScrollView scrollView = rootView.findViewById(R.id.scroll_view7_day);
            if (isRightToLeft()) {
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        } catch (Exception e) {
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {
        }
    }

    public void setupHourlyList() {
        //setup list
        try {
            // The adapter captures the temperature unit and time format when it is built, so a
            // change to either needs a new adapter (see onTemperatureUnitChanged and onTimeFormatChanged()).
            hourlyAdapter = new HourlyAdapter(getContext(), hourlyData, timeOffset, isFahrenheitTemperature(), isTimeFormat12H(), this, this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourlyRecycler.setLayoutManager(mLayoutManager);
            hourlyRecycler.setItemAnimator(new DefaultItemAnimator());
            hourlyRecycler.setAdapter(hourlyAdapter);

            // The hourly line chart is rebuilt together with the list, so the list and chart stay
            // in the same unit.
            loadHourlyTemperatures();

            // On API 24 and later each hour gets 70dp in 12-hour format, to fit the AM/PM text, or
            // 50dp in 24-hour format. With 24 hours that is 1680dp or 1200dp.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (isTimeFormat12H()) {
                    hourlyRecycler.setMinimumWidth(hourlyData.size() * UtilsLib.convertDPtoPixel(getContext(), 70));
                } else {
                    hourlyRecycler.setMinimumWidth(hourlyData.size() * UtilsLib.convertDPtoPixel(getContext(), 50));
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        try {
            // Same right-to-left jump to the right end as for the daily scroller, with the same
            // 100 ms delay.
            final HorizontalScrollView scrollView = rootView.findViewById(R.id.scroll_view24_hour);
            //setup scroll
            if (isRightToLeft()) {
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        } catch (Exception e) {
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Before API 17 the direction comes from the default locale. From API 17 on it comes from the
     * resource configuration.
     */
    public boolean isRightToLeft() {
        Configuration config = getContext().getResources().getConfiguration();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return androidx.core.text.TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        } else {
            return config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
    }

    /**
     * Sorts a copy so the caller's order is kept, then sets the axis to 2 above the highest value
     * and 5 below the lowest. For example, [20, 25, 18] gives a maximum of 27 and a minimum of 13.
     * An empty list leaves the axis unchanged.
     */
    private void applyAxisRange(ArrayList<Integer> data, com.github.mikephil.charting.components.YAxis yAxis) {
        ArrayList<Integer> dataOrder = new ArrayList<>(data);
        Collections.sort(dataOrder);
        if (!dataOrder.isEmpty()) {
            yAxis.setAxisMaximum(dataOrder.get(dataOrder.size() - 1) + 2);
            yAxis.setAxisMinimum(dataOrder.get(0) - 5);
        }
    }

    /**
     * Draws the hourly line as a static picture: the description, legend, x axis and all touch,
     * drag and zoom input are turned off. Nothing happens when the chart is missing or the list is
     * empty.
     */
    public void showHourlyChart(ArrayList<Integer> data) {
        if (hourlyChart != null && !data.isEmpty()) {

            // The margins are set first so the chart's width follows the 12-hour or 24-hour item
            // widths chosen in setupHourlyList.
            updateChartMargins();

            hourlyChart.getDescription().setEnabled(false);
            hourlyChart.setDragEnabled(false);
            hourlyChart.setScaleEnabled(false);
            hourlyChart.setPinchZoom(false);
            hourlyChart.setTouchEnabled(false);
            hourlyChart.setDrawGridBackground(false);
            hourlyChart.setDragDecelerationEnabled(false);

            // In right-to-left layouts the values are reversed so the chart reads in the same
            // direction as the hourly list above it.
            if (isRightToLeft()) {
                ArrayList<Integer> dataReverse = new ArrayList<>();
                for (int i = data.size() - 1; i >= 0; i--) {
                    dataReverse.add(data.get(i));
                }
                populateChart(dataReverse);
            } else {
                populateChart(data);
            }

            hourlyChart.getLegend().setEnabled(false);

            XAxis xAxis = hourlyChart.getXAxis();
            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(false);
            xAxis.setGridColor(0);

            hourlyChart.getXAxis().setEnabled(false);
        }
    }

    /**
     * Each value becomes one point, with its list index as x. The y axis gets the range from
     * applyAxisRange and is then hidden along with the right axis.
     */
    public void populateChart(ArrayList<Integer> data) {
        //y axis
        com.github.mikephil.charting.components.YAxis yAxis = hourlyChart.getAxisLeft();
        applyAxisRange(data, yAxis);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(false);
        yAxis.setEnabled(false);

        hourlyChart.getAxisRight().setEnabled(false);

        ArrayList<com.github.mikephil.charting.data.Entry> values = new ArrayList<>();
        //add data
        for (int i = 0; i < data.size(); i++) {
            values.add(new com.github.mikephil.charting.data.Entry(i, data.get(i), null));
        }

        // When the chart already has a data set, only its values are replaced, and the styling set
        // on first creation is kept. Both notify calls are needed so that the data and the chart
        // recompute their bounds.
        if (hourlyChart.getData() != null &&
                hourlyChart.getData().getDataSetCount() > 0) {
            ((com.github.mikephil.charting.data.LineDataSet) hourlyChart.getData()
                    .getDataSetByIndex(0)).setValues(values);
            hourlyChart.getData().notifyDataChanged();
            hourlyChart.notifyDataSetChanged();
        } else {
            com.github.mikephil.charting.data.LineDataSet dataSet;
            dataSet = new com.github.mikephil.charting.data.LineDataSet(values, "");
            dataSet.setDrawCircles(false);
            dataSet.setDrawFilled(true);
            dataSet.setColor(Color.parseColor("#ead709"));
            dataSet.setLineWidth(2f);
            dataSet.setValueTextSize(14f);
            dataSet.setValueTextColor(Color.WHITE);
            // Point labels are drawn in white at 14sp through RoundedValueFormatter.
            dataSet.setValueFormatter(new RoundedValueFormatter(getContext()));

            // API 18 and later fill the area under the line with the fade_white drawable. Older
            // versions use a plain white fill.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                dataSet.setFillDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.fade_white));
            } else {
                dataSet.setFillColor(Color.WHITE);
            }

            // create a data object with the datasets
            ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);

            LineData lineData = new LineData(dataSets);
            // Highlighting is turned off, which matches the disabled touch input.
            lineData.setHighlightEnabled(false);

            // set data
            hourlyChart.setData(lineData);
        }

        // Forces a redraw so that a chart reusing its old data set also shows the new values.
        hourlyChart.invalidate();
    }

    /**
     * The cast requires the chart's parent to be a LinearLayout. The margins are 16dp each side in
     * 12-hour format and 7dp in 24-hour format.
     */
    public void updateChartMargins() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();

        if (isTimeFormat12H()) {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
        } else {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
        }

        hourlyChart.setLayoutParams(params);
    }

    /**
     * Draws a full entity and stores the state that the callbacks reuse. It returns early when
     * detached or when weather is null. When saveToDatabase is set, the entity is persisted before
     * the null check. Later steps expect hourly and daily data, with at least one daily entry.
     */
    private void updateUI(WeatherEntity weather) {
        if (getContext() == null) return;

        if (saveToDatabase) {
            PreferenceHelper.saveObjectSPR(weather, "KEY_ADD_DATABASE_WEATHER", getContext());
        }

        if (weather == null) {
            return;
        }
        DebugLog.loge("updateUI");
        weatherEntity = weather;
        try {
            // The offset is given in hours. For example, "5.5" gives 5.5 × 3,600,000 = 19,800,000
            // ms and "-3" gives -10,800,000 ms. An unparsable value keeps the previous timeOffset.
            timeOffset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
        } catch (NumberFormatException e) {
        }

        // Both pages go back to the top so that a fresh draw opens at the current conditions.
        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adScroll.fullScroll(ScrollView.FOCUS_UP);

        this.currently = weather.getCurrently();
        if (saveToDatabase) {
            // The home address uses the device's current offset: the raw offset plus DST savings
            // while DST is in effect. For example, a UTC+1 zone in summer with a one-hour saving
            // gives 3,600,000 + 3,600,000 = 7,200,000 ms.
            int off = TimeZone.getDefault().getRawOffset();

            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime()))
                off += TimeZone.getDefault().getDSTSavings();

            if (timeOffset != off) {
                // use the device timezone offset instead
                timeOffset = off;
            }

            // Stored so the saved offset for the home address matches the one used here.
            PreferenceHelper.saveIntSPR("KEY_HOME_ADDRESS_OFFSET", timeOffset, getContext());
        }

        // A summary containing "Humid" swaps in the humidity drawable. The same iconID is later
        // set on precipTypeIcon as well.
        int iconID = WeatherUtils.getIconResource(currently.getIcon());
        if (currently.getSummary().contains("Humid"))
            iconID = R.drawable.humidity;

        timezone = weather.getTimezone();
        // The entity's times are in seconds, so they are multiplied by 1000 to get epoch
        // milliseconds before timeOffset is applied.
        dateText.setText(DateHelper.formatWithLocale(this.currently.getTime() * 1000, timeOffset, "EEE", getContext()) +
                " " + DateHelper.formatDateLocalized(this.currently.getTime() * 1000, timeOffset, getContext()));
        // This shows the observation time, but showCurrentTime further down overwrites hourText
        // with the current clock time.
        hourText.setText(DateHelper.formatWithOffsetAndPattern(this.currently.getTime() * 1000, timeOffset, "HH:mm"));

        summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), getContext()));

        hourlyData = weather.getHourly().getData();

        // Only the first 24 hours, indices 0 to 23, are kept. This list feeds the hourly adapter
        // and the "more hours" screen; the chart reads weatherEntity directly and limits itself to
        // 24 values.
        if (hourlyData != null && hourlyData.size() > 24) {
            ArrayList<DataHour> tmp = new ArrayList<>();

            for (int i = 0; i <= 23; i++) {
                tmp.add(hourlyData.get(i));
            }

            hourlyData = tmp;
        }

        dailyData = weather.getDaily().getData();
        // The first daily entry is taken as today. An empty daily list throws
        // IndexOutOfBoundsException here.
        today = dailyData.get(0);

        // 24-hour mode uses "HH:mm", for example 06:42. 12-hour mode uses "hh:mm a", for example
        // 06:42 AM. Both are shifted by timeOffset.
        if (!isTimeFormat12H()) {
            sunriseText.setText(DateHelper.formatWithOffsetAndPattern(weather.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffset, "HH:mm"));
            sunsetText.setText(DateHelper.formatWithOffsetAndPattern(weather.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffset, "HH:mm"));
        } else {
            sunriseText.setText(DateHelper.formatWithOffsetAndPattern(weather.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffset, "hh:mm a"));
            sunsetText.setText(DateHelper.formatWithOffsetAndPattern(weather.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffset, "hh:mm a"));
        }

        showCurrentTime();

        // Fahrenheit values are shown rounded as they are. Celsius values are converted first and
        // then rounded.
        if (isFahrenheitTemperature()) {
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            minTemperatureText.setText(Math.round(today.getTemperatureMin()) + "");
            maxTemperatureText.setText(Math.round(today.getTemperatureMax()) + "");
            temperatureUnitText.setText("F");
        } else {
            long round = Math.round(WeatherUtils.toCelsius(currently.getTemperature()));

            if ((round < 10) & (Math.round(WeatherUtils.toCelsius(currently.getTemperature())) > 0)) {
                temperatureText.setText(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
            } else {
                temperatureText.setText(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
            }

            minTemperatureText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())) + "");
            maxTemperatureText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())) + "");
            temperatureUnitText.setText("C");
        }

        weatherIcon.setImageResource(iconID);
        // Cloud cover and humidity are fractions, so 0.63 is shown as "63%".
        cloudCoverText.setText(Math.round(currently.getCloudCover() * 100) + "%");
        humidityText.setText(Math.round(currently.getHumidity() * 100) + "%");

        // The moon phase arrives as a String and is parsed here. NumberFormatException is not
        // caught in this method.
        moonPhaseText.setText(WeatherUtils.getMoonPhase(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase()), getContext()));
        moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));

        // The index is truncated for display while the label is looked up from the unrounded
        // value. For example, 5.8 is shown as "5 (" followed by the label for 5.8 and ")".
        int uvIndex = (int) currently.getUvIndex();
        String uvLevel = WeatherUtils.getUvIndexLabel(getContext(), currently.getUvIndex());
        uvIndexText.setText(uvIndex + " (" + uvLevel + ")");

        // Builds "(type) NN%" with the type part only when a precipitation type is present. For
        // example, a probability of "0.35" and a type give "(label) 35%", and with no type the
        // result is trimmed to "35%".
        StringBuilder rainProbability = new StringBuilder();

        if (!WeatherUtils.isPrecipTypeEmpty(getContext(), currently.getPrecipType())) {
            rainProbability.append("(").append(WeatherUtils.getPrecipTypeLabel(getContext(), currently.getPrecipType())).append(")");
        }

        try {
            rainProbability.append(" ");
            // A null probability is treated as "0". A value that cannot be parsed falls to the
            // catch, which appends " 0", so the text becomes "0%".
            rainProbability.append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
        } catch (NumberFormatException e) {
            rainProbability.append(" ").append("0");
        }

        rainProbability.append("%");

        chanceOfRainText.setText(rainProbability.toString().trim());
        rainProbabilityText.setText(rainProbability.toString().trim());
        // The format keeps up to six decimals and at least one integer digit. For example,
        // 0.1234567 becomes "0.123457" and 2.0 becomes "2".
        DecimalFormat precipFormat = new DecimalFormat("#0.######");

        if (isFahrenheitTemperature()) {
            dewPointText.setText(Math.round(currently.getDewPoint()) + "");
            feelsLikeText.setText(Math.round(currently.getApparentTemperature()) + "");
        } else {
            dewPointText.setText(Math.round(WeatherUtils.toCelsius(currently.getDewPoint())) + "");

            feelsLikeText.setText(Math.round(WeatherUtils.toCelsius(currently.getApparentTemperature())) + "");
        }

        updateWindText();
        // The wind text shows the direction from the bearing. The speed string is built separately
        // in updateWindText.
        windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), getContext()));

        // The default unit is mm. In mm mode the intensity is converted with toMm; in any other
        // mode it is shown unconverted with the inch label.
        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
            precipitationText.setText(String.valueOf(precipFormat.format(WeatherUtils.toMm(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.unit_mm)));
        } else {
            precipitationText.setText(precipFormat.format(currently.getPrecipIntensity()) + " " + getContext().getString(R.string.unit_in));
        }
        // mmHg and inHg are converted from the stored pressure. hPa, and any other value including
        // the default mbar, show the same rounded number with a different unit label.
        if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
            pressureText.setText(String.valueOf(Math.round((WeatherUtils.toMmHg(currently.getPressure()))) + " " + getContext().getString(R.string.unit_mmHg)));
        } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
            pressureText.setText(String.valueOf(Math.round((WeatherUtils.toInHg(currently.getPressure()))) + " " + getContext().getString(R.string.unit_inHg)));
        } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
            pressureText.setText(String.valueOf(Math.round(currently.getPressure()) + " " + getContext().getString(R.string.unit_hPa)));
        } else {
            pressureText.setText(String.valueOf(Math.round(currently.getPressure()) + " " + getContext().getString(R.string.unit_mbar)));
        }

        // Both lists are rebuilt last, after today, hourlyData, dailyData, timezone and timeOffset
        // are set, because the adapters and charts read those fields.
        setupHourlyList();

        setupDailyList();

        precipTypeIcon.setImageResource(iconID);
        // The background image follows the current icon, unless isHideBgImage tells the activity
        // to hide it.
        mainActivity.setBackgroundImage(WeatherUtils.getBackgroundImage(currently.getIcon()), isHideBgImage());

        // Removing before adding means that repeated updateUI calls leave one registration of this
        // listener, not one per redraw.
        weatherScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollAfterUpdateListener);
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(scrollAfterUpdateListener);

        // Posted so the check runs after summaryText has been laid out, when an ellipsis can
        // actually be detected.
        summaryText.post(() -> updateChartVisibility());

        // Posted so the jump runs after the new hourly adapter has been attached.
        scheduleHourlyScroll();
    }

    /**
     * Same top-of-scroll rule as updateSwipeOnScroll, registered through the shared listener
     * field.
     */
    private void updateSwipeOnScrollAfterUpdate() {
        if (weatherScroll.getScrollY() == 0) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }
    }

    /**
     * The currently-detail link is shown only when the summary is cut off, so the full text can
     * still be read in the dialog.
     */
    private void updateChartVisibility() {
        if (WeatherUtils.isTextEllipsized(summaryText)) {
            currentlyDetailContainer.setVisibility(View.VISIBLE);
        } else {
            currentlyDetailContainer.setVisibility(View.GONE);
        }
    }

    private void scheduleHourlyScroll() {
        // A Handler created without a Looper binds to the calling thread's looper. Here that is
        // the main thread, since updateUI runs there.
        new Handler().post(() -> scrollHourlyToEnd());
    }

    /**
     * In right-to-left layouts the hourly list jumps to its last item. A missing adapter or any
     * other exception is logged.
     */
    private void scrollHourlyToEnd() {
        if (WeatherUtils.isLayoutRtl(getContext())) {
            try {
                hourlyRecycler.scrollToPosition(hourlyRecycler.getAdapter().getItemCount() - 1);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Chooses the speed unit from the "WIND_SPEED_UNIT" preference, with km/h as the default. Kmh,
     * Ms, Knot and Fts each convert the speed. Any other value shows the raw speed rounded, with
     * the mile label. Nothing happens while currently is null.
     */
    private void updateWindText() {
        if (currently == null) return;
        StringBuilder builderWind = new StringBuilder();
        if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Kmh.toString())) {
            builderWind.append(String.valueOf(Math.round(WeatherUtils.toKmh(currently.getWindSpeed()))));
            builderWind.append(" ");
            builderWind.append(getContext().getString(R.string.distance_km));

        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Ms.toString())) {
            builderWind.append(String.valueOf(Math.round((WeatherUtils.toMs(currently.getWindSpeed())))));
            builderWind.append(" ");
            builderWind.append(getContext().getString(R.string.distance_ms));

        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Knot.toString())) {
            builderWind.append(String.valueOf(Math.round((WeatherUtils.toKnots(currently.getWindSpeed())))));
            builderWind.append(" ");
            builderWind.append(getContext().getString(R.string.distance_knot));

        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Fts.toString())) {
            builderWind.append(String.valueOf(Math.round((WeatherUtils.toFts(currently.getWindSpeed())))));
            builderWind.append(" ");
            builderWind.append(getContext().getString(R.string.distance_fts));

        } else {
            builderWind.append(String.valueOf(Math.round(currently.getWindSpeed())));
            builderWind.append(" ");
            builderWind.append(getContext().getString(R.string.distance_mi));
        }

        rainProbabilityText.setText(builderWind.toString());
    }

    /**
     * Rewrites every temperature text in the new unit using the stored currently and today,
     * without a new request. It then rebuilds both lists so that the adapters and charts pick up
     * the unit.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        if (isFahrenheitTemperature()) {
            feelsLikeText.setText(Math.round(currently.getApparentTemperature()) + "");
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            minTemperatureText.setText(Math.round(today.getTemperatureMin()) + "");
            maxTemperatureText.setText(Math.round(today.getTemperatureMax()) + "");
            temperatureUnitText.setText("F");
            dewPointText.setText(Math.round(currently.getDewPoint()) + "");
        } else {
            dewPointText.setText(Math.round(WeatherUtils.toCelsius(currently.getDewPoint())) + "");
            feelsLikeText.setText(Math.round(WeatherUtils.toCelsius(currently.getApparentTemperature())) + "");
            minTemperatureText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())) + "");
            maxTemperatureText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())) + "");
            temperatureUnitText.setText("C");

            long round = Math.round(WeatherUtils.toCelsius(currently.getTemperature()));

            if ((round < 10) & (Math.round(WeatherUtils.toCelsius(currently.getTemperature())) > 0)) {
                temperatureText.setText(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
            } else {
                temperatureText.setText(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
            }
        }
        setupHourlyList();
        setupDailyList();
    }

    /**
     * Redraws only the precipitation text from the stored currently, with the same mm/inch rule
     * and format as updateUI.
     */
    @Override
    public void onPrecipitationUnitChanged() {
        super.onPrecipitationUnitChanged();
        DecimalFormat precipFormat = new DecimalFormat("#0.######");
        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString())
                .equals(Precipitation.mm.toString())) {
            precipitationText.setText(String.valueOf(precipFormat.format(WeatherUtils.toMm(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.unit_mm)));
        } else {
            precipitationText.setText(precipFormat.format(currently.getPrecipIntensity()) + " " + getContext().getString(R.string.unit_in));
        }
    }

    /**
     * Redraws only the pressure text, with the same unit chain as updateUI.
     */
    @Override
    public void onPressureUnitChanged() {
        super.onPressureUnitChanged();
        if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString())
                .equals(Pressure.mmHg.toString())) {
            pressureText.setText(String.valueOf(Math.round((WeatherUtils.toMmHg(currently.getPressure()))) + " " + getContext().getString(R.string.unit_mmHg)));
        } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
            pressureText.setText(String.valueOf(Math.round((WeatherUtils.toInHg(currently.getPressure()))) + " " + getContext().getString(R.string.unit_inHg)));
        } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
            pressureText.setText(String.valueOf(Math.round(currently.getPressure()) + " " + getContext().getString(R.string.unit_hPa)));
        } else {
            pressureText.setText(String.valueOf(Math.round(currently.getPressure()) + " " + getContext().getString(R.string.unit_mbar)));
        }
    }

    /**
     * Falls back to the bg1 drawable when no current conditions are stored.
     */
    @Override
    public void onBackgroundChanged() {
        super.onBackgroundChanged();

        if (currently != null) {
            mainActivity.setBackgroundImage(WeatherUtils.getBackgroundImage(currently.getIcon()), isHideBgImage());
        } else {
            mainActivity.setBackgroundImage(R.drawable.bg1, isHideBgImage());
        }
    }

    @Override
    public void onWindUnitChanged() {
        super.onWindUnitChanged();
        updateWindText();
    }


    /**
     * Redraws sunrise, sunset, the clock and the hourly list in the new format, but only after the
     * first updateUI has set timezone and weatherEntity.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        if (timezone != null) {
            if (!isTimeFormat12H()) {
                sunriseText.setText(DateHelper.formatWithOffsetAndPattern(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffset, "HH:mm"));
                sunsetText.setText(DateHelper.formatWithOffsetAndPattern(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffset, "HH:mm"));
            } else {
                sunriseText.setText(DateHelper.formatWithOffsetAndPattern(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffset, "hh:mm a"));
                sunsetText.setText(DateHelper.formatWithOffsetAndPattern(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffset, "hh:mm a"));
            }
            showCurrentTime();
            setupHourlyList();
        }
    }


    /**
     * The date text is rebuilt from the current time shifted by timeOffset, not from the
     * observation time that updateUI uses.
     */
    @Override
    public void onDateFormatChanged() {
        super.onDateFormatChanged();

        dateText.setText(DateHelper.formatDateWithDayOfWeek(getContext(), timeOffset));
    }

    /**
     * Only a WEATHER_REQUEST error resets the loader's requesting flag and the refresh state. Any
     * error code other than -101 also resets the background to bg1. A non-empty message is shown
     * as a toast.
     */
    @Override
    public void onRequestError(RequestType type, int error, String message) {
        WeatherUtils.dismissProgressDialog();
        swipeRefresh.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());

        if (type.equals(RequestType.WEATHER_REQUEST)) {
            weatherLoader.setRequesting(false);

            mainActivity.updateRefreshState(true);
            if (error != -101) {
                mainActivity.setBackgroundImage(R.drawable.bg1, isHideBgImage());
            }

            swipeRefresh.setRefreshing(false);

            if (!message.isEmpty()) {
                showToast(message);
            }
        }

        super.onRequestError(type, error, message);
    }

    /**
     * A Volley error resets the background to bg1 and stops the spinner after the base class has
     * handled it.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);

        mainActivity.setBackgroundImage(R.drawable.bg1, isHideBgImage());
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Opens the full daily or hourly screen with the stored lists, timezone, offset and address
     * name, but only when that list is not empty, or opens one of the two detail dialogs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMoreDay:
                if (dailyData.size() != 0) {
                    mainActivity.dailyWeatherFragment = new DailyWeatherFragment();

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", timeOffset);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());

                    mainActivity.dailyWeatherFragment.setArguments(bundle);
                    // The drawer is locked closed while the detail screen is shown on top.
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.addFragment(mainActivity.dailyWeatherFragment, true);
                    break;
                }
                break;
            case R.id.llMoreHour:
                if (hourlyData.size() != 0) {
                    mainActivity.hourlyWeatherFragment = new HourlyWeatherFragment();

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_HOURLY", hourlyData);
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", timeOffset);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());

                    mainActivity.hourlyWeatherFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.addFragment(mainActivity.hourlyWeatherFragment, true);
                    break;
                }
                break;
            case R.id.tv_detail_currently:
                // One dialog helper is created on first use and reused for both detail dialogs.
                if (detailDialog == null) {
                    detailDialog = new WeatherDialogs();
                }

                detailDialog.showCurrentlyDialog(getContext(), currently, timeOffset, today);
                break;
            case R.id.tv_detail_weather_detail:
                if (detailDialog == null) {
                    detailDialog = new WeatherDialogs();
                }

                detailDialog.showWeatherDetailDialog(getContext(), weatherEntity, currently, timeOffset);
                break;


        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Parses the server response off the main thread, saves and broadcasts the result,
     * then draws it on the main thread.
     */
    private class WeatherFetchTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Set in doInBackground and read in onPostExecute. It stays null when parsing fails.
         */
        private WeatherEntity entity = null;
        private String response;

        WeatherFetchTask(String response) {
            this.response = response;
        }

        /**
         * Always returns true. Success is signalled by entity being non-null rather than by the
         * return value.
         */
        protected Boolean doInBackground(String... loc) {
            entity = WeatherUtils.parseWeather(response);

            if (entity != null) {
                // Each parsed entity is stamped with the address name and the current time. That
                // time is what the 15-minute and 30-minute cache checks compare against.
                entity.setAddressFormatted(address.getFormatted_address());
                entity.setUpdatedTime(System.currentTimeMillis());

                if (address != null) {
                    try {
                        // Stored under the same "latitude,longitude" key that CachedWeatherTask
                        // and WeatherLoadTask read. Storage errors are printed but do not stop the
                        // draw.
                        String cacheKey = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
                        ApplicationModules.getInstants().saveWeatherData(getContext(), cacheKey, entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Widgets are refreshed only when parsing produced an entity.
                WeatherUtils.updateAllWidgets(getContext());
            }

            return true;
        }


        protected void onFetchFinished(Boolean status) {
            if (entity != null) {
                updateUI(entity);
            }
            // The spinner and refresh state are cleared even when parsing failed, so the UI is not
            // left waiting.
            swipeRefresh.setRefreshing(false);
            mainActivity.updateRefreshState(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onFetchFinished(aBoolean);
        }
    }

    /**
     * A tap on a day row opens the hourly view for that day, passing the address, timezone,
     * coordinates and the day's start time. Errors are logged and the tap is ignored.
     */
    @Override
    public void onItemClick(View view, int position, boolean isLongClick) {
        switch (view.getId()) {
            case R.id.rl_day_of_week:
                try {
                    if (weatherEntity != null) {
                        //open next screen
                        String addressName = address.getFormatted_address();
                        double latitude = address.getGeometry().getLocation().getLat();
                        double longitude = address.getGeometry().getLocation().getLng();
                        long startTime = weatherEntity.getDaily().getData().get(position).getTime();

                        mainActivity.hourlyLocationFragment = HourlyLocationFragment.newInstance(addressName, timezone, latitude, longitude, startTime);

                        // Auto-refresh is turned on only for the current-location address.
                        if (address.isCurrentAddress) {
                            mainActivity.hourlyLocationFragment.setAutoRefresh(true);
                        }

                        mainActivity.hourlyLocationFragment.setDayData(weatherEntity.getDaily().getData().get(position));
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                        mainActivity.addFragment(mainActivity.hourlyLocationFragment, true);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                break;
        }
    }

    /**
     * A check on an item has no effect on this screen.
     */
    @Override
    public void onItemChecked(View view, boolean checked) {

    }

    /**
     * A touch on an item has no effect on this screen.
     */
    @Override
    public void onItemTouch(View view, int position) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the current clock time shifted by timeOffset. In 24-hour mode it uses "HH:mm" with an
     * empty marker. In 12-hour mode it uses "hh:mm" with the AM/PM marker in hourTypeText.
     */
    @Override
    public void showCurrentTime() {
        try {
            if (!isTimeFormat12H()) {
                hourText.setText(com.weather.today.forecast.devapp.helper.DateHelper.formatNowWithPattern(timeOffset, "HH:mm"));
                hourTypeText.setText("");
            } else {
                hourText.setText(com.weather.today.forecast.devapp.helper.DateHelper.formatNowWithPattern(timeOffset, "hh:mm"));
                hourTypeText.setText(com.weather.today.forecast.devapp.helper.DateHelper.formatNowWithPattern(timeOffset, "a"));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Reads the stored entity for the key off the main thread, then decides on the main thread
     * whether to show it or to request fresh data.
     */
    private class WeatherLoadTask extends AsyncTask<String, Void, WeatherEntity> {
        double longitude, latitude;
        private Context context;
        private String cacheKey;

        public WeatherLoadTask(Context context, String key, double longitude, double latitude) {
            this.context = context;
            this.cacheKey = key;
            this.longitude = longitude;
            this.latitude = latitude;
        }

        protected WeatherEntity loadFromDb(String... loc) {
            return ApplicationModules.getInstants().getWeatherData(context, cacheKey);
        }


        protected void onWeatherLoaded(final WeatherEntity weather) {
            // Stored data counts as fresh for 900,000 ms, which is 15 minutes after its updated
            // time.
            if (weather != null && (System.currentTimeMillis() - weather.getUpdatedTime()) < 900000L) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                // cached data is recent enough to be shown
                if (weatherEntity == null) {
                    updateUI(weather);
                }

                swipeRefresh.setRefreshing(false);
                mainActivity.updateRefreshState(true);

            } else {
                // Stale or missing data triggers a network fetch behind a progress dialog. With no
                // network, the background falls back to bg1 and a toast is shown.
                if (WeatherUtils.isNetworkAvailable(context)) {
                    WeatherUtils.showProgressDialog(context, context.getString(R.string.alert_loading_data));

                    weatherLoader.fetchWeather(latitude, longitude, 0);

                } else {
                    mainActivity.setBackgroundImage(R.drawable.bg1, isHideBgImage());
                    swipeRefresh.setRefreshing(false);

                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                }
            }
        }


        @Override
        protected void onPostExecute(WeatherEntity weather) {
            onWeatherLoaded(weather);
        }

        @Override
        protected WeatherEntity doInBackground(String... strings) {
            return loadFromDb(strings);
        }
    }

    /**
     * The first step of updateAddress. It reads the stored entity for the address and either draws
     * it or hands over to loadWeatherForAddress.
     */
    private class CachedWeatherTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private String key;

        public CachedWeatherTask(Context context, String key) {
            this.context = context;
            this.key = key;
        }

        protected WeatherEntity loadFromDb(String... loc) {
            return ApplicationModules.getInstants()
                    .getWeatherData(getContext(), key);
        }

        protected void onWeatherLoaded(final WeatherEntity weather) {
            if (weather != null) {
                // The background is taken from the stored icon even when the data is stale, so the
                // page does not show a default image while new data loads.
                mainActivity.setBackgroundImage(WeatherUtils.getBackgroundImage(weather.getCurrently().getIcon()), isHideBgImage());
                // Data older than 1,800,000 ms (30 minutes) is reloaded. Because that age also
                // fails WeatherLoadTask's 15-minute check, a network fetch follows when a network
                // is available.
                if ((System.currentTimeMillis() - weather.getUpdatedTime()) > 1800000L) {
                    loadWeatherForAddress();
                } else {
                    updateUI(weather);
                }
            } else {
                // With nothing stored, the same load path runs.
                loadWeatherForAddress();
            }
        }

        @Override
        protected void onPostExecute(WeatherEntity weather) {
            onWeatherLoaded(weather);
        }

        @Override
        protected WeatherEntity doInBackground(String... strings) {
            return loadFromDb(strings);
        }
    }
}
