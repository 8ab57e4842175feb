/*
 * Draws a 4x4 home-screen weather widget. updateAppWidget finds the saved address for the widget's
 * stored position through the shared navigator. If there is no address, it shows an empty layout
 * that opens settings. Otherwise it starts WeatherLoadTask, which reads weather off the main
 * thread and then calls bindWeatherViews on it. bindWeatherViews fills in the clock, date,
 * temperatures, rain chance and humidity, wires the list templates and buttons, and pushes the
 * views to AppWidgetManager. It also sends a refresh request when the data is missing or at least
 * 30 minutes old.
 */
package com.weather.today.forecast.devapp.widgets.hourly;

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
import com.weather.today.forecast.devapp.helper.WidgetBackgrounds;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;
import com.weather.today.forecast.devapp.widgets.WidgetDataManager;
import com.weather.today.forecast.devapp.widgets.WidgetStore;
import com.weather.today.forecast.devapp.widgets.base.BaseWidgetProvider;

import java.util.TimeZone;

public class WidgetProvider_4x4 extends BaseWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetProvider_4x4.class;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    /**
     * The checks run in order and the first match wins, so a height that passes both the large and
     * the small test gets the large layout. When no test passes, the plain 4x4 layout is used.
     */
    public int getLayoutId(Context context) {
        if (isHeightForLargeLayout(context)) {
            return R.layout.view_widget_4x4_note8;
        }
        if (isHeightForSmallLayout(context)) {
            return R.layout.view_widget_4x4_s8;
        }
        if (isHeightSufficientForRows(context)) {
            return R.layout.view_widget_4x4_hl;
        }
        return R.layout.view_widget_4x4;
    }

    @Override
    public void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {

        // navigator is not declared in this class. It is created here on first use, and it must
        // exist before WeatherLoadTask runs, because doInBackground calls it.
        if (navigator == null) {
            navigator = new WidgetDataManager();
        }
        // The stored position chooses which saved address this widget instance shows.
        final int position = WidgetStore.loadWidgetPosition(context, appWidgetId);
        final Address addressEntity = navigator.resolveAddress(context, position, appWidgetId);
        // These views are only used on the configured path; the empty path builds its own layout.
        final RemoteViews views = new RemoteViews(context.getPackageName(),
                getLayoutId(context));
        if (addressEntity == null) {
            // the case where the widget has not been configured
            appWidgetManager.updateAppWidget(appWidgetId, buildEmptyViews(context, appWidgetId));
        } else {
            // The key comes from the address's latitude and longitude. bindWeatherViews uses it
            // again to check WidgetStore.requestedAddressIds.
            final String locationKey = WeatherUtils.getAddressId(addressEntity.getGeometry().getLocation().getLat(), addressEntity.getGeometry().getLocation().getLng());
            // The "" argument is never read by doInBackground. All view binding and the final
            // updateAppWidget call happen later, in onPostExecute.
            new WeatherLoadTask(context, appWidgetManager, appWidgetId, views, addressEntity, locationKey).execute("");

        }

    }

    /**
     * Device-local time, date and a default background are set first. When weather is non-null
     * they are overwritten with values for the location. With null weather, only the device-local
     * clock and date stay, and the other fields get placeholders.
     */
    private void bindWeatherViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address addressEntity, String locationKey, WeatherEntity weather) {
        views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        views.setTextViewText(R.id.tv_widget_hour_type, "");
        // With "12h", the AM/PM marker goes in its own view. Any other value leaves that view
        // empty and uses a 24-hour clock.
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        }
        views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
        views.setTextViewText(R.id.tv_widget_address_name, addressEntity.getFormatted_address());
        views.setImageViewResource(R.id.iv_default_background_widget, R.drawable.partly_cloudy_day_widget_bg);
        boolean requested = false;
        if (weather != null) {
            // getOffset is read as hours and turned into milliseconds. For example, "5.5" becomes
            // 5.5 × 3,600,000 = 19,800,000. If parsing fails, the offset stays 0.
            int offsetInMillis = 0;
            try {
                offsetInMillis = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
            } catch (Exception e) {
                DebugLog.loge(e);
            }


            // The date line switches from the device time zone ID to the weather's own time zone
            // value.
            views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weather.getTimezone()));
            views.setTextViewText(R.id.tv_widget_hour, DateHelper.formatNowWithPattern(offsetInMillis, "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, DateHelper.formatNowWithPattern(offsetInMillis, "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, DateHelper.formatNowWithPattern(offsetInMillis, "a"));
            }


            views.setTextViewText(R.id.tv_widget_address_name, addressEntity.getFormatted_address());
            views.setTextViewText(R.id.tv_widget_summary, WeatherUtils.translateSummary(weather.getCurrently().getSummary(), context));
            views.setImageViewResource(R.id.iv_widget_summary, getWeatherIcon(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));
            views.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.getWidgetBackground(weather.getCurrently().getIcon()));

            // Entry 0 of the daily data gives today's max and min, so that list must have at least
            // one entry or get(0) throws. In the "C" branch, each value is rounded before
            // toCelsius and the result is rounded again. Any other unit shows the raw rounded
            // values labelled "F".
            if (temperatureUnit.equals("C")) {
                views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())))));
                views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())))));
                views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(weather.getCurrently().getTemperature())))));
                views.setTextViewText(R.id.tv_widget_temp_unit, "C");
            } else {
                views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())));
                views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())));
                views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weather.getCurrently().getTemperature())));
                views.setTextViewText(R.id.tv_widget_temp_unit, "F");
            }


            // Clears any bitmap set on iv_background_widget earlier.
            views.setImageViewBitmap(R.id.iv_background_widget, null);
            // The label is built from parts. With a precipitation type label "Rain" and
            // probability "0.5", it reads "(Rain) 50%". With no type it reads " 50%". A null
            // probability counts as "0", and a value that can't be parsed gives " 0%".
            StringBuilder chanceOfRain = new StringBuilder();
            if (!WeatherUtils.isPrecipTypeEmpty(context, weather.getCurrently().getPrecipType())) {
                chanceOfRain.append("(").append(WeatherUtils.getPrecipTypeLabel(context, weather.getCurrently().getPrecipType())).append(")");
            }
            try {
                chanceOfRain.append(" ").append((int) (Float.parseFloat(weather.getCurrently().getPrecipProbability() == null ? "0" : weather.getCurrently().getPrecipProbability()) * 100));
            } catch (NumberFormatException ex) {
                chanceOfRain.append(" 0");
            }
            chanceOfRain.append("%");
            views.setTextViewText(R.id.tv_widget_chance_of_rain, chanceOfRain.toString());
            // Humidity is a fraction. For example, 0.63 × 100 rounds to 63, which is shown as
            // "63%".
            views.setTextViewText(R.id.tv_widget_humidity, String.valueOf(Math.round(weather.getCurrently().getHumidity() * 100.0)) + "%");

            // Request fresh data when the cached weather is older than 30 minutes
            if (System.currentTimeMillis() - weather.getUpdatedTime() >= 30 * 60000 && UtilsLib.isNetworkConnect(context)) {
                sendRefreshIntent(context, addressEntity, null);
            }
            // The list adapters are attached only when weather exists; notifyWidgetDataChanged is
            // called on both paths.
            setRemoteAdapters(context, views, appWidgetId);
            WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
        } else {

            // A refresh is sent only when this location key is not already in requestedAddressIds
            // and the network is up. In that case requested becomes true, which later forces the
            // refresh spinner on.
            if (!WidgetStore.requestedAddressIds.contains(locationKey) && UtilsLib.isNetworkConnect(context)) {
                sendRefreshIntent(context, addressEntity, null);
                requested = true;
            }else{
                requested = false;
            }

            // Placeholders mark the missing data. The address name is also replaced, even though
            // it is known.
            views.setTextViewText(R.id.tv_widget_address_name, "--");
            views.setTextViewText(R.id.tv_widget_summary, "--");
            views.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getIconResource(""));
            views.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.getWidgetBackground(""));
            views.setTextViewText(R.id.tv_widget_temperature, "");
            views.setTextViewText(R.id.tv_widget_temp_unit, "");
            WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
        }
        // Each action is wrapped by getActionIntent for this appWidgetId. The first three go to
        // the navigation and refresh buttons.
        PendingIntent nextWidget = getActionIntent(context, appWidgetId, "com.weather.today.forecast.devappWIDGET_NEXT");
        PendingIntent previousWidget = getActionIntent(context, appWidgetId, "com.weather.today.forecast.devappWIDGET_PREVIOUS");
        PendingIntent refreshWidget = getActionIntent(context, appWidgetId, "com.weather.today.forecast.devappWIDGET_REFRESH");
        PendingIntent hourlyNextView = getActionIntent(context, appWidgetId, "com.weather.today.forecast.devapp.WIDGET_HOURLY_NEXT");
        PendingIntent dailyNextView = getActionIntent(context, appWidgetId, "com.weather.today.forecast.devapp.WIDGET_DAILY_NEXT");
        views.setOnClickPendingIntent(R.id.iv_next_widget, nextWidget);
        views.setOnClickPendingIntent(R.id.iv_previous_widget, previousWidget);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshWidget);

        // The hourly and daily lists get templates instead of per-view click intents. This is
        // because items in a remote collection supply fill-in intents that are merged into the
        // template.
        views.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyNextView);
        views.setPendingIntentTemplate(R.id.widget_daily_list, dailyNextView);

        PendingIntent fakePending = getActionIntent(context, 11, "fake");
        views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, fakePending);
        // addressCount is not declared here. The next and previous arrows only show when more than
        // one address is available.
        if (addressCount <= 1) {
            views.setViewVisibility(R.id.iv_next_widget, View.GONE);
            views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
        } else {
            views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
        }


        // WidgetStore's refreshing flag picks between the static refresh icon and the animated
        // one.
        if (WidgetStore.isWidgetRefreshing(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }else{
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        // A request sent in this same call forces the animation on, even if WidgetStore has not
        // marked the widget as refreshing yet.
        if(requested){
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }

        Intent settingIntent = new Intent(context, SettingActivity.class);
        // Using the widget id as the action makes each widget's intent distinct. PendingIntent
        // matching compares actions, so with request code 0 and FLAG_UPDATE_CURRENT the widgets do
        // not share and overwrite one PendingIntent.
        settingIntent.setAction(String.valueOf(appWidgetId));
        settingIntent.putExtra("KEY_LOCATION_WIDGET", addressEntity.getFormatted_address());
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingSettingIntent = PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ll_widget, pendingSettingIntent);
        // This is the only call on the configured path that pushes the views to the host.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    /**
     * As an inner class, the task can reach the provider's navigator and bindWeatherViews. It
     * carries everything updateAppWidget prepared over to the main thread.
     */
    private class WeatherLoadTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private AppWidgetManager appWidgetManager;
        private int appWidgetId;
        private RemoteViews views;
        private Address addressEntity;
        private String locationKey;

        public WeatherLoadTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address addressEntity, String locationKey) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
            this.views = views;
            this.addressEntity = addressEntity;
            this.locationKey = locationKey;
        }

        @Override
        protected WeatherEntity doInBackground(String... strings) {
            // Runs on a background thread and may return null. The binding step treats null as
            // having no data.
            return navigator.fetchWeather(context, locationKey);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            // Runs on the main thread with the fetch result, null included.
            bindWeatherViews(context, appWidgetManager, appWidgetId, views, addressEntity, locationKey, weatherEntity);
        }
    }

    /**
     * The empty layout shows the device-local day and time and opens settings when tapped. Unlike
     * the configured widget, its intent carries EXTRA_APPWIDGET_ID instead of the address, and it
     * omits FLAG_ACTIVITY_CLEAR_TASK.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        RemoteViews emptyViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        emptyViews.setTextViewText(R.id.tv_day_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + WeatherUtils.getDayPattern(context)));
        // This follows the same timeFormat rule as the configured widget. Here, though, the AM/PM
        // marker sits in the same text as the time.
        if (timeFormat.equals("12h")) {
            emptyViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            emptyViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        Intent settingIntent = new Intent(context, SettingActivity.class);
        settingIntent.setAction(String.valueOf(appWidgetId));
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingSettingIntent = PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        emptyViews.setOnClickPendingIntent(R.id.ll_widget_empty, pendingSettingIntent);
        return emptyViews;
    }

}
