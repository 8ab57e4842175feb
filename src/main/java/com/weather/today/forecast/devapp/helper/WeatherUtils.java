/*
 * Static helpers that turn a parsed forecast into what screens and widgets show. Requests to the
 * proxy go out as URL-safe Base64, and replies come back as Base64 JSON that decodeResponse and
 * parseWeather turn into a WeatherEntity, giving null on any failure. Places are matched to cached
 * forecasts by the lat,lng text of getAddressId. Values in US units are converted and labelled per
 * the unit settings, and icons and names are picked from resource tables by a computed index.
 * Setting changes reach home-screen widgets through updateAllWidgets, and the only mutable state
 * is the one dialog shared by showProgressDialog and dismissProgressDialog.
 */
package com.weather.today.forecast.devapp.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.Layout;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.models.Precipitation;
import com.weather.today.forecast.devapp.models.Pressure;
import com.weather.today.forecast.devapp.models.WindSpeed;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;
import com.weather.today.forecast.devapp.widgets.WidgetDataManager;
import com.weather.today.forecast.devapp.widgets.WidgetProvider_5x3;
import com.weather.today.forecast.devapp.widgets.hourly.WidgetProvider_4x4;
import com.weather.today.forecast.devapp.widgets.transparent.WidgetTransparentProvider_4x1;
import com.weather.today.forecast.devapp.widgets.transparent.WidgetTransparentProvider_4x3;
import com.weather.today.forecast.devapp.widgets.transparent.WidgetTransparentProvider_4x4;
import com.weather.today.forecast.devapp.widgets.transparent.WidgetTransparentProvider_5x1;
import com.weather.today.forecast.devapp.widgets.transparent.WidgetTransparentProvider_5x3;
import com.weather.today.forecast.devapp.widgets.transparent.WidgetTransparentProvider_5x4;

import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

/**
 * Shared helpers: units, labels and pictures of the forecast values, the location key, the proxy
 * protocol, settings read through PreferenceHelper, and the widget redraw. The forecast comes in
 * US units (°F, mph, in/h, mbar).
 */
public class WeatherUtils {
    /**
     * Every widget class that updateAllWidgets redraws; a new widget provider that is not added
     * here keeps its old picture after a settings change.
     */
    private static final Class<?>[] WIDGET_PROVIDERS = {
            WidgetProvider_5x3.class, WidgetProvider_4x4.class, WidgetTransparentProvider_4x1.class,
            WidgetTransparentProvider_4x3.class, WidgetTransparentProvider_4x4.class, WidgetTransparentProvider_5x1.class,
            WidgetTransparentProvider_5x3.class, WidgetTransparentProvider_5x4.class
    };
    /**
     * Eight phase pictures indexed by moonPhaseIndex, so their order must match the entries of
     * R.array.moon_phase_names that getMoonPhase reads with the same index.
     */
    private static final int[] MOON_PHASE_ICONS = {
            R.drawable.ic_moon_phase_0, R.drawable.ic_moon_phase_1, R.drawable.ic_moon_phase_2, R.drawable.ic_moon_phase_3,
            R.drawable.ic_moon_phase_4, R.drawable.ic_moon_phase_5, R.drawable.ic_moon_phase_6, R.drawable.ic_moon_phase_7
    };
    /**
     * The dialog opened by showProgressDialog, or null; shared by all callers, so a second show
     * replaces the first.
     */
    private static MaterialDialog progressDialog;

    // region proxy protocol
    /**
     * URL-safe Base64 (no padding) of the UTF-8 request text.
     */
    public static String encodeRequest(String request) {
        // URL_SAFE swaps + and / for - and _, NO_PADDING drops the trailing = and NO_WRAP keeps
        // one line, so the result fits in a URL without more escaping; "ab" gives "YWI".
        return Base64.encodeToString(request.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * The JSON of a Base64 reply body, or null when the body does not decode.
     */
    public static String decodeResponse(String response) {
        try {
            // Any decode error, including a null body, is caught and becomes null, so callers must
            // check before parsing.
            return new String(Base64.decode(response, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String urlEncode(String text) {
        try {
            // Spaces become + and other non-alphanumerics become %XX, so "New York, US" gives
            // "New+York%2C+US"; on failure, such as null text, the input comes back unchanged.
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public static WeatherEntity parseWeather(String json) {
        try {
            // A new Gson per call; a malformed body throws, is logged and yields null, while
            // fields missing from the JSON keep their defaults.
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
    }
    // endregion

    // region location key, places, cities
    /**
     * The key of a place in the weather cache and in widget state: "lat,lng".
     */
    public static String getAddressId(double lat, double lng) {
        // Built from the default double-to-text conversion, so keys match only when both
        // coordinates are the same doubles: 21.0278 and 105.8342 give "21.0278,105.8342", while
        // 21.02780001 gives a different key.
        return lat + "," + lng;
    }

    /**
     * The listed place whose key is addressId, or null.
     */
    public static Address findAddressById(Context context, String addressId) {
        // Linear scan of the saved list; places without geometry or location are skipped, and the
        // first match wins if two places share coordinates.
        for (Address address : ApplicationModules.getAddressList(context)) {
            if (address.getGeometry() != null && address.getGeometry().getLocation() != null
                    && getAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()).equals(addressId)) {
                return address;
            }
        }
        return null;
    }

    public static void clearWeatherCache(Context context) {
        ApplicationModules.getInstants().clearWeatherData(context);
    }

    /**
     * Lower case without accents, as city names are searched.
     */
    public static String toSearchName(String address) {
        // NFD splits accented letters into a base letter plus a combining mark, and \p{M} removes
        // the marks, so " Zürich " becomes "zurich"; English lower-casing gives the same result
        // whatever the device locale.
        return Normalizer.normalize(address, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ENGLISH).trim();
    }

    /**
     * The city list that ships with the app for a country (assets/cities/CODE.txt), "" if none.
     */
    public static String readCitiesFile(Context context, String countryCode) {
        // The code is lower-cased to match the asset name, so "VN" opens cities/vn.txt; a missing
        // file, a null code or a read error is logged and gives "", and try-with-resources closes
        // both streams.
        try (InputStream in = context.getAssets().open("cities/" + countryCode.toLowerCase(Locale.ENGLISH) + ".txt");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // The \A delimiter makes the whole file one token; an empty file has no token and
            // gives "".
            return scanner.hasNext() ? scanner.next() : "";
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }
    // endregion

    // region units
    public static double toCelsius(double fahrenheit) {
        // 50 °F gives (50 - 32) * 5 / 9 = 10 °C; the arithmetic is in double, so nothing is
        // truncated.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static String formatTemperature(long temperature) {
        return String.valueOf(temperature);
    }

    public static double toKmh(double mph) {
        // 1 mph is exactly 1.609344 km/h, so 10 mph gives 16.09344.
        return mph * 1.609344;
    }

    public static double toMs(double mph) {
        // 10 mph gives 4.4704 m/s.
        return mph * 0.44704;
    }

    public static double toKnots(double mph) {
        return mph * 0.868976;
    }

    public static double toFts(double mph) {
        return mph * 1.466667;
    }

    public static double toMm(double inches) {
        // Precipitation inches to millimetres: 0.1 in gives 2.54 mm.
        return inches * 25.4;
    }

    public static double toMmHg(double mbar) {
        // 1013.25 mbar gives about 760 mmHg.
        return mbar * 0.750062;
    }

    public static double toInHg(double mbar) {
        // 1013.25 mbar gives about 29.92 inHg.
        return mbar * 0.02953;
    }

    /**
     * The speed in the unit of the WIND_SPEED_UNIT setting (km/h by default), with its label.
     */
    public static String formatWindSpeed(Context context, double mph) {
        // The stored text must be a WindSpeed constant name, since valueOf throws for anything
        // else; with nothing stored, Kmh is used.
        WindSpeed unit = WindSpeed.valueOf(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()));
        // Any unit other than the four named ones keeps the raw mph value, which matches the
        // distance_mi label that getUnitLabel returns by default; 10 mph with Kmh gives 16.09,
        // shown as 16 with the km label.
        double value = unit == WindSpeed.Kmh ? toKmh(mph) : unit == WindSpeed.Ms ? toMs(mph)
                : unit == WindSpeed.Knot ? toKnots(mph) : unit == WindSpeed.Fts ? toFts(mph) : mph;
        return Math.round(value) + " " + getUnitLabel(context, unit);
    }

    public static String getUnitLabel(Context context, WindSpeed windSpeed) {
        switch (windSpeed) {
            case Kmh:
                return context.getString(R.string.distance_km);
            case Ms:
                return context.getString(R.string.distance_ms);
            case Knot:
                return context.getString(R.string.distance_knot);
            case Fts:
                return context.getString(R.string.distance_fts);
            default:
                return context.getString(R.string.distance_mi);
        }
    }

    public static String getUnitLabel(Context context, Pressure pressure) {
        switch (pressure) {
            case mmHg:
                return context.getString(R.string.unit_mmHg);
            case inHg:
                return context.getString(R.string.unit_inHg);
            // hPa and mbar are the same size, so only the label differs and the value needs no
            // conversion.
            case hPa:
                return context.getString(R.string.unit_hPa);
            default:
                return context.getString(R.string.unit_mbar);
        }
    }

    public static String getUnitLabel(Context context, Precipitation precipitation) {
        // Only in gets the inch label; every other value gets the millimetre one.
        return context.getString(precipitation == Precipitation.in ? R.string.unit_in : R.string.unit_mm);
    }
    // endregion

    // region labels and pictures
    /**
     * The forecast's English summary; the app ships no other language.
     */
    public static String translateSummary(String summary, Context context) {
        // Returned unchanged whatever the context; a null summary stays null.
        return summary;
    }

    public static int getIconResource(String icon) {
        // A null icon goes to the default picture before the switch, because a switch on a null
        // String throws.
        if (icon == null) return R.drawable.ic_weather_default;
        switch (icon) {
            case "clear-day":
                return R.drawable.ic_weather_clear_day;
            case "clear-night":
                return R.drawable.ic_weather_clear_night;
            case "rain":
                return R.drawable.ic_weather_rain;
            case "snow":
                return R.drawable.ic_weather_snow;
            case "sleet":
                return R.drawable.ic_weather_sleet;
            case "wind":
                return R.drawable.ic_weather_wind;
            case "fog":
                return R.drawable.ic_weather_fog;
            case "cloudy":
                return R.drawable.ic_weather_cloudy;
            case "partly-cloudy-day":
                return R.drawable.ic_weather_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.ic_weather_partly_cloudy_night;
            // Unknown icon names get the default picture instead of failing.
            default:
                return R.drawable.ic_weather_default;
        }
    }

    /**
     * A humid summary shows the humidity picture instead of the icon's.
     */
    public static int getWeatherIcon(String summary, String icon) {
        // The match is case-sensitive: "Humid and Overcast" takes the humidity picture, but
        // "humid" in lower case does not.
        if (summary != null && summary.contains("Humid")) {
            return R.drawable.humidity;
        }
        return getIconResource(icon);
    }

    public static int getBackgroundImage(String icon) {
        return WidgetBackgrounds.getWidgetBackground(icon);
    }

    public static int getPrecipIcon(String precipType) {
        // Only snow, in any letter case, gets the snow picture; null, sleet and rain all get the
        // rain one.
        return "snow".equalsIgnoreCase(precipType) ? R.drawable.ic_snow_probability : R.drawable.ic_rain_probability;
    }

    /**
     * True when the forecast names no kind of precipitation.
     */
    public static boolean isPrecipTypeEmpty(Context context, String precipType) {
        // Null, blank text and "none" in any case all count as empty, so " " and "None" both give
        // true.
        return precipType == null || precipType.trim().isEmpty() || precipType.equalsIgnoreCase("none");
    }

    /**
     * False only for snow, which has its own picture.
     */
    public static boolean isRain(Context context, String precipType) {
        // Null also counts as rain, since equalsIgnoreCase(null) is false.
        return !"snow".equalsIgnoreCase(precipType);
    }

    public static String getPrecipTypeLabel(Context context, String precipType) {
        if ("rain".equalsIgnoreCase(precipType)) return context.getString(R.string.precip_type_rain);
        if ("snow".equalsIgnoreCase(precipType)) return context.getString(R.string.precip_type_snow);
        if ("sleet".equalsIgnoreCase(precipType)) return context.getString(R.string.precip_type_sleet);
        // Other kinds are shown as the raw forecast text, and null becomes "" so a label never
        // reads null.
        return precipType == null ? "" : precipType;
    }

    /**
     * One of eight compass points; 0 degrees is a wind from the north.
     */
    public static String getWindDirection(double degrees, Context context) {
        String[] directions = context.getResources().getStringArray(R.array.wind_directions);
        // The bearing is first brought into 0..360 so negative values work, then rounded to the
        // nearest 45-degree sector: 350 gives round(7.78) = 8, which % 8 wraps to index 0, and -90
        // gives 270 / 45 = 6.
        return directions[(int) Math.round(((degrees % 360) + 360) % 360 / 45) % 8];
    }

    private static int moonPhaseIndex(double phase) {
        // Rounds to the nearest eighth of a lunation: 0.5 gives 4 and 0.1 gives round(0.8) = 1,
        // while 0.97 gives round(7.76) = 8, which % 8 wraps to 0, so a nearly new moon shows as
        // new.
        return (int) Math.round(phase * 8) % 8;
    }

    /**
     * The name of a moon phase given as a fraction of the lunation (0 new, 0.5 full).
     */
    public static String getMoonPhase(double phase, Context context) {
        // Uses the same index as getMoonPhaseIcon, so the name and the picture agree.
        return context.getResources().getStringArray(R.array.moon_phase_names)[moonPhaseIndex(phase)];
    }

    public static int getMoonPhaseIcon(double phase) {
        return MOON_PHASE_ICONS[moonPhaseIndex(phase)];
    }

    /**
     * The level word of a UV index: low, moderate, high, very high, extreme.
     */
    public static String getUvIndexLabel(Context context, double uvIndex) {
        String[] levels = context.getResources().getStringArray(R.array.uv_index_levels);
        // Bands are half-open: below 3 is index 0, 3 to below 6 is 1, 6 to below 8 is 2, 8 to
        // below 11 is 3, and 11 or more is 4; 7.9 gives 2 and 8 gives 3, so the array needs at
        // least five entries.
        return levels[uvIndex < 3 ? 0 : uvIndex < 6 ? 1 : uvIndex < 8 ? 2 : uvIndex < 11 ? 3 : 4];
    }

    public static String formatUvIndex(Context context, double uvIndex) {
        // The number is truncated while the label uses the full value, so 5.9 shows as "5" with
        // the label of index 1.
        return (int) uvIndex + " (" + getUvIndexLabel(context, uvIndex) + ")";
    }
    // endregion

    // region time
    public static String formatTime(long timeMillis, String pattern) {
        return UtilsLib.getDateTime(timeMillis, pattern);
    }

    public static String formatTime(long timeMillis, String timeZoneId, String pattern) {
        // A new SimpleDateFormat on each call, since the class keeps state and is not thread-safe;
        // day and month names follow the device locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // An unknown zone id makes TimeZone fall back to GMT rather than fail.
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return format.format(new Date(timeMillis));
    }

    /**
     * The date of a forecast day (time in seconds) in the user's date format, in the place's zone.
     */
    public static String formatDate(long timeSeconds, String timeZoneId, Context context) {
        // Forecast times are epoch seconds while the formatters take milliseconds, hence the
        // multiplication.
        return DateHelper.formatDateInTimeZone(context, timeSeconds * 1000L, timeZoneId);
    }

    public static String getDayName(long timeSeconds, String timeZoneId, Context context) {
        // EEE gives the short weekday in the device locale, such as "Mon", as seen in the place's
        // zone rather than the device's.
        return formatTime(timeSeconds * 1000L, timeZoneId, "EEE");
    }

    /**
     * The date pattern chosen in the settings, else the device's.
     */
    public static String getDayPattern(Context context) {
        String pattern = SharedPreference.getString(context, "DATE_FORMAT", "");
        // Both "nothing saved" and the SYSTEM_DATE_FORMAT marker mean the device's medium date
        // pattern.
        if (pattern.isEmpty() || pattern.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
            pattern = ((SimpleDateFormat) android.text.format.DateFormat.getMediumDateFormat(context)).toPattern();
        }
        return pattern;
    }

    public static String getTimeFormatPattern(Context context) {
        // 14:05 shows as "02:05 PM" in 12-hour mode and as "14:05" otherwise.
        return is12HourFormat(context) ? "hh:mm a" : "HH:mm";
    }
    // endregion

    // region settings
    public static boolean is12HourFormat(Context context) {
        // The flag is stored as text; parseBoolean accepts only "true" in any case, so a missing
        // or other value means 24-hour.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    public static boolean isFahrenheit(Context context) {
        // Stored as text like the time format, so anything but "true" reads as false.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    public static boolean isFullAddressEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_FULL_ADDRESS", context);
    }
    // endregion

    // region widgets
    /**
     * Asks every placed widget of the app to draw itself again.
     */
    public static void updateAllWidgets(Context context) {
        for (Class<?> provider : WIDGET_PROVIDERS) {
            // A fresh WidgetDataManager for each provider class; only the classes listed in
            // WIDGET_PROVIDERS are reached.
            new WidgetDataManager().refreshWidgets(context, provider);
        }
    }

    /**
     * Makes a widget's hourly and daily lists read their data again.
     */
    public static void notifyWidgetDataChanged(Context context, int appWidgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // The system asks the list views' data factories to load again; the rest of the widget is
        // not redrawn by this call.
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
    }
    // endregion

    // region system
    public static boolean isNetworkAvailable(Context context) {
        return UtilsLib.isNetworkConnect(context);
    }

    public static boolean isLayoutRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isTextEllipsized(TextView textView) {
        Layout layout = textView.getLayout();
        // Only the last line is checked, since text is cut there; before layout, getLayout is null
        // and the result is false.
        return layout != null && layout.getLineCount() > 0 && layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
    }

    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The system may return null instead of an empty list, which counts as not running.
        if (manager.getRunningAppProcesses() == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            // Exact process-name match, so a secondary process with a suffix after the package
            // name is not counted.
            if (process.processName.equals(packageName)) return true;
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matched by fully qualified class name against every running service the system
            // reports.
            if (service.service.getClassName().equals(serviceClass.getName())) return true;
        }
        return false;
    }

    public static void stopLockScreen(Context context) {
        // The service is named as text rather than a class literal, so the compiler does not check
        // the name; stopping a service that is not running has no effect.
        context.stopService(new Intent().setClassName(context, "com.weather.today.forecast.devapp.service.LockScreen"));
    }

    public static boolean hasLocationPermission(Activity activity) {
        return RuntimePermissions.checkAccessLocationPermission(activity);
    }

    /**
     * Opens the app's system settings, where the location permission is granted; the activity
     * checks again when it returns (request code 1102).
     */
    public static void requestLocationPermission(Activity activity) {
        activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())), 1102);
    }

    public static boolean hasLockScreenPermission(Activity activity) {
        // The lock screen draws over other apps, so that permission is what is checked.
        return RuntimePermissions.checkOverlayPermission(activity);
    }

    public static void requestLockScreenPermission(Activity activity) {
        // Started without a request code, so the activity learns the outcome only by calling
        // hasLockScreenPermission again.
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }

    public static void showLocationSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void rateApp(Context context) {
        StoreLinks.openStoreListing(context);
    }

    /**
     * Sizes a dialog's content to a share of the screen width; a height of -1 leaves it as it is.
     */
    public static void setDialogWidth(Context context, View view, int widthPercent, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The multiplication comes before the integer division so no precision is lost: a 1080 px
        // screen at 90 percent gives 972 px. The view must already have layout params, since a
        // null from getLayoutParams would throw here.
        params.width = context.getResources().getDisplayMetrics().widthPixels * widthPercent / 100;
        // Zero and every negative height are ignored, not only -1.
        if (height > 0) params.height = height;
        view.setLayoutParams(params);
    }

    public static MaterialDialog buildLoadingDialog(Activity activity) {
        // Indeterminate and not cancelable; it is built but not shown and is not kept in
        // progressDialog, so the caller shows and dismisses it.
        return new MaterialDialog.Builder(activity).content(R.string.alert_loading_data).progress(true, 0).cancelable(false).build();
    }

    public static void showProgressDialog(Context context, String message) {
        // Any dialog still open is closed first, so only one is ever tracked.
        dismissProgressDialog();
        // The static field holds this dialog and its context until dismissProgressDialog runs.
        progressDialog = new MaterialDialog.Builder(context).content(message).progress(true, 0).show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was already closed, so the context is no longer held.
        progressDialog = null;
    }
    // endregion
}
