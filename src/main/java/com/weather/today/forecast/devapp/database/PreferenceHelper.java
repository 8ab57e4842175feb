/*
 * Wraps the default shared preferences in get and save pairs. Every save uses apply, so the value
 * is readable at once while the disk write happens later. Objects are stored as Gson text and read
 * back with a type the caller supplies.
 */
package com.weather.today.forecast.devapp.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Typed settings in the default shared preferences. Some keys are written as a boolean and read as
 * text, or the reverse, so the getters read either form.
 */
public class PreferenceHelper {
    private static final String KEY_API_FIND_LOCATION = "KEY_API_FIND_LOCATION";
    private static final String KEY_RADAR_TYPE = "KEY_RADAR_TYPE";
    private static final String KEY_WEATHER_DATA_CUR_ALL_CHANGE = "KEY_WEATHER_DATA_CUR_ALL_CHANGE";

    public PreferenceHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBooleanSPR(String key, Context context) {
        // False when the key is absent.
        return getBooleanSPR(key, context, false);
    }

    public static boolean getBooleanSPR(String key, Context context, boolean defValue) {
        // Reads the raw map rather than getBoolean, which throws when the stored value is text.
        // Text is parsed case-insensitively: "TRUE" gives true, while "yes" or "1" gives false.
        Object value = prefs(context).getAll().get(key);
        if (value == null) return defValue;
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * "" when the key is absent; a boolean value comes back as "true" or "false".
     */
    public static String getStringKey(String key, Context context) {
        Object value = prefs(context).getAll().get(key);
        // Any stored type is turned to text, so an int 5 comes back as "5".
        return value == null ? "" : String.valueOf(value);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getIntSPR(String key, Context context) {
        // Unlike the boolean and string getters, this reads the typed value directly, with 0 when
        // absent.
        return prefs(context).getInt(key, 0);
    }

    public static void saveIntSPR(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Null when the key is absent or its text does not parse as the given type.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        try {
            // A missing string makes Gson return null. A value stored as another type makes
            // getString throw, and that is caught too.
            return new Gson().fromJson(prefs(context).getString(key, null), type);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveObjectSPR(Object object, String key, Context context) {
        // A null object is stored as the text null, which reads back as null.
        prefs(context).edit().putString(key, new Gson().toJson(object)).apply();
    }

    public static String getApiKeyFindLocation(Context context) {
        // Empty when never saved.
        return prefs(context).getString(KEY_API_FIND_LOCATION, "");
    }

    public static void saveApiKeyFindLocation(Context context, String apiKey) {
        prefs(context).edit().putString(KEY_API_FIND_LOCATION, apiKey).apply();
    }

    public static String getRadarType(Context context) {
        return prefs(context).getString(KEY_RADAR_TYPE, "");
    }

    public static void setRadarType(Context context, String radarType) {
        prefs(context).edit().putString(KEY_RADAR_TYPE, radarType).apply();
    }

    public static boolean isLockScreenEnable(Context context) {
        // Goes through getBooleanSPR, so a stored "true" string also counts.
        return getBooleanSPR("KEY_LOCK_SCREEN", context);
    }

    public static void saveKeyWeatherDataCurAllChange(Context context, String value) {
        prefs(context).edit().putString(KEY_WEATHER_DATA_CUR_ALL_CHANGE, value).apply();
    }
}
