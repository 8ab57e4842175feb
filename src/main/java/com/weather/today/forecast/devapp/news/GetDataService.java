/*
 * On creation, fetches weather for the first saved address, shows it in a WeatherNewsDialog with a
 * banner ad, and runs until that dialog closes. onCreate either requests fresh weather through
 * WeatherLoader or, when the stored entry is recent, serializes it and calls onRequestSuccess
 * directly. That method stores the data, refreshes widgets on a new thread and shows the dialog.
 * The banner is requested after that branch and is handed to the dialog if it is already showing;
 * otherwise showWeatherNews picks it up when the reply arrives. Dismissal, a request error or a
 * caught failure stops the service.
 */
package com.weather.today.forecast.devapp.news;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.today.forecast.devapp.FeatureFlags;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.network.RequestType;
import com.weather.today.forecast.devapp.network.WeatherListener;
import com.weather.today.forecast.devapp.network.WeatherLoader;
import com.weather.today.forecast.devapp.helper.AdHelper;
import com.weather.today.forecast.devapp.helper.JsonHelper;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;

import java.util.List;

public class GetDataService extends Service implements DialogInterface.OnDismissListener, WeatherListener {
    private Context context;

    /**
     * The first entry of the saved address list, chosen in onCreate and read again in
     * onRequestSuccess for the storage key and address text.
     */
    private Address address;
    private WeatherEntity weatherEntity;
    private WeatherLoader weatherRequest;

    private WeatherNewsDialog weatherNewsDialog;

    private AdView adView;
    /**
     * Position in the banner fallback chain: 0 is the primary unit, 1 and 2 the two fallbacks; it
     * is reset to 0 on a load or after the last failure.
     */
    private int adRetryCount = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        List<Address> addressList = ApplicationModules.getAddressList(context);
        if (addressList != null && !addressList.isEmpty()) {
            try {
                address = addressList.get(0);
                // The store is keyed by "lat,lng", and onRequestSuccess builds the same key; for
                // example latitude 10.5 and longitude 106.7 give "10.5,106.7".
                String locationKey = address.getGeometry().getLocation().getLat() + ","
                        + address.getGeometry().getLocation().getLng();
                weatherEntity = ApplicationModules.getInstants().getWeatherData(context, locationKey);
                // cached weather is reused while it is at most 15 minutes old
                if (weatherEntity == null
                        || System.currentTimeMillis() - weatherEntity.getUpdatedTime() > 900000L) {
                    // For example, an entry 16 minutes (960000 ms) old exceeds 900000 and reaches
                    // this request, while one 10 minutes old is reused; the reply comes back to
                    // this service as listener.
                    weatherRequest = new WeatherLoader(RequestType.WEATHER_REQUEST, this);
                    weatherRequest.fetchWeather(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng(), 0L);
                } else {
                    // A cached entity is serialized and fed through the same success path as a
                    // network reply, so both cases save, refresh widgets and show the dialog
                    // alike. The serialized entity carries its own time, which that path keeps.
                    String weatherResponse = new com.google.gson.Gson().toJson(weatherEntity);
                    onRequestSuccess(RequestType.WEATHER_REQUEST, weatherResponse, "");
                }
            } catch (Exception e) {
                // A failure while reading the address or cache, such as a missing geometry, ends
                // the service with no dialog.
                e.printStackTrace();
                stopSelf();
                return;
            }

            // On the cache path the dialog is already shown by this point, so loadAd hands it
            // the banner.
            loadAd(getString(R.string.banner_medium_ad_weather_news_retry_0));
        } else {
            stopSelf();
        }
    }

    private void showWeatherNews() {
        DebugLog.loge("showWeatherNews");
        if (weatherNewsDialog != null && weatherNewsDialog.isShowing()) return;
        weatherNewsDialog = new WeatherNewsDialog();
        weatherNewsDialog.show(context, this);
        // adView is still null here when the banner has not been created yet, and showAds returns
        // at once on null.
        weatherNewsDialog.showAds(adView);
    }

    private void loadAd(String adsId) {
        // With ads off or no network, no banner is created and the dialog shows without one.
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(context)) {
            adView = AdHelper.createInlineBanner(context, adsId, new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                    }
                    DebugLog.loge("\n---\nadsId: " + adsId + "\nretryadsnews: " + adRetryCount + "\n---");
                    // retry with the fallback ad units, at most twice
                    if (adRetryCount < 2) {
                        // The failed banner is taken out of its container before the fallback is
                        // created, so it does not stay in the dialog.
                        if (adView != null && adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        adRetryCount++;
                        if (adRetryCount == 1) {
                            loadAd(getString(R.string.banner_medium_ad_weather_news_retry_1));
                        } else if (adRetryCount == 2) {
                            loadAd(getString(R.string.banner_medium_ad_weather_news_retry_2));
                        }
                    } else {
                        adRetryCount = 0;
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // A successful load restarts the chain, so a later failure begins again with
                    // the first fallback.
                    adRetryCount = 0;
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                }
            });
            // A dialog already showing gets this banner, the first or a fallback one.
            if (weatherNewsDialog != null && weatherNewsDialog.isShowing()) {
                weatherNewsDialog.showAds(adView);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (weatherNewsDialog != null) {
            weatherNewsDialog.release();
            weatherNewsDialog = null;
        }
        stopSelf();
    }

    @Override
    public void onRequestSuccess(RequestType requestType, String response, String refer) {
        if (context == null) return;
        // Replies of other types, and empty replies, are ignored without stopping the service.
        if (!requestType.equals(RequestType.WEATHER_REQUEST)) return;
        if (response == null || response.isEmpty()) return;
        try {
            WeatherEntity fullWeatherData = JsonHelper.fromJson(response, WeatherEntity.class);

            if (fullWeatherData != null) {
                // The entity is stored with the address text and, when it comes from the network
                // and so has no time yet, the current time, so the 15-minute check in onCreate
                // measures from its fetch.
                fullWeatherData.setAddressFormatted(address.getFormatted_address());
                if (fullWeatherData.getUpdatedTime() == 0) {
                    fullWeatherData.setUpdatedTime(System.currentTimeMillis());
                }
                if (address != null) {
                    String locationKey = address.getGeometry().getLocation().getLat() + ","
                            + address.getGeometry().getLocation().getLng();
                    ApplicationModules.getInstants().saveWeatherData(context, locationKey, fullWeatherData);
                }
                // The widget refresh starts only after the entry above is saved.
                new Thread(this::refreshWidget).start();
            }
            // Reached even when parsing yields null; the dialog then reads the store itself and
            // dismisses itself if it finds no usable data.
            showWeatherNews();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    private void refreshWidget() {
        WeatherUtils.updateAllWidgets(context);
    }

    @Override
    public void onRequestError(RequestType requestType, int errorCode, String message) {
        // Any failed request ends the service, with no dialog and no retry.
        stopSelf();
    }
}
