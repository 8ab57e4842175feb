/*
 * Draws a home-screen weather widget for one saved address at a time. updateAppWidget resolves the
 * widget's stored address through WidgetDataManager. A LoadWeatherTask then reads the weather data
 * off the main thread and hands it to fillViews, which fills the RemoteViews and pushes them to
 * AppWidgetManager. Settings such as timeFormat, temperatureUnit and addressCount, and the
 * navigator instance, are fields inherited from BaseWidgetProvider. WidgetStore supplies the
 * per-widget position and the in-memory refreshing and requested-address state. With no address
 * the simpler empty layout is shown; with an address but no data, placeholders are drawn and a
 * refresh may be requested.
 */
package com.weather.today.forecast.devapp.widgets;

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
import com.weather.today.forecast.devapp.models.weather.DataDay;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;
import com.weather.today.forecast.devapp.widgets.base.BaseWidgetProvider;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetProvider_5x3 extends BaseWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetProvider_5x3.class;
    }

    public int getLayoutId(Context context) {
        // Picks one of four layouts from height checks tested in order: the large-height layout
        // wins first, then the small one, then the layout used when there is room for the rows,
        // and otherwise the default layout.
        return isHeightForLargeLayout(context) ?
                R.layout.view_widget_5x3_note8 :
                    isHeightForSmallLayout(context) ?
                            R.layout.view_widget_5x3_s8 :
                            isHeightSufficientForRows(context) ?
                                    R.layout.view_widget_5x3_hl :
                                    R.layout.view_widget_5x3;
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The navigator is created lazily on the first update and then reused by this provider
        // instance and its LoadWeatherTask.
        if (navigator == null) {
            navigator = new WidgetDataManager();
        }

        int address_position = WidgetStore.loadWidgetPosition(context, appWidgetId);
        // resolveAddress also writes the clamped position back to WidgetStore, so this
        // load-and-resolve pair keeps the stored position valid for the next and previous actions.
        Address address = navigator.resolveAddress(context, address_position, appWidgetId);

        // The views object is built up front and handed to the task, which fills it on the main
        // thread once the data arrives.
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (address == null) {
            appWidgetManager.updateAppWidget(appWidgetId, buildEmptyViews(context, appWidgetId));
        } else {
            String address_id = WeatherUtils.getAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

            // The lookup runs in doInBackground and fillViews runs later in onPostExecute, so this
            // method returns before the widget shows any weather.
            new LoadWeatherTask(context, appWidgetManager, appWidgetId, remoteView, address, address_id).execute(new String[]{""});
        }
    }

    private void fillViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteView, Address address, String address_id, WeatherEntity weatherEntity) {
        // Device-clock time and date are written first as defaults; when weather data exists, they
        // are overwritten using the address's zone.
        remoteView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        remoteView.setTextViewText(R.id.tv_widget_hour_type, "");
        if (timeFormat.equals("12h")) {
            remoteView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            remoteView.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        }
        remoteView.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
        remoteView.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
        remoteView.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.getWidgetBackground(""));
        boolean addressIsLoading = false;

        if (weatherEntity != null) {

            DataDay today = weatherEntity.getDaily().getData().get(0);
            // Offset in milliseconds applied to sunrise, sunset and the clock. It stays 0 if
            // parsing the data's offset throws, because the zone lookup below is then skipped.
            int offset = 0;
            try {
                // The zone's current offset (including DST) wins over the offset sent with the data
                offset = (int) ((Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000));
                // For the device's own location the default zone is used; for other addresses, the
                // zone named in the data. The result is the raw offset plus the DST savings when
                // DST is in effect now: a zone at +1 h with 1 h of DST active gives 7,200,000 ms.
                if (address.isCurrentAddress) {
                    int tzOffset = TimeZone.getDefault().getRawOffset();
                    if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime()))
                        tzOffset += TimeZone.getDefault().getDSTSavings();
                    if (offset != tzOffset) {
                        offset = tzOffset;
                    }
                } else {
                    // Per the TimeZone API, an id it does not recognise yields GMT, so the offset
                    // then becomes 0.
                    TimeZone timezone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                    int tzOffset = timezone.getRawOffset();
                    if (timezone.inDaylightTime(Calendar.getInstance().getTime()))
                        tzOffset += timezone.getDSTSavings();
                    if (offset != tzOffset) {
                        offset = tzOffset;
                    }
                }

            } catch (Exception e) {
                DebugLog.loge(e);
            }

            remoteView.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weatherEntity.getTimezone()));
            // Humidity arrives as a fraction: 0.634 × 100 = 63.4, which rounds to 63%.
            remoteView.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
            remoteView.setTextViewText(R.id.tv_uv_index, WeatherUtils.formatUvIndex(context, weatherEntity.getCurrently().getUvIndex()));
            remoteView.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            remoteView.setTextViewText(R.id.tv_widget_summary, WeatherUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context));
            remoteView.setImageViewResource(R.id.iv_widget_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
            remoteView.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.getWidgetBackground(weatherEntity.getCurrently().getIcon()));
            if (timeFormat.equals("12h")) {
                // Sunrise and sunset times are in seconds, hence the × 1000 to get milliseconds
                // before formatting with the offset.
                remoteView.setTextViewText(R.id.tv_sunrise, DateHelper.formatWithOffsetAndPattern(today.getSunriseTime() * 1000L, offset, "hh:mm a"));
                remoteView.setTextViewText(R.id.tv_sunset, DateHelper.formatWithOffsetAndPattern(today.getSunsetTime() * 1000L, offset, "hh:mm a"));
                remoteView.setTextViewText(R.id.tv_widget_hour, DateHelper.formatNowWithPattern(offset, "hh:mm"));
                remoteView.setTextViewText(R.id.tv_widget_hour_type, DateHelper.formatNowWithPattern(offset, "a"));

            } else {
                remoteView.setTextViewText(R.id.tv_sunrise, DateHelper.formatWithOffsetAndPattern(today.getSunriseTime() * 1000L, offset, "HH:mm"));
                remoteView.setTextViewText(R.id.tv_sunset, DateHelper.formatWithOffsetAndPattern(today.getSunsetTime() * 1000L, offset, "HH:mm"));
                remoteView.setTextViewText(R.id.tv_widget_hour, DateHelper.formatNowWithPattern(offset, "HH:mm"));
                remoteView.setTextViewText(R.id.tv_widget_hour_type, "");
            }

            if (temperatureUnit.equals("C")) {
                // In the C branch the temperature is rounded, passed through toCelsius, then
                // rounded again; the F branch shows the stored value rounded once.
                remoteView.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                remoteView.setTextViewText(R.id.tv_widget_temp_unit, "C");
                remoteView.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                remoteView.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
            } else {
                remoteView.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                remoteView.setTextViewText(R.id.tv_widget_temp_unit, "F");
                remoteView.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                remoteView.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
            }

            remoteView.setImageViewBitmap(R.id.iv_background_widget, null);
            StringBuilder sb = new StringBuilder();
            // Builds the rain text as an optional "(type)" label followed by the probability: with
            // a type and "0.47" the text is "(label) 47%"; without a type it is " 47%".
            if (!WeatherUtils.isPrecipTypeEmpty(context, weatherEntity.getCurrently().getPrecipType())) {
                sb.append("(").append(WeatherUtils.getPrecipTypeLabel(context, weatherEntity.getCurrently().getPrecipType())).append(")");
            }
            try {
                // The probability is a fractional string and the int cast truncates, so "0.479"
                // gives 47. A null value counts as "0", and an unparseable one appends 0.
                sb.append(" ").append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                sb.append(" 0");
            }
            sb.append("%");
            remoteView.setTextViewText(R.id.tv_rain_probability, sb.toString());
            remoteView.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

            long time = System.currentTimeMillis();
            long delay = time - weatherEntity.getUpdatedTime();
            // Data older than 1,800,000 ms (30 minutes) triggers a background refresh, but only
            // when the network is up; the stale values stay on screen meanwhile.
            if (delay >= 1800000L && UtilsLib.isNetworkConnect(context)) {
                sendRefreshIntent(context, address, null);
            }
            // The hourly and daily lists are bound to their adapters and then told to reload, so
            // they pick up the same data.
            setRemoteAdapters(context, remoteView, appWidgetId);
            WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
        }else {
            // A refresh is requested only if this address id is not already in requestedAddressIds
            // and the network is up; otherwise no request is sent and the spinner is not forced
            // on.
            if (WidgetStore.requestedAddressIds.contains(address_id)
                    || !UtilsLib.isNetworkConnect(context)) {
                addressIsLoading = false;
            } else {
                sendRefreshIntent(context, address, null);
                // Makes the spinner show below even when WidgetStore has no refreshing entry for
                // this widget.
                addressIsLoading = true;
            }

            remoteView.setTextViewText(R.id.tv_widget_address_name, "--");
            remoteView.setTextViewText(R.id.tv_widget_summary, "--");
            remoteView.setTextViewText(R.id.tv_humidity, "--");
            remoteView.setTextViewText(R.id.tv_uv_index, "--");
            remoteView.setTextViewText(R.id.tv_wind, "--");
            remoteView.setTextViewText(R.id.tv_rain_probability, "--");
            remoteView.setTextViewText(R.id.tv_temp_max, "--");
            remoteView.setTextViewText(R.id.tv_temp_min, "--");
            remoteView.setTextViewText(R.id.tv_sunrise, "--");
            remoteView.setTextViewText(R.id.tv_sunset, "--");
            remoteView.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getIconResource(""));
            remoteView.setImageViewResource(R.id.iv_default_background_widget, WidgetBackgrounds.getWidgetBackground(""));
            remoteView.setTextViewText(R.id.tv_widget_temperature, "--");
            remoteView.setTextViewText(R.id.tv_widget_temp_unit, "");
        }

        // The click actions carry the widget id, so the handler knows which widget to move or
        // refresh. The hourly and daily lists get templates that their items' fill-in intents
        // complete.
        PendingIntent pendingNextIntent = getActionIntent(context, appWidgetId, "com.weather.today.forecast.devappWIDGET_NEXT");
        PendingIntent pendingPreviousIntent = getActionIntent(context, appWidgetId, "com.weather.today.forecast.devappWIDGET_PREVIOUS");
        PendingIntent pendingRefreshIntent = getActionIntent(context, appWidgetId, "com.weather.today.forecast.devappWIDGET_REFRESH");
        PendingIntent pendingHourlyViewIntent = getActionIntent(context, appWidgetId, "com.weather.today.forecast.devapp.WIDGET_HOURLY_NEXT");
        PendingIntent pendingDailyViewIntent = getActionIntent(context, appWidgetId, "com.weather.today.forecast.devapp.WIDGET_DAILY_NEXT");

        remoteView.setOnClickPendingIntent(R.id.iv_next_widget, pendingNextIntent);
        remoteView.setOnClickPendingIntent(R.id.iv_previous_widget, pendingPreviousIntent);
        remoteView.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefreshIntent);
        remoteView.setPendingIntentTemplate(R.id.widget_hourly_list, pendingHourlyViewIntent);
        remoteView.setPendingIntentTemplate(R.id.widget_daily_list, pendingDailyViewIntent);
        remoteView.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, getActionIntent(context, 11,"fake"));

        // The navigation arrows are hidden when there is nothing to switch to, that is with one
        // address or none.
        if (addressCount <= 1) {
            remoteView.setViewVisibility(R.id.iv_next_widget, View.GONE);
            remoteView.setViewVisibility(R.id.iv_previous_widget, View.GONE);
        } else {
            remoteView.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
            remoteView.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
        }
        // The spinner replaces the refresh button while WidgetStore holds a non-empty address for
        // this widget. addressIsLoading below can force the spinner on, but never off.
        if (WidgetStore.isWidgetRefreshing(appWidgetId)) {
            remoteView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteView.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteView.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        if (addressIsLoading) {
            remoteView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }

        Intent intent = new Intent(context, SettingActivity.class);
        // Using the widget id as the action makes each widget's intent distinct. PendingIntent
        // matching ignores extras, so with request code 0 and FLAG_UPDATE_CURRENT, widgets would
        // otherwise share one intent and overwrite each other's address extra.
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent mainIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.rl_widget, mainIntent);

        // Pushing the full RemoteViews replaces the widget's previous view state.
        appWidgetManager.updateAppWidget(appWidgetId, remoteView);
    }

    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        // Shown when no address can be resolved; only the date, the time and a tap target are
        // filled in.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);

        remoteViews.setTextViewText(R.id.tv_day_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + WeatherUtils.getDayPattern(context)));

        remoteViews.setImageViewResource(R.id.iv_background_widget_empty, R.drawable.partly_cloudy_day_widget_bg);
        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        Intent configIntent = new Intent(context, SettingActivity.class);
        configIntent.setAction(String.valueOf(appWidgetId));
        // Here the widget id also travels as EXTRA_APPWIDGET_ID, so the settings screen can tell
        // which widget opened it.
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

        remoteViews.setOnClickPendingIntent(R.id.ll_widget_empty, PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        return remoteViews;
    }

    @Override
    public int getRowCount() {
        return 3;
    }

    /**
     * Carries everything fillViews needs across the thread switch, and each update creates a new
     * task. AsyncTask runs doInBackground off the main thread and onPostExecute back on it.
     */
    private class LoadWeatherTask extends AsyncTask {
        private Context context;
        private AppWidgetManager appWidgetManager;
        private int appWidgetId;
        private RemoteViews remoteView;
        private Address address;
        private String address_id;

        /**
         * The lookup uses the address id captured in the constructor, not the execute arguments.
         */
        protected Object doInBackground(Object... objects) {
            return fetchWeather((String[]) objects);
        }

        protected void onPostExecute(Object weatherEntity) {
            // A null result takes fillViews' placeholder branch.
            applyWeather((WeatherEntity) weatherEntity);
        }

        public LoadWeatherTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteView, Address address, String address_id) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
            this.remoteView = remoteView;
            this.address = address;
            this.address_id = address_id;
        }

        protected WeatherEntity fetchWeather(String... strings) {
            return navigator.fetchWeather(context, address_id);
        }

        protected void applyWeather(WeatherEntity weatherEntity) {
            fillViews(context, appWidgetManager, appWidgetId, remoteView, address, address_id, weatherEntity);
        }
    }
}
