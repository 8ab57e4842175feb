/*
 * Renders a 4x3 transparent home-screen weather widget for one widget id. updateAppWidget finds
 * the widget's address and picks a layout by available height. With no address it pushes a
 * placeholder; otherwise it starts WeatherLoadTask, which fetches weather on a background thread
 * and hands the result to bindWeatherData on the main thread. bindWeatherData fills the same
 * RemoteViews, may request a refresh when data is missing or stale, wires the click intents and
 * commits everything in one update. The inherited navigator, temperatureUnit and timeFormat fields
 * are shared by all these steps.
 */
package com.weather.today.forecast.devapp.widgets.transparent;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.activities.SettingActivity;
import com.weather.today.forecast.devapp.helper.DateHelper;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;
import com.weather.today.forecast.devapp.widgets.WidgetDataManager;
import com.weather.today.forecast.devapp.widgets.WidgetStore;
import com.weather.today.forecast.devapp.widgets.base.BaseWidgetProvider;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Subclass hooks supply the provider class, layout, daily list service and row count; the rest is
 * the update pipeline.
 */
public class WidgetTransparentProvider_4x3 extends BaseWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_4x3.class;
    }

    /**
     * The height checks run in this order, so a height that passes several checks gets the first
     * matching layout, and the default layout is used only when all three fail.
     */
    public int getLayoutId(Context context) {
        int layoutId;
        if (isHeightForLargeLayout(context)) {
            layoutId = R.layout.view_widget_transparent_4x3_note8;
        } else if (isHeightForSmallLayout(context)) {
            layoutId = R.layout.view_widget_transparent_4x3_s8;
        } else if (isHeightSufficientForRows(context)) {
            layoutId = R.layout.view_widget_transparent_4x3_hl;
        } else {
            layoutId = R.layout.view_widget_transparent_4x3;
        }
        return layoutId;
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        // Created lazily here because the background task calls navigator.fetchWeather and needs
        // it non-null before it runs.
        if (navigator == null) {
            navigator = new WidgetDataManager();
        }
        int position =
                WidgetStore.loadWidgetPosition(context, appWidgetId);
        // The saved position and the widget id together decide which address this widget shows; a
        // null result means nothing is available to show.
        Address address =
                navigator.resolveAddress(context, position, appWidgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(),
                getLayoutId(context));
        // Only an initial value: bindWeatherData rewrites tv_widget_day in both its branches, and
        // a null address discards these views entirely.
        views.setTextViewText(R.id.tv_widget_day,
                formatDateLine(context, formatDateLine(context,
                        TimeZone.getDefault().getID())));

        // The placeholder is built from a different layout, so the views prepared above are never
        // committed in this case and no fetch starts.
        if (address == null) {
            RemoteViews fallback = buildPlaceholderViews(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, fallback);
            return;
        }

        // The key derived from latitude and longitude is used both to look up stored weather and
        // to check WidgetStore.requestedAddressIds for a pending request.
        String locationKey = WeatherUtils.getAddressId(
                address.getGeometry().getLocation().getLat(),
                address.getGeometry().getLocation().getLng()
        );
        // The string argument is ignored by doInBackground; the views passed in are the ones
        // bindWeatherData later fills and commits.
        new WeatherLoadTask(context, appWidgetManager, appWidgetId, views, address, locationKey).execute("");
    }

    private void bindWeatherData(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                 RemoteViews views, Address address, String locationKey,
                                 WeatherEntity weatherEntity) {
        views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());

        // Set only when this call itself sends the first load request, so the spinner shows even
        // before WidgetStore reports a refresh in progress.
        boolean triggeredAutoRefresh = false;

        if (weatherEntity != null) {
            int timeOffsets = 0;
            try {
                // The offset string is in hours and is converted to milliseconds, so "5.5" becomes
                // 5.5 × 3,600,000 = 19,800,000. The branches below then replace it with a live
                // zone offset. If parsing throws, the zone branches are skipped and the clock
                // shows UTC (offset 0).
                timeOffsets = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                // The user's current location follows the device zone; other addresses use the
                // zone named in the weather data. In both cases the DST savings are added when DST
                // is active now: for example, UTC+1 in summer gives 3,600,000 + 3,600,000 =
                // 7,200,000.
                if (address.isCurrentAddress) {
                    int rawOffset = TimeZone.getDefault().getRawOffset();
                    if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                        rawOffset += TimeZone.getDefault().getDSTSavings();
                    }
                    // Whenever this line is reached, the net effect is that timeOffsets equals
                    // rawOffset.
                    if (timeOffsets != rawOffset) {
                        timeOffsets = rawOffset;
                    }
                } else {
                    TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                    int rawOffset = timeZone.getRawOffset();
                    if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                        rawOffset += timeZone.getDSTSavings();
                    }
                    if (timeOffsets != rawOffset) {
                        timeOffsets = rawOffset;
                    }
                }
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
            views.setTextViewText(R.id.tv_widget_day,
                    formatDateLine(context, weatherEntity.getTimezone()));
            views.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context));
            // Humidity is a 0–1 fraction, so 0.63 becomes "63%".
            String humidity = String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%";
            views.setTextViewText(R.id.tv_humidity, humidity);
            views.setTextViewText(R.id.tv_uv_index,
                    WeatherUtils.formatUvIndex(context, weatherEntity.getCurrently().getUvIndex()));
            views.setImageViewResource(R.id.iv_summary,
                    getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
            // Reads the first daily entry, so the daily list must be non-empty and its moon phase
            // a numeric string, or this throws outside the try block.
            views.setImageViewResource(R.id.iv_moon_phases,
                    WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
            // temperature
            if (temperatureUnit.equals("C")) {
                views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
            } else {
                // The non-Celsius branch shows the stored value as is; the second Math.round only
                // widens the type.
                views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
            }
            // Clock values come from timeOffsets, so they show the time at the address, not on the
            // device. In 24h mode the AM/PM field is blanked.
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_time, DateHelper.formatNowWithPattern(timeOffsets, "hh:mm"));
                views.setTextViewText(R.id.tv_time_type, DateHelper.formatNowWithPattern(timeOffsets, "a"));
            } else {
                views.setTextViewText(R.id.tv_time, DateHelper.formatNowWithPattern(timeOffsets, "HH:mm"));
                views.setTextViewText(R.id.tv_time_type, "");
            }
            // build chance rain
            StringBuilder sbRainProbability = new StringBuilder();
            if (!WeatherUtils.isPrecipTypeEmpty(context, weatherEntity.getCurrently().getPrecipType())) {
                sbRainProbability.append("(").append(WeatherUtils.getPrecipTypeLabel(context, weatherEntity.getCurrently().getPrecipType())).append(")");
            }
            try {
                sbRainProbability.append(" ").append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
            } catch (NumberFormatException ex) {
                sbRainProbability.append(" ").append(0);
            }
            sbRainProbability.append("%");
            views.setTextViewText(R.id.tv_rain_probability, sbRainProbability.toString()); // % rain probability
            // wind speed
            views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

            // Data at least 1,800,000 ms (30 minutes) old triggers a background refresh when
            // online. The current data still stays on screen, and the flag is not set here.
            if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 30 * 60 * 1000) {
                if (UtilsLib.isNetworkConnect(context)) {
                    sendRefreshIntent(context, address, null);
                }
            }
            // List adapters and their data-changed notice are bound only when weather data exists.
            setRemoteAdapters(context, views, appWidgetId);

            WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
        } else {
            // in case we don't have weather data -> try to load weather data
            if (!WidgetStore.requestedAddressIds.contains(locationKey)) {
                if (UtilsLib.isNetworkConnect(context)) {
                    sendRefreshIntent(context, address, null);
                    triggeredAutoRefresh = true;
                }
            }
            // Without weather data there is no zone offset, so date and time come from the device
            // clock.
            views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
            views.setTextViewText(R.id.tv_summary, "--");
            views.setTextViewText(R.id.tv_temp, "--");
            views.setTextViewText(R.id.tv_temp_max, "--");
            views.setTextViewText(R.id.tv_temp_min, "--");
            views.setTextViewText(R.id.tv_wind, "--");
            views.setTextViewText(R.id.tv_rain_probability, "--");
            views.setTextViewText(R.id.tv_humidity, "--");
            views.setTextViewText(R.id.tv_uv_index, "--");
            views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            } else {
                views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                views.setTextViewText(R.id.tv_time_type, "");
            }
        }


        PendingIntent widgetRefresh = getActionIntent(context, appWidgetId, "com.weather.today.forecast.devappWIDGET_REFRESH");
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, widgetRefresh);
        PendingIntent hourlyNext = getActionIntent(context, appWidgetId, "com.weather.today.forecast.devapp.WIDGET_HOURLY_NEXT");
        PendingIntent dailyNext = getActionIntent(context, appWidgetId, "com.weather.today.forecast.devapp.WIDGET_DAILY_NEXT");
        // Templates for clicks on items in the hourly and daily lists; each list item supplies its
        // own fill-in intent.
        views.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyNext);
        views.setPendingIntentTemplate(R.id.widget_daily_list, dailyNext);

        PendingIntent fakeIntent = getActionIntent(context, 11, "fake");
        views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, fakeIntent);
        // Exactly one of the refresh icon and its animated counterpart is visible at a time.
        if (WidgetStore.isWidgetRefreshing(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        // Must come after the check above, or a first load request sent in this call would be
        // hidden by the not-yet-refreshing state.
        if (triggeredAutoRefresh) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }

        // open settings view when click on widget layout
        Intent settingIntent = new Intent(context, SettingActivity.class);
        // Because the action is the widget id, each widget gets its own PendingIntent. Intents
        // that differ only in extras would otherwise share one under request code 0, and
        // FLAG_UPDATE_CURRENT would overwrite the address of one widget with another's.
        settingIntent.setAction(String.valueOf(appWidgetId));
        settingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        views.setOnClickPendingIntent(R.id.rl_widget,
                PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // The only commit on this path; all text, visibility and click settings above reach the
        // widget together.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    // shown when no address is available for the widget
    public RemoteViews buildPlaceholderViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
        views.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        views.setTextViewText(R.id.tv_summary, "--");
        views.setTextViewText(R.id.tv_temp, "--");
        views.setTextViewText(R.id.tv_temp_max, "--");
        views.setTextViewText(R.id.tv_temp_min, "--");
        views.setTextViewText(R.id.tv_wind, "--");
        views.setTextViewText(R.id.tv_rain_probability, "--");
        views.setTextViewText(R.id.tv_humidity, "--");
        views.setTextViewText(R.id.tv_uv_index, "--");
        views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_time_type, "");
        }
        Intent settingIntent = new Intent(context, SettingActivity.class);
        settingIntent.setAction(String.valueOf(appWidgetId));
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Unlike the main view's settings intent, CLEAR_TASK is not set here.
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.rl_widget,
                PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }

    @Override
    protected Class getDailyServiceClass() {
        // Service class backing the daily list for this widget family.
        return WidgetTransparentDailyService.class;
    }

    @Override
    public int getRowCount() {
        // Fixed at three for this widget size.
        return 3;
    }

    /**
     * A non-static inner class, so it reaches the provider's navigator and bindWeatherData. It
     * keeps the Context and RemoteViews alive until the fetch completes.
     */
    private class WeatherLoadTask extends AsyncTask<String , Void, WeatherEntity> {

        private Context context;
        private AppWidgetManager appWidgetManager;
        private int appWidgetId;
        private RemoteViews views;
        private Address address;
        private String locationKey;


        public WeatherLoadTask(Context context,
                               AppWidgetManager appWidgetManager,
                               int appWidgetId,
                               RemoteViews views,
                               Address address,
                               String locationKey) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
            this.views = views;
            this.address = address;
            this.locationKey = locationKey;
        }

        @Override
        protected WeatherEntity doInBackground(String ... strings) {
            // Runs off the main thread. A null result sends bindWeatherData into its no-data
            // branch.
            return navigator.fetchWeather(context, locationKey);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            // onPostExecute runs on the main thread, so the widget is updated there after the
            // fetch.
            bindWeatherData(context, appWidgetManager, appWidgetId, views, address,
                    locationKey, weatherEntity);
        }
    }
}
