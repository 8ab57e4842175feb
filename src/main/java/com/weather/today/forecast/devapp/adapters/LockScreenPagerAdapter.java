/*
 * Feeds a two-page ViewPager shown by a lock screen service. Page 0 is the lock page, with a live
 * clock, current conditions, an hourly strip and an unlock bar. Page 1 is a detail page, with
 * current readings, sun times, moon phase and hourly and daily lists. The constructor stores the
 * weather, joins three notifiers and registers a minute-tick receiver that drives updateTime.
 * updateWeatherData swaps the data, and getItemPosition returning POSITION_NONE makes the pager
 * rebuild both pages. Touches and taps go out through actionListener and indicator. The owner must
 * call unregisterTimeTick when done.
 */
package com.weather.today.forecast.devapp.adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.today.forecast.devapp.FeatureFlags;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.helper.AlarmScheduler;
import com.weather.today.forecast.devapp.helper.DateHelper;
import com.weather.today.forecast.devapp.helper.NotificationPermissionChecker;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.models.Precipitation;
import com.weather.today.forecast.devapp.models.weather.Currently;
import com.weather.today.forecast.devapp.models.weather.DataDay;
import com.weather.today.forecast.devapp.models.weather.DataHour;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;
import com.weather.today.forecast.devapp.service.ServiceLockScreen;
import com.weather.today.forecast.devapp.weather.ActivityObservers.TimeFormatNotifier;
import com.weather.today.forecast.devapp.weather.ActivityObservers.TemperatureUnitNotifier;
import com.weather.today.forecast.devapp.weather.ActivityObservers.WeatherDataNotifier;
import com.weather.today.forecast.devapp.weather.listeners.ItemCheckListener;
import com.weather.today.forecast.devapp.weather.listeners.ItemTouchListener;
import com.weather.today.forecast.devapp.weather.callbacks.view.WeatherViewCallback;
import com.weather.today.forecast.devapp.weather.callbacks.theme.ThemeViewCallback;
import com.weather.today.forecast.devapp.weather.callbacks.lifecycle.LifecycleCallback;
import com.weather.today.forecast.devapp.weather.customview.UnlockBar;
import com.weather.today.forecast.devapp.weather.indicator.PageChangeCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressLint("SetTextI18n")
public class LockScreenPagerAdapter extends PagerAdapter implements ItemTouchListener, WeatherViewCallback, ThemeViewCallback, LifecycleCallback {

    public interface Callback {
    }

    // Clock views of the lock page, updated on every time tick
    private TextView timeText;
    /**
     * Both fields stay null until page 0 is bound, and updateTime does nothing while either is
     * null.
     */
    private TextView amPmText;

    /**
     * Offset of the forecast location from UTC, in milliseconds, derived in readOffset. It is
     * passed to the hourly adapters and used for sunrise and sunset text.
     */
    private int utcOffsetMillis = 0;

    // Dependencies
    private Context context;
    private WeatherEntity weather;
    private String address;
    /**
     * Source of the Fahrenheit, 12-hour, notification and lock screen settings, which are read
     * again on every bind and on every clock tick.
     */
    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    private ItemCheckListener actionListener;
    private Callback callback;
    /**
     * Receives content touches, unlock-bar touches and unlock events. Most calls check it for null
     * first.
     */
    private PageChangeCallback indicator;
    private NotificationPermissionChecker permissionChecker;
    private ViewPager viewPager;

    /**
     * ACTION_TIME_TICK is delivered once a minute and only to receivers registered at runtime, so
     * this instance is registered in the constructor rather than declared in a manifest.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    public LockScreenPagerAdapter(Service service, WeatherEntity weather, String address,
                                  ItemCheckListener actionListener,
                                  Callback callback, PageChangeCallback indicator,
                                  NotificationPermissionChecker permissionChecker,
                                  ViewPager viewPager) {
        // The Service is kept as the context for inflation, preferences, receivers and dialogs, so
        // every view here lives outside any activity.
        this.context = service;
        this.weather = weather;
        this.actionListener = actionListener;
        this.callback = callback;
        this.indicator = indicator;
        this.address = address;

        // Register this adapter with the weather observers
        TemperatureUnitNotifier.addListener(this);
        WeatherDataNotifier.addListener(this);
        TimeFormatNotifier.addListener(this);

        this.permissionChecker = permissionChecker;
        this.viewPager = viewPager;

        // Registered on the service context, this receiver stays active until unregisterTimeTick
        // is called.
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        boolean flagEnabled = FeatureFlags.enabled;
        // Runs last, so the offset is ready before the pager asks for any page.
        readOffset(weather);
    }

    /**
     * Turns the weather's offset string, in hours, into milliseconds. For example, "5.5" becomes
     * 5.5 × 60 × 60 × 1000 = 19,800,000. A string that does not parse resets the offset to 0. A
     * null weather leaves the previous value in place.
     */
    private void readOffset(WeatherEntity weather) {
        if (weather != null) {
            try {
                // The product is computed as a float and then cast to int. Fractional hours such
                // as -3.5 work, giving -12,600,000.
                this.utcOffsetMillis = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
                this.utcOffsetMillis = 0;
            }
        }
    }

    /**
     * Must be called by the owner when the lock screen goes away. If the receiver is not
     * registered, the exception from unregisterReceiver is caught and printed, so calling twice
     * does no harm.
     */
    public void unregisterTimeTick() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemTouch(View v, int position) {
        // Stops the ViewPager from taking a horizontal drag as a page change while the user
        // scrolls the hourly list. The hourly adapters get this adapter as their touch listener.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Placeholder returned as is if position is neither 0 nor 1. getCount keeps positions
        // within that range.
        View view = new View(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh holder is made for each page. Each bind method fills only its own half of the
        // fields.
        ViewHolder holder = new ViewHolder();

        switch (position) {
            case 0:
                view = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                assert view != null;
                // Index 0 places the lock page first among the container's children.
                container.addView(view, 0);
                bindLockScreenView(view, holder);
                break;
            case 1:
                view = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                assert view != null;
                // Index 1 assumes page 0 has already been added, as the pager does when it creates
                // pages in order.
                container.addView(view, 1);
                bindHomeView(view, holder);
                break;
        }

        // The inflated view is itself the page key, which is why isViewFromObject compares by
        // identity.
        return view;
    }

    /**
     * Used when new weather arrives. The offset is derived again before notifyDataSetChanged, so
     * the rebuilt pages use the new location's offset.
     */
    public void updateWeatherData(WeatherEntity weather, String address) {
        this.weather = weather;
        this.address = address;
        readOffset(weather);
        // Because getItemPosition returns POSITION_NONE, this call makes the pager destroy and
        // re-instantiate both pages, and the new pages bind the new weather.
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Both pages are rebuilt with the new weather.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // Position 0 is the lock page and position 1 is the detail page.
        return 2;
    }

    /**
     * Binds the detail page only when weather is present. A null weather leaves the inflated
     * layout with its default content. It assumes the daily data has at least one entry, used as
     * today.
     */
    private void bindHomeView(View view, ViewHolder holder) {
        if (weather != null) {
            int resIcon = WeatherUtils.getIconResource(weather.getCurrently().getIcon());
            // The check is case-sensitive and overrides the icon mapped from the condition code
            // whenever the summary mentions Humid.
            if (weather.getCurrently().getSummary().contains("Humid")) {
                resIcon = R.drawable.humidity;
            }

            // Settings are stored as strings, and Boolean.parseBoolean treats a missing or
            // unreadable value as false. With nothing saved, the page shows Celsius and 24-hour
            // time.
            boolean isFahrenheit = Boolean.parseBoolean(
                    preferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12h = Boolean.parseBoolean(
                    preferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            holder.topAdContainer = view.findViewById(R.id.ll_native_adview_lock_top);
            holder.bottomAdContainer = view.findViewById(R.id.ll_native_adview_lock_botton);
            holder.temperatureDetail = view.findViewById(R.id.tv_temperature_lock_details);
            holder.temperatureUnitDetail = view.findViewById(R.id.tv_type_temperature_details);
            holder.maxTemperatureDetail = view.findViewById(R.id.tv_temperature_max_lock_details);
            holder.minTemperatureDetail = view.findViewById(R.id.tv_temperature_min_lock_details);
            holder.windDetail = view.findViewById(R.id.tv_wind_details);
            holder.windSpeedDetail = view.findViewById(R.id.tv_wind_speed_details);
            holder.summaryDetail = view.findViewById(R.id.tv_summary_details);
            holder.precipTypeIcon = view.findViewById(R.id.iv_precip_type_lock_details);
            holder.dayList = view.findViewById(R.id.rv_day_lock_details);
            holder.hourList = view.findViewById(R.id.rv_hour_lock_details);
            holder.nameText = view.findViewById(R.id.tv_name_lock);
            holder.humidityText = view.findViewById(R.id.tvHumidity);
            holder.precipitationText = view.findViewById(R.id.tvPrecipitation);
            holder.apparentTempText = view.findViewById(R.id.tvWillHome);
            holder.sunriseText = view.findViewById(R.id.tvSunrise);
            holder.dewPointText = view.findViewById(R.id.tvDewPoint);
            holder.cloudCoverText = view.findViewById(R.id.tvCloudCover);
            holder.pressureText = view.findViewById(R.id.tvPressure);
            holder.sunsetText = view.findViewById(R.id.tvSunset);
            holder.chanceOfRainText = view.findViewById(R.id.tv_chance_of_rain);
            holder.uvIndexText = view.findViewById(R.id.tv_uv_index);
            holder.moonPhaseText = view.findViewById(R.id.tv_moon_phases);
            holder.moonPhaseIcon = view.findViewById(R.id.iv_moon_phases);
            holder.weatherIcon = view.findViewById(R.id.ivWeatherHome);
            holder.shareButton = view.findViewById(R.id.iv_share_details_lock);
            holder.rateButton = view.findViewById(R.id.iv_rate_details_lock);

            Currently currently = weather.getCurrently();
            ArrayList<DataDay> dayForecasts = weather.getDaily().getData();
            ArrayList<DataHour> hourForecasts = weather.getHourly().getData();
            DataDay today = weather.getDaily().getData().get(0);
            String timeZoneId = weather.getTimezone();

            holder.nameText.setText(address);
            holder.nameText.setSelected(true);

            // Share and rate only report the tapped view to actionListener. Whoever implements the
            // listener decides what they do.
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemChecked(v, true);
                }
            });

            holder.rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemChecked(v, true);
                }
            });

            // Ratios from 0 to 1 become whole percents. For example, a cloud cover of 0.43 rounds
            // to 43 and shows as "43 %". Humidity below works the same way.
            holder.cloudCoverText.setText(String.valueOf(Math.round(currently.getCloudCover() * 100)) + " %");
            holder.precipTypeIcon.setImageResource(resIcon);
            holder.weatherIcon.setImageResource(resIcon);
            holder.humidityText.setText(String.valueOf(Math.round(currently.getHumidity() * 100)) + " %");
            holder.pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_mbar));
            // Temperatures are run through toCelsius only when the Fahrenheit setting is off, so
            // stored readings are treated as Fahrenheit.
            holder.dewPointText.setText(String.valueOf(Math.round(isFahrenheit ? currently.getDewPoint() : WeatherUtils.toCelsius(currently.getDewPoint()))));
            holder.summaryDetail.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
            holder.windDetail.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), context));
            holder.uvIndexText.setText(WeatherUtils.formatUvIndex(context, currently.getUvIndex()));
            // The moon phase is stored as a string and parsed to a double for both the label and
            // the icon.
            holder.moonPhaseText.setText(WeatherUtils.getMoonPhase(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase()), context));
            holder.moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));

            // Builds the chance-of-rain text. With a precipitation type and a probability of
            // "0.5", it gives "(Rain) 50%". With no type, the leading space is trimmed and the
            // result is "50%". A null probability counts as "0". An unparsable one appends " 0",
            // giving "0%".
            StringBuilder sb = new StringBuilder();
            if (!WeatherUtils.isPrecipTypeEmpty(context, currently.getPrecipType())) {
                sb.append("(");
                sb.append(WeatherUtils.getPrecipTypeLabel(context, currently.getPrecipType()));
                sb.append(")");
            }
            try {
                sb.append(" ");
                sb.append(
                        (int) (Float.parseFloat(
                                currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability())
                                * 100F));
            } catch (NumberFormatException ignored) {
                sb.append(" 0");
            }
            sb.append("%");
            holder.chanceOfRainText.setText(sb.toString().trim());

            if (!is12h) {
                // Sunrise and sunset are in seconds, so they are multiplied by 1000L into
                // milliseconds, and the location offset is applied. The 12-hour branch below adds
                // the AM/PM marker.
                holder.sunriseText.setText(DateHelper.formatWithOffsetAndPattern(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, utcOffsetMillis, "HH:mm"));
                holder.sunsetText.setText(DateHelper.formatWithOffsetAndPattern(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, utcOffsetMillis, "HH:mm"));
            } else {
                holder.sunriseText.setText(DateHelper.formatWithOffsetAndPattern(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, utcOffsetMillis, "hh:mm a"));
                holder.sunsetText.setText(DateHelper.formatWithOffsetAndPattern(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, utcOffsetMillis, "hh:mm a"));
            }

            // Keeps up to six decimals and drops trailing zeros. For example, 2.0 shows as "2" and
            // 0.1234567 shows as "0.123457".
            DecimalFormat df = new DecimalFormat("#0.######");
            holder.windSpeedDetail.setText(WeatherUtils.formatWindSpeed(context, currently.getWindSpeed()));

            // The mm setting is the default. In that case the intensity is converted with toMm.
            // Otherwise the raw intensity is shown with the inch unit, so stored values are
            // treated as inches.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString())
                    .equals(Precipitation.mm.toString())) {
                holder.precipitationText.setText(String.valueOf(
                        df.format(WeatherUtils.toMm(
                                currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                holder.precipitationText.setText(df.format(currently.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }

            // In Fahrenheit the raw values are rounded. The "f" and "c" strings set the unit label
            // beside the main temperature.
            if (isFahrenheit) {
                holder.apparentTempText.setText(Math.round(currently.getApparentTemperature()) + "");
                holder.temperatureUnitDetail.setText("f");
                holder.temperatureDetail.setText(Math.round(currently.getTemperature()) + "");
                holder.minTemperatureDetail.setText(Math.round(today.getTemperatureMin())+ "");
                holder.maxTemperatureDetail.setText(Math.round(today.getTemperatureMax()) + "");
            } else {
                holder.apparentTempText.setText(Math.round(WeatherUtils.toCelsius(currently.getApparentTemperature())) + "");
                // The non-short-circuit & computes both comparisons. Both branches below write the
                // same text.
                boolean isSingleDigitPlus = Math.round(WeatherUtils.toCelsius(currently.getTemperature())) < 10 &
                        Math.round(WeatherUtils.toCelsius(currently.getTemperature())) > 0;
                holder.temperatureUnitDetail.setText("c");
                if (isSingleDigitPlus) {
                    holder.temperatureDetail.setText(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
                } else {
                    holder.temperatureDetail.setText(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
                }
                holder.minTemperatureDetail.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMin()))+ "");
                holder.maxTemperatureDetail.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())) + "");
            }

            // Passing this adapter as the touch listener is what lets the hourly list call
            // onItemTouch().
            HourlyForecastAdapter hourAdapter =
                    new HourlyForecastAdapter(
                            context,
                            hourForecasts,
                            utcOffsetMillis,
                            isFahrenheit,
                            is12h,
                            null,
                            this);
            // Horizontal list of hourly forecasts. Its adapter gets the millisecond offset, while
            // the daily adapter below gets the timezone id.
            RecyclerView.LayoutManager hourLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            holder.hourList.setLayoutManager(hourLayoutManager);
            holder.hourList.setItemAnimator(new DefaultItemAnimator());
            holder.hourList.setAdapter(hourAdapter);
            hourAdapter.refresh();

            DayForecastAdapter dayAdapter =
                    new DayForecastAdapter(
                            context,
                            dayForecasts,
                            timeZoneId,
                            isFahrenheit,
                            null,
                            null);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            holder.dayList.setLayoutManager(layoutManager);
            holder.dayList.setItemAnimator(new DefaultItemAnimator());
            // Nested scrolling is turned off so that the page's own scrolling container moves the
            // daily list along with it.
            holder.dayList.setNestedScrollingEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setMinimumHeight takes pixels.
                holder.dayList.setMinimumHeight(600);
            }
            holder.dayList.setAdapter(dayAdapter);
            dayAdapter.refresh();
            // Replaces the list's touch handling with onRecyclerTouch, which forwards every event
            // back to the list after notifying indicator.
            holder.hourList.setOnTouchListener((v1, event) -> onRecyclerTouch(holder, v1, event));
        }
    }

    /**
     * Tells indicator that the content was touched, then returns whatever the list's own
     * onTouchEvent returns. The list still scrolls, and the listener's return value marks the
     * event as handled.
     */
    private boolean onRecyclerTouch(ViewHolder holder, View v, MotionEvent event) {
        if (indicator != null) {
            indicator.onContentTouch();
        }
        return holder.hourList.onTouchEvent(event);
    }

    /**
     * The whole bind is inside a try block that ignores every exception. If any step fails, the
     * rest of the page is left unbound with no log. Listeners are attached even when weather is
     * null, so the page can still unlock and open settings.
     */
    private void bindLockScreenView(View view, ViewHolder holder) {
        try {
            boolean isFahrenheit = Boolean.parseBoolean(
                    preferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12h = Boolean.parseBoolean(
                    preferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            holder.summaryText = view.findViewById(R.id.tv_summary_lock);
            holder.temperatureUnitText = view.findViewById(R.id.tv_type_temperate_lock);
            holder.hourText = view.findViewById(R.id.tv_time_hour_lock);
            holder.amPmText = view.findViewById(R.id.tv_type_time_lock_home);
            holder.dayText = view.findViewById(R.id.tv_time_day_lock);
            holder.temperatureText = view.findViewById(R.id.tv_temperature_lock);
            holder.maxTemperatureText = view.findViewById(R.id.tv_temperature_max_lock);
            holder.minTemperatureText = view.findViewById(R.id.tv_temperature_min_lock);
            holder.windSpeedText = view.findViewById(R.id.tv_wind_speed);
            holder.thumbnailIcon = view.findViewById(R.id.iv_thumbnail_weather);
            holder.hourWeatherList = view.findViewById(R.id.rv_hour_weather);
            holder.settingButton = view.findViewById(R.id.iv_setting_lock);
            holder.cameraButton = view.findViewById(R.id.iv_camera_lock);
            holder.addressText = view.findViewById(R.id.tv_address_lock);
            holder.unlockBar = view.findViewById(R.id.iv_unlock);

            // Keeps the clock views in adapter fields so that each minute tick can reach them
            // through updateTime. A second bind of page 0 replaces the earlier references.
            timeText = holder.hourText;
            amPmText = holder.amPmText;

            // Resets the bar each time the page is built, so a rebuilt page starts from its
            // initial state.
            holder.unlockBar.reset();
            // Unlock button
            holder.unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                @Override
                public void onUnlock() {
                    if (indicator != null) {
                        indicator.onUnlock();
                    }
                }
            });

            // Unlock button
            holder.unlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    indicator.onUnlockTouch();
                    // Returning false leaves the event to UnlockBar, so its own dragging keeps
                    // working after indicator has been told.
                    return false;
                }
            });

            holder.settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemChecked(v, true);
                    // The tap is reported before the dialog opens, with true as the checked flag.
                    // onDialogDone later reports false.
                    showSettingsDialog(holder, v);
                }
            });

            holder.cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemChecked(v, true);
                }
            });

            if (weather != null) {
                Currently currently = weather.getCurrently();
                DataDay today = weather.getDaily().getData().get(0);
                int resWeatherIcon = WeatherUtils.getIconResource(currently.getIcon());
                if (currently.getSummary().contains("Humid")) {
                    resWeatherIcon = R.drawable.humidity;
                }
                // Done on each bind that has weather.
                holder.unlockBar.setContentDescription("Gif");
                holder.addressText.setText(address);
                holder.dayText.setText(DateHelper.formatCurrentDateLocalized(context));
                holder.summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
                holder.thumbnailIcon.setImageResource(resWeatherIcon);
                // Fills the clock right away so the lock page does not wait up to a minute for the
                // first tick.
                updateTime();
                holder.windSpeedText.setText(WeatherUtils.formatWindSpeed(context, currently.getWindSpeed()));

                if (isFahrenheit) {
                    holder.temperatureText.setText(Math.round(currently.getTemperature()) + "");
                    holder.minTemperatureText.setText(String.valueOf(Math.round(today.getTemperatureMin())));
                    holder.maxTemperatureText.setText(String.valueOf(Math.round(today.getTemperatureMax())));
                    holder.temperatureUnitText.setText("f");
                } else {
                    holder.temperatureUnitText.setText("c");
                    boolean isSingleDigitPlus = Math.round(WeatherUtils.toCelsius(currently.getTemperature())) < 10 &
                            Math.round(WeatherUtils.toCelsius(currently.getTemperature())) > 0;
                    if (isSingleDigitPlus) {
                        holder.temperatureText.setText(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
                    } else {
                        holder.temperatureText.setText(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
                    }
                    holder.minTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(today.getTemperatureMin()))));
                    holder.maxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(today.getTemperatureMax()))));
                }

                // Same hourly adapter setup as the detail page, but this list does not get the
                // onRecyclerTouch listener.
                ArrayList<DataHour> hourForecasts = weather.getHourly().getData();
                HourlyForecastAdapter hourAdapter = new HourlyForecastAdapter(context, hourForecasts, utcOffsetMillis, isFahrenheit, is12h, null, this);
                RecyclerView.LayoutManager hourLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                holder.hourWeatherList.setLayoutManager(hourLayoutManager);
                holder.hourWeatherList.setItemAnimator(new DefaultItemAnimator());
                holder.hourWeatherList.setAdapter(hourAdapter);
                hourAdapter.refresh();
            }
        } catch (Exception ignored) {}
    }

    // =========================================================================
    // DIALOG
    // =========================================================================

    private void showSettingsDialog(final ViewHolder holder, View view) {
        // The dialog is built once per holder and reused. Its window settings and content view are
        // set only on the first open, while the toggle states are refreshed on every open.
        if (holder.settingsDialog == null) {
            holder.settingsDialog = new Dialog(context);
            holder.settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final View dialogView = inflater.inflate(R.layout.dialog_rename, null);
            // requestFeature must run before setContentView, which is why it comes first here.
            holder.settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // The context is a Service with no activity window, so the dialog needs a window type
            // that is not tied to an activity; from Android O only TYPE_APPLICATION_OVERLAY is allowed.
            holder.settingsDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            holder.settingsDialog.setContentView(dialogView);
            holder.settingsDialog.setCancelable(true);
            // The arguments 90 and -1 are passed through to setDialogWidth as they stand.
            WeatherUtils.setDialogWidth(context, dialogView, 90, -1);
        }

        final ToggleButton tgLockScreen = holder.settingsDialog.findViewById(R.id.tg_lock_screen_menu);
        final ToggleButton tgNotification = holder.settingsDialog.findViewById(R.id.tg_notifi_screen_menu);
        final TextView tvDone = holder.settingsDialog.findViewById(R.id.tvDoneLock);
        // The notification toggle reads a string setting and the lock screen toggle reads a
        // boolean one. The same two keys are written back in the same forms by onDialogDone.
        tgNotification.setChecked(Boolean.parseBoolean(preferenceHelper.getStringKey("KEY_NOTIFICATION", context)));
        tgLockScreen.setChecked(preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));

        // When notifications are disabled at the system level, the toggle still shows the saved
        // state but cannot be clicked.
        if (permissionChecker.areNotificationsEnabled()) {
            tgNotification.setClickable(true);
        } else {
            tgNotification.setClickable(false);
        }

        tvDone.setOnClickListener(v1 -> {
            onDialogDone(holder, tgNotification, tgLockScreen, v1);
        });
        holder.settingsDialog.show();
    }

    /**
     * Order matters here. The tap is reported, the dialog is dismissed and the unlock broadcast
     * goes out before any setting is written. A disabled-notification state writes nothing and
     * shows a toast. A checked lock screen toggle changes nothing.
     */
    private void onDialogDone(ViewHolder holder, ToggleButton tgNotification, ToggleButton tgLockScreen, View v1) {
        actionListener.onItemChecked(v1, false);
        holder.settingsDialog.dismiss();
        sendUnlockBroadcast();
        if (permissionChecker.areNotificationsEnabled()) {
            if (tgNotification.isChecked()) {
                // Turning notifications on schedules the daily alarms before saving "true".
                // Turning them off cancels the alarms before saving "false", so the alarms and the
                // saved flag change together.
                AlarmScheduler.scheduleDailyAlarms(context);
                preferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", context);
            } else {
                AlarmScheduler.cancelDailyAlarms(context);
                preferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", context);
            }
        } else {
            Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
        // Turning the lock screen off saves false, stops the service that hosts this pager and
        // then tells indicator to unlock.
        if (!tgLockScreen.isChecked()) {
            preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
            stopLockScreenService();
            indicator.onUnlock();
        }
    }

    private void stopLockScreenService() {
        context.stopService(new Intent(context, ServiceLockScreen.class));
    }

    private void sendUnlockBroadcast() {
        // Implicit broadcast with this action string. Any receiver registered for it is notified
        // when the settings dialog closes.
        context.sendBroadcast(new Intent("com.weather.today.forecast.devapp.unlock"));
    }

    /**
     * Holds references to the views of both lock screen pages.
     */
    private class ViewHolder {
        /**
         * Belongs to the holder of page 0. It is null until the settings button is first tapped.
         */
        private Dialog settingsDialog;

        // Detail layout views
        TextView pressureText;
        TextView chanceOfRainText;
        TextView dewPointText;
        TextView cloudCoverText;
        RecyclerView hourList;
        RecyclerView dayList;
        TextView temperatureDetail;
        TextView temperatureUnitDetail;
        TextView maxTemperatureDetail;
        TextView minTemperatureDetail;
        TextView windDetail;
        TextView windSpeedDetail;
        TextView summaryDetail;
        ImageView precipTypeIcon;
        TextView nameText;
        TextView humidityText;
        TextView precipitationText;
        TextView apparentTempText;
        TextView sunriseText;
        TextView sunsetText;
        TextView uvIndexText;
        TextView moonPhaseText;
        ImageView moonPhaseIcon;
        ImageView weatherIcon;
        ImageView shareButton;
        ImageView rateButton;
        LinearLayout bottomAdContainer;
        LinearLayout topAdContainer;

        // Main layout views
        TextView hourText;
        TextView amPmText;
        ImageView cameraButton;
        ImageView settingButton;
        TextView summaryText;
        TextView dayText;
        TextView temperatureText;
        TextView maxTemperatureText;
        TextView minTemperatureText;
        TextView windSpeedText;
        ImageView thumbnailIcon;
        RecyclerView hourWeatherList;
        TextView temperatureUnitText;
        TextView addressText;
        UnlockBar unlockBar;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        // The object is the page view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
        // Unregister from the weather observers
        TemperatureUnitNotifier.removeListener(this);
        WeatherDataNotifier.removeListener(this);
        TimeFormatNotifier.removeListener(this);
    }

    /**
     * The LifecycleCallback hooks do nothing. Clock updates depend only on the tick receiver.
     */
    @Override public void onResume() {}
    @Override public void onPause() {}
    @Override public void onStart() {}
    @Override public void onStop() {}

    /**
     * Runs on each minute tick and on page 0's bind. It reads the 12-hour setting each time, so a
     * change shows up on the next tick.
     */
    public void updateTime() {
        if (timeText != null && amPmText != null) {
            try {
                boolean is12h = Boolean.parseBoolean(
                        preferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
                if (!is12h) {
                    // At 14:05 this shows "14:05" and clears the marker. The 12-hour branch shows
                    // "02:05" with the marker from pattern "a", such as "PM". The device clock is
                    // formatted without utcOffsetMillis.
                    timeText.setText(UtilsLib.getDateTime(Long.valueOf(System.currentTimeMillis()), "HH:mm"));
                    amPmText.setText("");
                } else {
                    String strTime = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                    String strTypeTime = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                    timeText.setText(strTime);
                    amPmText.setText(strTypeTime);
                }
            } catch (Exception e) {
                // A formatting failure is logged and leaves the previous text on screen.
                DebugLog.loge(e);
            }
        }
    }
}
