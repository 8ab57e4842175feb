/*
 * Turns a Location from the intent into an address string and sends it to the intent's
 * ResultReceiver. Code 0 carries an address, and code 1 carries "No address found". A geocoded
 * address is delivered as its full text or its last two lines, depending on
 * WeatherUtils.isFullAddressEnabled. Both forms are then saved through CityLoader under
 * coordinates cut to four decimals. When geocoding fails or finds nothing, the saved entry for the
 * same rounded coordinates is delivered instead.
 */
package com.weather.today.forecast.devapp.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.weather.today.forecast.devapp.helper.CityLoader;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.models.GeoPlace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService{

    /**
     * Set from each intent before any result is sent, and read by deliverResult.
     */
    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        try {
            // A missing location makes the later calls throw, and the catches below then end the
            // intent without sending anything.
            Location location = intent.getParcelableExtra("com.weather.today.forecast.devapp.LOCATION_DATA_EXTRA");
            try{
                List<Address> addressList = null;
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                resultReceiver = intent.getParcelableExtra("com.weather.today.forecast.devapp.RECEIVER");
                // I/O failures and invalid coordinates leave the list null, which sends the cached
                // address instead.
                try {
                    // Get just a single address.
                    addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException | IllegalArgumentException ioException) {
                    // Catch network or I/O problems and invalid coordinates.
                }

                // save cache
                DecimalFormat dcf = new DecimalFormat("#.####");
                if (addressList == null || addressList.size() == 0) {
                    sendCachedAddress(location);
                } else {

                    Address addressCurrent = addressList.get(0);

                    ArrayList<String> addressFragments = new ArrayList<>();
                    // Fetch the address lines using getAddressLine

                    ArrayList<String> subAddr = new ArrayList<>();

                    try {
                        // Every line from 0 to the max index; with a max index of -1 the list
                        // stays empty.
                        for (int i = 0; i <= addressCurrent.getMaxAddressLineIndex(); i++) {
                            addressFragments.add(addressCurrent.getAddressLine(i));
                        }
                    } catch (Exception e) {
                    }

                    // The short name is the last two lines only when there are more than two.
                    // Lines A, B, C, D give "C, D", while one or two lines give an empty short
                    // name.
                    if (addressFragments.size() > 2) {
                        subAddr.add(addressFragments.get(addressFragments.size() - 2));
                        subAddr.add(addressFragments.get(addressFragments.size() - 1));
                    }

                    String full_address_name = TextUtils.join(", ", addressFragments);
                    String short_address_name = TextUtils.join(", ", subAddr);

                    if (!WeatherUtils.isFullAddressEnabled(this)){
                        deliverResult(0, short_address_name);
                    }else {
                        deliverResult(0, full_address_name);
                    }

                    // Both forms are cached so a later fallback can follow whichever setting is
                    // current then.
                    GeoPlace geoPlace = new GeoPlace();
                    // "#.####" keeps at most four decimals and drops trailing zeros, e.g.
                    // 12.345678 becomes "12.3457". sendCachedAddress formats the same way, so its
                    // lookup matches this save.
                    geoPlace.latitude = dcf.format(location.getLatitude());
                    geoPlace.longitude = dcf.format(location.getLongitude());
                    geoPlace.full_address_name = full_address_name;
                    geoPlace.short_address_name = short_address_name;
                    CityLoader.saveGeoPlace(this, geoPlace);
                }
            }catch (Exception e){
                // Any other failure after the location is read falls back to the cached address.
                sendCachedAddress(location);
            }

        }catch (Exception e){
        }
    }

    private void sendCachedAddress(Location location) {
        DecimalFormat dcf = new DecimalFormat("#.####");
        GeoPlace geoPlace = CityLoader.loadGeoPlace(this, dcf.format(location.getLatitude()), dcf.format(location.getLongitude()));
        if (geoPlace != null) {
            if (!WeatherUtils.isFullAddressEnabled(this)){
                deliverResult(0, geoPlace.short_address_name);
            }else {
                deliverResult(0, geoPlace.full_address_name);
            }

        } else {
            // Code 1 tells the receiver that neither geocoding nor the cache produced an address.
            deliverResult(1, "No address found");
        }
    }

    private void deliverResult(int resultCode, String mAddressOutput) {
        Bundle bundle = new Bundle();
        bundle.putString("com.weather.today.forecast.devapp.RESULT_DATA_KEY", mAddressOutput);
        resultReceiver.send(resultCode, bundle);
    }
}
