/*
 * Renders a 4x4 transparent home-screen weather widget. updateAppWidget resolves the widget's
 * saved address, a WeatherLoadTask fetches weather off the main thread, and populateViews fills
 * one RemoteViews and pushes it to AppWidgetManager. When no address resolves, a placeholder built
 * on the 4x2 layout is pushed instead. Missing or old weather data leads to sendRefreshIntent, and
 * the refreshing flag shared through WidgetStore picks between the refresh icon and its animation.
 * The hourly and daily lists are wired with setRemoteAdapters and click templates, and the base
 * class is given WidgetTransparentDailyService as its daily service class.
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

public class WidgetTransparentProvider_4x4 extends BaseWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_4x4.class;
    }

    /**
     * The base-class height checks run in order and the first that passes wins, so a widget that
     * meets both the large and the small check gets the large layout; the plain 4x4 layout is used
     * only when all three fail.
     */
    public int getLayoutId(Context context) {
        if (isHeightForLargeLayout(context)) {
            return R.layout.view_widget_transparent_4x4_note8;
        } else if (isHeightForSmallLayout(context)) {
            return R.layout.view_widget_transparent_4x4_s8;
        } else if (isHeightSufficientForRows(context)) {
            return R.layout.view_widget_transparent_4x4_hl;
        } else {
            return R.layout.view_widget_transparent_4x4;
        }
    }

    /**
     * The navigator is created on first use and kept for later updates. The saved position for
     * this widget id selects the address. The RemoteViews is created here on the calling thread
     * but is filled only after the background fetch finishes.
     */
    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (navigator == null) {
            navigator = new WidgetDataManager();
        }
        int position = WidgetStore.loadWidgetPosition(context, appWidgetId);
        Address address = navigator.resolveAddress(context, position, appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // Without an address there is nothing to fetch, so the placeholder is pushed and no task
        // starts.
        if (address == null) {
            appWidgetManager.updateAppWidget(appWidgetId, buildPlaceholderViews(context, appWidgetId));
            return;
        }
        // The key is built from latitude and longitude only; it is what fetchWeather reads and
        // what is checked against WidgetStore.requestedAddressIds.
        String addressKey = WeatherUtils.getAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
        new WeatherLoadTask(context, appWidgetManager, appWidgetId, views, address, addressKey).execute("");
    }

    /**
     * Carries one update's arguments across the thread switch. doInBackground calls fetchWeather
     * off the main thread, and onPostExecute, which AsyncTask runs on the main thread, passes the
     * result (possibly null) to populateViews. The string given to execute is ignored.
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
     * Sets every view and then pushes the widget with one updateAppWidget call at the end, so a
     * field set early can still be overwritten before that call. A null weatherEntity leads to the
     * dashed placeholder branch; the click intents and refresh-icon state are set in both cases.
     */
    private void populateViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address address, String address_key, WeatherEntity weatherEntity) {
        views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
        // Provisional date line in the device's zone; when weather is present it is replaced below
        // with one in the location's zone.
        views.setTextViewText(R.id.tv_widget_day, formatDateLine(context, TimeZone.getDefault().getID()));
        // 86,400,000 ms, which fits in the int product; DAY_MILLIS / 48 below is 1,800,000 ms.
        long DAY_MILLIS = 1000 * 60 * 60 * 24;
        boolean loadingData = false;
        if (weatherEntity != null) {
            int offset = 0;
            try {
                // The reported offset is in hours, so "5.5" becomes 5.5 × 3,600,000 = 19,800,000
                // ms. Both branches below replace it with the zone's current offset, daylight
                // saving included. A null or unparsable value throws here, the catch logs it, and
                // offset stays 0.
                offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                // For the device's own location, the device's default zone is used; for example, a
                // +1 h raw offset during daylight time with a 1 h saving gives 7,200,000 ms.
                if (address.isCurrentAddress) {
                    int curTimeZoneOffset = TimeZone.getDefault().getRawOffset();
                    boolean isInDayLightTime = TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime());
                    if (isInDayLightTime)
                        curTimeZoneOffset += TimeZone.getDefault().getDSTSavings();
                    if (offset != curTimeZoneOffset) {
                        offset = curTimeZoneOffset;
                    }

                } else {
                    // TimeZone.getTimeZone returns GMT for an ID it does not recognise, which
                    // gives an offset of 0.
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
            views.setTextViewText(R.id.tv_widget_day, formatDateLine(context, weatherEntity.getTimezone()));
            views.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context));
            // Humidity arrives as a fraction, so 0.63 × 100 rounds to 63 and is shown as "63%".
            views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100)) + "%");
            views.setTextViewText(R.id.tv_uv_index, WeatherUtils.formatUvIndex(context, weatherEntity.getCurrently().getUvIndex()));
            views.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
            // Moon phase comes from the first daily entry; this parse sits outside the try above,
            // so an unparsable value throws NumberFormatException out of this method.
            views.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

            // Only the "C" setting goes through toCelsius. The other branch shows values
            // as delivered, rounded to whole degrees.
            if (temperatureUnit.equals("C")) {
                // The value is rounded before toCelsius and again after it, so both branches show
                // whole numbers.
                views.setTextViewText(R.id.tv_temp, String.valueOf((Math.round(WeatherUtils.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature()))))));
                views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round((weatherEntity.getDaily().getData().get(0).getTemperatureMax()))))));
                views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round((weatherEntity.getDaily().getData().get(0).getTemperatureMin()))))));
            } else {
                views.setTextViewText(R.id.tv_temp, String.valueOf((Math.round(Math.round((weatherEntity.getCurrently().getTemperature()))))));
                views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
            }

            // In 12-hour mode the AM/PM marker from pattern "a" goes in its own view; in 24-hour
            // mode that view is blanked. Both modes use the offset computed above.
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_time, DateHelper.formatNowWithPattern(offset, "hh:mm"));
                views.setTextViewText(R.id.tv_time_type, DateHelper.formatNowWithPattern(offset, "a"));
            } else {
                views.setTextViewText(R.id.tv_time, DateHelper.formatNowWithPattern(offset, "HH:mm"));
                views.setTextViewText(R.id.tv_time_type, "");
            }
            StringBuilder stringBuilder = new StringBuilder();
            // Builds text of the form "(type) NN%". A type label with probability "0.456" gives
            // "(label) 45%", because the (int) cast truncates 45.6.
            if (!WeatherUtils.isPrecipTypeEmpty(context, weatherEntity.getCurrently().getPrecipType())) {
                stringBuilder.append("(");
                stringBuilder.append(WeatherUtils.getPrecipTypeLabel(context, weatherEntity.getCurrently().getPrecipType()));
                stringBuilder.append(")");
            }

            try {
                stringBuilder.append(" ");
                float precipProbability = 0;
                // A null probability is read as "0", giving " 0%". An unparsable one goes to the
                // catch, which appends another space and 0.
                String probabilityText = weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability();
                precipProbability = Float.parseFloat(probabilityText);

                precipProbability *= 100;
                stringBuilder.append((int) precipProbability);
            } catch (NumberFormatException ex) {
                stringBuilder.append(" ");
                stringBuilder.append(0);
            }
            stringBuilder.append("%");
            views.setTextViewText(R.id.tv_rain_probability, stringBuilder.toString());

            views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

            // Data older than 30 minutes triggers a background refresh
            long timeDiff = System.currentTimeMillis() - weatherEntity.getUpdatedTime();
            // The old values are still shown. A refresh is requested only when a network is
            // connected; otherwise they stay until a later update.
            if (timeDiff >= DAY_MILLIS / 48) {
                if (UtilsLib.isNetworkConnect(context))
                    sendRefreshIntent(context, address, null);
            }

            // Connects the hourly and daily lists, then marks their data as changed so they reload
            // together with the header.
            setRemoteAdapters(context, views, appWidgetId);

            WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
        } else {
            // Requests data at most once per address key. If the key is already in
            // WidgetStore.requestedAddressIds, or there is no network, nothing is sent and
            // loadingData stays false.
            if (!WidgetStore.requestedAddressIds.contains(address_key) && UtilsLib.isNetworkConnect(context)) {
                sendRefreshIntent(context, address, null);
                loadingData = true;
            }

            // The date uses the device clock and zone here, unlike the location-zone line used
            // when data exists.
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

        // Set after both branches so the refresh button and list items respond whether or not data
        // loaded.
        PendingIntent pendingRefresh = getActionIntent(context, appWidgetId, "com.weather.today.forecast.devappWIDGET_REFRESH");
        PendingIntent pendingHourlyTemplate = getActionIntent(context, appWidgetId, "com.weather.today.forecast.devapp.WIDGET_HOURLY_NEXT");
        PendingIntent pendingDailyTemplate = getActionIntent(context, appWidgetId, "com.weather.today.forecast.devapp.WIDGET_DAILY_NEXT");

        views.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefresh);
        views.setPendingIntentTemplate(R.id.widget_hourly_list, pendingHourlyTemplate);
        views.setPendingIntentTemplate(R.id.widget_daily_list, pendingDailyTemplate);

        // The spinner gets its own "fake" intent with request code 11, so a tap on it does not
        // send the refresh action.
        views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, getActionIntent(context, 11, "fake"));

        if (WidgetStore.isWidgetRefreshing(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        // Checked last, so a request just sent from the null-data branch shows the spinner even
        // when WidgetStore's flag is not set.
        if (loadingData) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }

        // The action is the widget id as text because PendingIntents that share request code 0 are
        // told apart by action, not extras; with equal actions, FLAG_UPDATE_CURRENT would replace
        // one widget's address extra with another's.
        final Intent intentDetail = new Intent(context, SettingActivity.class);
        intentDetail.setAction(String.valueOf(appWidgetId));
        intentDetail.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        intentDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final PendingIntent pendingIntentDetail = PendingIntent.getActivity(context, 0, intentDetail, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntentDetail);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Inflates the 4x2 transparent layout, not a 4x4 one. Its intent carries EXTRA_APPWIDGET_ID
     * instead of an address and omits FLAG_ACTIVITY_CLEAR_TASK.
     */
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

        final Intent intentDetail = new Intent(context, SettingActivity.class);
        intentDetail.setAction(String.valueOf(appWidgetId));
        intentDetail.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intentDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        final PendingIntent pendingIntentDetail = PendingIntent.getActivity(context, 0, intentDetail, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntentDetail);

        return views;
    }

    @Override
    protected Class getDailyServiceClass() {
        return WidgetTransparentDailyService.class;
    }

    /**
     * Returns 4 here, against 1 in the 5x1 provider.
     */
    @Override
    public int getRowCount() {
        return 4;
    }
}
