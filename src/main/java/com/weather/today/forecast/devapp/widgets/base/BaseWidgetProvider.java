/*
 * Keeps an app-widget provider base that adapts layouts to the widget's stored height and handles
 * button commands from widget views. When the widget is resized, the maximum height is stored
 * under a key chosen by the subclass's row count, and a shared large-resolution flag is set. Later
 * height checks read that stored value back. Custom broadcasts built by getActionIntent return
 * through onReceive, where the command extra selects address navigation, a data refresh, or paging
 * of the hourly or daily list. Subclasses supply the row count, the provider class and the
 * per-widget drawing that onUpdate calls.
 */
package com.weather.today.forecast.devapp.widgets.base;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.helper.DateHelper;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.models.WindSpeed;
import com.weather.today.forecast.devapp.service.WidgetService;
import com.weather.today.forecast.devapp.widgets.WidgetDataManager;
import com.weather.today.forecast.devapp.widgets.WidgetStore;
import com.weather.today.forecast.devapp.widgets.hourly.WidgetDailyService;
import com.weather.today.forecast.devapp.widgets.hourly.WidgetHourlyService;

/**
 * Subclasses must implement updateAppWidget, getProviderClass and getRowCount. getRowCount picks
 * which stored height and which thresholds every size check uses.
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {

    // units
    protected String temperatureUnit = "C";
    /**
     * onUpdate calls loadUnitPreferences before drawing, so both unit fields are overwritten on
     * every update. These literals matter only before the first update.
     */
    protected String timeFormat = "12h";

    // widget data manager
    protected WidgetDataManager navigator;

    // configuration
    protected int addressCount = 0;

    /**
     * Store the maximum height of the widget for its row count whenever it is
     * resized, and update the large resolution flag accordingly.
     */

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // The Object from the options Bundle is unboxed by the int cast. Width is read only for
        // the log below.
        int maxWidth = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int maxHeight = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // Only row counts 1 to 4 store a height; any other count stores nothing but still triggers
        // the redraw. The large-resolution flag lives in WidgetStore rather than per widget, so
        // the last resized widget decides it. For example, a two-row widget resized to 230 stores
        // 230 and sets the flag, because 230 >= 224.
        if (getRowCount() == 1) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);

            if (maxHeight >= 100) {
                WidgetStore.setLargeResolution(context, true);
            } else {
                WidgetStore.setLargeResolution(context, false);
            }

        } else if (getRowCount() == 2) {

            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);

            if (maxHeight >= 224) {
                WidgetStore.setLargeResolution(context, true);
            } else {
                WidgetStore.setLargeResolution(context, false);
            }

        } else if (getRowCount() == 3) {

            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);

            if (maxHeight >= 345) {
                WidgetStore.setLargeResolution(context, true);
            } else {
                WidgetStore.setLargeResolution(context, false);
            }

        } else if (getRowCount() == 4) {

            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);

            if (maxHeight >= 468) {
                WidgetStore.setLargeResolution(context, true);
            } else {
                WidgetStore.setLargeResolution(context, false);
            }
        }

        // Runs after the height is stored, so the redraw reads the new value.
        WeatherUtils.updateAllWidgets(context);

        DebugLog.loge("---------------");
        DebugLog.loge("appWidgetId: " + appWidgetId);
        DebugLog.loge("maxWidth: " + maxWidth);
        DebugLog.loge("maxHeight: " + maxHeight);
        DebugLog.loge("---------------");
    }

    /**
     * The stored height defaults to 1 when no resize was ever seen, so this returns false until
     * the first options change. The exception is a 1- or 2-row widget on a model starting with the
     * checked prefix. These thresholds (89/198/308/417) are the lowest of the three height checks.
     */
    protected boolean isHeightSufficientForRows(Context context) {

        String deviceModel = android.os.Build.MODEL;

        if (getRowCount() == 1) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);

            if (maxHeight >= 89 || deviceModel.startsWith("SM-G950F")) {
                return true;
            } else {
                return false;
            }

        } else if (getRowCount() == 2) {

            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            if (maxHeight >= 198 || deviceModel.startsWith("SM-G950F")) {
                return true;
            } else {
                return false;
            }

        } else if (getRowCount() == 3) {

            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);

            return maxHeight >= 308;

        } else if (getRowCount() == 4) {

            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);

            return maxHeight >= 417;
        }

        return false;
    }

    /**
     * Uses the same thresholds as the large-resolution flag set in onAppWidgetOptionsChanged, so
     * for a given row count it agrees with that flag.
     */
    protected boolean isHeightForSmallLayout(Context context) {

        if (getRowCount() == 1) {

            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);

            return maxHeight >= 100;

        } else if (getRowCount() == 2) {

            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);

            return maxHeight >= 224;

        } else if (getRowCount() == 3) {

            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);

            return maxHeight >= 345;

        } else if (getRowCount() == 4) {

            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);

            return maxHeight >= 468;
        }

        return false;
    }

    /**
     * These thresholds are the highest of the three checks. For a two-row widget at height 250,
     * isHeightSufficientForRows and isHeightForSmallLayout return true, but this returns false
     * because 250 < 270.
     */
    protected boolean isHeightForLargeLayout(Context context) {

        if (getRowCount() == 1) {

            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);

            return maxHeight >= 125;

        } else if (getRowCount() == 2) {

            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);

            return maxHeight >= 270;

        } else if (getRowCount() == 3) {

            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);

            return maxHeight >= 415;

        } else if (getRowCount() == 4) {

            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);

            return maxHeight >= 560;
        }

        return false;
    }

    /**
     * The same day argument is passed to both formatters, taken at the current time. If the date
     * text does not already begin with the "EEE" weekday text, the result is weekday + ", " + date
     * text. Otherwise the date text is returned alone.
     */
    protected String formatDateLine(Context context, String day) {
        StringBuilder builder = new StringBuilder();
        String todayText = WeatherUtils.formatTime(System.currentTimeMillis(), day, "EEE");
        String dateText = DateHelper.formatDateInTimeZone(context, System.currentTimeMillis(), day);
        if (!dateText.startsWith(todayText)) {
            builder.append(todayText);
            builder.append(", ");
        }
        builder.append(dateText);
        return builder.toString().trim();
    }

    protected String formatWindSpeed(Context context, double windSpeed) {

        StringBuilder builder = new StringBuilder();

        // The unit preference is re-read in each branch and defaults to Kmh. Any value that
        // matches none of the four named units falls to the last branch.
        if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            // km/h (Km/h)
            builder.append(String.valueOf(Math.round(WeatherUtils.toKmh(windSpeed))));
            builder.append(" ");
            builder.append(context.getString(R.string.distance_km));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            // m/s (Metre per second (mps))
            builder.append(String.valueOf(Math.round(WeatherUtils.toMs(windSpeed))));
            builder.append(" ");
            builder.append(context.getString(R.string.distance_ms));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
            // Kn (Knot)
            builder.append(String.valueOf(Math.round(WeatherUtils.toKnots(windSpeed))));
            builder.append(" ");
            builder.append(context.getString(R.string.distance_knot));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
            // f/s (ft/s)
            builder.append(String.valueOf(Math.round(WeatherUtils.toFts(windSpeed))));
            builder.append(" ");
            builder.append(context.getString(R.string.distance_fts));
        } else {
            // m/h (Miles per hour (mph))
            builder.append(String.valueOf(Math.round((windSpeed))));
            builder.append(" ");
            builder.append(context.getString(R.string.distance_mi));
        }

        return builder.toString().trim();
    }

    /**
     * The icon resource is looked up first, but any weather text containing "Humid" replaces it
     * with the humidity drawable.
     */
    protected int getWeatherIcon(String weather, String icon) {

        int id = WeatherUtils.getIconResource(icon);

        if (weather.contains("Humid")) {
            return R.drawable.humidity;
        }

        return id;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Refreshed on each update, so subclasses read the current address count while drawing.
        addressCount = ApplicationModules.getAddressList(context).size();

        // load preferences
        loadUnitPreferences(context);

        // widget ids
        for (int widgetId : appWidgetIds) {

            DebugLog.logd("appWidgetId: " + widgetId);

            // Each widget is drawn inside its own try, so one failing widget does not stop the
            // others from updating.
            try {
                updateAppWidget(context, appWidgetManager, widgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called first so that the standard widget broadcasts still reach onUpdate and the other
        // callbacks. Only broadcasts carrying the command extra reach the branches below.
        super.onReceive(context, intent);

        if ((intent != null) && (intent.getExtras() != null)) {

            Bundle extras = intent.getExtras();

            String command = "";
            // Stays -1 if the id extra is absent. If the key is present, getInt's fallback is
            // INVALID_APPWIDGET_ID.
            int appWidgetId = -1;

            // This key must match the extra written in getActionIntent.
            if (extras.containsKey("com.weather.today.forecast.devappWIDGET_ACTION")) {
                command = String.valueOf(extras.getString("com.weather.today.forecast.devappWIDGET_ACTION", ""));
            }

            if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }

            if (!command.isEmpty()) {

                DebugLog.loge("[" + appWidgetId + "]: " + command);

                // instantiate navigator instance (if needed)
                if (navigator == null) {
                    // Created lazily and reused only while this provider instance lives.
                    navigator = new WidgetDataManager();
                }

                // move to next address in list
                if (command.equals("com.weather.today.forecast.devappWIDGET_NEXT")) {
                    // The provider class is passed so the navigator updates widgets of this
                    // concrete provider.
                    navigator.moveToNextAddress(context, appWidgetId, getProviderClass());
                }

                // move to previous address in list
                if (command.equals("com.weather.today.forecast.devappWIDGET_PREVIOUS")) {
                    navigator.moveToPreviousAddress(context, appWidgetId, getProviderClass());
                }

                // refresh data for current address
                if (command.equals("com.weather.today.forecast.devappWIDGET_REFRESH")) {
                    // The address id is dropped from requestedAddressIds so the new request is not
                    // treated as already pending. The widget state is marked, all widgets are
                    // redrawn, and then the service is asked for fresh data by id only, with a
                    // null address.
                    String addressId = WidgetStore.loadWidgetAddressId(context, appWidgetId);
                    if (WidgetStore.requestedAddressIds.contains(addressId)) {
                        WidgetStore.requestedAddressIds.remove(addressId);
                    }
                    WidgetStore.setWidgetState(appWidgetId, addressId);
                    WeatherUtils.updateAllWidgets(context);
                    sendRefreshIntent(context, null, addressId);
                }

                // These two commands compare against strings that have a dot before WIDGET, unlike
                // the three above, so senders must use exactly these strings.
                if (command.equals("com.weather.today.forecast.devapp.WIDGET_HOURLY_NEXT")) {
                    // Ids are kept as strings. Only this widget's list data is notified, not every
                    // widget.
                    WidgetStore.hourlyNextWidgetIds.add(String.valueOf(appWidgetId));
                    WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
                }

                if (command.equals("com.weather.today.forecast.devapp.WIDGET_DAILY_NEXT")) {
                    WidgetStore.dailyNextWidgetIds.add(String.valueOf(appWidgetId));
                    WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
                }
            }
        }
    }

    /**
     * Each service intent gets its own URI made from the intent itself, extras included. Intent
     * equality ignores extras, so without it widgets with different ids could share one adapter.
     * The daily service is overridable; the hourly one is fixed.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void setRemoteAdapters(Context context, RemoteViews views, int appWidgetId) {

        // daily forecast
        Intent dailyForecast = new Intent(context, getDailyServiceClass());
        dailyForecast.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        dailyForecast.setData(Uri.parse(dailyForecast.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_daily_list, dailyForecast);
        // The empty view is shown while the adapter has no items.
        views.setEmptyView(R.id.widget_daily_list, R.id.widget_daily_empty);

        // hourly forecast
        Intent hourlyForecast = new Intent(context, WidgetHourlyService.class);
        hourlyForecast.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        hourlyForecast.setData(Uri.parse(hourlyForecast.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_hourly_list, hourlyForecast);
        views.setEmptyView(R.id.widget_hourly_list, R.id.widget_hourly_empty);
    }

    /**
     * Called once per id from onUpdate, after the unit fields are loaded. Exceptions are caught
     * and printed there.
     */
    public abstract void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    public abstract Class getProviderClass();

    /**
     * Subclasses may override this to use a different daily list service.
     */
    protected Class getDailyServiceClass() {
        return WidgetDailyService.class;
    }

    public abstract int getRowCount();

    protected void loadUnitPreferences(Context context) {

        if (WeatherUtils.is12HourFormat(context)) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }

        if (WeatherUtils.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }

    /**
     * The explicit component this.getClass() sends the broadcast to the concrete subclass. All
     * PendingIntents share request code 0 with FLAG_UPDATE_CURRENT. Appending the id to the action
     * keeps them distinct per widget and command: action ...WIDGET_NEXT with id 7 becomes
     * ...WIDGET_NEXT7. onReceive reads the command from the extra, not from the action.
     */
    protected PendingIntent getActionIntent(Context context, int appWidgetId, String action) {

        Intent intent = new Intent(context, this.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.weather.today.forecast.devappWIDGET_ACTION", action);
        intent.setAction(action + String.valueOf(appWidgetId));

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The address may be null, as in the refresh command, in which case only the id identifies it.
     * Any exception from building or enqueueing the work is logged and not rethrown.
     */
    protected void sendRefreshIntent(Context context, Address address, String addressId) {

        try {
            Intent intent = new Intent(context, WidgetService.class);
            intent.putExtra("com.weather.today.forecast.devappWIDGET_REFRESH", "com.weather.today.forecast.devappWIDGET_REFRESH");
            intent.putExtra("ADDRESS_ENTITY", address);
            intent.putExtra("ADDRESS_ENTITY_ID", addressId);
            WidgetService.enqueueRefresh(context, intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
