/*
 * Refreshes the home-screen widgets' weather. enqueueRefresh queues work, and onHandleWork
 * resolves an Address and passes it to refreshAddressWeather. That method either starts location
 * detection for an unresolved current address or reads the "lat,lng" cache entry on
 * WidgetCoordTask. A fresh entry redraws the widgets, while a missing or stale one starts a
 * WeatherLoader request that carries the key as extra info. A successful reply is parsed and saved
 * on WidgetRefreshTask, and a failed one falls back to the cache on WidgetLoadTask. Separately, a
 * Handler message redraws all widgets every 30 minutes while the service lives.
 */
package com.weather.today.forecast.devapp.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.network.LocationFinder;
import com.weather.today.forecast.devapp.network.RequestType;
import com.weather.today.forecast.devapp.network.WeatherListener;
import com.weather.today.forecast.devapp.network.WeatherLoader;
import com.weather.today.forecast.devapp.helper.PermissionHelper;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.models.Location.Geometry;
import com.weather.today.forecast.devapp.models.Location.Location;
import com.weather.today.forecast.devapp.models.LocationNetwork;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;
import com.weather.today.forecast.devapp.widgets.WidgetStore;

public class WidgetService extends JobIntentService implements Handler.Callback, WeatherListener{
    private Context context;
    /**
     * What-code of the periodic redraw message; scheduling removes any pending one first, so at
     * most one is queued.
     */
    private final int refreshMessage = 22;
    /**
     * Built with the service on its creating thread's looper, and sends its messages to
     * handleMessage.
     */
    private Handler handler = new Handler(this);
    private LocationFinder locationRequester;
    private WeatherLoader weatherRequester;
    public WidgetService(){
        super();
    }
    /**
     * All work for this class shares job id 189400; if enqueueing throws, the exception is printed
     * and the work is dropped.
     */
    public static void enqueueRefresh(Context context, Intent work) {
        try {
            enqueueWork(context, WidgetService.class, 189400, work);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void onCreate() {
        super.onCreate();
        context = this;
        locationRequester = new LocationFinder(this);
        // The first periodic redraw comes 30 minutes (1800000 ms) after creation.
        scheduleRefresh(1800000L);
    }
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if(intent != null && intent.getExtras() != null){
            try{
                Bundle   extras = intent.getExtras();
                // Only intents with this key are handled. A serialized Address is preferred,
                // otherwise the id string is looked up. Any exception is logged and this work item
                // is dropped.
                if(extras.containsKey("com.weather.today.forecast.devappWIDGET_REFRESH")){
                    Address address = (Address) extras.getSerializable("ADDRESS_ENTITY");
                    if(address == null){
                        addressId = extras.getString("ADDRESS_ENTITY_ID");
                        address = WeatherUtils.findAddressById(context,addressId);
                    }
                    if(address != null){
                        DebugLog.logd("WIDGET_REFRESH MANUAL: "+address.getFormatted_address());
                        refreshAddressWeather(address);
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }
    @Override
    public boolean onStopCurrentWork() {
        cancelScheduledRefresh();
        return true;
    }

    /**
     * Does nothing when offline, when the address is null, or when the screen is not interactive.
     * If the power check throws, the screen counts as interactive.
     */
    public void refreshAddressWeather(Address address){
        if( !UtilsLib.isNetworkConnect(context)) return;
        if(address == null) return;
        DebugLog.logd("address_id: "+address.getFormatted_address());
        boolean isInteractive = true;
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                isInteractive = pm.isInteractive(); // check if screen is on
            } else {
                isInteractive = pm.isScreenOn(); // check if screen is on
            }
        } catch (Exception ex) {
        }
        if(!isInteractive){
            return;
        }
        // A current-location address without geometry can't be keyed, so location detection
        // starts, and LocationService also starts when permission is held. Any other address is
        // expected to carry geometry and location.
        if(address.isCurrentAddress && address.getGeometry() == null){
            locationRequester.detectLocation(context);
            if(PermissionHelper.getInstance().hasLocationPermission(context)){
                Intent i = new Intent(context, LocationService.class);
                LocationService.startLocationWork(context, i);
            }

        }else {
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();
            // Only the latest coordinate task of a place is kept; cancel(true) keeps the older
            // one's onPostExecute from running.
            String locationKey = lat + "," + lng;
            if (coordTask != null && locationKey.equals(coordTask.locationKey)) {
                coordTask.cancel(true);
            }
            coordTask = new WidgetCoordTask(this, locationKey, lat, lng);
            coordTask.execute(new String[]{""});
        }
    }
    /**
     * Id of the address last looked up in onHandleWork.
     */
    String addressId;
    @Override
    public void onRequestSuccess(RequestType type, String response,String addressKey) {
        // Only an older task of the same key is cancelled.
        if(refreshTask != null && addressKey.equals(refreshTask.addressKey)){
            refreshTask.cancel(true);
            refreshTask = null;
        }
        // Every response type goes to the task, which picks the work by type.
        refreshTask = new WidgetRefreshTask(type,this,response,addressKey);
        refreshTask.execute(new String[]{""});
    }
    /**
     * Parses the text into a JsonObject and then maps it to LocationNetwork; malformed input is
     * printed and gives null.
     */
    private LocationNetwork parseNetworkLocation(String jsonData){
        try {
            Gson gson = new Gson();
            JsonObject data = gson.fromJson(jsonData, JsonObject.class);
            return gson.fromJson(data,new TypeToken<LocationNetwork>(){}.getType());
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    @Override
    public void onRequestError(RequestType type, int errorCode, String locationKey) {
        // A failed weather request falls back to cached data under the key it carries.
        // Only an older task of the same key is cancelled.
        if(type.equals(RequestType.WEATHER_REQUEST)) {
            // Only WEATHER_REQUEST failures are handled; other types are ignored.
            if (loadTask != null && locationKey.equals(loadTask.locationKey)) {
                loadTask.cancel(true);
            }
            loadTask = new WidgetLoadTask(this, locationKey);
            loadTask.execute(new String[]{""});
        }
    }

    public void onDestroy() {
        try{
            // Stops the periodic redraw so no message is delivered after the service is gone.
            cancelScheduledRefresh();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public void cancelScheduledRefresh(){
        if(handler != null) {
            handler.removeMessages(refreshMessage);
        }
    }

    /**
     * Recreates the handler if it is null. Removing before sending means a new call moves the
     * pending redraw: a call at minute 10 with 1800000 ms puts the next redraw at minute 40.
     */
    public void scheduleRefresh(long delay) {
        if(handler == null){
            handler = new Handler(this);
        }
        handler.removeMessages(refreshMessage);
        Message msg = new Message();
        msg.what = refreshMessage;
        handler.sendMessageDelayed(msg,delay);
    }
    /**
     * Latest cache-read task started by refreshAddressWeather.
     */
    WidgetCoordTask coordTask = null;
    private class WidgetCoordTask extends AsyncTask<String,Void,WeatherEntity> {
        double latitude;
        double longitude;

        private Context context;
        private String locationKey;

        public WidgetCoordTask(Context context, String key,double lat,double lng) {
            this.context = context;
            this.locationKey = key;
            latitude = lat;
            longitude = lng;
        }
        protected WeatherEntity doInBackground(String... args) {
            return loadCachedWeather();
        }

        protected void onPostExecute(WeatherEntity result) {
            showOrRequest(result);
        }
        protected WeatherEntity loadCachedWeather() {
            return ApplicationModules.getInstants().getWeatherData(context, locationKey);
        }

        protected void showOrRequest(WeatherEntity freshWeather) {
            // A latitude or longitude of exactly 0 ends the call with nothing shown or requested.
            if(latitude == 0 || longitude == 0){
                return;
            }
            boolean needRequest = true;
            if (freshWeather != null) {
                // cached data younger than 30 minutes is reused
                needRequest = System.currentTimeMillis() - freshWeather.getUpdatedTime() >= 1800000L;
                if(!needRequest){
                    // For a fresh entry, the widget state under the coordinate-based id is cleared
                    // and a full redraw is posted one second later on this thread's looper.
                    String key = WeatherUtils.getAddressId(latitude,longitude);
                    WidgetStore.clearWidgetState(key);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WeatherUtils.updateAllWidgets(WidgetService.this.context);
                        }
                    }, 1000);
                    return;
                }
            }

            // Same "lat,lng" form as the cache key built in refreshAddressWeather. A loader of its
            // own keeps this key with this request while another place's is under way.
            weatherRequester = new WeatherLoader(WidgetService.this);
            weatherRequester.setExtraInfo(latitude+","+longitude);
            weatherRequester.fetchWeatherIfStale(latitude,longitude,0L);
        }
    }
    /**
     * Latest response task; a new response with the same key cancels it.
     */
    WidgetRefreshTask refreshTask;
    private class WidgetRefreshTask extends AsyncTask<String,Void,Boolean> {
        private RequestType requestType;
        private String response;
        private String addressKey;
        private WeatherEntity weather = null;
        private Context context;
         WidgetRefreshTask(RequestType type,Context context, String response,String addressKey) {
             this.requestType = type;
             this.response = response;
             this.addressKey = addressKey;
             this.context = context;
        }

        protected Boolean doInBackground(String... args) {
            // addressKey is where the result is saved and whose widget state is cleared.
            if(requestType.equals(RequestType.WEATHER_REQUEST)) {
                weather = WeatherUtils.parseWeather(response);
                if (weather != null) {
                    weather.setUpdatedTime(System.currentTimeMillis());
                    if (addressKey != null) {
                        ApplicationModules.getInstants().saveWeatherData(WidgetService.this.context, addressKey, weather);
                    }
                    WidgetStore.clearWidgetState(addressKey);
                    // The key is taken out of requestedAddressIds once its data has been saved.
                    if (WidgetStore.requestedAddressIds.contains(addressKey)) {
                        WidgetStore.requestedAddressIds.remove(addressKey);
                    }
                }
            }else if(requestType.equals(RequestType.CURRENT_LOCATION_IP)){
                // Builds a current address named "City,Country" from the IP location, saves it and
                // marks current weather for update. On any failure, such as null locations, the
                // name becomes a string resource; if that happened before setGeometry,
                // refreshAddressWeather routes the address back to location detection.
                LocationNetwork locations = parseNetworkLocation(response);
                Address address = new Address();
                address.isCurrentAddress = true;
                try {
                    address.setFormatted_address(locations.getCity()+","+locations.getCountry());
                    address.setGeometry(new Geometry(new Location(locations.getLatitude(),locations.getLongitude())));
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS",context);
                    PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_CURRENT);
                }catch (Exception e){
                    address.setFormatted_address(context.getString(R.string.txt_advertisement));
                }
                refreshAddressWeather(address);
            }
            return true;
        }

        protected void onPostExecute(Boolean result) {
            onRefreshed(result);
        }

        /**
         * Redraws all widgets whatever the result.
         */
        protected void onRefreshed(Boolean success) {
            WeatherUtils.updateAllWidgets(context);
        }
    }
    @Override
    public boolean handleMessage(Message msg) {
        // Each refresh message redraws all widgets and, while context is set in onCreate, queues
        // the next one 30 minutes later.
        if(msg.what == refreshMessage){
            WeatherUtils.updateAllWidgets(context);
            if(context != null ) {
                scheduleRefresh(1800000L);
            }
        }
        return false;
    }

    /**
     * Latest fallback task that reads the cache after a failed request.
     */
    private WidgetLoadTask loadTask = null;
    private class WidgetLoadTask extends AsyncTask<String,Void,WeatherEntity> {
        private Context context;
        private String locationKey;
        public WidgetLoadTask(Context context, String key) {
            this.context = context;
            this.locationKey = key;
        }
        protected WeatherEntity doInBackground(String... args) {
            return loadCachedWeather();
        }

        protected void onPostExecute(WeatherEntity result) {
            updateWidgets(result);
        }
        protected WeatherEntity loadCachedWeather() {
            return ApplicationModules.getInstants().getWeatherData(context, locationKey);
        }

        protected void updateWidgets(WeatherEntity freshWeather) {

            // A missing cache entry adds the key to requestedAddressIds; in either case the state
            // is cleared and all widgets are redrawn.
            if (freshWeather == null) {
                WidgetStore.requestedAddressIds.add(locationKey);
            }
            WidgetStore.clearWidgetState(locationKey);
            WeatherUtils.updateAllWidgets(WidgetService.this.context);
        }
    }
}
