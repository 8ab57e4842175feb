/*
 * Supplies the rows of an hourly forecast widget: onCreate and every onDataSetChanged rebuild the
 * hour list, and getViewAt turns each list entry into a row. loadHourlyItems resolves the widget's
 * address, reads cached weather for it and copies a five-hour page of hourly data, chosen by
 * pageIndex, into hourlyItems. When there is no address or no cached weather, the list is filled
 * with null placeholders that are drawn as "--". The temperature unit and clock format are read
 * from preferences when the factory is built and again on each data refresh, so a settings change
 * shows after the next refresh.
 */
package com.weather.today.forecast.devapp.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.helper.DateHelper;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.models.weather.DataHour;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;
import com.weather.today.forecast.devapp.widgets.WidgetDataManager;
import com.weather.today.forecast.devapp.widgets.WidgetStore;

import java.util.ArrayList;
import java.util.List;

public class HourlyWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Taken from the launch intent, or INVALID_APPWIDGET_ID if the extra is missing; it keys the
     * stored address id, the position and the page-advance requests.
     */
    private int widgetId;
    private Context context;
    /**
     * Holds the row built by the latest getViewAt call; getLoadingView returns it, so it is null
     * until the first row is built, and Android then falls back to its default loading view.
     */
    private RemoteViews loadingView;
    /**
     * Entries in display order; a null entry stands for a row with no data and is drawn with "--".
     */
    private volatile List<HourlyForecastItem> hourlyItems = new ArrayList<>();

    /**
     * Location id of the data now shown; loadHourlyItems compares the freshly resolved id with it
     * to tell whether the location changed and paging must restart.
     */
    private volatile String addressId = "";
    private volatile String addressName = "";
    /**
     * Offset of the location's clock from UTC in milliseconds, used to format row times; it keeps
     * its last value if the cached offset cannot be parsed.
     */
    private volatile int utcOffset = 0;

    private volatile String temperatureUnit = "C";
    private volatile String timeFormat = "12h";

    private WidgetDataManager locationResolver;
    /**
     * Zero-based page of five hours, advanced by onDataSetChanged and reset to 0 on a location
     * change, when the page runs past the data, or when placeholders are shown.
     */
    private int pageIndex = 0;

    public HourlyWidgetFactory(Context context, Intent intent) {
        this.context = context;
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        addressId = WidgetStore.loadWidgetAddressId(this.context, widgetId);
        // The preference is stored as a string and parsed as a boolean, so any value other than
        // "true" (ignoring case), including a missing one, selects 24-hour time.
        timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this.context)) ? "12h" : "24h";
        temperatureUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context)) ? "F" : "C";
        locationResolver = new WidgetDataManager();
    }

    @Override
    public void onCreate() {
        loadHourlyItems();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        // The widget always asks for five rows, even though loadHourlyItems can put six entries in
        // the list.
        return 5;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // A fresh RemoteViews is built for every row, switching to the alternate item layout when
        // WidgetStore reports a large resolution.
        loadingView = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_item);
        if (WidgetStore.isLargeResolution(context)) {
            loadingView = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_item_s8);
        }
        // Positions past the end of the list get the bare layout with no text or icon set, but
        // they still receive the click intent below.
        if (position <= hourlyItems.size() - 1) {
            HourlyForecastItem item = hourlyItems.get(position);
            if (item != null) {
                loadingView.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherUtils.getIconResource(item.icon));
                // The value is shown unconverted for F and passed through toCelsius for
                // C.
                if (temperatureUnit.equals("C")) {
                    loadingView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherUtils.toCelsius(item.displayTemperature))));
                } else {
                    loadingView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(item.displayTemperature)));
                }
                if (timeFormat.equals("12h")) {
                    loadingView.setTextViewText(R.id.tv_day_item_widget_hourly, DateHelper.formatWithOffsetAndPattern( item.time, utcOffset, "hh:mm a"));
                } else {
                    loadingView.setTextViewText(R.id.tv_day_item_widget_hourly, DateHelper.formatWithOffsetAndPattern( item.time, utcOffset, "HH:mm"));
                }
            } else {
                loadingView.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                loadingView.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                loadingView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
            }
        }
        // Fill-in extras are merged into the collection's click template, so tapping any row
        // passes the current address name and id.
        Intent intent = new Intent();
        intent.putExtra("ADDRESS_NAME", addressName);
        intent.putExtra("ADDRESS_ID", addressId);
        loadingView.setOnClickFillInIntent(R.id.ll_item_widget_hourly, intent);
        return loadingView;
    }

    @Override
    public RemoteViews getLoadingView() {
        return loadingView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Row ids equal positions, so with five fixed rows the ids 0 to 4 stay the same across
        // reloads.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private HourlyForecastItem toHourlyItem(DataHour hour) {
        HourlyForecastItem item = new HourlyForecastItem();
        item.icon = hour.getIcon();
        // Hour times arrive in seconds and become milliseconds; the long literal keeps the product
        // in long arithmetic. Both temperature fields start as the same raw value, and getViewAt
        // reads displayTemperature.
        item.time = hour.getTime() * 1000L;
        item.temperature = hour.getTemperature();
        item.displayTemperature = hour.getTemperature();
        return item;
    }

    private void loadHourlyItems() {
        int position = WidgetStore.loadWidgetPosition(context, widgetId);
        Address address = locationResolver.resolveAddress(context, position, widgetId);
        // The shared list is cleared first and refilled at the end from the local list, or
        // directly by fillPlaceholders.
        hourlyItems.clear();
        List<HourlyForecastItem> items = new ArrayList<>();
        if (address != null) {
            // Id derived from the coordinates; an id different from the last load means a new
            // location, so paging restarts at the first page.
            String rawLocationId = WeatherUtils.getAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            if (!addressId.equals(rawLocationId)) {
                pageIndex = 0;

            }
            addressId = rawLocationId;
            // The cache lookup key is the coordinates joined as "lat,lng", a different format from
            // the id above.
            String locationKey = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
            WeatherEntity cachedWeather = ApplicationModules.getInstants().getWeatherData(context, locationKey);
            if (cachedWeather != null) {
                try {
                    // The offset comes in hours, e.g. "5.5" gives 5.5 × 3,600,000 = 19,800,000 ms.
                    utcOffset = (int) (Float.parseFloat(cachedWeather.getOffset()) * 60 * 60 * 1000);
                } catch (NumberFormatException exception) {

                }
                addressName = address.getFormatted_address();
                // Wraps back to the first page once the page start reaches the hour count, e.g.
                // with 48 hours a pageIndex of 10 starts at 50 and resets to 0.
                if ((pageIndex - 1) * 5 >= cachedWeather.getHourly().getData().size() || pageIndex * 5 >= cachedWeather.getHourly().getData().size()) {
                    pageIndex = 0;

                }
                // Shift the window back so it ends at the last available hour
                int firstIndex = pageIndex * 5;
                // Example with 49 hours and pageIndex 9: firstIndex is 45 and lastIndex is 50.
                // firstIndex becomes 45 − (50 − 48) = 43, and indices 43 to 47 are added.
                int lastIndex = (pageIndex + 1) * 5;
                if (lastIndex >= cachedWeather.getHourly().getData().size()) {
                    firstIndex = firstIndex - (lastIndex - (cachedWeather.getHourly().getData().size() -1));

                }
                // The loop runs through lastIndex inclusive but skips the final hour (index size −
                // 1); with 48 hours and pageIndex 0 it adds indices 0 to 5, six entries, of which
                // only five are shown.
                for (int i = firstIndex; i <= lastIndex; i++) {
                    if (i < cachedWeather.getHourly().getData().size() -1) {
                        items.add(toHourlyItem(cachedWeather.getHourly().getData().get(i)));
                    }
                }
            } else {
                fillPlaceholders();
            }
        } else {
            fillPlaceholders();


        }
        hourlyItems.addAll(items);
    }

    /**
     * Resets paging and appends six null entries, which getViewAt draws as "--" rows; it does not
     * clear the list, so it relies on loadHourlyItems having cleared it.
     */
    public void fillPlaceholders() {
        pageIndex = 0;
        for (int i = 0; i <= 5; i++) {
            hourlyItems.add(null);
        }
    }

    @Override
    public void onDataSetChanged() {
        // Preferences are re-read on every refresh so that unit or clock changes apply to the
        // rebuilt rows.
        timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context)) ? "12h" : "24h";
        temperatureUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context)) ? "F" : "C";
        // Being listed in hourlyNextWidgetIds means one page advance. Removing the id consumes it, so
        // each entry advances the page only once.
        if (WidgetStore.hourlyNextWidgetIds.contains(String.valueOf(widgetId))) {
            WidgetStore.hourlyNextWidgetIds.remove(String.valueOf(widgetId));
            pageIndex++;
        }
        // Reloading after the page change makes the new page's hours visible in the same refresh.
        loadHourlyItems();
    }
}
