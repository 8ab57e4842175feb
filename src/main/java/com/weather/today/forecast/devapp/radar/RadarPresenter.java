/*
 * Presenter for the radar screen. It works out the temperature unit from WeatherUtils and the wind
 * speed unit from shared preferences, wraps them in an AppSettings, and delivers that to the
 * attached RadarView, followed by the stored address name.
 */
package com.weather.today.forecast.devapp.radar;

import android.content.Context;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.today.forecast.devapp.base.BasePresenter;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.models.AppSettings;
import com.weather.today.forecast.devapp.models.WindSpeed;

/**
 * Keeps the address name and coordinates passed in at construction, and pushes the unit settings and
 * the address name to the attached view.
 */
public class RadarPresenter extends BasePresenter<RadarView> {
    private String addressName = "";
    private double latitude = 0;
    private double longitude = 0;
    private Context context;
    private int mode = 0;
    private String temperatureUnit = "";
    private String windSpeedUnit = "";
    private AppSettings settings;

    /**
     * The coordinates are boxed Doubles that are unboxed into primitive fields, so passing null
     * for either throws a NullPointerException.
     */
    RadarPresenter(Context context, String addressName, Double latitude, Double longitude) {
        this.context = context;
        this.addressName = addressName;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Settings go to the view before the address name.
     */
    void loadRadar() {
        loadSettings();
        notifyRadarType();
    }

    private void notifyRadarType() {
        try {
            // If no view is attached, getView() here is not null-checked, and the resulting
            // exception is logged and swallowed.
            if (addressName != null)
                getView().showRadarType(addressName);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    /**
     * Reads the settings fresh on each call and rebuilds the AppSettings, so changes to the
     * preferences show up the next time it is called.
     */
    public void loadSettings() {

        if (WeatherUtils.isFahrenheit(context)) {
            this.temperatureUnit = "F";
        } else {
            this.temperatureUnit = "C";
        }
        // Falls back to km/h, stored as WindSpeed.Kmh's string form, when no wind speed unit has
        // been saved.
        this.windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        this.settings = new AppSettings(temperatureUnit, windSpeedUnit);

        // Unlike notifyRadarType, this checks for a detached view before calling it.
        if (getView() != null)
            getView().onSettingsLoaded(settings);
    }
}
