/*
 * Draws a 5x4 weather widget: current conditions, today's high and low, the local time, and the
 * intents for refresh, list paging and settings. updateAppWidget resolves the widget's address.
 * With none it pushes placeholder views at once; otherwise it starts LoadWeatherTask, which
 * fetches weather off the main thread and passes the result to populateViews on the main thread.
 * populateViews fills the views from the data or with dashes, requests a refresh when data is
 * missing or older than 30 minutes, wires the click intents and pushes the result to
 * AppWidgetManager. The inherited navigator, temperatureUnit and timeFormat fields are read
 * throughout.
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

public class WidgetTransparentProvider_5x4 extends BaseWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_5x4.class;
    }


    /**
     * Picks the layout by height checks in a fixed order. The large check wins over the small one,
     * which wins over the row check; when none holds, the plain 5x4 layout is used.
     */
    public int getLayoutId(Context context) {

        return (isHeightForLargeLayout(context) ? R.layout.view_widget_transparent_5x4_note8 :
                (isHeightForSmallLayout(context) ? R.layout.view_widget_transparent_5x4_s8 :
                        (isHeightSufficientForRows(context) ? R.layout.view_widget_transparent_5x4_hl : R.layout.view_widget_transparent_5x4)));
    }

    @Override
    public void updateAppWidget(final Context context, AppWidgetManager appWidgetManager, int widgetId) {

        // Created lazily here, before LoadWeatherTask also relies on it.
        if (navigator == null) {
            navigator = new WidgetDataManager();
        }

        int position = WidgetStore.loadWidgetPosition(context, widgetId);

        Address address = navigator.resolveAddress(context, position, widgetId);

        // Built before the fetch and handed to the task, which fills and pushes it once weather
        // arrives.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        // Without an address there is nothing to fetch, so the placeholder is pushed right away
        // and no task starts.
        if (address == null) {

            appWidgetManager.updateAppWidget(widgetId, buildPlaceholderViews(context,widgetId));
            return;

        }

        // This id, derived from latitude and longitude, keys both the weather fetch and the
        // requestedAddressIds check in populateViews.
        final String addressId = WeatherUtils.getAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
        // The string argument is ignored by doInBackground.
        new LoadWeatherTask(context, appWidgetManager, widgetId, views, address, addressId).execute("");


    }

    private void populateViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address address, String addressId, WeatherEntity weatherData) {

        views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
        // Starts with the device time zone; this is overwritten with the weather's own zone when
        // data is present.
        views.setTextViewText(R.id.tv_widget_day, formatDateLine(context, TimeZone.getDefault().getID()));

        boolean shouldRefresh;

        if (weatherData != null) {

            int offset = 0;

            try {
                // The feed's offset is in hours: -5 becomes -5 * 60 * 60 * 1000 = -18000000 ms.
                // The zone lookups below then replace it, so this value survives only if a later
                // step throws.
                offset = (int) (Float.parseFloat(weatherData.getOffset()) * 60 * 60 * 1000);
                // The device's current address takes its offset from the device zone, and other
                // addresses from the zone named in the weather data. The comparison below always
                // leaves offset equal to the zone value; a zone at -5 h in daylight time gives
                // -18000000 + 3600000 = -14400000 ms.
                if (address.isCurrentAddress) {
                    TimeZone tz = TimeZone.getDefault();
                    int zoneOffset = tz.getRawOffset();
                    // If in Daylight Savings Time, add the offset
                    if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                        zoneOffset += tz.getDSTSavings();
                    }
                    if (offset != zoneOffset) {
                        offset = zoneOffset;
                    }

                } else {
                    TimeZone tz = TimeZone.getTimeZone(weatherData.getTimezone());
                    int zoneOffset = tz.getRawOffset();
                    // If in Daylight Savings Time, add the offset
                    if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                        zoneOffset += tz.getDSTSavings();
                    }
                    if (offset != zoneOffset) {
                        offset = zoneOffset;
                    }
                }

            } catch (Exception ex) {
                // An unparsable offset string lands here with offset still 0.
                DebugLog.loge(ex);
            }


            views.setTextViewText(R.id.tv_widget_day, formatDateLine(context, weatherData.getTimezone()));

            views.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(weatherData.getCurrently().getSummary(), context));
            // Humidity arrives as a fraction: 0.63 * 100 rounds to 63, shown as 63%.
            views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherData.getCurrently().getHumidity() * 100.0)) + "%");
            views.setTextViewText(R.id.tv_uv_index, WeatherUtils.formatUvIndex(context, weatherData.getCurrently().getUvIndex()));
            views.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherData.getCurrently().getSummary(), weatherData.getCurrently().getIcon()));
            // Day 0 of the daily list supplies the moon phase, which is parsed from a string, and
            // the high and low.
            views.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherData.getDaily().getData().get(0).getMoonPhase())));
            if (temperatureUnit.equals("C")) {
                // Each temperature is rounded once before WeatherUtils.toCelsius and again after,
                // so the C value starts from whole degrees of the stored value.
                views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(weatherData.getCurrently().getTemperature())))));
                views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMax())))));
                views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMin())))));
            } else {
                views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherData.getCurrently().getTemperature()))));
                views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMax()))));
                views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMin()))));
            }
            // The 12h format shows the time and the AM/PM marker in separate views; 24h leaves the
            // marker view empty.
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_time, DateHelper.formatNowWithPattern(offset, "hh:mm"));
                views.setTextViewText(R.id.tv_time_type, DateHelper.formatNowWithPattern(offset, "a"));
            } else {
                views.setTextViewText(R.id.tv_time, DateHelper.formatNowWithPattern(offset, "HH:mm"));
                views.setTextViewText(R.id.tv_time_type, "");
            }

            // Builds text such as "(<label>) 50%": the type label in parentheses only when a
            // precipitation type is present, then the probability times 100 truncated to int. A
            // null probability counts as "0", and an unparsable one prints " 0".
            StringBuilder precipitation = new StringBuilder();
            if (!WeatherUtils.isPrecipTypeEmpty(context, weatherData.getCurrently().getPrecipType())) {
                precipitation.append("(");
                precipitation.append(WeatherUtils.getPrecipTypeLabel(context, weatherData.getCurrently().getPrecipType()));
                precipitation.append(")");
            }
            try {
                precipitation.append(" ");
                precipitation.append((int) (Float.parseFloat(weatherData.getCurrently().getPrecipProbability() == null ? "0" : weatherData
                        .getCurrently().getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                precipitation.append(" 0");
            }
            precipitation.append("%");
            views.setTextViewText(R.id.tv_rain_probability, precipitation.toString());

            views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherData.getCurrently().getWindSpeed()));

            long now = System.currentTimeMillis();
            long updatedTime = weatherData.getUpdatedTime();
            // Data older than 1800000 ms (30 minutes) is still shown, but a refresh is requested
            // when the network is up.
            if (now - updatedTime >= 1800000L && UtilsLib.isNetworkConnect(context)) {
                sendRefreshIntent(context, address, null);
            }
            // The list adapters are attached only in this branch, when weather exists.
            setRemoteAdapters(context, views, appWidgetId);

            WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            shouldRefresh = false;

        } else {
            // The refresh is skipped when this address id is already in requestedAddressIds or
            // there is no network. When it is sent, shouldRefresh shows the spinner.
            if (!WidgetStore.requestedAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                sendRefreshIntent(context, address, null);
                shouldRefresh = true;

            } else {
                shouldRefresh = false;
            }
            // Without data, the date and time come from the device clock in its own zone.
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

        // Refresh weather
        PendingIntent pendingRefresh = getActionIntent(context, appWidgetId, "com.weather.today.forecast.devappWIDGET_REFRESH");
        PendingIntent pendingIntentHourlyNext = getActionIntent(context, appWidgetId, "com.weather.today.forecast.devapp.WIDGET_HOURLY_NEXT");
        PendingIntent pendingDailyNext = getActionIntent(context, appWidgetId, "com.weather.today.forecast.devapp.WIDGET_DAILY_NEXT");

        views.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefresh);
        views.setPendingIntentTemplate(R.id.widget_hourly_list, pendingIntentHourlyNext);
        views.setPendingIntentTemplate(R.id.widget_daily_list, pendingDailyNext);
        // The animated refresh icon gets its own pending intent, request code 11 with action
        // "fake", instead of the refresh action.
        views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, getActionIntent(context, 11, "fake"));
        // Spinner and refresh icon are never both visible. A refresh sent just above forces the
        // spinner even if the store does not mark this widget as refreshing.
        if (WidgetStore.isWidgetRefreshing(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        if (shouldRefresh) {

            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);

        }

        Intent settingIntent = new Intent(context, SettingActivity.class);
        // Using the widget id as the action makes each widget's settings intent distinct. With
        // request code 0 and FLAG_UPDATE_CURRENT, intents differing only in extras would share one
        // PendingIntent.
        settingIntent.setAction(String.valueOf(appWidgetId));
        settingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        views.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // Runs on the main thread, called from onPostExecute.
        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    public RemoteViews buildPlaceholderViews(Context context,int appWidgetId) {

        // Always uses the 4x2 layout rather than one from getLayoutId.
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

        Intent clickIntent = new Intent(context, SettingActivity.class);
        clickIntent.setAction(String.valueOf(appWidgetId));
        // This intent carries the widget id as an extra and, unlike the one in populateViews, no
        // location name.
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntentClick = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntentClick);

        return views;

    }

    @Override
    protected Class getDailyServiceClass() {
        // Names the service class that feeds this widget's daily list.
        return WidgetTransparentDailyService.class;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    /**
     * Fetches weather on a background thread and passes the result to populateViews on the main
     * thread, where null is drawn as the no-data state. The fields hold the arguments captured by
     * updateAppWidget.
     */
    private class LoadWeatherTask extends AsyncTask<String, Integer, WeatherEntity> {


        private Context context;
        private AppWidgetManager appWidgetManager;
        private int appWidgetId;
        private RemoteViews views;
        private Address address;
        private String addressId;

        public LoadWeatherTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address address, String addressId) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
            this.views = views;
            this.address = address;
            this.addressId = addressId;
        }

        @Override
        protected WeatherEntity doInBackground(String... params) {
            // Uses the outer provider's navigator, which updateAppWidget sets before starting the
            // task.
            return navigator.fetchWeather(context, addressId);
        }

        @Override
        protected void onPostExecute(WeatherEntity result) {
            populateViews(context, appWidgetManager, appWidgetId, views, address, addressId, result);
        }
    }


}
