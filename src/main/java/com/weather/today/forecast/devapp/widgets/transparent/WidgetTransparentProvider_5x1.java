/*
 * Renders a single-row transparent weather widget along the same path as the 4x4 provider.
 * updateAppWidget resolves the saved address, a WeatherLoadTask fetches weather in the background,
 * and populateViews fills one RemoteViews and pushes it. Only the address, date, summary, icon,
 * current, max and min temperatures and the clock are shown; there are no list views and no
 * precipitation, wind, humidity or UV fields. A null result sends at most one refresh request per
 * address key, and WidgetStore's refreshing flag picks between the refresh icon and its animation.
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

public class WidgetTransparentProvider_5x1  extends BaseWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_5x1.class;
    }

    /**
     * The checks run in order and the first match wins; the plain 5x1 layout is used when none
     * passes.
     */
    public int getLayoutId(Context context) {
        if (isHeightForLargeLayout(context)) {
            return R.layout.view_widget_transparent_5x1_note8;
        } else if (isHeightForSmallLayout(context)) {
            return R.layout.view_widget_transparent_5x1_s8;
        } else if (isHeightSufficientForRows(context)) {
            return R.layout.view_widget_transparent_5x1_hl;
        } else {
            return R.layout.view_widget_transparent_5x1;
        }
    }

    /**
     * Creates the navigator on first use. It then either pushes a placeholder, when no address
     * resolves, or starts a background load whose result is applied later by populateViews.
     */
    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (navigator == null) {
            navigator = new WidgetDataManager();
        }
        int position = WidgetStore.loadWidgetPosition(context, appWidgetId);
        Address address = navigator.resolveAddress(context, position, appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (address == null) {
            appWidgetManager.updateAppWidget(appWidgetId, buildPlaceholderViews(context, appWidgetId));
            return;
        }
        // The coordinate-only key feeds both fetchWeather and the requested-address check in
        // populateViews.
        String addressKey = WeatherUtils.getAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
        new WeatherLoadTask(context, appWidgetManager, appWidgetId, views, address, addressKey).execute("");
    }

    /**
     * doInBackground calls fetchWeather off the main thread, and onPostExecute, run by AsyncTask
     * on the main thread, hands the possibly null result to populateViews. The execute argument is
     * unused.
     */
    private class WeatherLoadTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private AppWidgetManager manager;
        private int widgetId;
        private RemoteViews views;
        private Address address;
        private String address_key;

        public WeatherLoadTask(Context context, AppWidgetManager manager, int widgetId, RemoteViews views, Address address, String address_key) {
            this.context = context;
            this.manager = manager;
            this.widgetId = widgetId;
            this.views = views;
            this.address = address;
            this.address_key = address_key;
        }

        @Override
        protected WeatherEntity doInBackground(String... params) {
            return navigator.fetchWeather(context, address_key);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            populateViews(context, manager, widgetId, views, address, address_key, weatherEntity);
        }
    }

    /**
     * Fills the views and ends with one updateAppWidget call. A null weatherEntity selects the
     * dashed branch, and the intents and refresh-icon state are applied in both cases.
     */
    private void populateViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address address, String address_key, WeatherEntity weatherEntity) {
        views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
        views.setTextViewText(R.id.tv_widget_day, formatDateLine(context, TimeZone.getDefault().getID()));
        // 86,400,000 ms; DAY_MILLIS / 48 below gives 1,800,000 ms.
        long DAY_MILLIS = 1000 * 60 * 60 * 24;
        boolean loadingData = false;
        if (weatherEntity != null) {
            int offset = 0;
            try {
                // Hours to milliseconds, e.g. "-3" gives -10,800,000. Both branches then replace
                // it with the zone's current offset including daylight saving. A parse failure is
                // logged and leaves offset at 0.
                offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                if (address.isCurrentAddress) {
                    int curTimeZoneOffset = TimeZone.getDefault().getRawOffset();
                    boolean isInDayLightTime = TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime());
                    if (isInDayLightTime)
                        curTimeZoneOffset += TimeZone.getDefault().getDSTSavings();
                    if (offset != curTimeZoneOffset) {
                        offset = curTimeZoneOffset;
                    }

                } else {
                    // An unrecognised timezone ID makes TimeZone.getTimeZone return GMT, so the
                    // offset becomes 0.
                    TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                    int curTimeZoneOffset = timeZone.getRawOffset();
                    boolean isInDayLightTime = timeZone.inDaylightTime(Calendar.getInstance().getTime());
                    if (isInDayLightTime)
                        curTimeZoneOffset += timeZone.getDSTSavings();
                    if (offset != curTimeZoneOffset) {
                        offset = curTimeZoneOffset;
                    }
                }


            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Replaces the device-zone date line set at the top with one in the location's zone.
            views.setTextViewText(R.id.tv_widget_day, formatDateLine(context, weatherEntity.getTimezone()));
            views.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context));
            views.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));

            // toCelsius applies only for "C"; the other branch shows delivered values
            // rounded.
            if (temperatureUnit.equals("C")) {
                // The value is rounded both before and after toCelsius, so a whole number is
                // shown.
                views.setTextViewText(R.id.tv_temp, String.valueOf((Math.round(WeatherUtils.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature()))))));
                views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round((weatherEntity.getDaily().getData().get(0).getTemperatureMax()))))));
                views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round((weatherEntity.getDaily().getData().get(0).getTemperatureMin()))))));
            } else {
                views.setTextViewText(R.id.tv_temp, String.valueOf((Math.round(Math.round((weatherEntity.getCurrently().getTemperature()))))));
                views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
            }

            // 12-hour mode puts the AM/PM marker in tv_time_type; 24-hour mode clears it.
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_time, DateHelper.formatNowWithPattern(offset, "hh:mm"));
                views.setTextViewText(R.id.tv_time_type, DateHelper.formatNowWithPattern(offset, "a"));
            } else {
                views.setTextViewText(R.id.tv_time, DateHelper.formatNowWithPattern(offset, "HH:mm"));
                views.setTextViewText(R.id.tv_time_type, "");
            }

            // Data older than 30 minutes triggers a background refresh
            long timeDiff = System.currentTimeMillis() - weatherEntity.getUpdatedTime();
            // Needs a connected network; without one the old values remain on screen.
            if (timeDiff >= DAY_MILLIS / 48) {
                if (UtilsLib.isNetworkConnect(context))
                    sendRefreshIntent(context, address, null);
            }

        } else {
            // Skipped when this key is already in WidgetStore.requestedAddressIds or no network is
            // available; only a request actually sent sets loadingData.
            if (!WidgetStore.requestedAddressIds.contains(address_key) && UtilsLib.isNetworkConnect(context)) {
                sendRefreshIntent(context, address, null);
                loadingData = true;
            }

            // Only the fields this layout has are dashed, and the date comes from the device
            // clock.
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

        // Only the refresh action is wired; this layout has no list templates.
        PendingIntent pendingRefresh = getActionIntent(context, appWidgetId, "com.weather.today.forecast.devappWIDGET_REFRESH");

        views.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefresh);

        // A separate "fake" intent on request code 11 keeps spinner taps from sending the refresh
        // action.
        views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, getActionIntent(context, 11, "fake"));

        if (WidgetStore.isWidgetRefreshing(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        // Runs after the flag check, so a request just sent always shows the spinner.
        if (loadingData) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }

        // Using the widget id as the action keeps each widget's PendingIntent separate, since
        // request code 0 is shared and extras do not distinguish them.
        final Intent intentDetail = new Intent(context, SettingActivity.class);
        intentDetail.setAction(String.valueOf(appWidgetId));
        intentDetail.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        intentDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final PendingIntent pendingIntentDetail = PendingIntent.getActivity(context, 0, intentDetail, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntentDetail);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Built on the 4x2 transparent layout, carries EXTRA_APPWIDGET_ID rather than an address, and
     * leaves out FLAG_ACTIVITY_CLEAR_TASK.
     */
    public RemoteViews buildPlaceholderViews(Context context, int appWidgetId) {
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

        final Intent intentDetail = new Intent(context, SettingActivity.class);
        intentDetail.setAction(String.valueOf(appWidgetId));
        intentDetail.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intentDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        final PendingIntent pendingIntentDetail = PendingIntent.getActivity(context, 0, intentDetail, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntentDetail);

        return views;
    }

    /**
     * One row, against 4 in the 4x4 provider.
     */
    @Override
    public int getRowCount() {
        return 1;
    }
}
