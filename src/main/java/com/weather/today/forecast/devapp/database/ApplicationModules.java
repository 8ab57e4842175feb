/*
 * Stores the app's cached and reference data in one SQLite database, reached through a lazily made
 * singleton. Weather, hourly weather and saved searches are key/data tables of Gson JSON: they are
 * written with replace-on-conflict and read back as null when the key is missing. The two city
 * tables hold plain rows, filled in one transaction and queried by a substring match on
 * search_name. getAddressList instead builds the pager's list from preferences: the stored
 * current-location entry, then Preference's saved places.
 */
package com.weather.today.forecast.devapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.helper.CityLoader;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.models.FamousCity;
import com.weather.today.forecast.devapp.models.LocalCity;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.models.Location.Geometry;
import com.weather.today.forecast.devapp.models.Location.Location;
import com.weather.today.forecast.devapp.models.search.SearchAddress;
import com.weather.today.forecast.devapp.models.search.SearchAddressEntity;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's SQLite store: the weather cache by location key ("lat,lng"), the hourly cache by place and
 * day ("lat,lng_time"), the famous and local city lists and the saved server searches.
 */
public class ApplicationModules {
    /**
     * The value MainActivity writes under the weather-change preference key after it saves a new
     * current place.
     */
    public static final String IS_NEED_UPDATE_CURRENT = "IS_NEED_UPDATE_CURRENT";

    private static ApplicationModules instance;
    private DatabaseHelper helper;

    /**
     * Called on the main thread with the text that was searched, so a caller can drop answers for
     * text the user has since changed.
     */
    public interface SearchCallback {
        void onResult(String query, List<Address> results);
    }

    /**
     * Creates the single instance on first call; synchronized so two threads cannot each make one.
     */
    public static synchronized ApplicationModules getInstants() {
        if (instance == null) {
            instance = new ApplicationModules();
        }
        return instance;
    }

    private synchronized SQLiteDatabase database(Context context) {
        // Keeps the helper while the application context is the same object and rebuilds it
        // otherwise. Synchronized because searchLocal reaches this from an io thread. The first
        // getWritableDatabase creates the tables through onCreate.
        if (helper == null || helper.context != context.getApplicationContext()) {
            helper = new DatabaseHelper(context.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }

    /**
     * The current-location entry first when that setting is on (without a fix yet it has no
     * geometry), then the saved places.
     */
    public static List<Address> getAddressList(Context context) {
        List<Address> list = new ArrayList<>();
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            // Written by MainActivity after the IP lookup. A missing or unparsable value gives a
            // placeholder named by the current-location string.
            Address current = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, context);
            if (current == null) {
                current = new Address(context.getString(R.string.txt_current_location), false);
            }
            // Forced to true so MainActivity finds the entry in slot 0, whatever was stored.
            current.isCurrentAddress = true;
            list.add(current);
        }
        list.addAll(Preference.getAddressList(context));
        return list;
    }

    public WeatherEntity getWeatherData(Context context, String key) {
        // readJson passes null to the parser when no row has the key.
        return WeatherUtils.parseWeather(readJson(context, "weather", key));
    }

    public void saveWeatherData(Context context, String key, WeatherEntity weatherEntity) {
        writeJson(context, "weather", key, new Gson().toJson(weatherEntity));
    }

    public void clearWeatherData(Context context) {
        // Empties only the weather table; the hourly and search caches stay.
        database(context).delete("weather", null, null);
    }

    public WeatherEntity getHourlyWeatherData(Context context, String key) {
        return WeatherUtils.parseWeather(readJson(context, "hourly_weather", key));
    }

    public void saveHourlyWeatherData(Context context, String key, WeatherEntity weatherEntity) {
        writeJson(context, "hourly_weather", key, new Gson().toJson(weatherEntity));
    }

    public void saveAddressSearched(Context context, SearchAddress searchAddress) {
        // findLocal looks rows up by WeatherUtils.toSearchName(query), so the key must be stored
        // in that form to be found again; saving under the same key replaces the earlier results.
        writeJson(context, "search_address", searchAddress.key, new Gson().toJson(searchAddress.results));
    }

    public void insertFamousCity(Context context, List<FamousCity> cities) {
        List<Object[]> rows = new ArrayList<>();
        for (FamousCity city : cities) {
            // The values must follow the column order of the INSERT in insertCities: name, search
            // name, city, country, latitude, longitude.
            rows.add(new Object[]{city.address_name, city.search_name, city.city_name, city.country_name, city.latitude, city.longitude});
        }
        insertCities(context, "famous_city", rows);
    }

    public void insertLocalCities(Context context, List<LocalCity> cities) {
        List<Object[]> rows = new ArrayList<>();
        for (LocalCity city : cities) {
            rows.add(new Object[]{city.address_name, city.search_name, city.city_name, city.country_name, city.latitude, city.longitude});
        }
        insertCities(context, "local_city", rows);
    }

    public List<LocalCity> getLocalCities(Context context) {
        List<LocalCity> cities = new ArrayList<>();
        // Reads every row; indexes 0 to 5 follow the SELECT column order, and the try block closes
        // the cursor.
        try (Cursor cursor = database(context).rawQuery("SELECT address_name, search_name, city_name, country_name, latitude, longitude FROM local_city", null)) {
            while (cursor.moveToNext()) {
                LocalCity city = new LocalCity();
                city.address_name = cursor.getString(0);
                city.search_name = cursor.getString(1);
                city.city_name = cursor.getString(2);
                city.country_name = cursor.getString(3);
                city.latitude = cursor.getDouble(4);
                city.longitude = cursor.getDouble(5);
                cities.add(city);
            }
        }
        return cities;
    }

    /**
     * Looks the text up in the saved server searches and in both city lists off the main thread,
     * and answers on the main thread with the text it was asked for.
     */
    public void searchLocal(Context context, String query, SearchCallback callback) {
        // An error in the lookup is logged and the callback is not called.
        Observable.fromCallable(() -> findLocal(context, query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(results -> callback.onResult(query, results), DebugLog::loge);
    }

    private List<Address> findLocal(Context context, String query) {
        List<Address> results = new ArrayList<>();
        // Exact match on the normalized text. With no row the text is null, which Gson turns into
        // a null list, handled below.
        List<SearchAddressEntity> searched = new Gson().fromJson(readJson(context, "search_address", WeatherUtils.toSearchName(query)),
                new TypeToken<List<SearchAddressEntity>>() {
                }.getType());
        if (searched != null) {
            for (SearchAddressEntity entity : searched) {
                // Saved server results carry no city, so an empty one is set.
                results.add(toAddress(entity.address_name, "", entity.country_name, entity.latitude, entity.longitude));
            }
        }
        // Wraps the normalized text in wildcards, so it matches anywhere inside search_name: "lon"
        // becomes "%lon%". Results come in order: saved searches, then famous cities, then local
        // cities, with duplicates kept.
        String like = "%" + WeatherUtils.toSearchName(query) + "%";
        for (String table : new String[]{"famous_city", "local_city"}) {
            try (Cursor cursor = database(context).rawQuery("SELECT address_name, city_name, country_name, latitude, longitude FROM "
                    + table + " WHERE search_name LIKE ?", new String[]{like})) {
                while (cursor.moveToNext()) {
                    results.add(toAddress(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getDouble(3), cursor.getDouble(4)));
                }
            }
        }
        return results;
    }

    private static Address toAddress(String name, String city, String country, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        address.city = city;
        address.country = country;
        return address;
    }

    private void insertCities(Context context, String table, List<Object[]> rows) {
        SQLiteDatabase db = database(context);
        // All rows go in one transaction. If any insert throws, endTransaction runs without
        // setTransactionSuccessful, so none are kept, and the exception still propagates.
        db.beginTransaction();
        try {
            for (Object[] row : rows) {
                db.execSQL("INSERT INTO " + table + " (address_name, search_name, city_name, country_name, latitude, longitude) VALUES (?, ?, ?, ?, ?, ?)", row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private String readJson(Context context, String table, String key) {
        // Null when no row has the key.
        try (Cursor cursor = database(context).rawQuery("SELECT data FROM " + table + " WHERE key = ?", new String[]{key})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private void writeJson(Context context, String table, String key, String json) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("data", json);
        // key is the primary key, so writing an existing key replaces its row.
        database(context).insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Kept so database() can tell whether this helper was built from the current application
         * context, and so onCreate can load the cities.
         */
        private final Context context;

        DatabaseHelper(Context context) {
            // Version 1 of weather.db; onCreate runs only when the database does not exist yet.
            super(context, "weather.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE weather (key TEXT PRIMARY KEY, data TEXT)");
            db.execSQL("CREATE TABLE hourly_weather (key TEXT PRIMARY KEY, data TEXT)");
            db.execSQL("CREATE TABLE search_address (key TEXT PRIMARY KEY, data TEXT)");
            for (String table : new String[]{"famous_city", "local_city"}) {
                db.execSQL("CREATE TABLE " + table + " (address_name TEXT, search_name TEXT, city_name TEXT,"
                        + " country_name TEXT, latitude REAL, longitude REAL)");
            }
            // The famous cities are imported once, when the database is first made.
            CityLoader.loadFamousCities(context, WeatherUtils.readCitiesFile(context, "famous"));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
