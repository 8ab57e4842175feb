/*
 * Draws a 5x3 transparent home-screen weather widget. updateAppWidget looks up the widget's saved
 * location through WidgetDataManager. If there is none, it pushes a "location not found" view and
 * stops. Otherwise it starts WeatherLoadTask, which loads the weather off the main thread and
 * passes the result to populateViews on the main thread. populateViews fills the views from the
 * WeatherEntity or with "--" placeholders, asks for a refresh when data is old or missing, wires
 * the click intents and pushes the views to AppWidgetManager. The inherited navigator, timeFormat
 * and temperatureUnit fields are read at each of these steps.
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

public class WidgetTransparentProvider_5x3 extends BaseWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_5x3.class;
    }

    /**
     * The checks run in order and the first match wins, so a height that passes the large-layout
     * check never reaches the small or row checks. The plain 5x3 layout is used when no check
     * passes.
     */
    public int getLayoutId(Context context) {
        if (isHeightForLargeLayout(context)) return R.layout.view_widget_transparent_5x3_note8;
        if (isHeightForSmallLayout(context)) return R.layout.view_widget_transparent_5x3_s8;
        if (isHeightSufficientForRows(context)) return R.layout.view_widget_transparent_5x3_hl;
        return R.layout.view_widget_transparent_5x3;
    }

    @Override
    public void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        // The navigator is created on first use and kept in the inherited field. WeatherLoadTask
        // also reads it later from a background thread.
        if (navigator == null) navigator = new WidgetDataManager();
        // The stored position and the widget ID together decide which address resolveAddress
        // returns for this widget.
        int position = WidgetStore.loadWidgetPosition(context, appWidgetId);
        Address currentAddress = navigator.resolveAddress(context, position, appWidgetId);

        // The layout is chosen before the null check, but these views are used only on the success
        // path. The fallback path builds its own views.
        final RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (currentAddress == null) {
            // Without an address no task is started, so no weather fetch or refresh request is
            // made for this widget.
            appWidgetManager.updateAppWidget(appWidgetId, buildFallbackViews(context, appWidgetId));
            return;
        }

        // The key is built from latitude and longitude. It is used for the weather lookup and for
        // checking WidgetStore.requestedAddressIds when no data is found.
        String locationKey = WeatherUtils.getAddressId(currentAddress.getGeometry().getLocation().getLat(), currentAddress.getGeometry().getLocation().getLng());

        // doInBackground ignores the string argument, so the empty string only satisfies the
        // execute signature.
        new WeatherLoadTask(context, appWidgetManager, appWidgetId, views, currentAddress, locationKey).execute("");
    }

    /**
     * Holds everything populateViews needs, so the fetch and the view update are linked to one
     * widget ID and one set of RemoteViews.
     */
    private class WeatherLoadTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private AppWidgetManager appWidgetManager;
        private int appWidgetId;
        private RemoteViews views;
        private Address address;
        private String locationKey;

        public WeatherLoadTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address appAddress, String locationKey) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
            this.views = views;
            this.address = appAddress;
            this.locationKey = locationKey;
        }


        protected WeatherEntity doInBackground(String... params) {
            // A null result is allowed. populateViews then shows placeholders and may ask for a
            // refresh.
            return navigator.fetchWeather(context, locationKey);
        }

        protected void onPostExecute(WeatherEntity weather) {
            // AsyncTask runs onPostExecute on the main thread, so the final updateAppWidget call
            // is made from there.
            populateViews(context, appWidgetManager, appWidgetId, views, address, locationKey, weather);
        }
    }

    /**
     * Sets the address name first, then a provisional date line in the device time zone. The date
     * line is replaced with the location's time zone when weather data is present.
     */
    private void populateViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, final Address address, final String locationKey, WeatherEntity weatherEntity) {
        views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
        views.setTextViewText(R.id.tv_widget_day, formatDateLine(context,TimeZone.getDefault().getID()));
        // Set only when this call sends a refresh for missing data. Near the end it forces the
        // refresh animation to show even if WidgetStore does not yet report the widget as
        // refreshing.
        boolean shouldTriggerServiceLoad = false;
        if (weatherEntity != null) {
            int time_offset = 0;
            try {
                // The offset is given in hours and converted to milliseconds, so "5.5" becomes 5.5
                // × 3,600,000 = 19,800,000. If parsing throws, the catch leaves time_offset at 0
                // and no zone offset is applied.
                time_offset = ((int) (Float.parseFloat(weatherEntity.getOffset()) * 60.0F * 60.0F * 1000.0F));
                // The reported offset is replaced by the current offset of the device or location time zone
                if (address.isCurrentAddress) {
                    int zoneOffset = TimeZone.getDefault().getRawOffset();
                    if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime()))
                        zoneOffset += TimeZone.getDefault().getDSTSavings();
                    if (time_offset != zoneOffset)
                        time_offset = zoneOffset;
                } else {
                    // TimeZone.getTimeZone returns GMT for an ID it does not recognize, which
                    // gives an offset of zero here.
                    TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                    int zoneOffset = timeZone.getRawOffset();
                    // Adds the daylight-saving amount only when the current instant falls inside
                    // that zone's daylight time.
                    if (timeZone.inDaylightTime(Calendar.getInstance().getTime()))
                        zoneOffset += timeZone.getDSTSavings();
                    if (time_offset != zoneOffset)
                        time_offset = zoneOffset;
                }
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }

            views.setTextViewText(R.id.tv_widget_day, formatDateLine(context,weatherEntity.getTimezone()));
            views.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(weatherEntity.getCurrently().getSummary(),context) );
            // Humidity is a fraction, so 0.634 becomes round(63.4) = 63 and is shown as "63%".
            views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
            views.setTextViewText(R.id.tv_uv_index, WeatherUtils.formatUvIndex(context,weatherEntity.getCurrently().getUvIndex()));

            views.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
            // Reads the moon phase from the first daily entry. That list must have at least one
            // element, and the phase must parse as a number, because this line has no catch.
            views.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
            // temperatureUnit is an inherited setting. Max and min come from the first daily
            // entry, so they are today's range.
            if(temperatureUnit.equals("C")){
                // Values are shown as stored unless the unit is "C". They are rounded to whole
                // numbers before toCelsius and rounded again after.
                views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
            }else{
                views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
            }

            if(timeFormat.equals("12h")){
                // The 12-hour mode shows the clock with "hh:mm" and puts the AM/PM marker in its
                // own view. The 24-hour branch clears that view. Both pass the millisecond offset
                // worked out above.
                views.setTextViewText(R.id.tv_time, DateHelper.formatNowWithPattern(time_offset, "hh:mm"));
                views.setTextViewText(R.id.tv_time_type, DateHelper.formatNowWithPattern(time_offset, "a"));
            }else{
                views.setTextViewText(R.id.tv_time, DateHelper.formatNowWithPattern(time_offset, "HH:mm"));
                views.setTextViewText(R.id.tv_time_type, "");
            }

           // Builds text such as "(label) 50%". If the precipitation type is empty the parentheses
           // are left out, which leaves a leading space, as in " 50%".
           StringBuilder precipitation=new StringBuilder();
            if (!WeatherUtils.isPrecipTypeEmpty(context, weatherEntity.getCurrently().getPrecipType())) {
                precipitation.append("(");
                precipitation.append(WeatherUtils.getPrecipTypeLabel(context, weatherEntity.getCurrently().getPrecipType()));
                precipitation.append(")");
            }
            try {
                precipitation.append(" ");
                // The probability is a fraction string, so "0.5" gives 0.5 × 100 = 50. A null
                // value is treated as "0". The cast truncates rather than rounds.
                precipitation.append((int) (Float.parseFloat((weatherEntity.getCurrently().getPrecipProbability() == null) ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));

            } catch (NumberFormatException e) {
                // If the probability does not parse, " 0" is appended, so the text still ends as
                // "... 0%".
                precipitation.append(" " + 0);

            }
            precipitation.append("%");
            views.setTextViewText(R.id.tv_rain_probability,precipitation.toString());
            views.setTextViewText(R.id.tv_wind, formatWindSpeed(context,weatherEntity.getCurrently().getWindSpeed()));
            long update_duration = System.currentTimeMillis() - weatherEntity.getUpdatedTime();
            // Data older than 30 minutes is refreshed when online
            if (update_duration >= 1800000L && UtilsLib.isNetworkConnect(context)) {
                // The widget keeps showing the old data while the refresh request is sent.
                sendRefreshIntent(context, address, null);
            }
            // The daily list adapter is bound before the data-changed notice for this widget ID,
            // so the list reloads its rows against the adapter just set.
            setRemoteAdapters(context, views, appWidgetId);
            WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
        } else {
            // A key already in requestedAddressIds is not requested again, which stops repeated
            // requests each time the widget updates while data is still missing.
            if (!WidgetStore.requestedAddressIds.contains(locationKey) && UtilsLib.isNetworkConnect(context)) {
                sendRefreshIntent(context, address, null);
                shouldTriggerServiceLoad = true;
            }
            // With no weather data the date and time come from the device clock, not from a
            // location time zone.
            views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
            views.setTextViewText(R.id.tv_summary, "--");
            views.setTextViewText(R.id.tv_temp, "--");
            views.setTextViewText(R.id.tv_temp_max, "--");
            views.setTextViewText(R.id.tv_temp_min, "--");
            views.setTextViewText(R.id.tv_wind, "--");
            views.setTextViewText(R.id.tv_rain_probability, "--");
            views.setTextViewText(R.id.tv_humidity, "--");
            views.setTextViewText(R.id.tv_uv_index,"--");
            views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
            if(timeFormat.equals("12h")){
                views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }else {
                views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                views.setTextViewText(R.id.tv_time_type, "");
            }

        }
        PendingIntent refreshIntent = getActionIntent(context, appWidgetId, "com.weather.today.forecast.devappWIDGET_REFRESH");
        PendingIntent singleTapPendingIntent = getActionIntent(context, appWidgetId, "com.weather.today.forecast.devapp.WIDGET_DAILY_NEXT");
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
        // Taps on rows of the daily list fill in this template, so every row uses one shared
        // PendingIntent.
        views.setPendingIntentTemplate(R.id.widget_daily_list, singleTapPendingIntent);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, getActionIntent(context, 11, "fake"));
        
           // Shows either the static refresh icon or its animated version, based on WidgetStore's
           // refreshing state for this widget ID.
           if (WidgetStore.isWidgetRefreshing(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        if (shouldTriggerServiceLoad) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }

         Intent configIntent = new Intent(context, SettingActivity.class);
        // The action is set to the widget ID so that each widget gets its own PendingIntent under
        // request code 0. Otherwise FLAG_UPDATE_CURRENT would overwrite one shared intent's
        // extras. The formatted address is sent as the location extra.
        configIntent.setAction(String.valueOf(appWidgetId));
        configIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        // CLEAR_TASK together with NEW_TASK clears the existing task before SettingActivity
        // starts.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, configPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Uses the 4x2 transparent layout rather than one of the 5x3 layouts. It wires only the
     * settings tap, with no refresh or list intents. It sends the widget ID as an extra instead of
     * an address.
     */
    public RemoteViews buildFallbackViews(Context context, int widgetId) {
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
        views.setTextViewText(R.id.tv_uv_index,"--");
        views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        if(timeFormat.equals("12h")){
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        }else {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_time_type, "");
        }
        Intent configIntent = new Intent(context, SettingActivity.class);
        configIntent.setAction(String.valueOf(widgetId));
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, configPendingIntent);
        return views;
    }

    @Override
    protected Class getDailyServiceClass() {
        // Names the service class that supplies rows for the daily list bound through
        // setRemoteAdapters.
        return WidgetTransparentDailyService.class;
    }

    @Override
    public int getRowCount()
    {
        // The 5x3 size always reports a row count of three.
        return 3;
    }


}
