/*
 * Caches looked-up places and fills the city tables from text data. Places live in one JSON object
 * stored under the GEO_PLACES preference and keyed by "latitude,longitude"; loadGeoPlace reads it
 * on the calling thread and saveGeoPlace adds to it on a background thread. City data arrives as
 * records separated by "[dev]" with ';'-separated fields. loadFamousCities and loadLocalCities
 * parse it on the RxJava io scheduler, insert the whole batch through ApplicationModules and
 * report back on the main thread. loadLocalCitiesIfEmpty feeds loadLocalCities the text
 * WeatherUtils.readCitiesFile returns for a country, but only while the local table is empty.
 */
package com.weather.today.forecast.devapp.helper;

import android.content.Context;
import android.os.AsyncTask;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.models.FamousCity;
import com.weather.today.forecast.devapp.models.GeoPlace;
import com.weather.today.forecast.devapp.models.LocalCity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CityLoader {

    /**
     * Returns the stored place whose key is exactly latitude + "," + longitude, or null when that
     * key is absent or the stored JSON cannot be read. The strings are used as given, so
     * "21.02","105.85" finds key "21.02,105.85" but "21.020" would not; they must match the text
     * saveGeoPlace wrote from the place's fields.
     */
    public static GeoPlace loadGeoPlace(final Context context, String latitude, String longitude) {
        StringBuilder key = new StringBuilder();
        // The "{}" default makes a call before any save parse to an empty object and return null.
        String json =
                SharedPreference.getString(context, "GEO_PLACES", "{}");

        key.append(latitude).append(",").append(longitude);
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(key.toString().trim())) {
                JSONObject data = jsonObject.getJSONObject(key.toString().trim());
                Type type = new TypeToken<GeoPlace>() {
                }.getType();
                GeoPlace place = new Gson().fromJson(String.valueOf(data), type);
                DebugLog.loge("Get Place:\n" + data);
                return place;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return null;
    }

    /**
     * Queues the write and returns before it is done, so a loadGeoPlace right after may still
     * return null. An entry already stored under the same key is kept and never replaced.
     */
    public static void saveGeoPlace(final Context context, final GeoPlace place) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... s) {
                String json =
                        SharedPreference.getString(context, "GEO_PLACES", "{}");
                try {
                    JSONObject jsonObject = new JSONObject(json);

                    StringBuilder key = new StringBuilder();
                    key.append(place.latitude).append(",").append(place.longitude);
                    if (!jsonObject.has(key.toString().trim())) {
                        JSONObject data = new JSONObject(new Gson().toJson(place));
                        DebugLog.loge("Save Place:\n" + data.toString());
                        jsonObject.put(key.toString().trim(), data);
                        SharedPreference.setString(
                                context, "GEO_PLACES", jsonObject.toString());
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                return null;
            }
        };

        // The serial executor runs one save after another, so two saves close together do not
        // both read the same JSON and lose one place.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Parses and stores famous cities off the main thread, and the call returns at once. A parse
     * or insert failure is logged by the subscriber's error handler instead of reaching the
     * caller.
     */
    public static void loadFamousCities(final Context context, final String data) {
        Observable.create(e -> parseFamousCities(data, context, e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(value -> onFamousCitiesInserted(value), DebugLog::loge);
    }

    /**
     * Each record's fields are read as: not read, country, city, latitude, longitude, with double
     * quotes stripped. So "0";"France";"Paris";"48.85";"2.35" gives address "Paris, France" at
     * 48.85, 2.35. With a null context, or null or empty data, nothing is inserted but true is
     * still emitted.
     */
    private static void parseFamousCities(String data, Context context, ObservableEmitter e) {

        try {
            DebugLog.logd("insertFamousCities: \n" + data);
            if (context != null && data != null && !data.isEmpty()) {
                // A leading "[dev]" yields an empty first item, which fails on fields[1] and is
                // skipped.
                String[] items = data.split("\\[dev\\]");
                List<FamousCity> cities = new ArrayList<>();
                for (int i = 0; i < items.length; i++) {
                    try {
                        // A record with fewer than five fields, or with a field that is not a
                        // number, is skipped; the rest of the batch is still inserted.
                        String[] fields = items[i].split("\\;");
                        String country = fields[1].replaceAll("\"", "");
                        String city = fields[2].replaceAll("\"", "");
                        String address = city + ", " + country;
                        double lat = Double.parseDouble(fields[3].replaceAll("\"", ""));
                        double lng = Double.parseDouble(fields[4].replaceAll("\"", ""));

                        // When city and country are equal, as for a city-state, the name is used
                        // once instead of "X, X".
                        if (city.equals(country)) address = country;
                        FamousCity famousCity = new FamousCity();
                        famousCity.address_name = address;
                        famousCity.search_name = WeatherUtils.toSearchName(address);
                        famousCity.city_name = city;
                        famousCity.country_name = country;
                        famousCity.latitude = lat;
                        famousCity.longitude = lng;
                        cities.add(famousCity);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                        DebugLog.loge(ex);
                    }
                }

                // All parsed cities go in one call; an empty list is still passed when every
                // record was skipped.
                ApplicationModules.getInstants().insertFamousCity(context, cities);
            }
            // If the insert throws, this is skipped; the error goes to onError and is logged again
            // by the subscriber.
            e.onNext(true);
        } catch (Exception ex) {
            DebugLog.loge(ex);
            e.onError(ex);
        }
        e.onComplete();
    }

    /**
     * Acts only when countryCode matches an entry of CountryCodeList.countryCodes, ignoring case,
     * and the local city table is null or empty. Then it reads that country's data and hands it to
     * loadLocalCities, which inserts asynchronously. Null or empty input returns without action,
     * and any exception is logged and swallowed.
     */
    public static void loadLocalCitiesIfEmpty(final Context context, String countryCode) {
        try {
            if (context == null
                    || countryCode == null
                    || countryCode.isEmpty()) return;
            for (int i = 0; i < CountryCodeList.countryCodes.length; i++){
                if (CountryCodeList.countryCodes[i]
                        .equalsIgnoreCase(countryCode)) {

                    List<LocalCity> cities =
                            ApplicationModules.getInstants().getLocalCities(context);

                    if (cities != null && !cities.isEmpty()) return;

                    String citiesPerCountry = WeatherUtils.readCitiesFile(context, countryCode);
                    loadLocalCities(context, citiesPerCountry);

                    // Stops at the first matching code, so the data is read at most once per call.
                    return;
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static void loadLocalCities(final Context context, String data) {
        Observable.create(e -> parseLocalCities(context, data, e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(value -> onLocalCitiesInserted(value), DebugLog::loge);
    }

    /**
     * Uses the same record layout as parseFamousCities, but the address is always "city, country",
     * even when both names are the same.
     */
    private static void parseLocalCities(Context context, String data, ObservableEmitter e) {
        try {
            if (context != null && data != null && !data.isEmpty()) {
                String[] items = data.split("\\[dev\\]");
                List<LocalCity> cities = new ArrayList<>();
                for (int i = 0; i < items.length; i++) {
                    try {
                        String[] fields = items[i].split("\\;");
                        String country = fields[1].replaceAll("\"", "");
                        String city = fields[2].replaceAll("\"", "");
                        String address = city + ", " + country;
                        double lat = Double.parseDouble(fields[3].replaceAll("\"", ""));
                        double lng = Double.parseDouble(fields[4].replaceAll("\"", ""));

                        LocalCity localCity = new LocalCity();
                        localCity.address_name = address;
                        localCity.search_name = WeatherUtils.toSearchName(address);
                        localCity.city_name = city;
                        localCity.country_name = country;
                        localCity.latitude = lat;
                        localCity.longitude = lng;
                        cities.add(localCity);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                        DebugLog.loge(ex);
                    }
                }

                ApplicationModules.getInstants().insertLocalCities(context, cities);
            }
            e.onNext(true);
        } catch (Exception ex) {
            DebugLog.loge(ex);
            e.onError(ex);
        }
        e.onComplete();
    }

    private static void onLocalCitiesInserted(Object value) {
    }

    private static void onFamousCitiesInserted(Object value) {
    }
}
