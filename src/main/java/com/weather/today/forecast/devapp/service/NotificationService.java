/*
 * Keeps an ongoing status-bar notification that shows the current temperature, summary and place
 * of the first saved address. Each intent runs refreshWeather, which reads the cached
 * WeatherEntity for that address's "lat,lng" key on LoadCachedWeatherTask and draws it. When the
 * entry is missing or stale, it asks WeatherLoader for fresh data. The reply reaches
 * onRequestSuccess, is parsed on FetchWeatherTask, drawn, time-stamped and saved back under the
 * same key. The address and weatherEntity fields are shared by these tasks and
 * showOngoingNotification, which draws whatever was stored last.
 */
package com.weather.today.forecast.devapp.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.today.forecast.devapp.MainActivity;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.network.RequestType;
import com.weather.today.forecast.devapp.network.WeatherListener;
import com.weather.today.forecast.devapp.network.WeatherLoader;
import com.weather.today.forecast.devapp.helper.AlarmScheduler;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.models.weather.Currently;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;

import java.util.List;

public class NotificationService extends IntentService implements Response.ErrorListener, WeatherListener {
    /**
     * The address being shown; refreshWeather resets and reloads it each time, and
     * FetchWeatherTask reads it later to build the save key.
     */
    private Address address = new Address();
    /**
     * Set to false by each of the three network callbacks.
     */
    private volatile boolean            requestPending  = false;
    /**
     * Parse task for the latest response; a new response cancels the one still held here.
     */
    private FetchWeatherTask            fetchTask;
    private String addressName;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    /**
     * Weather last read from the cache or parsed from a response; showOngoingNotification draws
     * from it and returns early while it is null.
     */
    private WeatherEntity weatherEntity;

    /**
     * True from onCreate until the first intent, so that intent skips the foreground call onCreate
     * has just made.
     */
    private boolean                     initialRun      = false;

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showForegroundNotice();
        initialRun = true;
    }

    private void showForegroundNotice(){
        // The foreground notice uses id 112244, while the weather notification uses 1122, so the
        // two don't replace each other.
        AlarmScheduler.startForegroundCompat(this, 112244);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if(initialRun) {
            initialRun = false;
        }else{
            showForegroundNotice();
        }
        refreshWeather();
    }
    /**
     * Only the first saved address is used. With no address, notification 1122 is removed and
     * nothing is loaded. For example, lat 10.5 and lng 106.7 give the key "10.5,106.7", the same
     * form FetchWeatherTask saves under.
     */
    public void refreshWeather() {
        address = null;
        List<Address> listAdd = ApplicationModules.getAddressList(this);
        if(listAdd != null && !listAdd.isEmpty()){
            address = listAdd.get(0);
        }
        if (address == null) {
            NotificationManagerCompat.from(this).cancel(1122);
            return;
        }
        // An address without geometry or location leaves the current notification as it is.
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
            return;
        }
        addressName = address.getFormatted_address();
        double lat = address.getGeometry().getLocation().getLat();
        double lng = address.getGeometry().getLocation().getLng();
        String locationKey;
        synchronized (this) {
            locationKey = lat + "," + lng;
            // The cache read runs on the task, and its result comes back in showIfFresh.
            LoadCachedWeatherTask loadCachedWeatherTask = new LoadCachedWeatherTask(this, locationKey, lat,lng);
            loadCachedWeatherTask.execute(new String[]{""});
        }
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showOngoingNotification() {
        if (!preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.cancel(1122);
            return;
        }

        if (weatherEntity == null) {
            return;
        }

        Currently c      = weatherEntity.getCurrently();
        // The unit preference is stored as text: only "true" (in any case) selects Fahrenheit, and
        // null or other text selects Celsius. The stored temperature is used as Fahrenheit
        // directly and converted for Celsius.
        boolean   isF    = Boolean.parseBoolean(preferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
        String    temp   = "";
        int       tempSI = 0;
        if (isF) {
            tempSI = (int) Math.round(c.getTemperature());
            temp = tempSI + "°F (" + WeatherUtils.translateSummary(c.getSummary(), this) + ")";
            // Negative readings become positive icon levels: -5°F gives 140 - (-5) = 145, and
            // -130°F gives 270. Readings below -130 keep their negative value.
            if(tempSI >= -130 && tempSI <= -1) {
                tempSI = 140 - tempSI;
            }
        } else {
            tempSI = (int) Math.round(WeatherUtils.toCelsius(c.getTemperature()));
            temp = tempSI + "°C (" + WeatherUtils.translateSummary(c.getSummary(), this) + ")";
            // Same mapping for Celsius: -5°C gives 60 - (-5) = 65, and -60°C gives 120.
            if(tempSI >= -60 && tempSI <= -1) {
                tempSI = 60 - tempSI;
            }
        }

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_layout_notification);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder mBuilder;
        // From API 26 a builder needs a channel; the id "OngoingNotifyChannel" is also used as its
        // visible name, with low importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "OngoingNotifyChannel";
            android.util.Log.d("ChannelID", CHANNEL_ID);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW );
            mBuilder = new Notification.Builder(this,CHANNEL_ID);
            notificationManager.createNotificationChannel(notificationChannel);
        } else {
            mBuilder = new Notification.Builder(this);
        }

        if (isF) {
            // The second argument is the drawable level, so the icon image follows the rounded
            // temperature computed above.
            mBuilder.setSmallIcon(R.drawable.temp_image_f, tempSI);
        } else {
            mBuilder.setSmallIcon(R.drawable.temp_image_c, tempSI);
        }

        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContent(contentView);
        mBuilder.setOngoing(true);

        // Time is 24-hour, such as "14:30", unless KEY_FORMAT_TIME_12H reads "true", which gives
        // "02:30 PM".
        String timeFormat = "HH:mm";
        String time = UtilsLib.getDateTime(System.currentTimeMillis(), timeFormat);
        if (isTwelveHourFormat()) {
            timeFormat = "hh:mm a";
            time = UtilsLib.getDateTime(System.currentTimeMillis(), timeFormat);
        }
        // One icon, chosen from summary and icon code, fills both the large and the small image
        // views.
        int imageRes = WeatherUtils.getWeatherIcon(c.getSummary(), c.getIcon());
        contentView.setTextViewText(R.id.tv_temperature_second, temp);
        contentView.setTextViewText(R.id.tv_address_second, addressName);
        contentView.setImageViewResource(R.id.iv_large_weather, imageRes);
        contentView.setImageViewResource(R.id.iv_small_weather, imageRes);
        contentView.setTextViewText(R.id.tv_time_system, time);
        Notification notification = mBuilder.build();
        // FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // Reusing id 1122 replaces the previous notification instead of adding another.
        notificationManager.notify(1122, notification);
    }


    public boolean isTwelveHourFormat() {
        return Boolean.parseBoolean(preferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
    }

    @Override
    public void onRequestSuccess(RequestType type, String result, String extraInfo) {
        // Only NOTIFI_TEMP_WEATHER replies are parsed; any earlier parse task still held is
        // cancelled first, so its onPostExecute does not run.
        if(type.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            if (fetchTask != null) {
                fetchTask.cancel(true);
                fetchTask = null;
            }
            fetchTask = new FetchWeatherTask(this, result);
            fetchTask.execute(new String[]{""});
        }
        requestPending = false;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        requestPending = false;
    }

    @Override
    public void onRequestError(RequestType type, int errorCode, String message) {
        requestPending = false;
    }

    private class FetchWeatherTask extends AsyncTask<String, Void, Boolean> {
        private Context context;
        private String  response;
        private WeatherEntity weather = null;

        FetchWeatherTask(Context context, String response) {
            this.response = response;
            this.context = context;
        }

        /**
         * If parsing fails, the previous weatherEntity stays and the notification is redrawn with
         * it. Saving needs an address with geometry; any exception while saving is printed, and
         * the task still returns true.
         */
        protected Boolean doInBackground(String... args) {
            weather = WeatherUtils.parseWeather(response);
            if (weather != null) weatherEntity = weather;
            showOngoingNotification();
            if (weather != null) {
                weather.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weather.setAddressFormatted(address.getFormatted_address());
                    try {
                        String locationKey = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
                        ApplicationModules.getInstants().saveWeatherData(context, locationKey, weather);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }

        protected void onPostExecute(Boolean result) {
            onFetched(result);
        }

        /**
         * Empty hook called with the task's result.
         */
        protected void onFetched(Boolean success) {
        }
    }
    private class LoadCachedWeatherTask extends AsyncTask<String, Void, WeatherEntity> {
        double latitude;
        double longitude;

        private Context context;
        private String  locationKey;

        public LoadCachedWeatherTask(Context context, String locationKey, double lat, double lng ) {
            this.context = context;
            this.locationKey = locationKey;
            latitude = lat;
            longitude = lng;
        }

        /**
         * Writes weatherEntity directly, so showOngoingNotification sees the cached entry, or
         * null, before showIfFresh runs.
         */
        protected WeatherEntity doInBackground(String... args) {
            weatherEntity = ApplicationModules.getInstants().getWeatherData(context, locationKey);
            return weatherEntity;
        }

        protected void onPostExecute(WeatherEntity result) {
            showIfFresh(result);
        }

        protected void showIfFresh(WeatherEntity freshWeather) {
            // Any cached entry is drawn whatever its age; one missing or 15 minutes (900000 ms)
            // old is then requested anew.
            if (freshWeather != null) {
                showOngoingNotification();
                // cached data younger than 15 minutes
                boolean needRequest = System.currentTimeMillis() - freshWeather.getUpdatedTime() >= 900000L;
                if(!needRequest) {
                    DebugLog.loge("\nUse data in DB" + " - Data updated: " + UtilsLib.getDateTime(freshWeather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    return;
                }
            }
            // Reached when there is no cache entry or it is stale. The request is tagged
            // NOTIFI_TEMP_WEATHER, the only type onRequestSuccess parses.
            new WeatherLoader(RequestType.NOTIFI_TEMP_WEATHER, NotificationService.this).fetchWeather(latitude, longitude, 0);
        }
    }
}
