/*
 * Resolves the device's position into a stored address inside a queued background job. Each work
 * item reconnects a Google API client and asks the fused provider for a single fix. That fix goes
 * to FetchAddressIntentService, whose reply comes back through AddressResultReceiver into
 * AddressResultTask. The task either saves the address or falls back to a network geocode request,
 * whose JSON GeocodeTask parses and saves. The success paths and broadcastLocationUpdate send the
 * same location broadcast and count down attemptEnded, which onHandleWork waits on for up to 30
 * seconds, while a providers-changed receiver restarts or repeats the lookup.
 */
package com.weather.today.forecast.devapp.service;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.android.gms.location.LocationRequest;
import com.utility.DebugLog;
import com.weather.today.forecast.devapp.network.RequestType;
import com.weather.today.forecast.devapp.network.UrlBuilder;
import com.weather.today.forecast.devapp.network.VolleyRequest;
import com.weather.today.forecast.devapp.network.WeatherListener;
import com.weather.today.forecast.devapp.helper.AlarmScheduler;
import com.weather.today.forecast.devapp.helper.CityLoader;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.models.CurrentLocation.AddressLocation;
import com.weather.today.forecast.devapp.models.CurrentLocation.Components;
import com.weather.today.forecast.devapp.models.CurrentLocation.CurrentLocation;
import com.weather.today.forecast.devapp.models.GeoPlace;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.models.Location.Geometry;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LocationService extends androidx.core.app.JobIntentService implements
        Response.ErrorListener,
        com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
        com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener, WeatherListener {

    /**
     * Set by fetchAddress and cleared when AddressResultTask runs. While it is still true,
     * onConnected starts another address lookup, so a request whose result was never handled is
     * retried after a reconnect.
     */
    protected boolean addressRequested = false;
    /**
     * Most recent fused fix. The address lookup and both tasks read their coordinates from it, and
     * refreshAddressIfReady does nothing until it is set.
     */
    protected Location lastLocation;
    private com.google.android.gms.common.api.GoogleApiClient googleApiClient;
    private Context context;
    private PreferenceHelper preferences = new PreferenceHelper();
    private AddressResultReceiver addressReceiver;
    /**
     * At most one task of each kind is kept; a new result cancels the previous task before
     * starting another.
     */
    private AddressResultTask addressTask;
    private GeocodeTask geocodeTask;
    /**
     * Counted down when an attempt ends with its broadcast. The work waits on it, as the
     * connection, the fix and the address all answer later on the main thread.
     */
    private CountDownLatch attemptEnded = new CountDownLatch(1);

    /**
     * Entry point for callers: queues the intent under this service's fixed job id, so repeated
     * calls share one JobIntentService queue and are handled one at a time by onHandleWork. A
     * failure to enqueue is only printed.
     */
    public static void startLocationWork(Context context, Intent intent) {
        try {
            enqueueWork(context, LocationService.class, 179654, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registered in onCreate for location provider changes. If GPS is now on, the client is
     * disconnected and reconnected so a new fix is requested; otherwise the address is looked up
     * again from the last fix, if there is one.
     */
    BroadcastReceiver providerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isGpsEnabled()) {
                reconnectGoogleApi();
            } else {
                refreshAddressIfReady();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        // The Handler is bound to the thread running onCreate, so FetchAddressIntentService
        // results are delivered there rather than on the work thread.
        addressReceiver = new AddressResultReceiver(new Handler());
        buildGoogleApiClient();
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws.
        registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

    }

    /**
     * When the availability check is nonzero, googleApiClient stays null, so every caller must
     * check it for null. Either that or a build failure broadcasts, so listeners still hear back.
     */
    protected synchronized void buildGoogleApiClient() {
        try {
            // 0 means Google Play services are available
            if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0) {
                // Both connection outcomes come back to this service, through onConnected or
                // onConnectionFailed.
                googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(com.google.android.gms.location.LocationServices.API)
                        .build();
            } else {
                broadcastLocationUpdate();
            }
        } catch (Exception e) {
            broadcastLocationUpdate();
        }

    }


    /**
     * Disconnects any live connection first, so connect() yields a fresh onConnected, which is
     * where the location request is made. The client is built lazily if an earlier build was
     * skipped; if it is still null, only the broadcast from buildGoogleApiClient ends the attempt.
     */
    private void reconnectGoogleApi() {
        disconnectGoogleApi();
        if (googleApiClient == null)
            buildGoogleApiClient();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * Does nothing when the client is null or not connected, as on the first work item.
     */
    private void disconnectGoogleApi() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        // Reverses onCreate: the receiver is unregistered and the client disconnected before
        // teardown.
        unregisterReceiver(providerReceiver);
        disconnectGoogleApi();
        super.onDestroy();
    }

    // Handles each enqueued work item.
    @Override
    protected void onHandleWork(Intent intent) {
        // Each work item gets a new latch, because the previous one may already be at zero and
        // await would then return at once.
        attemptEnded = new CountDownLatch(1);
        reconnectGoogleApi();
        try {
            // Blocks the work thread so the job stays alive while the connection, fix and address
            // callbacks arrive on the main thread. The result of await is ignored, so after 30
            // seconds the item ends whether or not the attempt finished.
            attemptEnded.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    // Called once the Google API client is connected.
    @Override
    public void onConnected(Bundle connectionHint) {

        // Guards against a callback arriving before onCreate has set context.
        if (this.context == null) {
            return;
        }

        try {
            // Both fine and coarse permission must be granted. Without them no fix is requested
            // and nothing is broadcast here, so onHandleWork waits out its timeout unless
            // addressRequested starts a lookup below.
            boolean hasLocationPermission = hasLocationPermission(context);
            if (hasLocationPermission) {

                LocationRequest mLocationRequest = LocationRequest.create();
                // high accuracy priority
                mLocationRequest.setPriority(100);
                // One update only: setNumUpdates(1) ends the request after the first fix, with a
                // 10 000 ms interval and a 1 000 ms fastest interval governing how soon it may
                // arrive.
                mLocationRequest.setInterval(10 * 1000L);
                mLocationRequest.setFastestInterval(1000L);
                mLocationRequest.setNumUpdates(1);
                // The fix is delivered to onLocationChanged, since this service is the
                // LocationListener.
                com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                        mLocationRequest,
                        this);
            } else {
                DebugLog.loge("Location permission not granted");
            }

            // Repeats a lookup that was started but not yet handled, because AddressResultTask is
            // what clears the flag.
            if (addressRequested) {
                this.fetchAddress();
            }

        } catch (Exception ignored) {
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        // checkSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED for each platform
        // permission name.
        int fineLocationState = androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION");
        int coarseLocationState = androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
        return fineLocationState == PackageManager.PERMISSION_GRANTED && coarseLocationState == PackageManager.PERMISSION_GRANTED;
    }

    // Called when the Google API client connection is suspended.
    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects straight away; the client is non-null here because only a built client can
        // deliver this callback.
        googleApiClient.connect();
    }

    // Called when the Google API client fails to connect.
    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
        // Disconnects, then broadcasts, so listeners learn that this attempt ended and
        // onHandleWork stops waiting.
        disconnectGoogleApi();
        broadcastLocationUpdate();
    }

    // Called with each new location update.
    @Override
    public void onLocationChanged(Location location) {
        // A null fix is ignored, leaving the attempt to end by a later callback or by the timeout.
        if (location != null) {
            this.lastLocation = location;
            this.fetchAddress();
        }
    }

    private void refreshAddressIfReady() {
        if (lastLocation != null)
            this.fetchAddress();
    }

    /**
     * Checks only the GPS provider, not network location. Any failure, such as a null context
     * before onCreate, counts as disabled.
     */
    public boolean isGpsEnabled() {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Network geocoding used when the platform lookup gives nothing. When offline, nothing is sent
     * and the broadcast tells listeners the attempt ended.
     */
    private void requestAddress(double lat, double lng) {

        try {
            if (WeatherUtils.isNetworkAvailable(this)) {
                // The answer comes back through onRequestSuccess or onRequestError tagged
                // RequestType.ADDRESS_DETAILS, which is how those callbacks pick out this request.
                new VolleyRequest().sendWeatherRequest(UrlBuilder.buildGeocodeUrl(lat, lng), "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
            } else {
                broadcastLocationUpdate();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Ends an attempt without saving an address: the broadcast lets listeners reread stored data,
     * and the countdown releases onHandleWork.
     */
    private void broadcastLocationUpdate() {
        Intent intent = new Intent("com.droidteam.weather.location.service");
        sendBroadcast(intent);
        attemptEnded.countDown();
    }

    // Called when the request fails.
    @Override
    public void onErrorResponse(VolleyError error) {
        broadcastLocationUpdate();
    }

    @Override
    public void onRequestSuccess(RequestType requestType, String response, String params) {
        // Only address responses are handled; a null or empty body starts no task and sends no
        // broadcast.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            if (response != null && !response.isEmpty()) {
                // Keeps at most one parse in flight. cancel(true) may interrupt the old task, and
                // a cancelled AsyncTask skips onPostExecute.
                if (geocodeTask != null) {
                    geocodeTask.cancel(true);
                    geocodeTask = null;
                }
                geocodeTask = new GeocodeTask(this, response);
                geocodeTask.execute("");
            }
        }

    }

    /**
     * Builds "state, country" from the components in their list order, e.g. "California" and
     * "United States" give "California, United States", and a country alone gives just its name.
     * A null address gives "". Any exception falls back to the formatted address.
     */
    private String formatAddress(AddressLocation address) {
        if (address == null)
            return "";

        try {
            StringBuilder builder = new StringBuilder();
            ArrayList<Components> addressList = address.address_components;
            for (int i = 0; i < addressList.size(); i++) {
                if (addressList.get(i).types.contains("administrative_area_level_1")) {
                    builder.append(addressList.get(i).long_name);
                }
                if (addressList.get(i).types.contains("country")) {
                    if (builder.length() > 0) builder.append(", ");
                    builder.append(addressList.get(i).long_name);
                }
            }
            return builder.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
            return address.getFormatted_address();
        }

    }

    @Override
    public void onRequestError(RequestType requestType, int errorCode, String errorDescription) {
        // Errors for other request types are ignored here.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            broadcastLocationUpdate();
        }
    }

    /**
     * Parses twice, first into a JsonObject and then into CurrentLocation. Malformed JSON or any
     * other failure returns null, which GeocodeTask handles like an empty result by broadcasting.
     */
    private CurrentLocation parseLocationJson(String result) {
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            JsonObject jsonObject = gson.fromJson(result, JsonObject.class);
            Type type = (new com.google.gson.reflect.TypeToken<CurrentLocation>() {
            }).getType();
            return gson.fromJson(jsonObject, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets the flag before starting the lookup so onConnected can repeat it. lastLocation may
     * still be null when this is reached from onConnected.
     */
    public void fetchAddress() {
        addressRequested = true;
        startFetchAddressService();
    }

    protected void startFetchAddressService() {
        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            // The receiver travels as a Parcelable extra, so the other service's reply reaches
            // addressReceiver on its handler thread.
            intent.putExtra("com.weather.today.forecast.devapp.RECEIVER", addressReceiver);
            intent.putExtra("com.weather.today.forecast.devapp.LOCATION_DATA_EXTRA", lastLocation);
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears cached weather first, so the notification service, started only when the ongoing
     * notification preference is on, builds from the newly saved address.
     */
    public void refreshOngoingNotification() {
        WeatherUtils.clearWeatherCache(context);
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            startNotificationService();
        }
    }

    private void startNotificationService() {
        // Schedules the alarm and also starts the service at once, so the notification updates now
        // and again when the alarm fires.
        AlarmScheduler.scheduleNotificationAlarm(LocationService.this);
        context.startService(new Intent(context, NotificationService.class));
    }

    // Receives the result of FetchAddressIntentService
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         * Runs on the onCreate handler's thread and replaces any pending AddressResultTask with
         * one for this result.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            if (addressTask != null) {
                addressTask.cancel(true);
                addressTask = null;
            }
            addressTask = new AddressResultTask(resultCode, resultData);
            addressTask.execute("");
        }
    }

    // Stores the fetched address, or falls back to the geocoding request
    private class AddressResultTask extends AsyncTask<String, Void, Boolean> {

        int resultCode;
        Bundle resultData;

        AddressResultTask(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Cleared first, even without a fix, so a later onConnected does not repeat this
            // lookup.
            addressRequested = false;
            String mAddressOutput = resultData.getString("com.weather.today.forecast.devapp.RESULT_DATA_KEY");

            // Without a fix nothing is saved, broadcast or counted down.
            if (lastLocation != null) {
                // Cases: code 0 with text saves that text; code 0 with null or empty text, or any
                // other code, falls back to requestAddress with the same coordinates.
                if (resultCode == 0) {
                    if (mAddressOutput == null || mAddressOutput.isEmpty()) {
                        requestAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                    } else {
                        Address addr = new Address();
                        addr.setFormatted_address(mAddressOutput);
                        addr.setGeometry(new com.weather.today.forecast.devapp.models.Location.Geometry(
                                new com.weather.today.forecast.devapp.models.Location.Location(lastLocation.getLatitude(), lastLocation.getLongitude())));

                        // The address and the update flag are written before the broadcast, so
                        // receivers read the new values.
                        PreferenceHelper.saveObjectSPR(addr, "KEY_OBJECT_ADDRESS", context);
                        PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_CURRENT);
                        Intent intent = new Intent("com.droidteam.weather.location.service");
                        sendBroadcast(intent);
                        refreshOngoingNotification();
                        // Counted down after the notification refresh, so the work item stays
                        // alive through it.
                        attemptEnded.countDown();
                    }

                } else {
                    DebugLog.loge("ERROR: " + mAddressOutput);
                    requestAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onAddressResult(result);
        }

        /**
         * Empty hook, called from onPostExecute with the task's result.
         */
        protected void onAddressResult(Boolean result) {

        }
    }

    private class GeocodeTask extends AsyncTask<String, Void, Boolean> {

        private String response;
        private Context context;

        GeocodeTask(Context context, String response) {
            this.response = response;
            this.context = context;
        }


        @Override
        protected Boolean doInBackground(String... params) {
            CurrentLocation location = parseLocationJson(response);
            // An empty result list takes the else branch, which broadcasts and returns false.
            if (location != null && !location.getResults().isEmpty()) {
                try {
                    String fullAddress = location.getResults().get(0).getFormatted_address();
                    String shortAddress = formatAddress(location.getResults().get(0));

                    // With full addresses turned off, both stored names become the short "state,
                    // country" form from formatAddress.
                    if (!WeatherUtils.isFullAddressEnabled(context)) {
                        fullAddress = shortAddress;
                    }

                    com.weather.today.forecast.devapp.models.Location.Location loc = new com.weather.today.forecast.devapp.models.Location.Location(lastLocation.getLatitude(), lastLocation.getLongitude());
                    Address addr = new Address();
                    Geometry geometry = new Geometry(loc);
                    addr.setFormatted_address(fullAddress);
                    addr.setGeometry(geometry);
                    PreferenceHelper.saveObjectSPR(addr, "KEY_OBJECT_ADDRESS", context);
                    PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_CURRENT);
                    Intent intent = new Intent("com.droidteam.weather.location.service");
                    sendBroadcast(intent);

                    refreshOngoingNotification();
                    WeatherUtils.clearWeatherCache(context);
                    // Counted down before the GeoPlace is saved, so onHandleWork may return while
                    // that save is still running.
                    attemptEnded.countDown();
                    // Rounds to at most four decimals and drops trailing zeros, using the default
                    // locale's separator: 37.774929 gives "37.7749" and 10.5 gives "10.5".
                    DecimalFormat df = new DecimalFormat("#.####");
                    GeoPlace place = new GeoPlace();
                    place.latitude = df.format(lastLocation.getLatitude());
                    place.longitude = df.format(lastLocation.getLongitude());
                    place.full_address_name = fullAddress;
                    place.short_address_name = shortAddress;
                    CityLoader.saveGeoPlace(context, place);
                } catch (Exception ignored) {
                }
                // Returns true even when a step above threw, since the exception is swallowed
                // inside the try.
                return true;

            } else {
                broadcastLocationUpdate();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onGeocodeFinished(result);
        }

        protected void onGeocodeFinished(Boolean result) {

        }
    }


}
