/*
 * Keeps per-widget state: the address and list position each widget shows, persisted as one JSON
 * string in SharedPreference. It also holds static in-memory lists and a map of widgets that are
 * currently refreshing. The load and save methods parse or rewrite the whole JSON object on each
 * call, and failures fall back to defaults instead of throwing. A clock receiver is registered for
 * minute ticks and locale changes. The in-memory state is process-wide and starts empty whenever
 * the class loads.
 */
package com.weather.today.forecast.devapp.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.receiver.ClockReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetStore {
    /**
     * Maps a widget id to the address id being refreshed. An empty string means idle, so
     * isWidgetRefreshing checks for a non-empty value, not only for the key.
     */
    private static Map<Integer, String> widgetStates = new HashMap<>();
    private static ClockReceiver clockReceiver = new ClockReceiver();

    /**
     * fillViews sends no new refresh for an address id already in this list.
     */
    public static List<String> requestedAddressIds = new ArrayList<>();
    public static List<String> hourlyNextWidgetIds = new ArrayList<>();
    public static List<String> dailyNextWidgetIds = new ArrayList<>();

    public static boolean isWidgetRefreshing(int appWidgetId) {
        return widgetStates.containsKey(appWidgetId) && !widgetStates.get(appWidgetId).isEmpty();
    }

    /**
     * Every widget mapped to this address id stops refreshing.
     */
    public static void clearWidgetState(String address_id) {
        // Values are reset to "" instead of being removed. Replacing the value of an existing key
        // does not structurally change a HashMap, so iterating keySet here does not throw
        // ConcurrentModificationException.
        for (Integer key : widgetStates.keySet()) {
            if (widgetStates.get(key).equals(address_id)) {
                widgetStates.put(key, "");
            }
        }
    }

    public static void setWidgetState(int appWidgetId, String address_id) {
        widgetStates.put(appWidgetId, address_id);
    }

    public static void saveWidgetAddress(Context context, int appWidgetId, final String address_id, int position) {
        try {
            // Stored shape: {"7":{"address_id":"...","address_position":2}}, one entry per widget
            // id, and an unset preference starts from an empty object. The object is read, this
            // widget's entry is replaced and the result is written back, so other widgets' entries
            // are kept; any failure leaves the stored string unchanged.
            String widget_address_ids = SharedPreference.getString(context, "com.weather.today.forecast.devapp.WIDGET_APP_IDS", "");
            if (widget_address_ids.isEmpty()) {
                widget_address_ids = "{}";
            }
            JSONObject jsonObject = new JSONObject(widget_address_ids);
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("address_id", address_id);
            jsonItem.put("address_position", position);
            jsonObject.put(String.valueOf(appWidgetId), jsonItem);

            widget_address_ids = jsonObject.toString();
            SharedPreference.setString(context, "com.weather.today.forecast.devapp.WIDGET_APP_IDS", widget_address_ids);
        } catch (Exception e) {

        }
    }

    public static String loadWidgetAddressId(Context context, int appWidgetId) {
        try {
            String widget_address_ids = SharedPreference.getString(context, "com.weather.today.forecast.devapp.WIDGET_APP_IDS", "");
            if (widget_address_ids.isEmpty()) {
                widget_address_ids = "{}";
            }
            JSONObject jsonObject = new JSONObject(widget_address_ids);
            // A widget with no entry makes getJSONObject throw; the error is logged and "" is
            // returned.
            return jsonObject.getJSONObject(String.valueOf(appWidgetId)).getString("address_id");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    public static int loadWidgetPosition(Context context, int appWidgetId) {
        try {
            String widget_address_ids = SharedPreference.getString(context, "com.weather.today.forecast.devapp.WIDGET_APP_IDS", "");
            if (widget_address_ids.isEmpty()) {
                widget_address_ids = "{}";
            }
            JSONObject jsonObject = new JSONObject(widget_address_ids);
            return jsonObject.getJSONObject(String.valueOf(appWidgetId)).getInt("address_position");
        } catch (Exception e) {

        }
        // -1 means there is no entry or the data is unreadable. resolveAddress clamps it to 0, and
        // moveToNextAddress advances it to 0.
        return -1;
    }

    public static void setLargeResolution(Context context, boolean largeresolution) {
        SharedPreference.setBoolean(context, "com.weather.today.forecast.devappLARGE_RESOLUTION", largeresolution);
    }

    public static boolean isLargeResolution(Context context) {
        return SharedPreference.getBoolean(context, "com.weather.today.forecast.devappLARGE_RESOLUTION", false);
    }
    /**
     * At the app's start: keeps the widget clocks ticking.
     */
    public static void initialize(Context context) {
        registerClockReceiver(context);
    }

    /**
     * At the app's start: redraws every placed widget.
     */
    public static void update(Context context) {
        WeatherUtils.updateAllWidgets(context);
    }

    public static void registerClockReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            // ACTION_TIME_TICK is delivered only to receivers registered at runtime, which is why
            // registration is done from code. The filter also catches locale changes.
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            context.registerReceiver(clockReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterClockReceiver(Context context) {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught here.
            context.unregisterReceiver(clockReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
