/*
 * Moves each home-screen widget between the app's saved addresses and triggers redraws. Widget
 * providers call resolveAddress to turn the stored position into an Address, then call
 * fetchWeather for that address's data. The next and previous methods shift the stored position
 * through WidgetStore. Each then finishes by broadcasting an update to every widget of the given
 * provider. The address list is re-read from ApplicationModules on every call, so a position saved
 * earlier is always checked or wrapped against the current list size.
 */
package com.weather.today.forecast.devapp.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;

import java.util.List;

public class WidgetDataManager {

    public WidgetDataManager() {
    }
    /**
     * Returns whatever weather data ApplicationModules holds for the id built from an address's
     * coordinates; fillViews treats a null result as no data yet.
     */
    public WeatherEntity fetchWeather(final Context context, final String address_id ) {
        return ApplicationModules.getInstants().getWeatherData(context, address_id);
    }

    /**
     *  Resolve address for widget
     * @param context
     * @param position
     * @param appWidgetId
     * @return Address
     */
    public Address resolveAddress(Context context, int position, int appWidgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        Address address = null;

        if (!addresses.isEmpty()) {
            // Clamps the stored position into range, so a missing entry (-1 from WidgetStore) or a
            // list that has shrunk still picks an address: with three addresses, -1 becomes 0 and
            // 5 becomes 2.
            if (position < 0)
                position = 0;
            if (position >= addresses.size())
                position = addresses.size() - 1;

            try {
                address = addresses.get(position);
                // Saves the clamped position back, so the stored value matches what is shown. If
                // reading the coordinates throws, the save is skipped and the widget gets null,
                // which draws the empty layout.
                WidgetStore.saveWidgetAddress(context, appWidgetId, WeatherUtils.getAddressId(
                        address.getGeometry().getLocation().getLat(),
                        address.getGeometry().getLocation().getLng()), position);
            } catch (Exception e) {
                address = null;
            }
        } else
            WidgetStore.saveWidgetAddress(context, appWidgetId, "", 0);
        return address;
    }

    /**
     * Move to the next location
     * @param context
     * @param appWidgetId
     * @param provider
     */
    public void moveToNextAddress(Context context, int appWidgetId, Class provider) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        int position = WidgetStore.loadWidgetPosition(context, appWidgetId);
        DebugLog.loge("[" + appWidgetId + "]: " + position);
        if (!addresses.isEmpty()) {
            // Wraps past the end: with three addresses, position 2 goes back to 0. A missing entry
            // (-1) is below the last index, so it takes the else branch and advances to 0 as well.
            if (position >= addresses.size() - 1) {
                position = 0;
                Address address = addresses.get(position);
                // An address without geometry is stored with an empty id, but the position change
                // is still kept.
                WidgetStore.saveWidgetAddress(context, appWidgetId, address.getGeometry() == null ? "" : WeatherUtils.getAddressId(
                        address.getGeometry().getLocation().getLat(),
                        address.getGeometry().getLocation().getLng()), position);
            } else {
                position += 1;
                Address address = addresses.get(position);
                WidgetStore.saveWidgetAddress(context, appWidgetId, address.getGeometry() == null ? "" : WeatherUtils.getAddressId(
                        address.getGeometry().getLocation().getLat(),
                        address.getGeometry().getLocation().getLng()), position);
            }
        }
        // The redraw happens even when the list is empty, so every widget of this provider
        // reflects the current store.
        refreshWidgets(context, provider);
        DebugLog.loge("-> [" + appWidgetId + "]: " + WidgetStore.loadWidgetPosition(context, appWidgetId));
    }

    /**
     * Move to the previous location
     * @param context
     * @param appWidgetId
     * @param provider
     */
    public void moveToPreviousAddress(Context context, int appWidgetId, Class provider) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        int position = WidgetStore.loadWidgetPosition(context, appWidgetId);
        DebugLog.loge("[" + appWidgetId + "]: " + position);
        if (!addresses.isEmpty()) {
            // Wraps from the first entry to the last. A position beyond the list, as after an
            // address was removed, or a missing -1 also lands on the last index, e.g. 2 with three
            // addresses.
            if (position <= 0 || position > addresses.size() - 1) {
                Address address = addresses.get(addresses.size() - 1);
                WidgetStore.saveWidgetAddress(context, appWidgetId, address.getGeometry() == null ? "" : WeatherUtils.getAddressId(
                        address.getGeometry().getLocation().getLat(),
                        address.getGeometry().getLocation().getLng()), addresses.size() - 1);
            } else {
                position -= 1;
                Address address = addresses.get(position);
                WidgetStore.saveWidgetAddress(context, appWidgetId, address.getGeometry() == null ? "" : WeatherUtils.getAddressId(
                        address.getGeometry().getLocation().getLat(),
                        address.getGeometry().getLocation().getLng()), position);
            }
        }
        refreshWidgets(context, provider);
        DebugLog.loge("-> [" + appWidgetId + "]: " + WidgetStore.loadWidgetPosition(context, appWidgetId));
    }

    public void refreshWidgets(Context context, Class widgetProvider) {
        Intent intent = new Intent(context, widgetProvider);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        // Only widgets placed for this provider class are updated; with none placed, no broadcast
        // is sent at all.
        int appWidgetIds[] = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, widgetProvider));
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            context.sendBroadcast(intent);
        }
    }
}
