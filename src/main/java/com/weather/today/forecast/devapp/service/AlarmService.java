/*
 * Posts a once-a-day weather notification when an alarm intent carrying HOUR_OF_DAY arrives within
 * the first five minutes of that hour. The location is the stored current-location object or else
 * the first saved address. Cached weather for it is shown at once; if that data is older than
 * fifteen minutes and the network is up, WeatherLoader is asked for fresh data. The success
 * callback parses and saves the response in WeatherFetchTask, then redraws the notification, with
 * address, weatherEntity and addressName carrying state between these steps.
 */
package com.weather.today.forecast.devapp.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.today.forecast.devapp.MainActivity;
import com.weather.today.forecast.devapp.network.RequestType;
import com.weather.today.forecast.devapp.network.WeatherListener;
import com.weather.today.forecast.devapp.network.WeatherLoader;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.database.Preference;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.helper.AlarmScheduler;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.models.weather.Currently;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;

import java.lang.reflect.Type;
import java.util.List;

public class AlarmService extends IntentService implements Response.ErrorListener, WeatherListener {

    private Address address = new Address();
    /**
     * Written by the cache read and by the background task, read by showNotification; null means
     * no notification is posted.
     */
    private WeatherEntity weatherEntity;
    private String addressName;
    private PreferenceHelper prefs = new PreferenceHelper();
    /**
     * Holds at most one parse task, because a new response cancels the previous one before
     * starting its own.
     */
    private WeatherFetchTask fetchTask;

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        showForegroundNotice();
    }

    private void showForegroundNotice() {
        AlarmScheduler.startForegroundCompat(this, 112233);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null || !intent.getExtras().containsKey("HOUR_OF_DAY")) {
            return;
        }

        int hour = intent.getExtras().getInt("HOUR_OF_DAY");
        // Hour and minute are read as 24-hour numbers from the formatted current time, e.g. 07:03
        // gives 7 and 3.
        int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
        int currentMinutes = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));
        DebugLog.loge("hour: " + hour);
        DebugLog.loge("currentHour: " + currentHour);
        DebugLog.loge("currentMinutes: " + currentMinutes);

        // The flag pairs today's date with the alarm hour, so each hour can fire at most once per
        // day.
        String dateFlag = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;

        // Example: an alarm for hour 7 handled at 07:03 stores the flag and fetches. A second one
        // at 07:04 finds the same flag and stops, and one at 07:06 falls outside the five-minute
        // window.
        if (hour == currentHour && currentMinutes <= 5 && !SharedPreference.getString(AlarmService.this, "com.weather.today.forecast.devapp.DAILY_NOTIFICATION_FLAG", "").equals(dateFlag)) {
            // The flag is stored before fetching, so a failed fetch is not retried within the same
            // hour.
            SharedPreference.setString(AlarmService.this, "com.weather.today.forecast.devapp.DAILY_NOTIFICATION_FLAG", dateFlag);
            fetchWeatherForNotification();
        }
    }


    private void showNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (weatherEntity != null) {
            Currently currently = weatherEntity.getCurrently();
            // The raw temperature is shown with °F as is and passed through WeatherUtils.toCelsius
            // for °C; both are rounded to whole degrees.
            String content = Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "°C (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
            // The unit preference is kept as a string; only "true" in any letter case switches to
            // Fahrenheit, and a null value leaves Celsius.
            if (Boolean.parseBoolean(prefs.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this))){
                content = Math.round(currently.getTemperature()) + "°F (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
            }
            int icon = WeatherUtils.getIconResource(currently.getIcon());

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            // Android 8.0 and later need a channel, and creating it on every call is harmless
            // because an existing channel with the same id is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("DailyNotifyChannel", "DailyNotifyChannel", NotificationManager.IMPORTANCE_LOW);
                builder = new Notification.Builder(this, "DailyNotifyChannel");
                mNotificationManager.createNotificationChannel(channel);
            } else {
                builder = new Notification.Builder(this);
            }

            // The fixed id 1100 makes each post replace the previous one, and the same id is
            // cancelled when no address exists.
            mNotificationManager.notify(1100, builder
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setContentTitle(addressName)
                    .setContentText(content)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(icon)
                    .build());
        }
    }

    private void fetchWeatherForNotification() {
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            /** * Object serialized  **/
            Type type = new com.google.gson.reflect.TypeToken<Address>() {
            }.getType();
            // Deserialized with Gson from the KEY_OBJECT_ADDRESS preference; a null result is
            // treated below like having no address.
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);

        } else {
            List<Address> addressList = Preference.getAddressList(this);
            if (addressList != null && addressList.size() != 0) {
                address = addressList.get(0);
            } else {
                address = null;
            }
        }

        if (address == null) {
            androidx.core.app.NotificationManagerCompat.from(this).cancel(1100);
        }

        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            addressName = address.getFormatted_address();
            double latitude = address.getGeometry().getLocation().getLat();
            double longitude = address.getGeometry().getLocation().getLng();
            // The key is latitude and longitude joined by a comma, e.g. "10.5,20.25". The task
            // builds it the same way, so its save lands on the entry read here.
            String locationKey = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();

            weatherEntity = ApplicationModules.getInstants().getWeatherData(this, locationKey);
            // Cached data is posted before the freshness check, so a stale reading appears at once
            // and is replaced if the refresh succeeds.
            showNotification();

            // Check data; cached data younger than 15 minutes is used as is
            if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 900000L) {
                // 900000 ms is fifteen minutes: data saved 10 minutes ago gives 600000, which is
                // under the limit, so no request is made.
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                return;
            }

            if (WeatherUtils.isNetworkAvailable(this)) {
                WeatherLoader requestWeather = new WeatherLoader(RequestType.NOTIFI_WEATHER, this);
                requestWeather.fetchWeather(latitude, longitude, 0);
            }
        }
    }

    @Override
    public void onRequestSuccess(RequestType type, String response, String extraInfo) {

        if (type.equals(RequestType.NOTIFI_WEATHER)) {
            if (fetchTask != null) {
                fetchTask.cancel(true);
                fetchTask = null;
            }

            fetchTask = new WeatherFetchTask(this, response);
            fetchTask.execute(new String[]{""});
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onRequestError(RequestType type, int error, String message) {

    }


    /**
     * Parses off the main thread, writing the outer weatherEntity, then reposts the notification
     * on the main thread from onPostExecute.
     */
    private class WeatherFetchTask extends AsyncTask<String, Object, Boolean> {
        Context context;
        String response;

        WeatherFetchTask(Context context, String response) {
            this.response = response;
            this.context = context;
        }

        protected Boolean doInBackground(String... params) {
            // A failed parse leaves weatherEntity null, so the repost does nothing and the
            // notification already shown stays.
            weatherEntity = WeatherUtils.parseWeather(response);
            if (weatherEntity != null) {
                // Stamping the time now lets a run within the next fifteen minutes use the saved
                // copy.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());

                    try {
                        // Uses the same lat,lng key as the cache read; an address without geometry
                        // throws here and the save is skipped.
                        String locationKey = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
                        ApplicationModules.getInstants().saveWeatherData(context, locationKey, weatherEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }

        protected void onPostExecute(final Boolean success) {
            onFetched(success);
        }


        protected void onFetched(Boolean result) {
            showNotification();
        }
    }
}
