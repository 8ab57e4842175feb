/*
 * Draws the one-row transparent weather widget for each widget id. updateAppWidget resolves the
 * widget's address, picks a layout by available height and starts a WeatherFetchTask; the task
 * loads weather off the main thread and hands it to fillViews, which fills the views and pushes
 * them to the AppWidgetManager. Without an address, the error views are pushed instead and no
 * fetch starts. fillViews shows current conditions in the location's local time when weather
 * exists, or "--" placeholders with device time otherwise, and requests a refresh when data is
 * missing or older than 30 minutes. The unit, clock format and navigator fields are inherited from
 * BaseWidgetProvider.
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

public class WidgetTransparentProvider_4x1 extends BaseWidgetProvider {

    /**
     * Carries what fillViews needs from updateAppWidget across the background fetch; each update
     * creates and executes a new task.
     */
    private class WeatherFetchTask extends AsyncTask {
        private Context context;
        private AppWidgetManager appWidgetManager;
        private int widgetId;
        private RemoteViews views;
        private Address address;
        private String locationKey;

        public WeatherFetchTask(Context context, AppWidgetManager appWidgetManager, int widgetId, RemoteViews views, Address address, String locationKey) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.widgetId = widgetId;
            this.views = views;
            this.address = address;
            this.locationKey = locationKey;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // With the raw AsyncTask type, execute passes its String[] argument through as the
            // parameter array itself, so this cast holds; the string contents are never read.
            return fetchWeather((String[]) objects);
        }


        protected WeatherEntity fetchWeather(String... params) {
            // Runs on the background thread; the stored location key, not the parameters, selects
            // the weather.
            return navigator.fetchWeather(context, locationKey);
        }

        @Override
        protected void onPostExecute(Object o) {
            // onPostExecute runs on the main thread, so the views are filled and pushed there; a
            // null result leads to the placeholder branch of fillViews.
            applyWeather((WeatherEntity) o);
        }

        protected void applyWeather(WeatherEntity result) {
            fillViews(context, appWidgetManager, widgetId, views, address, locationKey, result);
        }
    }

    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_4x1.class;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    public int getLayoutId(Context context) {
        // Checks run in order and the first match wins; when none matches, the plain 4x1 layout is
        // used.
        if (isHeightForLargeLayout(context)) {
            return R.layout.view_widget_transparent_4x1_note8;
        } else if (isHeightForSmallLayout(context)) {
            return R.layout.view_widget_transparent_4x1_s8;
        } else if (isHeightSufficientForRows(context)) {
            return R.layout.view_widget_transparent_4x1_hl;
        }
        return R.layout.view_widget_transparent_4x1;
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // navigator is created lazily, on the first update that finds it null.
        if (navigator == null) {
            navigator = new WidgetDataManager();
        }
        int position = WidgetStore.loadWidgetPosition(context, widgetId);
        Address address = navigator.resolveAddress(context, position, widgetId);
        final RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // tv_widget_date uses the device's default time zone, while fillViews later sets
        // tv_widget_day in the location's zone.
        views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
        if (address == null) {
            // No address: the error views replace the widget entirely and no weather fetch starts.
            appWidgetManager.updateAppWidget(widgetId, createErrorViews(context, widgetId));
            return;
        }
        String locationKey = WeatherUtils.getAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
        // The fetch is asynchronous, so the widget only changes when the task finishes and
        // fillViews pushes the views.
        new WeatherFetchTask(context, appWidgetManager, widgetId, views, address, locationKey).execute(new String[]{""});
    }

    private void fillViews(Context context, AppWidgetManager appWidgetManager, int widgetId, RemoteViews views, Address address, String locationKey, WeatherEntity weatherResult) {
        views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
        boolean needRefresh = false;
        if (weatherResult != null) {
            int offset = 0;
            try {
                // The data's offset in hours is converted to milliseconds, but the zone lookups
                // below replace it whenever parsing succeeds; if parsing throws, offset stays 0
                // and the lookups are skipped.
                offset = (int) (Float.parseFloat(weatherResult.getOffset()) * 60 * 60 * 1000);
                if (address.isCurrentAddress) {
                    // For the current location the device zone is used: its raw offset plus DST
                    // savings if daylight time is in effect now, e.g. 3,600,000 + 3,600,000 =
                    // 7,200,000 ms in summer.
                    int timeZoneOffset = TimeZone.getDefault().getRawOffset();
                    if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                        timeZoneOffset += TimeZone.getDefault().getDSTSavings();
                    }
                    if (offset != timeZoneOffset) {
                        offset = timeZoneOffset;
                    }
                } else {
                    // Other locations use the zone id from the data; TimeZone.getTimeZone falls
                    // back to GMT for an unknown id, which gives offset 0.
                    TimeZone addressTimeZone = TimeZone.getTimeZone(weatherResult.getTimezone());
                    int timeZoneOffset = addressTimeZone.getRawOffset();
                    if (addressTimeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                        timeZoneOffset += addressTimeZone.getDSTSavings();
                    }
                    if (offset != timeZoneOffset) {
                        offset = timeZoneOffset;
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // The day line here follows the location's zone, unlike the device-clock placeholder
            // branch.
            views.setTextViewText(R.id.tv_widget_day, formatDateLine(context, weatherResult.getTimezone()));
            views.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(weatherResult.getCurrently().getSummary(), context));
            views.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherResult.getCurrently().getSummary(), weatherResult.getCurrently().getIcon()));
            if (temperatureUnit.equals("C")) {
                // Values are rounded before toCelsius and again after it; the first daily entry
                // supplies today's max and min.
                views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(weatherResult.getCurrently().getTemperature())))));
                views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(weatherResult.getDaily().getData().get(0).getTemperatureMax())))));
                views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(weatherResult.getDaily().getData().get(0).getTemperatureMin())))));
            } else {
                views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherResult.getCurrently().getTemperature()))));
                views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherResult.getDaily().getData().get(0).getTemperatureMax()))));
                views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherResult.getDaily().getData().get(0).getTemperatureMin()))));
            }
            // In 12-hour mode the clock and the AM/PM marker go into separate views, while 24-hour
            // mode leaves the marker empty; both use the offset computed above.
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_time, DateHelper.formatNowWithPattern(offset, "hh:mm"));
                views.setTextViewText(R.id.tv_time_type, DateHelper.formatNowWithPattern(offset, "a"));
            } else {
                views.setTextViewText(R.id.tv_time, DateHelper.formatNowWithPattern(offset, "HH:mm"));
                views.setTextViewText(R.id.tv_time_type, "");
            }
            // Data older than 30 minutes (1,800,000 ms, measured against System.currentTimeMillis)
            // triggers a refresh only when a network is connected; the old values stay on screen
            // in the meantime.
            if (System.currentTimeMillis() - weatherResult.getUpdatedTime() >= 30 * 60 * 1000 && UtilsLib.isNetworkConnect(context)) {
                sendRefreshIntent(context, address, null);
            }
        } else {
            // No data: a refresh is requested only if this location key is not already in
            // requestedAddressIds and a network is connected, and needRefresh then forces the
            // spinner below.
            if (!WidgetStore.requestedAddressIds.contains(locationKey) && UtilsLib.isNetworkConnect(context)) {
                needRefresh = true;
                sendRefreshIntent(context, address, null);
            }
            // Placeholder texts use the device clock and zone.
            views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
            views.setTextViewText(R.id.tv_summary, "--");
            views.setTextViewText(R.id.tv_temp, "--");
            views.setTextViewText(R.id.tv_temp_max, "--");
            views.setTextViewText(R.id.tv_temp_min, "--");
            views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            } else {
                views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                views.setTextViewText(R.id.tv_time_type, "");
            }
        }
        // The refresh button sends the refresh action for this widget id; the animation view gets
        // its own action with a fixed request code.
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, getActionIntent(context, widgetId, "com.weather.today.forecast.devappWIDGET_REFRESH"));
        views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, getActionIntent(context, 11, "fake"));
        // The spinner replaces the refresh button while WidgetStore marks this widget as
        // refreshing, or when this call has just requested a refresh.
        if (WidgetStore.isWidgetRefreshing(widgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        if (needRefresh) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }
        Intent configIntent = new Intent(context, SettingActivity.class);
        // Using the widget id as the action makes each widget's intent distinct, so PendingIntents
        // built with request code 0 and FLAG_UPDATE_CURRENT are not shared across widgets;
        // otherwise the last widget's extras would overwrite the others'.
        configIntent.setAction(String.valueOf(widgetId));
        configIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, configPendingIntent);
        // Nothing on screen changes until the finished views are pushed here.
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    public RemoteViews createErrorViews(Context context, int widgetId) {
        // The error views use the 4x2 transparent layout whatever this provider's size, show the
        // not-found label with placeholders, and their tap opens settings with the widget id extra
        // instead of an address name.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
        views.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        views.setTextViewText(R.id.tv_summary, "--");
        views.setTextViewText(R.id.tv_temp, "--");
        views.setTextViewText(R.id.tv_temp_max, "--");
        views.setTextViewText(R.id.tv_temp_min, "--");
        views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_time_type, "");
        }
        Intent configIntent = new Intent(context, SettingActivity.class);
        configIntent.setAction(String.valueOf(widgetId));
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, configPendingIntent);
        return views;
    }
}
