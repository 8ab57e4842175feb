/*
 * Turns the cached daily forecast for a widget's address into list rows. The constructor captures
 * the widget id, the address id and the temperature unit. onCreate and onDataSetChanged both end
 * in reloadData, which resolves the address, looks up weather by a "lat,lng" key, picks the window
 * of days for pageIndex and refills hourlyItems in place. getViewAt then renders one row per
 * position from that list. onDataSetChanged removes this widget's id from the shared next-page set
 * as it advances, so each request moves one page.
 */
package com.weather.today.forecast.devapp.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.utility.DebugLog;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.models.weather.DataDay;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;
import com.weather.today.forecast.devapp.widgets.WidgetDataManager;
import com.weather.today.forecast.devapp.widgets.WidgetStore;
import com.weather.today.forecast.devapp.widgets.hourly.HourlyForecastItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Supplies the rows of a widget list from the daily forecast, five per page. The page advances
 * each time this widget id is found in WidgetStore.dailyNextWidgetIds.
 */
public class WidgetTransparentFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context context = null;
    /**
     * Read from the launching intent's EXTRA_APPWIDGET_ID, or INVALID_APPWIDGET_ID when absent. It
     * is the key for every WidgetStore lookup here.
     */
    private volatile int appWidgetId;


    /**
     * Holds the last row built by getViewAt, which getLoadingView hands back, so it is null until
     * the first row is built.
     */
    private RemoteViews remoteViews;
    /**
     * Holds the rows for the current page, or six null placeholders when no address or weather is
     * found.
     */
    private volatile List<HourlyForecastItem> hourlyItems = new ArrayList<>();
    /**
     * Set only in the constructor and sent unchanged in each row's click fill-in intent.
     */
    private volatile String addressId = "";
    private volatile String addressName = "";
    private volatile String timeZoneId = TimeZone.getDefault().getID();
    private volatile String tempUnit = "C";
    private WidgetDataManager helper;
    /**
     * Current page of five days. It is kept between refreshes and reset to 0 when it runs past the
     * data or no data is found.
     */
    private int pageIndex = 0;

    public WidgetTransparentFactory(Context context, Intent intent) {

        this.context = context;
        appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        addressId = WidgetStore.loadWidgetAddressId(this.context, appWidgetId);
        tempUnit = WeatherUtils.isFahrenheit(context) ? "F" : "C";
        helper = new WidgetDataManager();
    }

    @Override
    public void onCreate() {
        DebugLog.loge("mAppWidgetId: " + appWidgetId);
        reloadData();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // A fresh RemoteViews per row keeps values from one position out of another. Positions
        // past the list's end keep the layout's own text but still get the click intent.
        remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_transparent_daily_item);
        if (position <= (hourlyItems.size() - 1)) {
            HourlyForecastItem item = hourlyItems.get(position);
            if (item != null) {
                remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, WeatherUtils.formatTime(item.time, timeZoneId, "EEE"));
                remoteViews.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherUtils.getIconResource(item.icon));
                // Stored temperatures go through WeatherUtils.toCelsius only for the C unit;
                // either way they are rounded to whole degrees.
                if (tempUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherUtils.toCelsius(item.temperatureMax))));
                    remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(WeatherUtils.toCelsius(item.temperatureMin))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(item.temperatureMax)));
                    remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(item.temperatureMin)));
                }
            } else {
                remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                remoteViews.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "--");
            }
        }
        // When a row is tapped, the host merges these extras into the list's pending intent
        // template.
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("ADDRESS_NAME", addressName);
        fillInIntent.putExtra("ADDRESS_ID", addressId);
        remoteViews.setOnClickFillInIntent(R.id.ll_item_widget_hourly,
                fillInIntent);
        return remoteViews;
    }

    private HourlyForecastItem toHourlyItem(DataDay day) {

        HourlyForecastItem item = new HourlyForecastItem();

        item.icon = day.getIcon();

        item.time = day.getTime() * 1000L;
        item.temperatureMin = day.getTemperatureMin();
        item.temperatureMax = day.getTemperatureMax();

        return item;
    }

    private void reloadData() {
        int widgetPosition = WidgetStore.loadWidgetPosition(context, appWidgetId);
        Address address = helper.resolveAddress(context, widgetPosition, appWidgetId);
        WeatherEntity weatherData = null;
        if (address != null) {
            weatherData = ApplicationModules.getInstants().getWeatherData(context, address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng());
        }
        // Cleared before the new list is built, so a failed lookup leaves placeholders, never the
        // previous page.
        hourlyItems.clear();
        List<HourlyForecastItem> list = new ArrayList<>();
        if (weatherData != null && address != null) {
            timeZoneId = weatherData.getTimezone();
            addressName = address.getFormatted_address();
            // A page whose start is at or past the last day wraps to the first. With 8 days,
            // pageIndex 2 gives 2 * 5 = 10 >= 8, so paging runs 0, 1, 0.
            if ((pageIndex - 1) * 5 >= weatherData.getDaily().getData().size() || pageIndex * 5 >= weatherData.getDaily().getData().size()) {
                pageIndex = 0;
            }
            int start = pageIndex * 5;
            int end = (pageIndex + 1) * 5;
            if (end >= weatherData.getDaily().getData().size()) {
                // The last page shifts back to a full window, never before the first day. With 8
                // days on page 1, start = 5 - (10 - 8) = 3, and rows 3..7 are added.
                start = Math.max(0, start - (end - weatherData.getDaily().getData().size()));
            }
            // The bound is inclusive, so page 0 of a long forecast adds six days, 0..5. Because
            // getCount returns 5, only 0..4 are shown.
            for (int i = start; i <= end; i++) {
                if (i < weatherData.getDaily().getData().size()) {
                    list.add(toHourlyItem(weatherData.getDaily().getData().get(i)));
                }
            }
        } else {
            pageIndex = 0;
            // Null items make getViewAt draw dashes in every shown row.
            for (int i = 0; i <= 5; i++) {
                list.add(null);
            }
        }
        hourlyItems.addAll(list);
    }

    @Override
    public void onDataSetChanged() {
        // Re-read on each refresh so a changed unit applies without recreating the factory.
        tempUnit = WeatherUtils.isFahrenheit(context) ? "F" : "C";
        // The set holds ids as strings. Removing the id consumes the request, so one tap advances
        // one page.
        if (WidgetStore.dailyNextWidgetIds.contains(String.valueOf(appWidgetId))) {
            WidgetStore.dailyNextWidgetIds.remove(String.valueOf(appWidgetId));
            pageIndex++;
        }
        reloadData();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public RemoteViews getLoadingView() {
        return remoteViews;
    }

    @Override
    public int getCount() {
        // Fixed at five rows, however many items reloadData produced.
        return 5;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        // Ids equal positions, which stay stable because the row count never changes.
        return true;
    }
}
